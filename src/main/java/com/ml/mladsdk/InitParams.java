/*
 * Data holder for an initialization response and its nested settings. InitData carries ext info, a
 * public key, a flag, per-platform ad app ids in PlatformChannels and a WeChat app id in
 * ChannelSet. Accessors are uneven: result has only a setter, time only a getter, and requestId
 * and msg have none, so only data and time can be read from outside. BannerAdView takes a
 * PlatformChannels to look up the ByteDance or GDT app id for each ad config.
 */
package com.ml.mladsdk;

public class InitParams {
    private int result;
    private String requestId;
    private InitData data;
    private long time;
    private String msg;

    public void setResult(int result) {
        this.result = result;
    }

    public InitData getData() {
        return data;
    }

    public void setData(InitData data) {
        this.data = data;
    }

    public long getTime() {
        return time;
    }

    /**
     * Groups the response's data section into one object; every field in it has both a getter and
     * a setter.
     */
    public static class InitData {
        private String extInfo;

        private String publicKey;//公钥
        private int flag;
        /**
         * BannerAdView reads getByteDance() or getGdt() from this object for each attempted
         * config, so the entry for every channel in use must be set.
         */
        private PlatformChannels adChannels;
        private ChannelSet channelSet;

        public String getExtInfo() {
            return extInfo;
        }

        public void setExtInfo(String extInfo) {
            this.extInfo = extInfo;
        }

        public String getPublicKey() {
            return publicKey;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public PlatformChannels getAdChannels() {
            return adChannels;
        }

        public void setAdChannels(PlatformChannels adChannels) {
            this.adChannels = adChannels;
        }

        public ChannelSet getChannelSet() {
            return channelSet;
        }

        public void setChannelSet(ChannelSet channelSet) {
            this.channelSet = channelSet;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        /**
         * Holds one app id per ad platform; each platform has its own nested class, even though
         * both carry only an appId.
         */
        public static class PlatformChannels {
            private ByteDanceConfig byteDance;
            private GdtConfig gdt;

            public ByteDanceConfig getByteDance() {
                return byteDance;
            }

            public void setByteDance(ByteDanceConfig byteDance) {
                this.byteDance = byteDance;
            }

            public GdtConfig getGdt() {
                return gdt;
            }

            public void setGdt(GdtConfig gdt) {
                this.gdt = gdt;
            }

            public static class GdtConfig {
                private String appId;

                public String getAppId() {
                    return appId;
                }

                public void setAppId(String appId) {
                    this.appId = appId;
                }
            }

            public static class ByteDanceConfig {
                private String appId;

                public String getAppId() {
                    return appId;
                }

                public void setAppId(String appId) {
                    this.appId = appId;
                }
            }
        }

        /**
         * Holds the WeChat settings, made of a single app id.
         */
        public static class ChannelSet {
            private WeChatConfig wechat;

            public WeChatConfig getWeChat() {
                return wechat;
            }

            public void setWeChat(WeChatConfig weChat) {
                this.wechat = weChat;
            }

            public static class WeChatConfig {
                private String appId;

                public String getAppId() {
                    return appId;
                }

                public void setAppId(String appId) {
                    this.appId = appId;
                }
            }
        }
    }
}
