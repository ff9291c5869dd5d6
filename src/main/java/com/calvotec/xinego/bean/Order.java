/*
 * Order record with ids, shipping details, money amounts as strings, a status text and an int zt,
 * plus its Product and Payment lists.
 */
package com.calvotec.xinego.bean;

import java.util.ArrayList;

public class Order {
    private String order_id;
    private String createtime;
    private String ship_name;
    private String ship_mobile;
    private String ship_addr;
    private String cost_freight;
    /**
     * Freight and final amount are strings, so any arithmetic on them needs parsing first.
     */
    private String final_amount;
    private String status_info;
    private String return_id;
    private int zt;
    private ArrayList<Product> products;
    /**
     * Uses the same Payment type that PopupPayAdapter shows, so this list can be passed to its
     * refreshData.
     */
    private ArrayList<Payment> payment;

    public String getOrder_id() {
        return order_id;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getShip_name() {
        return ship_name;
    }

    public String getShip_mobile() {
        return ship_mobile;
    }

    public String getShip_addr() {
        return ship_addr;
    }

    public String getCost_freight() {
        return cost_freight;
    }

    public String getFinal_amount() {
        return final_amount;
    }

    public String getStatus_info() {
        return status_info;
    }

    public String getReturn_id() {
        return return_id;
    }

    public int getZt() {
        return zt;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public ArrayList<Payment> getPayment() {
        return payment;
    }
}
