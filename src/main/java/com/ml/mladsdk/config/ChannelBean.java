/*
 * Holds one ad channel's descriptive fields as strings. In the code shown, only ChannelClass is
 * read, by AdVideoView, and app ids come from the init data rather than from AppId.
 */
package com.ml.mladsdk.config;

public class ChannelBean {
    private String Id;
    private String AppId;
    private String Name;
    private String CName;
    /**
     * A case-sensitive key that picks the loader; any value other than the two strings AdVideoView
     * compares against makes it skip the entry at once.
     */
    private String ChannelClass;
    private String ChannelConfig;
    private String Description;

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getAppId() {
        return AppId;
    }

    public void setAppId(String AppId) {
        this.AppId = AppId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getCName() {
        return CName;
    }

    public void setCName(String CName) {
        this.CName = CName;
    }

    public String getChannelClass() {
        return ChannelClass;
    }

    public void setChannelClass(String ChannelClass) {
        this.ChannelClass = ChannelClass;
    }

    public String getChannelConfig() {
        return ChannelConfig;
    }

    public void setChannelConfig(String ChannelConfig) {
        this.ChannelConfig = ChannelConfig;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }
}
