/*
 * Parent of the response beans; each subclass adds a data field beside status.
 */
package com.calvotec.xinego.bean;

public class BaseBean {
    private Status status;

    public Status getStatus() {
        return status;
    }
}
