/*
 * Holds the discovery page's lists as public fields, one list per section, each typed by the kind
 * of entry it carries.
 */
package com.lorvotor.elementary.model.discovery;

import java.util.List;

public class Discoveries {
    public List<DiscoveryItem> serial; //连载
    public List<DiscoveryItem> sports; //体育
    public List<DiscoveryItem> get; //更多精彩
    public List<DiscoveryWatching> watching; //正在看
    public List<DiscoverySlider> slider; //探索轮播列表
}
