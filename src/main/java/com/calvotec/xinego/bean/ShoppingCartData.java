/*
 * Holds the cart's goods as a list of ShoppingCartGoods, the element type ShoppingCartListAdapter
 * renders row by row.
 */
package com.calvotec.xinego.bean;

import java.util.ArrayList;

/**
 * @描述：购物车里面的商品列表
 */
public class ShoppingCartData {
    private ArrayList<ShoppingCartGoods> goods_list;

    public ArrayList<ShoppingCartGoods> getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(ArrayList<ShoppingCartGoods> goods_list) {
        this.goods_list = goods_list;
    }
}
