/*
 * Maps an index onto one of four player background colors from the app's resources, or picks one
 * of the four at random.
 */
package com.lorvotor.elementary.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lorvotor.elementary.R;

import java.util.Random;

/**
 * 获取颜色
 */
public class ColorUtil
{
    public static int getColor2(@NonNull Context context, int idx)
    {
        int ret = -1;
        if (context != null)
        {
            // The index is taken modulo 4, so 5 maps to case 1. A negative index leaves a negative
            // remainder that matches no case, and a null context skips the switch; both return -1.
            switch (idx % 4)
            {
                case 0:
                    ret = context.getResources().getColor(R.color.kuaikan_player_bg_1);
                    break;
                case 1:
                    ret = context.getResources().getColor(R.color.kuaikan_player_bg_2);
                    break;
                case 2:
                    ret = context.getResources().getColor(R.color.kuaikan_player_bg_3);
                    break;
                case 3:
                    ret = context.getResources().getColor(R.color.kuaikan_player_bg_4);
                    break;
            }
        }
        return ret;
    }

    public static int getRandomColor(@NonNull Context context)
    {
        Random random = new Random();
        // nextInt(4) + 1 gives 1 to 4, and getColor2 maps 4 back to case 0, so all four colors can
        // come out.
        int randomNum = random.nextInt(4) + 1;
        return getColor2(context, randomNum);
    }
}
