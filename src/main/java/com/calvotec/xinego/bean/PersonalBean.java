/*
 * Response wrapper carrying the PersonalData payload in data.
 */
package com.calvotec.xinego.bean;

/**
 * @描述：个人中心bean
 */
public class PersonalBean extends BaseBean {

    PersonalData data;

    public PersonalData getData() {
        return data;
    }

    public void setData(PersonalData data) {
        this.data = data;
    }
}
