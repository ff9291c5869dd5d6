/*
 * Response of a goods-list request: the GoodsListGoods page in data, its Paginated details, and
 * category and brand lists returned alongside.
 */
package com.calvotec.xinego.bean;

import java.util.ArrayList;

/**
 * 请求所有商品列表返回数据的bean
 *
 */
public class GoodsListBean extends BaseBean {

    private Paginated paginated;
    /**
     * Category and brand lists arrive in the same response as the goods, so one request fills both
     * the list and these lists.
     */
    private ArrayList<Category> category_list;
    private ArrayList<Brand> brand_list;
    private ArrayList<GoodsListGoods> data;

    public ArrayList<Brand> getBrand_list() {
        return brand_list;
    }

    public void setBrand_list(ArrayList<Brand> brand_list) {
        this.brand_list = brand_list;
    }

    public ArrayList<Category> getCategory_list() {
        return category_list;
    }

    public void setCategory_list(ArrayList<Category> category_list) {
        this.category_list = category_list;
    }

    public Paginated getPaginated() {
        return paginated;
    }

    public void setPaginated(Paginated paginated) {
        this.paginated = paginated;
    }

    public ArrayList<GoodsListGoods> getData() {
        return data;
    }

    public void setData(ArrayList<GoodsListGoods> data) {
        this.data = data;
    }

}
