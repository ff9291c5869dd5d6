/*
 * Shipping address record read through getters only. Because it is Serializable, it can travel in
 * an Intent extra or a Bundle.
 */
package com.calvotec.xinego.bean;

import java.io.Serializable;

public class Address implements Serializable {
    /**
     * Like every field here, this is set from outside the class, which has no setters or
     * constructor.
     */
    private String addr_id;
    private String name;
    private String mobile;
    private String address;
    private String zip;
    private String province_name;
    private String city_name;
    private String district_name;
    private String district_code;
    /**
     * AddressAdapter treats 1 as the default address and hides the badge for any other value.
     */
    private int default_address;

    public String getAddr_id() {
        return addr_id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getZip() {
        return zip;
    }

    public String getProvince_name() {
        return province_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public String getDistrict_code() {
        return district_code;
    }

    public int getDefault_address() {
        return default_address;
    }
}
