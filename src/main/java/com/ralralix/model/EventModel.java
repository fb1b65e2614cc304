/*
 * Four display strings fixed by the constructor and exposed only through getters; with no setters,
 * a changed value means building a new instance.
 */
package com.ralralix.model;

public class EventModel {
    String icon, eventName, eventDatetime, eventCity;

    /**
     * All four parameters are Strings, so swapped arguments still compile.
     */
    public EventModel(String icon, String eventName, String eventDatetime, String eventCity) {
        this.icon = icon;
        this.eventName = eventName;
        this.eventDatetime = eventDatetime;
        this.eventCity = eventCity;
    }

    public String getIcon() {
        return icon;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventDatetime() {
        return eventDatetime;
    }

    public String getEventCity() {
        return eventCity;
    }
}
