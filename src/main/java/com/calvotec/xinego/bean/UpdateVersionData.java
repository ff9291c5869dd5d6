/*
 * Update-check result: an integer version number and a download address string.
 */
package com.calvotec.xinego.bean;

public class UpdateVersionData {
    private int version;
    private String download;

    public int getVersion() {
        return version;
    }

    public String getDownload() {
        return download;
    }
}
