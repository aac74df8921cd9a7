/*
 * ActiveAndroid-annotated record that maps an origin string and nine size-keyed string fields to
 * columns of a table. It only holds data and has no methods.
 */
package com.lorvotor.elementary.dataAdapter;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Beauty25_17s")
public class Beauty640x1136 {
    /**
     * Each field's column name comes from its annotation, not from the Java field name.
     */
    @Column(name = "origin")
    public String origin;
    @Column(name = "X200")
    public String x200;
    @Column(name = "x100")
    public String x100;
    @Column(name = "x150")
    public String x150;
    @Column(name = "x300")
    public String x300;
    @Column(name = "x400")
    public String x400;
    @Column(name = "x600")
    public String x600;
    @Column(name = "x800")
    public String x800;
    @Column(name = "x1000")
    public String x1000;
    @Column(name = "x1200")
    public String x1200;
}
