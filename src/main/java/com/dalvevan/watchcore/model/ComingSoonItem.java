/*
 * A "coming soon" post: image, community link, text, title, availability, creation time, post id
 * and button text, plus a per-user map of marks. The like count is derived from the marks and is
 * cached in mLikeCount. Only countUpMarks and setMark refresh it. Items order by like count, most
 * first.
 */
package com.dalvevan.watchcore.model;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

@Keep
public class ComingSoonItem implements Comparable {

    private String imageUrl;
    private String communityUrl;
    private String text;
    private String title;
    private boolean isAvailable;
    private String creationTime;
    private String postID;
    /**
     * Keyed by user id. Only entries set to true count as likes.
     */
    private Map<String, Boolean> marks = new HashMap<>();
    private String buttonText;

    /**
     * Cached count. setMarks does not refresh it, so call countUpMarks after replacing the map.
     */
    private long mLikeCount = 0;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    /**
     * Writes the same field as setAvailable below.
     */
    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public String getPostID() {
        return postID;
    }

    public void setPostID(String postID) {
        this.postID = postID;
    }

    public String getCommunityUrl() {
        return communityUrl;
    }

    public void setCommunityUrl(String communityUrl) {
        this.communityUrl = communityUrl;
    }

    public Map<String, Boolean> getMarks() {
        return marks;
    }

    public void setMarks(Map<String, Boolean> marks) {
        this.marks = marks;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public void setLikeCount(long likeCount) {
        mLikeCount = likeCount;
    }

    /**
     * Recounts from scratch: {a:true, b:false, c:true} gives 2, and a null map gives 0.
     */
    public void countUpMarks() {
        mLikeCount = 0;
        if (marks != null) {
            for (Map.Entry<String, Boolean> mark : marks.entrySet()) {
                if (mark.getValue()) mLikeCount += 1;
            }
        }
    }

    public long getLikeCount() {
        return mLikeCount;
    }

    /**
     * Since the map holds one entry per user, marking the same user true twice still counts once.
     * Marking them false removes their like.
     */
    public void setMark(String userId, boolean mark) {
        if (marks == null) {
            marks = new HashMap<>();
        }
        marks.put(userId, mark);
        countUpMarks();
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    @Override
    public String toString() {
        return "ComingSoonItem{" +
                "imageUrl='" + imageUrl + '\'' +
                ", communityUrl='" + communityUrl + '\'' +
                ", text='" + text + '\'' +
                ", title='" + title + '\'' +
                ", isAvailable=" + isAvailable +
                ", creationTime='" + creationTime + '\'' +
                ", postID='" + postID + '\'' +
                ", marks=" + marks +
                ", likeCount=" + mLikeCount +
                '}';
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return ((ComingSoonItem) o).getLikeCount() > mLikeCount ? 1
                : (((ComingSoonItem) o).getLikeCount() == mLikeCount ? 0 : -1);
    }
}
