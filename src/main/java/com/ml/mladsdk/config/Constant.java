/*
 * Collects shared constants as public static fields: integer callback codes, a log file name, base
 * server addresses, relative service paths and broadcast-style action strings. None is final, so
 * any code can reassign them at runtime.
 */
package com.ml.mladsdk.config;

public class Constant {
    /**
     * Codes are declared out of numeric order: 7 follows 8, and 101 sits among values 0 to 13. All
     * fifteen values are still distinct.
     */
    public static int INITCODE = 0;                             //初始化回调
    public static int ADCODE = 1;                               //广告加载回调
    public static int LOGINCODE = 2;                            //登录回调
    public static int BINGCODE = 3;                             //绑定回调
    public static int LOOPCALLBACK = 4;
    public static int LOOPCALLBACKOTHER = 5;
    public static int WITHDRAWALCODE = 6;                       //提现回调
    public static int INVITIONCODE = 8;                         //邀请回调
    public static int WITHDRAWALLOOPCALLBACKCODE = 7;
    public static int REFRESHCODE = 9;                          //刷新回调
    public static int FEEDBACKCODE = 101;
    public static int REALNAME = 10;                            //实名回调
    public static int BINDPHONE = 11;                           //绑定电话回调
    public static int GETCODE = 12;                          //获取验证码回调
    public static int ADBANNERCODE = 13;

    public static String FILE_PATH = "system_ad_log";

        /**
         * Only the picture base address ends with a slash; the other two do not.
         */
        public static String BASE_SERVER_URL = "https://g1.sdk.example/g1";
        public static String BASE_TEST_SERVER_URL = "https://gt1.sdk.example/gu";
        public static String BASE_PIC_SERVER_URL = "https://gu.sdk.example/gu/";

    /**
     * Service paths are relative and carry no leading slash; SEND_VERIFYCODE is the only one that
     * starts with its own extra prefix segment.
     */
    public static String INIT_SERVICE = "app/init";
    public static String LOGIN_SERVICE = "user/login";
    public static String AD_SERVICE = "ad/request";
    public static String LOGIN_BY_BING = "user/bind";
    public static String WITHDRAWAL_PATH = "pay/cash";
    public static String INVITATION_SERVICE = "user/setInvitationCode";
    public static String REFRESH_SERVICE = "user/refresh";
    public static String AD_UPLOAD_LOG = "ad/log";
    public static String USER_REALNAME = "user/realname";
    public static String USER_BINDPHONE = "user/bindPhone";
    public static String SEND_VERIFYCODE = "g1/sendVerifyCode";
    public static String AD_FEEDBACK = "user/feedback";


    /**
     * Plain string keys: two name bind results, one names a test service, and five name actions.
     * No two share a value.
     */
    public static String BING_OTHER_SUCCESS = "bing_other_success";
    public static String BING_OTHER_FAIL = "bing_other_fail";
    public static String TEST_SERVICE = "test/callback";

    public static String WECHAT_AUTH_ACTION = "wechat_auth_action";
    public static String WECHAT_SHARE_SUCCESS_ACTION = "wechat_share_success_action";
    public static String WECHAT_SHARE_FAIL_ACTION = "wechat_share_fail_action";
    public static String SEND_ACTION = "send_action";
    public static String RECEIVE_ACTION = "receive_action";
}
