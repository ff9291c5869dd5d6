/*
 * Result status of a response: public succeed and errorcode ints, plus error info and message
 * text.
 */
package com.calvotec.xinego.bean;

public class Status {
    public int succeed;
    public int errorcode;
    private String errorinfo;
    private String message;

    public String getErrorinfo() {
        return errorinfo;
    }

    public String getMessage() {
        return message;
    }
}
