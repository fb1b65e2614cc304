/*
 * Mutable holder for one ticket option: id, quantity, type, price, description, title and
 * remaining quantity. All are Strings and there is no constructor, so any field not yet set reads
 * null.
 */
package com.ralralix.model;

public class TicketDetailsItemModel {
    /**
     * Quantities and price are Strings, so any arithmetic or comparison needs the caller to parse
     * them, and non-numeric text is not rejected here.
     */
    String TicketId, TicketQty, ticketType, ticketPrice, ticketDec, ticketTitle, remaining_qty;

    public String getRemaining_qty() {
        return remaining_qty;
    }

    public void setRemaining_qty(String remaining_qty) {
        this.remaining_qty = remaining_qty;
    }

    public String getTicketTitle() {
        return ticketTitle;
    }

    public void setTicketTitle(String ticketTitle) {
        this.ticketTitle = ticketTitle;
    }

    public String getTicketDec() {
        return ticketDec;
    }

    public void setTicketDec(String ticketDec) {
        this.ticketDec = ticketDec;
    }

    public String getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(String ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public String getTicketQty() {
        return TicketQty;
    }

    public void setTicketQty(String ticketQty) {
        // Assigns the capitalised field directly; the parameter differs in case, so it does not
        // shadow the field.
        TicketQty = ticketQty;
    }

    public String getTicketId() {
        return TicketId;
    }

    public void setTicketId(String ticketId) {
        TicketId = ticketId;
    }
}
