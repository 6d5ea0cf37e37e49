/*
 * Pairs one stage from the Events enum with a true or false status, so a single object reports
 * both the stage and its result.
 */
package com.elvivia.tva.entities;

public class StatusEvent {
    private  Events  event;
    private  boolean status;

    public StatusEvent(Events event, boolean status) {
        this.event = event;
        this.status = status;
    }

    public Events getEvent() {
        return event;
    }

    public boolean isStatus() {
        return status;
    }

    public void setEvent(Events event) {
        this.event = event;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * The four stages keep their declaration order, so ordinal() runs from 0 for SUCCESS to 3 for
     * DISPLAYED. Reordering them changes any stored ordinal.
     */
    public  enum Events {
        SUCCESS,
        RENDERING,
        RENDERED,
        DISPLAYED
    }
}
