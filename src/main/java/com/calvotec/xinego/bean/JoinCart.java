/*
 * Holds the product_id string, read through its only getter.
 */
package com.calvotec.xinego.bean;

public class JoinCart {
    private String product_id;

    public String getProduct_id() {
        return product_id;
    }
}
