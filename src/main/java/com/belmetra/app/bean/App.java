/*
 * Data object filled by Gson from server replies and from AppDao's stored JSON, and passed on by
 * Java serialization. Server fields have only getters; the download fields at the end have setters
 * because FileDownloadManager.getResourceList refills them from the engine's record on every call.
 */
package com.belmetra.app.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * An app of the store. The last six fields describe its download resource (FileDownloadManager):
 * where the file goes and its state there (0-2 running, 3 paused, 4 done, 5 failed, -1 none).
 */
public class App implements Serializable {
    /**
     * AppDao's primary key, so storing an app with an existing id replaces the earlier row.
     */
    private int id;
    private String name;
    private String packageName;
    private String versionName;
    private int versionCode;
    private String picUrl;
    /**
     * The URL that keys the download: getResourceList looks up the engine's record by it, and
     * pause, resume and restart all pass it.
     */
    private String fileUrl;
    private String fileSizeStr;
    private int downloads;
    private int comments;
    private String shortDesc;
    private String desc;
    private String updateContent;
    private String notice;
    private List<String> images;
    private List<String> tagList;
    private String company;
    private int catId;
    private String catName;
    private int crackCatId;
    private String crackCatName;
    private int gifts;
    private int articles;
    private boolean debut;
    private boolean bt;
    private boolean noAd;
    private boolean safe;
    private Date created;
    private Date apkUpdateTime;
    private String serverName;
    private Date openTime;
    /**
     * avgStar is numeric and avgStarStr is separate text from the server; neither is derived from
     * the star counts here.
     */
    private float avgStar;
    private String avgStarStr;
    /**
     * star1 to star5 and totalStarCount are kept as sent; nothing here checks that the five add up
     * to the total.
     */
    private int star1;
    private int star2;
    private int star3;
    private int star4;
    private int star5;
    private int totalStarCount;
    /**
     * Copied from the engine's record by getResourceList, not from fileUrl.
     */
    private String resourceUrl;
    /**
     * Together with fileDirectory, split from the engine's file path by getResourceList:
     * /sdcard/Download/a.apk gives name a.apk and directory /sdcard/Download.
     * startResourceDownload passes both to the engine as target folder and name.
     */
    private String fileName;
    private String fileDirectory;
    /**
     * Starts at -1 because Gson uses the no-argument constructor, so JSON without a state keeps
     * -1, meaning no download; getResourceList maps engine status 6 to 3 (paused), and a completed
     * record whose file is gone to 5.
     */
    private int state = -1;
    /**
     * Set by getResourceList to state == 4, so a completed download whose file was removed reads
     * false.
     */
    private boolean finished;
    private boolean installed;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileSizeStr() {
        return fileSizeStr;
    }

    public int getDownloads() {
        return downloads;
    }

    public int getComments() {
        return comments;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getDesc() {
        return desc;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getNotice() {
        return notice;
    }

    public List<String> getImages() {
        return images;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public String getCompany() {
        return company;
    }

    public int getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public int getCrackCatId() {
        return crackCatId;
    }

    public String getCrackCatName() {
        return crackCatName;
    }

    public int getGifts() {
        return gifts;
    }

    public int getArticles() {
        return articles;
    }

    public boolean isDebut() {
        return debut;
    }

    public boolean isBt() {
        return bt;
    }

    public boolean isNoAd() {
        return noAd;
    }

    public boolean isSafe() {
        return safe;
    }

    public Date getCreated() {
        return created;
    }

    public Date getApkUpdateTime() {
        return apkUpdateTime;
    }

    public String getServerName() {
        return serverName;
    }

    public Date getOpenTime() {
        return openTime;
    }

    public float getAvgStar() {
        return avgStar;
    }

    public String getAvgStarStr() {
        return avgStarStr;
    }

    public int getStar1() {
        return star1;
    }

    public int getStar2() {
        return star2;
    }

    public int getStar3() {
        return star3;
    }

    public int getStar4() {
        return star4;
    }

    public int getStar5() {
        return star5;
    }

    public int getTotalStarCount() {
        return totalStarCount;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileDirectory() {
        return fileDirectory;
    }

    public void setFileDirectory(String fileDirectory) {
        this.fileDirectory = fileDirectory;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
