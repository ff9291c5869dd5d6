/*
 * Adds one more level of nesting: the category list sits inside this data object.
 */
package com.calvotec.xinego.bean;

import java.util.ArrayList;

public class CategoryData {
    private ArrayList<Category> category;

    public ArrayList<Category> getCategory() {
        return category;
    }
}
