/*
 * Holds one advertisement as read-only data, with getters and no setters. Each nested PlanList row
 * carries one play window and each MediaList row carries one media file. Through BaseObject it
 * also carries the Page used for list paging.
 */
package com.prinerio.smartlamppost.bean;

import java.util.List;

/**
 * 广告: list row and detail, with its play plans and media files.
 */
public class Advertisement extends BaseObject {
    private String advertisementBh;
    private String advertisementName;
    private String auditState;//审核状态
    /**
     * Times are kept as plain strings; nothing here parses or checks them.
     */
    private String uploadTime;
    private String launchCompany;
    private String contacts;
    private String contactsPhone;
    /**
     * Null until filled, since no field here is initialised and nothing creates either list, so
     * callers must allow for a missing plan or media list.
     */
    private List<PlanList> planList;
    private List<MediaList> mediaList;

    public String getAdvertisementBh() {
        return advertisementBh;
    }

    public String getAdvertisementName() {
        return advertisementName;
    }

    public String getAuditState() {
        return auditState;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public String getLaunchCompany() {
        return launchCompany;
    }

    public String getContacts() {
        return contacts;
    }

    public String getContactsPhone() {
        return contactsPhone;
    }

    public List<PlanList> getPlanList() {
        return planList;
    }

    public List<MediaList> getMediaList() {
        return mediaList;
    }

    /**
     * 播放时段
     */
    public static class PlanList {
        private String playStartTime;
        private String playEndTime;

        public String getPlayStartTime() {
            return playStartTime;
        }

        public String getPlayEndTime() {
            return playEndTime;
        }
    }

    /**
     * 媒体文件; mediaType "3" is a video.
     */
    public static class MediaList {
        /**
         * Compared as a string, so the video case matches only the exact text "3".
         */
        private String mediaType;
        private String fileAddress;

        public String getMediaType() {
            return mediaType;
        }

        public String getFileAddress() {
            return fileAddress;
        }
    }
}
