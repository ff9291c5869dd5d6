/*
 * Response wrapper pairing the inherited status with a HomeData payload.
 */
package com.calvotec.xinego.bean;

public class HomeBean extends BaseBean {
    private HomeData data;

    public HomeData getData() {
        return data;
    }
}
