/*
 * ActiveAndroid row storing three comma-separated id lists as strings. getIntArray looks up one of
 * these public fields by name through reflection and parses its value into an int array.
 */
package com.lorvotor.elementary.model.tab;

import android.support.annotation.NonNull;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;

@Table(name = "ThirdTab")
public class TabIds extends Model {
    /**
     * "first": "3",
     * "second": "12",
     * "third": "161"
     */
    @Column(name = "first")
    public String first;
    @Column(name = "second")
    public String second;
    @Column(name = "third")
    public String third;

    /**
     * Returns null, not an empty array, when the field is missing, is not a String, or holds null
     * or an empty string. Example: third = "161,162" gives {161, 162}.
     */
    public int[] getIntArray(@NonNull String fieldName) {

        int[] ids = null;

        Field field = null;
        try {
            // getField finds only public fields, inherited ones included. A public field that is
            // not a String leaves the result null.
            field = this.getClass().getField(fieldName);
            if (field.getType() == String.class) {
                String str = (String) field.get(this);

                if (str != null && str.length() != 0) {
                    String[] strArray = str.split(",");
                    ids = new int[strArray.length];
                    for (int i = 0; i < strArray.length; i++) {
                        // NumberFormatException is not caught here, so an item with spaces or
                        // non-digits, such as "3, 12", throws to the caller.
                        ids[i] = Integer.parseInt(strArray[i]);
                    }
                }
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return ids;
    }

}
