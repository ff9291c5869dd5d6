/*
 * Callback for a chosen province, city and district, with the district's code.
 */
package com.calvotec.xinego.view.wheelview;

/**
 * 省市区选定后的回调
 */
public interface OnAddressChangeListener {

    void onAddressChange(String province, String city, String district, String district_code);
}
