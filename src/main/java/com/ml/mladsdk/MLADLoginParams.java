package com.ml.mladsdk;

/**
 * What a login hands to AdLoginListener: the user JSON and the server's signature of it.
 */
public class MLADLoginParams {
    private String resultSign;
    private String userResult;

    public String getResultSign() {
        return resultSign;
    }

    public void setResultSign(String resultSign) {
        this.resultSign = resultSign;
    }

    public String getUserResult() {
        return userResult;
    }

    public void setUserResult(String userResult) {
        this.userResult = userResult;
    }
}
