/*
 * Child category entry holding an id and a name; CategoryApi fills one from each element of a
 * category's child array, copying category_id and category_name.
 */
package com.ralralix.model;

public class SubCategroyModel {
    String subCategroy_name,id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubCategroy_name() {
        return subCategroy_name;
    }

    public void setSubCategroy_name(String subCategroy_name) {
        this.subCategroy_name = subCategroy_name;
    }
}
