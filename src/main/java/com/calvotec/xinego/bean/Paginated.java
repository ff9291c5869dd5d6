/*
 * Carries the integer "more" field of a paged list response, read-only.
 */
package com.calvotec.xinego.bean;

public class Paginated {
    private int more;

    public int getMore() {
        return more;
    }
}
