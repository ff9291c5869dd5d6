/*
 * Response wrapper carrying the JoinCart result in data.
 */
package com.calvotec.xinego.bean;

/**
 * @描述：加入购物车返回参数
 */
public class JoinCartBean extends BaseBean {

    private JoinCart data;

    public JoinCart getData() {
        return data;
    }

    public void setData(JoinCart data) {
        this.data = data;
    }
}
