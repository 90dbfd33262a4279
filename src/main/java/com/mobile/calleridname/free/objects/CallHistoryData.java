package com.mobile.calleridname.free.objects;

/**
 * One call of a contact's history: number, call type ("OUTGOING", "INCOMING", "MISSED"), formatted
 * date and duration.
 */
public class CallHistoryData {
    String number;
    String calltype;
    String date;
    String duration;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCalltype() {
        return calltype;
    }

    public void setCalltype(String calltype) {
        this.calltype = calltype;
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
}
