/*
 * Response wrapper carrying the RegionData payload in data.
 */
package com.calvotec.xinego.bean;

/**
 * @描述：省市区实体类bean
 */
public class RegionBean extends BaseBean {
    private RegionData data;

    public RegionData getData() {
        return data;
    }

    public void setData(RegionData data) {
        this.data = data;
    }
}
