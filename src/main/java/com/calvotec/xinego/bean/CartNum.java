/*
 * Holds the goods_number returned after a cart quantity change request.
 */
package com.calvotec.xinego.bean;

/**
 * @描述：修改购物车数量返回的数据bean
 */
public class CartNum {
    int goods_number;

    public int getGoods_number() {
        return goods_number;
    }

    public void setGoods_number(int goods_number) {
        this.goods_number = goods_number;
    }
}
