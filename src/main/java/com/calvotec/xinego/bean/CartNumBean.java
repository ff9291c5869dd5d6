/*
 * Response wrapper whose data carries the CartNum from a cart quantity update.
 */
package com.calvotec.xinego.bean;

/**
 * @描述：修改购物车数据的bean
 */
public class CartNumBean extends BaseBean {

    CartNum data;

    public CartNum getData() {
        return data;
    }

    public void setData(CartNum data) {
        this.data = data;
    }
}
