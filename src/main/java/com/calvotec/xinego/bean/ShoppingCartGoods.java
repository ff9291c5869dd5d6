/*
 * One shopping-cart line as sent by the server, plus a local selection flag. num is the only
 * server field with a setter, so quantity changes are made in place. selecte is transient, so it
 * is left out of Java serialization and out of Gson's default field mapping, and it starts false
 * on every object parsed from a response.
 */
package com.calvotec.xinego.bean;

public class ShoppingCartGoods {
    private String id;
    private String goods_id;
    private String product_id;
    private String goods_name;
    private String goods_img;
    private String style;
    private String price;
    private int num;
    private int store;

    /**
     * 本地的勾选状态，不由服务器下发
     */
    private transient boolean selecte;

    public String getId() {
        return id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_img() {
        return goods_img;
    }

    public String getStyle() {
        return style;
    }

    public String getPrice() {
        return price;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getStore() {
        return store;
    }

    public boolean isSelecte() {
        return selecte;
    }

    public void setSelecte(boolean selecte) {
        this.selecte = selecte;
    }
}
