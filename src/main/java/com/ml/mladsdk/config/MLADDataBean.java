/*
 * Holds one ad request's response data: ad type, space id and name, the request id and the ordered
 * channel entries to try.
 */
package com.ml.mladsdk.config;

import java.util.List;

public class MLADDataBean {
    private String adType;
    private String spaceId;
    private String spaceName;
    private String adRequestId;
    /**
     * Order matters here. A list handed to AdVideoView is tried head first and emptied in place as
     * each entry is removed, so a caller that needs it afterwards must keep its own copy.
     */
    private List<AdConfigListBean> adConfigList;

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public String getAdRequestId() {
        return adRequestId;
    }

    public void setAdRequestId(String adRequestId) {
        this.adRequestId = adRequestId;
    }

    public List<AdConfigListBean> getAdConfigList() {
        return adConfigList;
    }

    public void setAdConfigList(List<AdConfigListBean> adConfigList) {
        this.adConfigList = adConfigList;
    }
}
