/*
 * Holds a specification's SpeKind options as a list under the key value.
 */
package com.calvotec.xinego.bean;

import java.util.ArrayList;

/**
 * @描述：商品详情的规格
 */
public class Specification {
    ArrayList<SpeKind> value;

    public ArrayList<SpeKind> getValue() {
        return value;
    }

    public void setValue(ArrayList<SpeKind> value) {
        this.value = value;
    }
}
