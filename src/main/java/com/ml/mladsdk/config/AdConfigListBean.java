/*
 * Pairs an ad channel with its slot config and a configId. AdVideoView tries these entries in list
 * order and tags each log upload with configId.
 */
package com.ml.mladsdk.config;

public class AdConfigListBean {
    private ChannelBean channel;
    private String configId;
    private ConfigBean config;

    public ChannelBean getChannel() {
        return channel;
    }

    public void setChannel(ChannelBean channel) {
        this.channel = channel;
    }

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public ConfigBean getConfig() {
        return config;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }
}
