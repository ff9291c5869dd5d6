/*
 * Response wrapper pairing a page of favourites with the Paginated details for that page.
 */
package com.calvotec.xinego.bean;

import java.util.ArrayList;

/**
 * 收藏返回数据bean
 */
public class FavoritesBean extends BaseBean {
    Paginated paginated;
    /**
     * Favourites are typed as HomeGoods here, not as the Favorite class.
     */
    ArrayList<HomeGoods> data;

    public Paginated getPaginated() {
        return paginated;
    }

    public void setPaginated(Paginated paginated) {
        this.paginated = paginated;
    }

    public ArrayList<HomeGoods> getData() {
        return data;
    }

    public void setData(ArrayList<HomeGoods> data) {
        this.data = data;
    }
}
