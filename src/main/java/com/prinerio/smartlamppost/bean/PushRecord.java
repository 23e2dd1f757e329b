/*
 * Holds one push message record, with paging inherited from BaseObject. Only isRead has a setter,
 * so a record can be marked read locally while its other fields stay as they arrived.
 */
package com.prinerio.smartlamppost.bean;

/**
 * 推送消息记录; isRead "0" means unread.
 */
public class PushRecord extends BaseObject {
    private String pushBh;
    private String pushType;
    private String pushContent;
    private String pushTime;
    private String isRead;

    public String getPushBh() {
        return pushBh;
    }

    public String getPushType() {
        return pushType;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getPushTime() {
        return pushTime;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }
}
