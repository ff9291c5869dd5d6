/*
 * One product review holding author, title and comment text, with its time kept as a long rather
 * than a string.
 */
package com.calvotec.xinego.bean;

/**
 * 商品评论，time 为毫秒时间戳
 */
public class GoodsComment {
    private String author;
    private long time;
    private String comment;
    private String title;

    public String getAuthor() {
        return author;
    }

    public long getTime() {
        return time;
    }

    public String getComment() {
        return comment;
    }

    public String getTitle() {
        return title;
    }
}
