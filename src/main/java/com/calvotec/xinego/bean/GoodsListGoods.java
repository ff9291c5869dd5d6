/*
 * Goods entry for a product list: id, name, small picture and price as strings, plus a list of
 * flag strings, all read through getters only.
 */
package com.calvotec.xinego.bean;

import java.util.ArrayList;

public class GoodsListGoods {
    private String goods_id;
    private String name;
    private String small_pic;
    private String price;
    private ArrayList<String> flag;

    public String getGoods_id() {
        return goods_id;
    }

    public String getName() {
        return name;
    }

    public String getSmall_pic() {
        return small_pic;
    }

    public String getPrice() {
        return price;
    }

    public ArrayList<String> getFlag() {
        return flag;
    }
}
