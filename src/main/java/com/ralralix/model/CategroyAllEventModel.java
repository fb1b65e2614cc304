/*
 * Mutable holder for one event row of a category listing, filled through setters and read back
 * through getters. CategoryThisWeekApi builds one for each element of a page's events array. There
 * is no constructor, so each String field reads null and liked reads 0 until set. That parser sets
 * the event fields and liked, but not id, categroy_name or category_slug.
 */
package com.ralralix.model;

public class CategroyAllEventModel {
    String event_name, event_startDate, event_location, categroy_name, category_slug, event_unique_id,id;
    /**
     * Kept as an int, filled by Integer.parseInt on the server's string, so a non-numeric value
     * fails the whole page being parsed.
     */
    int liked;

    public String getEvetn_image() {
        return evetn_image;
    }

    public void setEvetn_image(String evetn_image) {
        this.evetn_image = evetn_image;
    }

    String evetn_image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getEvent_startDate() {
        return event_startDate;
    }

    public void setEvent_startDate(String event_startDate) {
        this.event_startDate = event_startDate;
    }

    public String getEvent_location() {
        return event_location;
    }

    public void setEvent_location(String event_location) {
        this.event_location = event_location;
    }

    public String getCategroy_name() {
        return categroy_name;
    }

    public void setCategroy_name(String categroy_name) {
        this.categroy_name = categroy_name;
    }

    public String getCategory_slug() {
        return category_slug;
    }

    public void setCategory_slug(String category_slug) {
        this.category_slug = category_slug;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }
}
