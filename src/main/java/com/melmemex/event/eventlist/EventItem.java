/*
 * Data holder for one event entry; GetEventListThread fills lists of it from the event-list JSON
 * with Gson, which matches the private field names to JSON keys.
 */
package com.melmemex.event.eventlist;

public class EventItem {

    private String actIcon;

    private int actId;

    private String actTitle;

    private String actUrl;

    private int actType;

    private int clicks;

    public EventItem() {
    }

    public String getActIconOriginalUri() {
        return actIcon;
    }

    public int getActId() {
        return actId;
    }

    public String getActTitle() {
        return actTitle;
    }

    public String getActUrl() {
        return actUrl;
    }

    public int getClicks() {
        return clicks;
    }

    public int getActType() {
        return actType;
    }

    /**
     * clicks is the only field with a setter; the other fields keep their deserialized values.
     */
    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    /**
     * actType is left out of the text.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("actIcon:" + actIcon + " ");
        sb.append("actId:" + actId + " ");
        sb.append("actTitle:" + actTitle + " ");
        sb.append("actUrl:" + actUrl + " ");
        sb.append("clicks:" + clicks);
        return sb.toString();
    }
}
