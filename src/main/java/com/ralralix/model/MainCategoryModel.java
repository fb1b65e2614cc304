package com.ralralix.model;

import java.util.ArrayList;

/**
 * Pairs a category's id and name with a list of SubCategroyModel entries, through plain getters
 * and setters.
 */
public class MainCategoryModel {
    String id, categroy_name;
    ArrayList<SubCategroyModel> subcategroyList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategroy_name() {
        return categroy_name;
    }

    public void setCategroy_name(String categroy_name) {
        this.categroy_name = categroy_name;
    }

    public ArrayList<SubCategroyModel> getSubcategroyList() {
        return subcategroyList;
    }

    /**
     * Keeps the list passed in, not a copy, so later changes to that list show through
     * getSubcategroyList.
     */
    public void setSubcategroyList(ArrayList<SubCategroyModel> subcategroyList) {
        this.subcategroyList = subcategroyList;
    }
}
