/*
 * One product line of an order: ids, name, style, image path, price, bn, quantity and the
 * is_pingjia flag. Price is kept as a String, so any arithmetic must parse it first. is_pingjia is
 * the only field with a setter, so it is the one value updated on the local copy. The object is
 * Serializable.
 */
package com.calvotec.xinego.bean;

import java.io.Serializable;

public class Product implements Serializable {
    private String product_id;
    private String name;
    private String style;
    private String img;
    private String price;
    private String bn;
    private int nums;
    private int is_pingjia;

    public String getProduct_id() {
        return product_id;
    }

    public String getName() {
        return name;
    }

    public String getStyle() {
        return style;
    }

    public String getImg() {
        return img;
    }

    public String getPrice() {
        return price;
    }

    public String getBn() {
        return bn;
    }

    public int getNums() {
        return nums;
    }

    public int getIs_pingjia() {
        return is_pingjia;
    }

    public void setIs_pingjia(int is_pingjia) {
        this.is_pingjia = is_pingjia;
    }
}
