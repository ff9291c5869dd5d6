/*
 * Product detail bean that also extends the Sprinkles Model, so one class serves both as the
 * detail data the screens read and as a row Sprinkles can write to the local database.
 */
package com.calvotec.xinego.bean;

import java.util.ArrayList;
import se.emilsjolander.sprinkles.Model;

/**
 * 商品详情；也作为“我的足迹”保存在本地（按 goods_id 一条）
 */
public class GoodsDetail extends Model {
    private String goods_id;
    private String name;
    private String image;
    private String price;
    private String buy_count;
    private String score;
    private String comments_count;
    /**
     * store and is_collection are ints, unlike the string fields around them.
     */
    private int store;
    private int is_collection;
    /**
     * images holds several image strings in addition to the single image field; specification
     * lists the Specification entries.
     */
    private ArrayList<String> images;
    private ArrayList<Specification> specification;

    public String getGoods_id() {
        return goods_id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getBuy_count() {
        return buy_count;
    }

    public String getScore() {
        return score;
    }

    public String getComments_count() {
        return comments_count;
    }

    public int getStore() {
        return store;
    }

    public int getIs_collection() {
        return is_collection;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public ArrayList<Specification> getSpecification() {
        return specification;
    }
}
