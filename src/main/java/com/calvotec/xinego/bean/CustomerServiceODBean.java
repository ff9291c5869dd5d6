/*
 * Response wrapper carrying a CustomerServiceODData payload in data, beside the fields inherited
 * from BaseBean.
 */
package com.calvotec.xinego.bean;

/**
 * @描述：客服中心bean
 */
public class CustomerServiceODBean extends BaseBean {
    CustomerServiceODData data;

    public CustomerServiceODData getData() {
        return data;
    }

    public void setData(CustomerServiceODData data) {
        this.data = data;
    }
}
