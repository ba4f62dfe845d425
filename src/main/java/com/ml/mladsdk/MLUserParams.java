/*
 * Holds the login response: a result code plus the user data, with nested holders for bound
 * accounts, real-name details and phone details. Several fields are write-only here, so this class
 * is a sink for parsed values rather than a source for all of them.
 */
package com.ml.mladsdk;

/**
 * Login response wrapper, kept by MLADSDK while the user is logged in.
 */
public class MLUserParams {
    /**
     * Set through setResult but with no getter, so the result code is not read back through this
     * class.
     */
    private int result;
    /**
     * Null until setData is called; the nested BindInfo, RealnameInfo and PhoneInfo may each be
     * null as well, so readers must check each level.
     */
    private UserData data;

    public void setResult(int result) {
        this.result = result;
    }

    public UserData getData() {
        return data;
    }

    public void setData(UserData data) {
        this.data = data;
    }

    /**
     * The logged-in user: token, profile, and the bind, real-name and phone details.
     */
    public static class UserData {
        /**
         * userToken and userId have setters only in this class, so nothing here hands them out.
         */
        private String userToken;
        private String userId;
        /**
         * userResult and resultSign are the same two values that MLADLoginParams carries; here
         * they too have setters only.
         */
        private String userResult;
        private String resultSign;
        /**
         * sourceId is write-only in this class, like the token and ids above.
         */
        private String sourceId;
        private String avatar;
        private String userName;
        private String nickName;
        private String userCode;//邀请码
        /**
         * Bound accounts; see BindInfo below, whose WeChat value decides whether a bind is
         * present.
         */
        private BindInfo bindInfo;
        /**
         * May stay null when no real-name details were set.
         */
        private RealnameInfo realnameInfo;
        /**
         * May stay null when no phone details were set.
         */
        private PhoneInfo phoneInfo;

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserResult(String userResult) {
            this.userResult = userResult;
        }

        public void setResultSign(String resultSign) {
            this.resultSign = resultSign;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getUserCode() {
            return userCode;
        }

        public void setUserCode(String userCode) {
            this.userCode = userCode;
        }

        public BindInfo getBindInfo() {
            return bindInfo;
        }

        public void setBindInfo(BindInfo bindInfo) {
            this.bindInfo = bindInfo;
        }

        public RealnameInfo getRealnameInfo() {
            return realnameInfo;
        }

        public void setRealnameInfo(RealnameInfo realnameInfo) {
            this.realnameInfo = realnameInfo;
        }

        public PhoneInfo getPhoneInfo() {
            return phoneInfo;
        }

        public void setPhoneInfo(PhoneInfo phoneInfo) {
            this.phoneInfo = phoneInfo;
        }

        /**
         * Bound third-party accounts; WeChat holds the bound WeChat user id, null while unbound.
         */
        public static class BindInfo {
            private String weChat;

            public String getWeChat() {
                return weChat;
            }

            public void setWeChat(String weChat) {
                this.weChat = weChat;
            }
        }

        /**
         * 实名信息
         */
        public static class RealnameInfo {
            /**
             * Both values are kept as plain strings exactly as they were set; no format check is
             * done here.
             */
            private String fullname;
            private String idCard;

            public String getFullname() {
                return fullname;
            }

            public void setFullname(String fullname) {
                this.fullname = fullname;
            }

            public String getIdCard() {
                return idCard;
            }

            public void setIdCard(String idCard) {
                this.idCard = idCard;
            }
        }

        /**
         * 手机信息
         */
        public static class PhoneInfo {
            /**
             * The phone code and number are stored separately and unparsed, so any joining or
             * formatting is up to the reader.
             */
            private String phoneCode;
            private String phoneNumber;

            public String getPhoneCode() {
                return phoneCode;
            }

            public void setPhoneCode(String phoneCode) {
                this.phoneCode = phoneCode;
            }

            public String getPhoneNumber() {
                return phoneNumber;
            }

            public void setPhoneNumber(String phoneNumber) {
                this.phoneNumber = phoneNumber;
            }
        }
    }
}
