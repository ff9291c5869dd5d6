/*
 * Message entry with type, title, time, content and image, order and shipping fields, and a target
 * type and info pair. Every field is a String read through a getter, so any parsing is left to the
 * caller.
 */
package com.calvotec.xinego.bean;

public class News {
    private String type;
    private String title;
    private String addtime;
    private String content;
    private String img;
    private String order_id;
    private String shipping_name;
    private String shipping_sn;
    private String target_type;
    private String target_info;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getShipping_name() {
        return shipping_name;
    }

    public String getShipping_sn() {
        return shipping_sn;
    }

    public String getTarget_type() {
        return target_type;
    }

    public String getTarget_info() {
        return target_info;
    }
}
