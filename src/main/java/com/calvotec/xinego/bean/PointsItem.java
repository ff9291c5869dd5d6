/*
 * A single points-history entry. All three fields stay as strings exactly as sent, with no
 * parsing, and none has a setter.
 */
package com.calvotec.xinego.bean;

/**
 * 积分明细的一条：reason 说明，point 积分变化（如 "+10"），addtime 时间文字
 */
public class PointsItem {
    private String reason;
    private String point;
    private String addtime;

    public String getReason() {
        return reason;
    }

    public String getPoint() {
        return point;
    }

    public String getAddtime() {
        return addtime;
    }
}
