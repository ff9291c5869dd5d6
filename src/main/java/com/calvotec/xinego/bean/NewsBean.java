/*
 * Status plus the list of News entries.
 */
package com.calvotec.xinego.bean;

import java.util.ArrayList;

public class NewsBean extends BaseBean {
    private ArrayList<News> data;

    public ArrayList<News> getData() {
        return data;
    }
}
