package com.lorvotor.elementary.wxapi;

/**
 * The server's answer to weixin_supporters/create: the page to share (Gson, by field name).
 */
public class HDUrl {
    public String url;
}
