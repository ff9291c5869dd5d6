/*
 * Carries only the Session object of the login data.
 */
package com.calvotec.xinego.bean;

public class LoginData {
    private Session session;

    public Session getSession() {
        return session;
    }
}
