/*
 * Response wrapper whose data is a list of GoodsListGoods for the hot list.
 */
package com.calvotec.xinego.bean;

import java.util.ArrayList;

/**
 * @描述：热门
 */
public class HotNewBean extends BaseBean {

    ArrayList<GoodsListGoods> data;

    public ArrayList<GoodsListGoods> getData() {
        return data;
    }

    public void setData(ArrayList<GoodsListGoods> data) {
        this.data = data;
    }
}
