/*
 * Collects goods-list filter options and turns them into the JSON a request sends, leaving out
 * values that are unset.
 */
package com.calvotec.xinego.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：过滤选项
 */
public class Filter {
    public int min_price;
    public int max_price;
    public String brand_id;
    public String first_cat;
    public String cat_id;
    public String second_id;
    public String keywords;
    public int sort_by;

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The price range goes out only when max_price is non-zero, and then both bounds go
        // together; min 50 with max 0 sends neither.
        if (max_price != 0) {
            jsonObject.put("min_price", min_price);
            jsonObject.put("max_price", max_price);
        }
        // Null and empty strings are both skipped by TextUtils.isEmpty, so "" never reaches the
        // request.
        if (!TextUtils.isEmpty(brand_id)) {
            jsonObject.put("brand_id", brand_id);
        }
        if (!TextUtils.isEmpty(first_cat)) {
            jsonObject.put("first_cat", first_cat);
        }
        if (!TextUtils.isEmpty(cat_id)) {
            jsonObject.put("cat_id", cat_id);
        }
        if (!TextUtils.isEmpty(second_id)) {
            jsonObject.put("second_id", second_id);
        }
        if (!TextUtils.isEmpty(keywords)) {
            jsonObject.put("keywords", keywords);
        }
        // sort_by is always sent, as 0 when never set.
        jsonObject.put("sort_by", sort_by);
        return jsonObject;
    }
}
