/*
 * Response wrapper whose data is the list of GoodsComment entries for a goods item.
 */
package com.calvotec.xinego.bean;

import java.util.ArrayList;

/**
 * @描述：商品评论bean
 */
public class GoodsCommentBean extends BaseBean {
    ArrayList<GoodsComment> data;

    public ArrayList<GoodsComment> getData() {
        return data;
    }

    public void setData(ArrayList<GoodsComment> data) {
        this.data = data;
    }
}
