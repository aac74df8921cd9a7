/*
 * Configuration holder with a timestamp, series id strings, a whitelist and banner lists. Its
 * static helpers join a slice of an id array with commas and count comma-separated ids.
 */
package com.lorvotor.elementary.dataAdapter;

import com.lorvotor.elementary.model.FeedBanner;
import com.lorvotor.elementary.model.HomeBanner;
import com.lorvotor.elementary.model.XKConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JsonConfig {
    /**
     * A negative start throws. end is clamped to the array length, and a start at or past end
     * yields an empty string. Example: ["a","b","c"] with start 1 and end 5 clamps end to 3 and
     * returns "b,c".
     */
    public static final String getIds(String[] orginArr, int start, int end) {
        List<String> orginArrList = Arrays.asList(orginArr);
        if (start < 0) {
            throw new IndexOutOfBoundsException("下标越界");
        }
        if (orginArrList.size() <= end) {
            end = orginArrList.size();
        }
        StringBuilder sb = new StringBuilder();

        for (int i = start; i < end; i++) {
            sb.append(orginArrList.get(i));
            if (i < end - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public static final int getCountOfId(String idsString) {
        // String.split drops trailing empty pieces, so "a,b," counts 2, and a null argument
        // throws.
        List<String> orginArrList = Arrays.asList(idsString.split(","));
        return orginArrList.size();
    }

    /**
     * Only time, phone_series and popular_series are copied; the other fields keep their current
     * values.
     */
    public void cloneFromDB(XKConfig cfg) {
        this.time = cfg.time;
        this.phone_series = cfg.phone_series;
        this.popular_series = cfg.popular_series;
    }

    public long time;
    public String phone_series;
    public String popular_series;
    public String latest_video_updated_series;
    public List<white> whitelist = new ArrayList<>();
    public List<HomeBanner> a_app_home_banners = new ArrayList<>();
    public List<FeedBanner> a_app_serie_banners = new ArrayList<>();
}
