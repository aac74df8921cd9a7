package com.lorvotor.elementary.jpush;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The JPush tags of a user are the ids of the series the user follows. The "JPUSH_TAG" preference
 * holds them as "3,7": buildTags/toTags write that form from Follow.all_followable_serie_ids()
 * ("(3,7)", or "()" with no follows, which gives "" = no tags); parseTags reads it back into the
 * tag set that JPushService registers. Building an already built string gives it back unchanged.
 */
public class JPushUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String buildTags(String followableSerieIds) {
        StringBuilder tags = new StringBuilder();
        for (String tag : parseTags(followableSerieIds)) {
            if (tags.length() > 0) tags.append(",");
            tags.append(tag);
        }
        return tags.toString();
    }

    public static String toTags(String followableSerieIds) {
        return buildTags(followableSerieIds);
    }

    public static Set<String> parseTags(String tags) {
        Set<String> tagSet = new LinkedHashSet<String>();
        if (!isEmpty(tags)) {
            for (String tag : tags.replace("(", "").replace(")", "").split(",")) {
                if (tag.trim().length() > 0) tagSet.add(tag.trim());
            }
        }
        return tagSet;
    }
}
