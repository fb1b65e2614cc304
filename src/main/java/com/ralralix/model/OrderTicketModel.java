/*
 * One row of an order list: event name, start time, image, location, an event identifier, order id
 * and order_tickets. All are Strings stored through setters without conversion, so an unset field
 * reads null.
 */
package com.ralralix.model;

public class OrderTicketModel {
    /**
     * order_tickets is a single String, so whatever count or list it holds has to be interpreted
     * by the reader.
     */
    String event_name, start_dttime, event_image, event_location, eveny_unique_id, order_id, order_tickets;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    /**
     * The accessors follow the eveny_unique_id field spelling exactly, so callers must use
     * getEveny_unique_id.
     */
    public String getEveny_unique_id() {
        return eveny_unique_id;
    }

    public void setEveny_unique_id(String eveny_unique_id) {
        this.eveny_unique_id = eveny_unique_id;
    }

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getStart_dttime() {
        return start_dttime;
    }

    public void setStart_dttime(String start_dttime) {
        this.start_dttime = start_dttime;
    }

    public String getEvent_location() {
        return event_location;
    }

    public void setEvent_location(String event_location) {
        this.event_location = event_location;
    }

    public String getEvent_image() {
        return event_image;
    }

    public void setEvent_image(String event_image) {
        this.event_image = event_image;
    }

    public String getOrder_tickets() {
        return order_tickets;
    }

    public void setOrder_tickets(String order_tickets) {
        this.order_tickets = order_tickets;
    }
}
