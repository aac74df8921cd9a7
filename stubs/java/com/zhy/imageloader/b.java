// Stand-in for the image-picker demo's grid adapter (obfuscated com.zhy.imageloader.b, not
// served): square thumbnails of the images of one folder; a tap selects or deselects an image.
// The selection (full paths, in the order picked) is the static list `a`, shared by every grid.
// The cells are built in code; the layout id that callers pass is not used.
package com.zhy.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class b extends BaseAdapter {

    /** Full paths of the selected images, in the order picked. */
    public static final List<String> a = new ArrayList<String>();

    private static final int THUMB_PX = 200;

    private final Context context;
    private final List<String> names;
    private final String dirPath;
    private final int maxCount;

    /** Images names of the folder dirPath; no limit on the selection. */
    public b(Context context, List<String> names, int layoutId, String dirPath) {
        this(context, names, layoutId, dirPath, Integer.MAX_VALUE);
    }

    /** As above, with at most maxCount images selected at once. */
    public b(Context context, List<String> names, int layoutId, String dirPath, int maxCount) {
        this.context = context;
        this.names = names;
        this.dirPath = dirPath;
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Cell cell;
        if (convertView != null && convertView.getTag() instanceof Cell) {
            cell = (Cell) convertView.getTag();
        } else {
            cell = new Cell(parent.getContext());
        }
        final String path = dirPath + "/" + names.get(position);
        loadThumbnail(cell.image, path);
        show(cell, a.contains(path));
        cell.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (a.contains(path)) {
                    a.remove(path);
                } else if (a.size() >= maxCount) {
                    Toast.makeText(context, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    a.add(path);
                }
                show(cell, a.contains(path));
            }
        });
        return cell.root;
    }

    private static void show(Cell cell, boolean selected) {
        cell.mark.setText(selected ? "\u2713" : "");
        cell.mark.setBackgroundColor(selected ? 0xFF3CB371 : 0x66000000);
        if (selected) {
            cell.image.setColorFilter(0x77000000);
        } else {
            cell.image.clearColorFilter();
        }
    }

    private static void loadThumbnail(ImageView image, String path) {
        image.setImageDrawable(null);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage("file://" + path, image);
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= THUMB_PX && bounds.outHeight / (sample * 2) >= THUMB_PX) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        }
    }

    private static final class Cell {
        final FrameLayout root;
        final ImageView image;
        final TextView mark;

        Cell(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            root = new FrameLayout(context);
            image = new SquareImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(0xFFEEEEEE);
            root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mark = new TextView(context);
            mark.setTextColor(Color.WHITE);
            mark.setGravity(Gravity.CENTER);
            int size = (int) (24 * density);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size,
                    Gravity.TOP | Gravity.RIGHT);
            lp.topMargin = lp.rightMargin = (int) (4 * density);
            root.addView(mark, lp);
            root.setTag(this);
        }
    }

    /** An ImageView as high as it is wide. */
    private static final class SquareImageView extends ImageView {
        SquareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
