/*
 * A tree node: its nested list holds further Category objects, so callers walk it recursively, and
 * brand_list pairs the node with its Brand entries.
 */
package com.calvotec.xinego.bean;

import java.util.ArrayList;

/**
 * 分类：includes 为下一级分类
 */
public class Category {
    private String cat_id;
    private String cat_name;
    private ArrayList<Category> includes;
    private ArrayList<Brand> brand_list;

    public String getCat_id() {
        return cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public ArrayList<Category> getIncludes() {
        return includes;
    }

    public ArrayList<Brand> getBrand_list() {
        return brand_list;
    }
}
