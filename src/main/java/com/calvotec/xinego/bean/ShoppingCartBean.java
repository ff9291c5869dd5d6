/*
 * Response wrapper carrying the cart's ShoppingCartData in data.
 */
package com.calvotec.xinego.bean;

/**
 * @描述：购物车bean
 */
public class ShoppingCartBean extends BaseBean {

    private ShoppingCartData data;

    public ShoppingCartData getData() {
        return data;
    }

    public void setData(ShoppingCartData data) {
        this.data = data;
    }
}
