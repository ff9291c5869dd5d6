/*
 * Response wrapper whose data is a single plain string rather than a nested object.
 */
package com.calvotec.xinego.bean;

/**
 * @描述：商品详情webview的bean
 */
public class GoodsWebBean extends BaseBean {

    String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
