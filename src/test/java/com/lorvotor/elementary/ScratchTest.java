package com.lorvotor.elementary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvotor.elementary.activity.NewFeedFlowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScratchTest {

    static String server(String path) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + System.getProperty("elementary.server.http") + path).openConnection();
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void share() throws Exception {
        Backend.start();
        AppHost.useWifi();
        Activity login = AppHost.follow(AppHost.launcher(), 3000);
        System.out.println("START " + login);
        AppHost.follow(AppHost.signIn("xiaoming@example.com", "secret1"), 2500);
        Bundle b = new Bundle();
        b.putInt("KEY_4_SERIE_ID", 1);
        b.putInt("KEY_4_VIDEO_ID", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFeedFlowActivity.class);
        intent.putExtra("BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID", b);
        Activity screen = Robolectric.buildActivity(NewFeedFlowActivity.class, intent).setup().visible().get();
        AppHost.runFor(3000);
        screen.findViewById(R.id.fragment_new_detail_content_share_img).performClick();
        AppHost.runFor(500);
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + " " + AppHost.texts(d.getWindow().getDecorView()));
        d.findViewById(R.id.dialogfragment_hdfenxiang_img_left).performClick();
        Activity wx = AppHost.follow(screen, 3000);
        System.out.println("WX " + wx + " " + ShadowToast.getTextOfLatestToast());
        System.out.println("SERVER " + server("/weixin_supporters?token=token-xiaoming"));
        AppHost.runFor(1000);
        System.out.println("SERVER " + server("/weixin_supporters?token=token-xiaoming") + " " + ShadowToast.getTextOfLatestToast());
        // the other share
        screen.findViewById(R.id.fragment_new_detail_content_share_img).performClick();
        AppHost.runFor(500);
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialogfragment_hdfenxiang_footer_txt).performClick();
        AppHost.runFor(1000);
        System.out.println("SHARED " + ((TextView) screen.findViewById(R.id.fragment_new_detail_content_share_txt)).getText() + " " + ShadowToast.getTextOfLatestToast());
    }

    public void explore() throws Exception {
        AppHost.follow(AppHost.signIn("xiaoming@example.com", "secret1"), 2500);
        Bundle b = new Bundle();
        b.putInt("KEY_4_SERIE_ID", 1);
        b.putInt("KEY_4_VIDEO_ID", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFeedFlowActivity.class);
        intent.putExtra("BUNDLE_WITH_SERIE_ID_AND_VIDEO_ID", b);
        Activity screen = Robolectric.buildActivity(NewFeedFlowActivity.class, intent).setup().visible().get();
        AppHost.runFor(3000);
        // comment list
        screen.findViewById(R.id.activity_new_feedflow_send_anchor).performClick();
        Activity list = AppHost.follow(screen, 2000);
        System.out.println("LIST " + list + " " + AppHost.texts(list.getWindow().getDecorView()));
        zrc.widget.ZrcListView lv = list.findViewById(R.id.fragment_tiezilist_list);
        View row = lv.getChildAt(lv.getChildCount() - 1);
        System.out.println("ROW " + AppHost.texts(row));
        row.findViewById(R.id.fragment_feedflow_below_node_tiezi_like_anchor).performClick();
        AppHost.runFor(1500);
        System.out.println("LIKED " + AppHost.texts(row) + " " + ShadowToast.getTextOfLatestToast());
        System.out.println("SERVER " + server("/v1/videos/1/posts?token=token-xiaoming").replaceAll("\"account\":\\{[^}]*\\}[^}]*\\}", ""));
        AdapterView<?> pics = row.findViewById(R.id.fragment_feedflow_below_node_tiezi_accessory);
        System.out.println("PICS " + pics.getVisibility() + " " + pics.getCount() + " " + pics.getChildCount());
        if (pics.getChildCount() > 1) {
            pics.performItemClick(pics.getChildAt(1), 1, 1);
            Activity gallery = AppHost.follow(list, 500);
            System.out.println("GALLERY " + gallery + " " + ((android.support.v4.view.ViewPager) gallery.findViewById(R.id.activity_fullscreengallery_viewer)).getCurrentItem());
            gallery.findViewById(R.id.activity_fullscreengallery_back).performClick();
            AppHost.runFor(300);
            System.out.println("GFIN " + gallery.isFinishing());
        }
        row.performClick();
        Activity detail = AppHost.follow(list, 2000);
        System.out.println("DETAIL " + detail + " " + AppHost.texts(detail.getWindow().getDecorView()));
        android.widget.EditText in = detail.findViewById(R.id.activity_postdetail_reply_input_shurukuang);
        in.setText("同意");
        detail.findViewById(R.id.activity_postdetail_send_anchor).performClick();
        AppHost.runFor(2500);
        System.out.println("REPLIED " + ShadowToast.getTextOfLatestToast() + " " + AppHost.texts(detail.getWindow().getDecorView()));
        System.out.println("SERVER " + server("/v1/posts/1/replies?token=token-xiaoming"));
        detail.findViewById(R.id.activity_postdetail_like_img).performClick();
        AppHost.runFor(1500);
        System.out.println("DLIKE " + ShadowToast.getTextOfLatestToast() + " " + ((TextView) detail.findViewById(R.id.activity_postdetail_like_count)).getText());
        AppHost.runFor(1000);
        detail.findViewById(R.id.activity_postdetail_like_img).performClick();
        AppHost.runFor(1500);
        System.out.println("DUNLIKE " + ShadowToast.getTextOfLatestToast() + " " + ((TextView) detail.findViewById(R.id.activity_postdetail_like_count)).getText());
    }
}
