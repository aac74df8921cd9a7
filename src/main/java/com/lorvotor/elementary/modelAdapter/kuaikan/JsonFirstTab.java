/*
 * Holds one parsed section of the first page's response together with its videos, and toMix
 * flattens it into the rows of a mixed list.
 */
package com.lorvotor.elementary.modelAdapter.kuaikan;

import com.lorvotor.elementary.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 快看栏目中第一个page对应的返回的Json的结果
 */

public class JsonFirstTab {

    public int id;
    public int display_order;
    public int status;

    public String title;
    public String icon;
    public String color;
    public String time_alias;

    public int day;
    public int month;
    public int hour;
    public String issue_time;

    public String created_at;
    public String updated_at;

    public List<JsonOddVideo> videos;
    public List<String> video_ids;

    public int account_id;

    /**
     * Returns the section row first, then one video row for each entry whose cleaned status equals
     * "10" ignoring case, in list order. With videos of status "10", "20" and "10" the result has
     * three rows. A null or empty videos list gives only the section row.
     */
    public List<FirstTabItem> toMix(){
        List<FirstTabItem> data = new ArrayList<>();
        FirstTabItem ele = new FirstTabItem(this.id, this.display_order, this.title,
                this.icon, this.color, this.time_alias, this.day, this.month);
        data.add(ele);

        if(videos != null && videos.size() > 0) {
            for (JsonOddVideo json : videos) {
                if(StringUtil.cleanString(json.status).equalsIgnoreCase("10")) {
                    ele = new FirstTabItem(json);
                    data.add(ele);
                }
            }
        }
        return data;
    }
}
