/*
 * Order counts in four states: await_pay, await_ship, dpingjia and shipped. It is Serializable, so
 * it can be put into a Bundle or Intent extra.
 */
package com.calvotec.xinego.bean;

import java.io.Serializable;

/**
 * @描述：我的订单数量
 */
public class PersonalOrderNum implements Serializable {

    int await_pay;
    int await_ship;
    int dpingjia;
    int shipped;

    public int getAwait_pay() {
        return await_pay;
    }

    public int getAwait_ship() {
        return await_ship;
    }

    public int getDpingjia() {
        return dpingjia;
    }

    public int getShipped() {
        return shipped;
    }
}
