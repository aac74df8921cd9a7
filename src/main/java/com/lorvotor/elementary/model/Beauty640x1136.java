/*
 * A plain holder of an origin string and nine size-named string variants, each annotated as a
 * column of the Beauty25_17s table.
 */
package com.lorvotor.elementary.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Beauty25_17s")
public class Beauty640x1136 {

    @Column(name = "origin")
    public String origin;

    /**
     * The column name is X200 while the field is x200, and SQLite treats column names
     * case-insensitively.
     */
    @Column(name = "X200")
    public String x200;

    @Column(name = "x100")
    public String x100;

    @Column(name = "x1000")
    public String x1000;

    @Column(name = "x1200")
    public String x1200;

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
}
