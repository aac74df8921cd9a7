/*
 * Holds one reply made of reply_id, account_id, name, avater, content and created_at, plus duty
 * and role_name typed as Object. It only stores and returns values, has no toString override, and
 * keeps defaults of 0 and null until set.
 */
package com.lorvotor.elementary.entity;

/**
 * @interface: 回复
 */
public class Reply {

    private int reply_id;
    private int account_id;
    private String name;
    private String avater;
    private String content;
    private String created_at;
    /**
     * duty and role_name are typed Object, so they keep whatever runtime type was set, including
     * null; callers must check the type before casting them or showing them as text.
     */
    private Object duty;
    private Object role_name;

    public void setReply_id(int reply_id) {
        this.reply_id = reply_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvater(String avater) {
        this.avater = avater;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDuty(Object duty) {
        this.duty = duty;
    }

    public void setRole_name(Object role_name) {
        this.role_name = role_name;
    }

    public int getReply_id() {
        return reply_id;
    }

    public int getAccount_id() {
        return account_id;
    }

    public String getName() {
        return name;
    }

    public String getAvater() {
        return avater;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Object getDuty() {
        return duty;
    }

    public Object getRole_name() {
        return role_name;
    }
}
