/*
 * Holds one liked event as five strings (unique id, name, location, starting date, image), with a
 * getter and setter for each that store or return the value unchanged.
 */
package com.ralralix.model;

public class LikeModel {
    /**
     * Package-private and null until set; the id field is spelled event_uniqueId here, unlike the
     * event_unique_id of HomeItem and UpcomingModel.
     */
    String event_uniqueId, event_name, event_location, event_startingdate, event_image;

    public String getEvent_uniqueId() {
        return event_uniqueId;
    }

    public void setEvent_uniqueId(String event_uniqueId) {
        this.event_uniqueId = event_uniqueId;
    }

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getEvent_location() {
        return event_location;
    }

    public void setEvent_location(String event_location) {
        this.event_location = event_location;
    }

    public String getEvent_startingdate() {
        return event_startingdate;
    }

    public void setEvent_startingdate(String event_startingdate) {
        this.event_startingdate = event_startingdate;
    }

    public String getEvent_image() {
        return event_image;
    }

    public void setEvent_image(String event_image) {
        this.event_image = event_image;
    }
}
