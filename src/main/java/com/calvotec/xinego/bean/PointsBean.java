/*
 * One page of points history: BaseBean's fields plus a Paginated marker and the list of PointsItem
 * entries.
 */
package com.calvotec.xinego.bean;

import java.util.ArrayList;

public class PointsBean extends BaseBean {
    private Paginated paginated;
    private ArrayList<PointsItem> data;

    public Paginated getPaginated() {
        return paginated;
    }

    public ArrayList<PointsItem> getData() {
        return data;
    }
}
