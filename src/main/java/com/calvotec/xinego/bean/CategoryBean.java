/*
 * Status plus a CategoryData that wraps the category list.
 */
package com.calvotec.xinego.bean;

public class CategoryBean extends BaseBean {
    private CategoryData data;

    public CategoryData getData() {
        return data;
    }
}
