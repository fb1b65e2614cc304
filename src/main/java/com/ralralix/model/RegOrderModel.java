/*
 * Pairs a ticket id with its name, both fixed at construction; implementing Serializable lets
 * instances, with both String fields, go through Java object serialization.
 */
package com.ralralix.model;

import java.io.Serializable;

public class RegOrderModel implements Serializable {
    String ticketid,ticketname;

    public RegOrderModel(String ticketid, String ticketname) {
        this.ticketid = ticketid;
        this.ticketname = ticketname;
    }

    public String getTicketid() {
        return ticketid;
    }


    public String getTicketname() {
        return ticketname;
    }

}
