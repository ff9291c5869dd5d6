/*
 * A node in the province, city and district tree. Each node carries its own child list, and that
 * list is null at the district level.
 */
package com.calvotec.xinego.bean;

import java.util.ArrayList;

/**
 * 省/市/区：regions 为下一级（区为 null），区的 region_id 即提交的地区编码
 */
public class Region {
    private String region_id;
    private String local_name;
    private ArrayList<Region> regions;

    public String getRegion_id() {
        return region_id;
    }

    public String getLocal_name() {
        return local_name;
    }

    public ArrayList<Region> getRegions() {
        return regions;
    }
}
