/*
 * Plain holder of a favourite's goods_id, name, shop_price and img, all kept as strings.
 */
package com.calvotec.xinego.bean;

/**
 * @描述：我的收藏bean
 */
public class Favorite {
    String goods_id;
    String name;
    String shop_price;
    String img;
}
