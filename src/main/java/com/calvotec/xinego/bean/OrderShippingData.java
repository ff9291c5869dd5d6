/*
 * Wraps the list of OrderShipping entries returned for one order's tracking data.
 */
package com.calvotec.xinego.bean;

import java.util.ArrayList;

public class OrderShippingData {
    private ArrayList<OrderShipping> data;

    public ArrayList<OrderShipping> getData() {
        return data;
    }
}
