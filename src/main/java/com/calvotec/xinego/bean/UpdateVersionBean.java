/*
 * Response wrapper for the app update request, carrying UpdateVersionData in data.
 */
package com.calvotec.xinego.bean;

/**
 * @描述：APP更新接口
 */

public class UpdateVersionBean extends BaseBean {

    private UpdateVersionData data;

    public UpdateVersionData getData() {
        return data;
    }

    public void setData(UpdateVersionData data) {
        this.data = data;
    }

}
