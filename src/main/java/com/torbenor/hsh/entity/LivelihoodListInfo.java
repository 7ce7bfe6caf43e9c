/*
 * Models one activity list entry, with a getter and setter per field and Parcel support.
 * writeToParcel writes the strings first and then the numbers, with signPrice as a double among
 * the ints. CREATOR reads that sequence straight into the fields. Six fields stay out of the
 * parcel, so a copy from CREATOR has null or 0 for them.
 */
package com.torbenor.hsh.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LivelihoodListInfo extends BaseEntity implements Parcelable {

    /**
     * The thirteen String fields from actTitle to publishTime are all parceled, in declaration
     * order.
     */
    private String actTitle;                // 活动标题
    private String organizer;               // 主办单位
    private String activityStartTime;       // 活动开始时间
    private String activityEndTime;         // 活动结束时间
    private String signStartTime;           // 活动签到开始
    private String signEndTime;             // 活动签到结束
    private String holdPlace;               // 活动地点
    private String holdCity;                // 城市
    private String bannerUrl;               // 横幅
    private String newsUrl;                 // 新闻
    private String thumbnailUrl;            // 略缩图
    private String briefingUrl;             // 路线
    private String publishTime;             // 发布时间
    /**
     * Starts at 0, which is none of the three codes listed, and is not parceled, so every copy
     * made by CREATOR reads 0 until setType runs.
     */
    private int type = 0;               // 报名类型：1.是固定金额类型；2.组团，3公开
    private int id;                         // 列表项id
    private int maxMember;                  // 活动最大报名人数
    /**
     * Parceled with writeDouble and readDouble between maxMember and activityState. Switching
     * either side to an int call would misalign every value after it.
     */
    private double signPrice;               // 活动报名价格
    private String currentTime;
    /**
     * Parceled, but independent of state_advance, state_bebeing and state_end; nothing in this
     * class keeps them consistent with each other.
     */
    private int activityState;              // 活动状态
    private int clickNum;                   // 点击次数
    private int shareNum;
    private int commentNum;
    private int state_advance;              // 未开始
    private int state_bebeing;              // 进行中
    /**
     * Unlike state_advance and state_bebeing, this flag is not written to the parcel, so it comes
     * back as 0.
     */
    private int state_end;                  // 已结束
    /**
     * The explicit 0 equals the int default, so the initializer changes nothing; the field is also
     * outside the parcel.
     */
    private int stateBefore = 0;        // 报名前
    private int collectState;
    /**
     * Separate from actTitle: only actTitle is parceled, so activityTitle comes back null after a
     * parcel round trip.
     */
    private String activityTitle;

    public int getState_end() {
        return state_end;
    }

    public void setState_end(int state_end) {
        this.state_end = state_end;
    }

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public double getSignPrice() {
        return signPrice;
    }

    public void setSignPrice(double signPrice) {
        this.signPrice = signPrice;
    }

    public int getState_bebeing() {
        return state_bebeing;
    }

    public void setState_bebeing(int state_bebeing) {
        this.state_bebeing = state_bebeing;
    }

    public int getState_advance() {
        return state_advance;
    }

    public void setState_advance(int state_advance) {
        this.state_advance = state_advance;
    }

    public int getStateBefore() {
        return stateBefore;
    }

    public void setStateBefore(int stateBefore) {
        this.stateBefore = stateBefore;
    }

    public int getCollectState() {
        return collectState;
    }

    public void setCollectState(int collectState) {
        this.collectState = collectState;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public void setSignStartTime(String signStartTime) {
        this.signStartTime = signStartTime;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getActTitle() {
        return actTitle;
    }

    public void setActTitle(String actTitle) {
        this.actTitle = actTitle;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getActivityStartTime() {
        return activityStartTime;
    }

    public void setActivityStartTime(String activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public String getActivityEndTime() {
        return activityEndTime;
    }

    public void setActivityEndTime(String activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public String getSignStartTime() {
        return signStartTime;
    }

    public String getSignEndTime() {
        return signEndTime;
    }

    public void setSignEndTime(String signEndTime) {
        this.signEndTime = signEndTime;
    }

    public String getHoldPlace() {
        return holdPlace;
    }

    public void setHoldPlace(String holdPlace) {
        this.holdPlace = holdPlace;
    }

    public String getHoldCity() {
        return holdCity;
    }

    public void setHoldCity(String holdCity) {
        this.holdCity = holdCity;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBriefingUrl() {
        return briefingUrl;
    }

    public void setBriefingUrl(String briefingUrl) {
        this.briefingUrl = briefingUrl;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public int getActivityState() {
        return activityState;
    }

    public void setActivityState(int activityState) {
        this.activityState = activityState;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMaxMember() {
        return maxMember;
    }

    public void setMaxMember(int maxMember) {
        this.maxMember = maxMember;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returning 0 tells the framework no file descriptors are inside the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // This sequence is the wire format. createFromParcel must make thirteen readString calls,
        // two readInt, one readDouble and six readInt, in that order, or values land in the wrong
        // fields.
        dest.writeString(actTitle);
        dest.writeString(organizer);
        dest.writeString(activityStartTime);
        dest.writeString(activityEndTime);
        dest.writeString(signStartTime);
        dest.writeString(signEndTime);
        dest.writeString(holdPlace);
        dest.writeString(holdCity);
        dest.writeString(bannerUrl);
        dest.writeString(newsUrl);
        dest.writeString(thumbnailUrl);
        dest.writeString(briefingUrl);
        dest.writeString(publishTime);
        dest.writeInt(id);
        dest.writeInt(maxMember);
        dest.writeDouble(signPrice);
        dest.writeInt(activityState);
        dest.writeInt(clickNum);
        dest.writeInt(shareNum);
        dest.writeInt(commentNum);
        dest.writeInt(state_advance);
        dest.writeInt(state_bebeing);
    }

    public static final Parcelable.Creator<LivelihoodListInfo> CREATOR = new Creator<LivelihoodListInfo>() {

        @Override
        public LivelihoodListInfo createFromParcel(Parcel source) {
            // Reads in the order writeToParcel writes.
            LivelihoodListInfo info = new LivelihoodListInfo();
            // The nested creator may assign the private fields of its enclosing class directly, so
            // no setter is called while unparcelling.
            info.actTitle = source.readString();
            info.organizer = source.readString();
            info.activityStartTime = source.readString();
            info.activityEndTime = source.readString();
            info.signStartTime = source.readString();
            info.signEndTime = source.readString();
            info.holdPlace = source.readString();
            info.holdCity = source.readString();
            info.bannerUrl = source.readString();
            info.newsUrl = source.readString();
            info.thumbnailUrl = source.readString();
            info.briefingUrl = source.readString();
            info.publishTime = source.readString();
            info.id = source.readInt();
            info.maxMember = source.readInt();
            info.signPrice = source.readDouble();
            info.activityState = source.readInt();
            info.clickNum = source.readInt();
            info.shareNum = source.readInt();
            info.commentNum = source.readInt();
            info.state_advance = source.readInt();
            info.state_bebeing = source.readInt();
            return info;
        }

        // Returns an array of nulls sized for Parcel to fill when it reads a typed array.
        @Override
        public LivelihoodListInfo[] newArray(int size) {
            return new LivelihoodListInfo[size];
        }
    };
}
