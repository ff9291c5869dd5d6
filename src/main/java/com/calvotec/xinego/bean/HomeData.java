/*
 * Groups five lists under the keys cat_info, goods, hot_goods, new_goods and top_ad, each with a
 * plain getter and setter.
 */
package com.calvotec.xinego.bean;

import java.util.ArrayList;

public class HomeData {
    /**
     * Every list, including cat_info and top_ad, uses HomeGoods as its element type, so that one
     * class must hold the fields any of these sections returns.
     */
    private ArrayList<HomeGoods> cat_info;
    private ArrayList<HomeGoods> goods;
    private ArrayList<HomeGoods> hot_goods;
    private ArrayList<HomeGoods> new_goods;
    private ArrayList<HomeGoods> top_ad;

    public ArrayList<HomeGoods> getCat_info() {
        return cat_info;
    }

    public void setCat_info(ArrayList<HomeGoods> cat_info) {
        this.cat_info = cat_info;
    }

    public ArrayList<HomeGoods> getGoods() {
        return goods;
    }

    public void setGoods(ArrayList<HomeGoods> goods) {
        this.goods = goods;
    }

    public ArrayList<HomeGoods> getHot_goods() {
        return hot_goods;
    }

    public void setHot_goods(ArrayList<HomeGoods> hot_goods) {
        this.hot_goods = hot_goods;
    }

    public ArrayList<HomeGoods> getNew_goods() {
        return new_goods;
    }

    public void setNew_goods(ArrayList<HomeGoods> new_goods) {
        this.new_goods = new_goods;
    }

    public ArrayList<HomeGoods> getTop_ad() {
        return top_ad;
    }

    public void setTop_ad(ArrayList<HomeGoods> top_ad) {
        this.top_ad = top_ad;
    }
}
