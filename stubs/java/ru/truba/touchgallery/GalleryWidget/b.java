// Stand-in for TouchGallery's UrlPagerAdapter (obfuscated ru.truba.touchgallery.GalleryWidget.b,
// not served): one page per image URL, each an ImageView that Universal Image Loader fills.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class b extends PagerAdapter {

    private final Context context;
    private final List<String> urls;

    public b(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The app initialises the loader at start; without it the page stays empty.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(urls.get(position), image);
        }
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
