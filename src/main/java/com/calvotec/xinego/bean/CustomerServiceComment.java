/*
 * One entry in a customer service thread, holding time and content strings.
 */
package com.calvotec.xinego.bean;

public class CustomerServiceComment {
    private String time;
    private String content;

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
