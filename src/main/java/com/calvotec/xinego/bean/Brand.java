/*
 * Brand entry listed under a Category, with id, name and logo strings read through getters only.
 */
package com.calvotec.xinego.bean;

public class Brand {
    private String brand_id;
    private String brand_name;
    private String brand_logo;

    public String getBrand_id() {
        return brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getBrand_logo() {
        return brand_logo;
    }
}
