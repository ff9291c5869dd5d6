/*
 * Top-level wrapper holding the province list at the root of the Region tree.
 */
package com.calvotec.xinego.bean;

import java.util.ArrayList;

public class RegionData {
    private ArrayList<Region> regions;

    public ArrayList<Region> getRegions() {
        return regions;
    }
}
