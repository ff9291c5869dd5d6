/*
 * Status plus a LoginData, which in turn wraps the Session.
 */
package com.calvotec.xinego.bean;

public class LoginBean extends BaseBean {
    private LoginData data;

    public LoginData getData() {
        return data;
    }
}
