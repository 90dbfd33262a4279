package com.mobile.calleridname.free.objects;

import java.io.Serializable;

/**
 * One call of the call log as the recent tab shows it. A null name means the call log has no
 * cached name, and the number is shown instead.
 */
public class RecentContact implements Serializable {
    String name;
    String number;
    String date;
    String duration;
    String time;
    String calltype;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCalltype() {
        return calltype;
    }

    public void setCalltype(String calltype) {
        this.calltype = calltype;
    }
}
