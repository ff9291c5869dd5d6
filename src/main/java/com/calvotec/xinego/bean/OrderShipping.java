/*
 * Holds one shipping tracking entry, a context text and a time string, both read-only.
 */
package com.calvotec.xinego.bean;

public class OrderShipping {
    private String context;
    private String time;

    public String getContext() {
        return context;
    }

    public String getTime() {
        return time;
    }
}
