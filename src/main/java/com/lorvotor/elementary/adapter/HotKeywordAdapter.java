/*
 * Shows an array of keyword strings as rows of single TextViews, with any double quotes stripped
 * from the displayed text. It holds the context weakly and recycles rows through a tagged
 * HotKeywordHolder.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvotor.elementary.R;

import java.lang.ref.WeakReference;

public class HotKeywordAdapter extends BaseAdapter {
    private WeakReference<Context> contextRef;
    private String[] keywords;

    public HotKeywordAdapter(Context context,String[] keywords) {
       contextRef =new WeakReference<Context>(context);
        this.keywords = keywords;
    }

    @Override
    public int getCount() {
        // The array must be non-null; its length is the row count, and the position doubles as the
        // item id.
        return keywords.length;
    }

    @Override
    public Object getItem(int position) {
        return keywords[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotKeywordHolder holder=null;
        if(convertView==null){
            holder=new HotKeywordHolder();
            // contextRef.get() must still return a live context whenever a new row has to be
            // inflated.
            convertView=View.inflate(contextRef.get(), R.layout.adapter_hotkeyword,null);
            holder.label= (TextView) convertView.findViewById(R.id.adapter_hotkeyword_txt);
            convertView.setTag(holder);
        }else{
            holder= (HotKeywordHolder) convertView.getTag();
        }
        // Keywords may arrive quoted; show them without the quotes
        holder.label.setText(keywords[position].replace("\"",""));
        return convertView;
    }


    class HotKeywordHolder {
        TextView label;
    }
}
