/*
 * Response wrapper carrying a CheckoutOrderData payload in data, beside the fields inherited from
 * BaseBean.
 */
package com.calvotec.xinego.bean;

/**
 * @描述：订单中心bean
 */
public class CheckoutOrderBean extends BaseBean {

    private CheckoutOrderData data;

    public CheckoutOrderData getData() {
        return data;
    }

    public void setData(CheckoutOrderData data) {
        this.data = data;
    }
}
