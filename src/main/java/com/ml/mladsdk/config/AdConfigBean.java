/*
 * Holds an ad slot's code id and orientation string as plain properties, the same two fields that
 * ConfigBean carries.
 */
package com.ml.mladsdk.config;

public class AdConfigBean {
    private String CodeId;
    private String Orientation;

    public String getCodeId() {
        return CodeId;
    }

    public void setCodeId(String CodeId) {
        this.CodeId = CodeId;
    }

    public String getOrientation() {
        return Orientation;
    }

    public void setOrientation(String Orientation) {
        this.Orientation = Orientation;
    }
}
