/*
 * Response wrapper carrying one Order in data.
 */
package com.calvotec.xinego.bean;

/**
 * @描述：订单详情的bean
 */
public class OrderDetailBean extends BaseBean {
    Order data;

    public Order getData() {
        return data;
    }

    public void setData(Order data) {
        this.data = data;
    }
}
