package com.mobile.calleridname.free.objects;

/**
 * One lookup result, cached as JSON through PrefUtils. Two results are equal when their numbers
 * are, so a probe holding only the number finds a cached result.
 */
public class SearchData {
    String title;
    String carrier;
    String tag;
    String loc;
    String mobileNumber;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SearchData) || mobileNumber == null) {
            return false;
        }
        return mobileNumber.equals(((SearchData) o).getMobileNumber());
    }

    @Override
    public int hashCode() {
        return mobileNumber == null ? 0 : mobileNumber.hashCode();
    }
}
