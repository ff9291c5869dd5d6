package com.calvotec.xinego;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Generated from a permission declared in the manifest; the value must match that declaration
     * exactly.
     */
    public static final String xinego = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.xine.xinego";
  }
}
