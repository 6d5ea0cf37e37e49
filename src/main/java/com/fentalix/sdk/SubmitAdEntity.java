/*
 * A serializable ad record holding an event URL, usrIn, a click URL and a JS mapping, plus four
 * public flags for the close, submit, loading and finished states.
 */
package com.fentalix.sdk;

import java.io.Serializable;
import java.util.Map;

public class SubmitAdEntity extends BaseAdEntity implements Serializable {
    private String eventUrl;
    private String usrIn;
    private String clickUrl;
    /**
     * Must hold a Map implementation that is serializable, or serializing this entity fails with
     * NotSerializableException.
     */
    private Map<String, String> jsMapping;

    /**
     * Other code sets and reads these public flags directly; each starts false.
     */
    public boolean hasClose;
    public boolean hasSubmit;
    public boolean hasLoading;
    public boolean hasFinished;

    public String getUsr_in() {
        return usrIn;
    }

    public void setUsr_in(String usr_in) {
        this.usrIn = usr_in;
    }

    public String getClick_url() {
        return clickUrl;
    }

    public void setClick_url(String click_url) {
        this.clickUrl = click_url;
    }

    public Map<String, String> getJs_mapping() {
        return jsMapping;
    }

    public void setJs_mapping(Map<String, String> js_mapping) {
        this.jsMapping = js_mapping;
    }

    /**
     * These three overrides return null, so callers of convert, getAdSource or getPackageName on
     * this type get no value back.
     */
    @Override
    public AD convert() {
        return null;
    }

    @Override
    public AdSource getAdSource() {
        return null;
    }

    @Override
    public String getPackageName() {
        return null;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public String getEventUrl() {
        return eventUrl;
    }
}
