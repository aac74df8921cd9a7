// Stand-in for the image-picker demo's folder bean (obfuscated com.zhy.a.a_2, not served): one
// folder of images: its path, name (last part of the path), first image and image count.
package com.zhy.a;

public class a_2 {

    private String dir;
    private String name;
    private String firstImagePath;
    private int count;

    /** Sets the folder path; the name is its last part. */
    public void a(String dir) {
        this.dir = dir;
        if (dir == null) {
            name = null;
        } else {
            int slash = dir.lastIndexOf('/');
            name = slash >= 0 ? dir.substring(slash + 1) : dir;
        }
    }

    /** Sets the path of the folder's first image. */
    public void b(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    /** Sets the number of images in the folder. */
    public void a(int count) {
        this.count = count;
    }

    /** The folder path. */
    public String a() {
        return dir;
    }

    /** The folder name. */
    public String c() {
        return name;
    }

    /** The number of images. */
    public int d() {
        return count;
    }
}
