// Stand-in for the image-picker demo's folder popup (obfuscated com.zhy.imageloader.a_2, not
// served): a PopupWindow that lists image folders (name and count) in a ListView and reports the
// folder picked. The list goes into the given content view: its first ListView, or a new one.
package com.zhy.imageloader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class a_2 extends PopupWindow {

    /** Hears the folder picked in the popup. */
    public interface a_3 {
        void a(com.zhy.a.a_2 folder);
    }

    private final List<com.zhy.a.a_2> folders;
    private a_3 listener;

    public a_2(int width, int height, List<com.zhy.a.a_2> folders, View contentView) {
        super(withList(contentView), width, height, true);
        this.folders = folders;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        ListView list = findList(getContentView());
        list.setAdapter(new FolderAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.a(a_2.this.folders.get(position));
                }
            }
        });
    }

    /** Sets the listener for picked folders. */
    public void a(a_3 listener) {
        this.listener = listener;
    }

    private static View withList(View contentView) {
        if (findList(contentView) != null) {
            return contentView;
        }
        Context context = contentView.getContext();
        ListView list = new ListView(context);
        list.setBackgroundColor(Color.WHITE);
        if (contentView instanceof ViewGroup) {
            ((ViewGroup) contentView).addView(list, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return contentView;
        }
        FrameLayout frame = new FrameLayout(context);
        frame.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private final class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return folders == null ? 0 : folders.size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row;
            if (convertView instanceof TextView) {
                row = (TextView) convertView;
            } else {
                row = new TextView(parent.getContext());
                int pad = (int) (14 * parent.getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                row.setTextSize(16);
                row.setTextColor(Color.BLACK);
            }
            com.zhy.a.a_2 folder = folders.get(position);
            row.setText(folder.c() + "  (" + folder.d() + "张)");
            return row;
        }
    }
}
