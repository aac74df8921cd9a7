package com.lorvotor.elementary.entity;

import java.util.List;

/**
 * One row of the comment detail list. Type 0 is the header (author, date, title), 1 a paragraph
 * of the comment's text, 2 a clue the comment quotes, 3 the like and reward bar, 4 a reply.
 */
public class DetailInference {

    private int inferenceType;

    // type 0
    private String avatar;
    private String name;
    private String date;
    private boolean hot;
    private String title;
    private String duty;
    private boolean hasFat;

    // type 1
    private String text;

    // type 2
    private Inference inference;

    // type 3
    private int likeCount;
    private boolean liked;
    private List<ReplyInfo.RewardUser> rewardUsers;

    // type 4
    private Reply reply;

    public int getInferenceType() {
        return inferenceType;
    }

    public void setInferenceType(int inferenceType) {
        this.inferenceType = inferenceType;
    }

    /** hasFat: the comment quotes clues (it is an inference, not a short comment). */
    public void setCommentHeader(String avatar, String name, String date, boolean hot, String title,
                                 String duty, boolean hasFat) {
        this.avatar = avatar;
        this.name = name;
        this.date = date;
        this.hot = hot;
        this.title = title;
        this.duty = duty;
        this.hasFat = hasFat;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public boolean isHot() {
        return hot;
    }

    public String getTitle() {
        return title;
    }

    public String getDuty() {
        return duty;
    }

    public boolean isHasFat() {
        return hasFat;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Inference getInference() {
        return inference;
    }

    public void setInference(Inference inference) {
        this.inference = inference;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public List<ReplyInfo.RewardUser> getRewardUsers() {
        return rewardUsers;
    }

    public void setRewardUsers(List<ReplyInfo.RewardUser> rewardUsers) {
        this.rewardUsers = rewardUsers;
    }

    public Reply getReply() {
        return reply;
    }

    public void setReply(Reply reply) {
        this.reply = reply;
    }
}
