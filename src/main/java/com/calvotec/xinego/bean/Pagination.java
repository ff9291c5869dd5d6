/*
 * Turns paging options into request JSON; with page 0 the object stays empty.
 */
package com.calvotec.xinego.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：分页
 */
public class Pagination {
    /**
     * Defaults to 10 items per page and is sent only together with a non-zero page.
     */
    public int count = 10;
    public int page;

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (page != 0) {
            jsonObject.put("count", count);
            jsonObject.put("page", page);
        }
        return jsonObject;
    }
}
