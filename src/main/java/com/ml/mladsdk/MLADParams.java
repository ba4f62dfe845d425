/*
 * Plain holder for one ad request response, filled through its setters; callers read back only the
 * numeric result code and the MLADDataBean payload, while the message, request id and time are
 * stored but not handed out.
 */
package com.ml.mladsdk;

import com.ml.mladsdk.config.MLADDataBean;

/**
 * Ad request response wrapper. msg, requestId and time have no getter here.
 */
public class MLADParams {
    private int result;
    private String msg;
    private String requestId;
    private long time;
    /**
     * Null until setData is called; getData returns this same reference.
     */
    private MLADDataBean data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public MLADDataBean getData() {
        return data;
    }

    public void setData(MLADDataBean data) {
        this.data = data;
    }
}
