/*
 * Response wrapper carrying one GoodsDetail in data.
 */
package com.calvotec.xinego.bean;

/**
 * @描述：商品详情的bean
 */
public class GoodsDetailBean extends BaseBean {

    GoodsDetail data;

    public GoodsDetail getData() {
        return data;
    }

    public void setData(GoodsDetail data) {
        this.data = data;
    }
}
