/*
 * Lists a series' articles with title, creation date and cover. A null list gives an empty list
 * rather than an error. Rows are display only.
 */
package com.lorvotor.elementary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.entity.SerieArticleInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The articles of a series: title, date and cover.
 */
public class SerieArticleAdapter extends BaseAdapter {

    private final Context context;
    private final List<SerieArticleInfo.Article> articles;

    public SerieArticleAdapter(Context context, List<SerieArticleInfo.Article> articles) {
        this.context = context;
        this.articles = articles;
    }

    @Override
    public int getCount() {
        // A null list counts as no rows, so getItem and getView are never called with it.
        return articles != null ? articles.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_serie_article, null);
        }
        // The date is shown as the text in created_at, without reformatting.
        SerieArticleInfo.Article article = articles.get(position);
        ((TextView) convertView.findViewById(R.id.tv_article_title)).setText(article.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_article_date)).setText(article.getCreated_at());
        // The image loader fetches the cover and sets it on the row's ImageView.
        ImageLoader.getInstance().displayImage(article.getCover(), (ImageView) convertView.findViewById(R.id.iv_article_cover));
        return convertView;
    }
}
