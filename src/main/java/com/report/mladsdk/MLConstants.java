/*
 * Shared integer codes: a plugin type id and a request code.
 */
package com.report.mladsdk;

public class MLConstants
{
    public final static int PLUGIN_TYPE_DATAREPORT	  = 101;  // 数据上报插件

    public final static int REQ_CODE_REQUEST_READ_PHONE_PER  = 5001;
}
