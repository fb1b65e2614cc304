/*
 * Mutable holder for one ordered ticket, grouping event fields, ticket fields, the ot_ fields, an
 * order id and an event id. Every field is a package-private String and there is no constructor,
 * so each reads null until its setter runs. No setter checks or converts what it stores.
 */
package com.ralralix.model;

public class OrderTicketDetailModel {
    /**
     * Start and end times stay raw strings; nothing here parses them or checks that the end comes
     * after the start.
     */
    String event_Name, stat_dttime, end_dttime, event_location, ticket_title;
    /**
     * ot_qr_code and ot_qr_image are independent fields, so setting one leaves the other
     * unchanged, and a caller that needs both must set both.
     */
    String event_org, event_des, ticket_des, ot_fName, ot_email, ot_qr_code, ot_qr_image, ot_ticketid,order_id,ot_lName,eventid;

    /**
     * eventid is stored apart from event_Name and order_id; no accessor derives one from another.
     */
    public String getEventid() {
        return eventid;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    public String getOt_lName() {
        return ot_lName;
    }

    public void setOt_lName(String ot_lName) {
        this.ot_lName = ot_lName;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOt_ticketid() {
        return ot_ticketid;
    }

    public void setOt_ticketid(String ot_ticketid) {
        this.ot_ticketid = ot_ticketid;
    }

    public String getOt_qr_code() {
        return ot_qr_code;
    }

    public void setOt_qr_code(String ot_qr_code) {
        this.ot_qr_code = ot_qr_code;
    }

    public String getOt_qr_image() {
        return ot_qr_image;
    }

    public void setOt_qr_image(String ot_qr_image) {
        this.ot_qr_image = ot_qr_image;
    }

    public String getOt_fName() {
        return ot_fName;
    }

    public void setOt_fName(String ot_fName) {
        this.ot_fName = ot_fName;
    }

    public String getOt_email() {
        return ot_email;
    }

    public void setOt_email(String ot_email) {
        this.ot_email = ot_email;
    }

    public String getEvent_org() {
        return event_org;
    }

    public void setEvent_org(String event_org) {
        this.event_org = event_org;
    }

    public String getEvent_des() {
        return event_des;
    }

    public void setEvent_des(String event_des) {
        this.event_des = event_des;
    }

    public String getTicket_des() {
        return ticket_des;
    }

    public void setTicket_des(String ticket_des) {
        this.ticket_des = ticket_des;
    }

    public String getEvent_Name() {
        return event_Name;
    }

    public void setEvent_Name(String event_Name) {
        this.event_Name = event_Name;
    }

    public String getTicket_title() {
        return ticket_title;
    }

    public void setTicket_title(String ticket_title) {
        this.ticket_title = ticket_title;
    }

    /**
     * The accessor pair keeps the field's stat_dttime spelling, so callers use getStat_dttime and
     * setStat_dttime.
     */
    public String getStat_dttime() {
        return stat_dttime;
    }

    public void setStat_dttime(String stat_dttime) {
        this.stat_dttime = stat_dttime;
    }


    /**
     * Set independently of stat_dttime; no accessor links the two values.
     */
    public String getEnd_dttime() {
        return end_dttime;
    }

    public void setEnd_dttime(String end_dttime) {
        this.end_dttime = end_dttime;
    }

    public String getEvent_location() {
        return event_location;
    }

    public void setEvent_location(String event_location) {
        this.event_location = event_location;
    }
}
