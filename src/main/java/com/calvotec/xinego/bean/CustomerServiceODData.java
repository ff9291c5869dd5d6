/*
 * Details of one customer service case: title, order id, time, status and content as strings, plus
 * the Product entries involved and a list of CustomerServiceComment entries, all read through
 * getters.
 */
package com.calvotec.xinego.bean;

import java.util.ArrayList;

public class CustomerServiceODData {
    private String title;
    private String order_id;
    private String add_time;
    private String status;
    private String content;
    private ArrayList<Product> products;
    private ArrayList<CustomerServiceComment> comment;

    public String getTitle() {
        return title;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public ArrayList<CustomerServiceComment> getComment() {
        return comment;
    }
}
