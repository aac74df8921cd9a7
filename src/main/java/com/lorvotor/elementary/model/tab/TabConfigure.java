/*
 * ActiveAndroid table row describing one tab by its position, title and page_detail string, with
 * no behavior beyond what Model provides.
 */
package com.lorvotor.elementary.model.tab;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "TabConfigures")
public class TabConfigure extends Model {

    @Column(name = "position")
    public int position;

    @Column(name = "title")
    public String title;

    @Column(name = "page_detail")
    public String page_detail;

}
