/*
 * One delivery option with its dt_id, dt_name and price, the price kept as a string.
 */
package com.calvotec.xinego.bean;

/**
 * @描述：配送方式
 */
public class Shipping {
    private String dt_id;
    private String dt_name;
    private String price;

    public String getDt_id() {
        return dt_id;
    }

    public void setDt_id(String dt_id) {
        this.dt_id = dt_id;
    }

    /**
     * Appends ".00" to the stored value, so a stored "10" is returned as "10.00".
     */
    public String getPrice() {
        return price + ".00";
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDt_name() {
        return dt_name;
    }

    public void setDt_name(String dt_name) {
        this.dt_name = dt_name;
    }
}
