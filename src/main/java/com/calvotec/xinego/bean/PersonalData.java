/*
 * Holds a user's profile as received: username, name, sex, mobile, email, avatar path, points text
 * and order counts. Only name, sex, mobile and email have setters, so these four are the only
 * fields the app can change on its copy. The class is Serializable, and writing it with Java
 * serialization also needs the PersonalOrderNum held in order_num to be Serializable.
 */
package com.calvotec.xinego.bean;

import java.io.Serializable;

public class PersonalData implements Serializable {
    private String uname;
    private String name;
    private String sex;
    private String mobile;
    private String email;
    private String user_head;
    private String point;
    private PersonalOrderNum order_num;

    public String getUname() {
        return uname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUser_head() {
        return user_head;
    }

    public String getPoint() {
        return point;
    }

    public PersonalOrderNum getOrder_num() {
        return order_num;
    }
}
