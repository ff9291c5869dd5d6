/*
 * Response wrapper holding the inherited status plus a list of Address entries.
 */
package com.calvotec.xinego.bean;

import java.util.ArrayList;

public class AddressListBean extends BaseBean {
    private ArrayList<Address> data;

    public ArrayList<Address> getData() {
        return data;
    }
}
