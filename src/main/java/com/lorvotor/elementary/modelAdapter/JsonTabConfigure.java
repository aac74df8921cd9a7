/*
 * Wraps a list of TabConfigure rows. update replaces every stored row with that list, and
 * getTabConfigureFromDB reads the rows back sorted by position.
 */
package com.lorvotor.elementary.modelAdapter;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.lorvotor.elementary.model.tab.TabConfigure;

import java.util.List;

public class JsonTabConfigure {
    public static final void Clear(){
        new Delete().from(TabConfigure.class).execute();
    }

    public JsonTabConfigure(List<TabConfigure> mTabConfigureList){
        this.mTabConfigureList = mTabConfigureList;
    }

    /**
     * Clearing first stops rows from piling up across updates; an empty list leaves the table
     * empty.
     */
    public final void update(){
        Clear();
        for(TabConfigure configure:mTabConfigureList){
            configure.save();
        }
    }

    public static final JsonTabConfigure getTabConfigureFromDB(){
        List<TabConfigure> configures = new Select().from(TabConfigure.class).orderBy("position ASC").execute();
        // Returns null rather than an empty wrapper, so callers must check for null before using
        // the list.
        if(configures != null && configures.size() > 0){
            return new JsonTabConfigure(configures);
        }else {
            return null;
        }
    }


    public List<TabConfigure> mTabConfigureList;
}
