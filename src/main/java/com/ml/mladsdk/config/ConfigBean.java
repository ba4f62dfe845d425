/*
 * Carries an entry's code id and orientation. AdVideoView passes CodeId to both loaders and maps
 * Orientation "0" to 1 and any other value to 2.
 */
package com.ml.mladsdk.config;

public class ConfigBean {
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
