/*
 * Response wrapper carrying the OrderShippingData for an order in data.
 */
package com.calvotec.xinego.bean;

/**
 * @描述：订单物流详情的bean
 */
public class OrderShippingBean extends BaseBean {
    OrderShippingData data;

    public OrderShippingData getData() {
        return data;
    }

    public void setData(OrderShippingData data) {
        this.data = data;
    }
}
