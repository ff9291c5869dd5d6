/*
 * Status plus an Order list and the Paginated info that goes with it.
 */
package com.calvotec.xinego.bean;

import java.util.ArrayList;

public class OrderListBean extends BaseBean {
    private Paginated paginated;
    private ArrayList<Order> data;

    public Paginated getPaginated() {
        return paginated;
    }

    public ArrayList<Order> getData() {
        return data;
    }
}
