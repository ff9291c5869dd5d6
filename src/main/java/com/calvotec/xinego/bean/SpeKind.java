/*
 * A specification option: a numeric long id paired with its display label.
 */
package com.calvotec.xinego.bean;

public class SpeKind {
    private long id;
    private String label;

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
