/*
 * Holds app configuration sent by the server: a whitelist, home and series banner lists, a time
 * value and several comma-separated series id strings. getIds builds a comma-joined slice of an id
 * array, and getCountOfId counts the items in a comma list. cloneFromDB copies stored values from
 * a Config row.
 */
package com.lorvotor.elementary.modelAdapter;

import android.support.annotation.NonNull;

import com.lorvotor.elementary.model.Config;
import com.lorvotor.elementary.model.FeedBanner;
import com.lorvotor.elementary.model.HomeBanner;
import com.lorvotor.elementary.modelAdapter.update.white;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JsonConfig {
    /**
     * The lists start out empty, so callers see an empty list rather than null until a list is
     * replaced.
     */
    public List<white> whitelist= new ArrayList<white>();

    public List<HomeBanner> a_app_home_banners = new ArrayList<HomeBanner>();

    public List<FeedBanner> a_app_serie_banners = new ArrayList<FeedBanner>();

    public long time;
    public String phone_series;
    public String popular_series;
    public String sports_series;
    public String latest_video_updated_series;

    /**
     * Joins paramsArray from pos up to min(length, size) minus one; size is an exclusive end
     * index, not a count. Example: {"a","b","c","d"} with pos 1 and size 3 gives "b,c". A pos at
     * or past that end gives "".
     */
    public static final String getIds(@NonNull String[] paramsArray,int pos,int size){

        List<String> myList = Arrays.asList(paramsArray);
        StringBuilder builder = new StringBuilder();

        if (pos < 0) {
            throw new IndexOutOfBoundsException("下标越界");
        }

        int to = myList.size() <= size ? myList.size() : size;

        for (int i= pos;i<to;i++){
            builder.append(myList.get(i));

            if (i < to - 1) {
                builder.append(",");
            }
        }
        return 	builder.toString();
    }


    public static final int  getCountOfId(@NonNull String idString){
        // An empty string splits into one empty item, so the count is 1 and never 0.
        String[] paramsArray = idString.split(",");
        List<String> myList = Arrays.asList(paramsArray);
        return myList.size();
    }

    /**
     * Copies only four fields. latest_video_updated_series, the whitelist and both banner lists
     * keep their current values.
     */
    public void cloneFromDB(@NonNull Config config) {
        time  = config.time ;
        phone_series  = config.phone_series ;
        popular_series  = config.popular_series ;
        sports_series  = config.sports_series ;
    }
}
