// Stand-in for the image-picker demo's ImageFolder bean (com.zhy.bean, not served): the readable
// twin of com.zhy.a.a_2 (set it through a(String), b(String), a(int)).
package com.zhy.bean;

public class ImageFolder extends com.zhy.a.a_2 {

    public String getDir() {
        return a();
    }

    public String getName() {
        return c();
    }

    public int getCount() {
        return d();
    }
}
