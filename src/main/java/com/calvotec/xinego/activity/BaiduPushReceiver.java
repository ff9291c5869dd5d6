/*
 * Two static strings shared process-wide; nothing in this class assigns them.
 */
package com.calvotec.xinego.activity;

/**
 * 百度推送的注册结果，登录时上传；本项目不接入推送，保持为 null
 */
public class BaiduPushReceiver {
    public static String channelId;
    public static String userId;
}
