/*
 * Holds fixed lookup tables the app shares: video type labels and their numeric ids, tag labels,
 * size and page-size choices, several flag names with their numbers, a default image size, and
 * common mail domain suffixes. videoTypeNames and videoTypeIds are inverses of each other over ids
 * 1 to 5, so a change to one needs the same change in the other. Each map and list is a Guava
 * immutable collection: writes throw, and ImmutableMap keeps the order in which its pairs are
 * written.
 */
package com.lorvotor.elementary.api;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

public class AvatarSizes {
    public static final Map<Integer, String> videoTypeNames = ImmutableMap.of(
            1,
            "正片",
            2,
            "预告",
            3,
            "选角",
            4,
            "试看",
            5,
            "番外");
    /**
     * A plain array, so unlike the collections here its entries can be overwritten at run time.
     */
    public static final String[] tagLabels = {"Get", "神剧院", "拒绝宅", "大家都在看"};
    public static final Map<String, Integer> videoTypeIds = ImmutableMap.of(
            "正片",
            1,
            "预告",
            2,
            "选角",
            3,
            "试看",
            4,
            "番外",
            5);
    /**
     * Ascending from 100 to 1200.
     */
    public static final List<Integer> sizeOptions = ImmutableList.of(
            100,
            150,
            200,
            300,
            400,
            600,
            800,
            1000,
            1200);
    public static final List<Integer> pageSizeOptions = ImmutableList.of(
            50,
            100,
            150,
            200,
            300);
    public static final Map<String, Integer> playOrderIds = ImmutableMap.of(
            "正播",
            0,
            "倒播",
            1);
    public static final Map<String, Integer> recommendIds = ImmutableMap.of(
            "不推荐",
            0,
            "推荐",
            1);
    public static final Map<String, Integer> typeIds = ImmutableMap.of(
            "玩剧",
            1,
            "普通",
            0);
    public static final Map<String, Integer> showFlags = ImmutableMap.of(
            "SHOW",
            0,
            "NOT_SHOW",
            1);
    public static final Map<String, Integer> imageSize = ImmutableMap.of(
            "height",
            300,
            "width",
            300);

    public static final String[] emailSuffixes = {
            "@qq.com",
            "@163.com",
            "@126.com",
            "@gmail.com",
            "@yahoo.com",
            "@yahoo.com.cn",
            "@sina.cn",
            "@hotmail.com",
            "@sohu.com",
            "@189.cn"};
}
