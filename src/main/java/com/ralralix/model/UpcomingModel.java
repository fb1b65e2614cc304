/*
 * Holds one order-linked event as six strings, the order id first and then the event's unique id,
 * name, location, date-time and image, each with a getter and setter that pass the value through
 * unchanged.
 */
package com.ralralix.model;

public class UpcomingModel {
    /**
     * Package-private and null until set; nothing here ties order_id to event_unique_id, so a
     * caller must set both.
     */
    String order_id, event_unique_id, event_name, event_location, event_datetime, event_image;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getEvent_unique_id() {
        return event_unique_id;
    }

    public void setEvent_unique_id(String event_unique_id) {
        this.event_unique_id = event_unique_id;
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

    public String getEvent_datetime() {
        return event_datetime;
    }

    public void setEvent_datetime(String event_datetime) {
        this.event_datetime = event_datetime;
    }

    public String getEvent_image() {
        return event_image;
    }

    public void setEvent_image(String event_image) {
        this.event_image = event_image;
    }
}
