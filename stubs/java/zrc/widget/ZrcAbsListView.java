// Stand-in for ZrcListView's ZrcAbsListView (zrc.widget, not served; the app uses its obfuscated
// member names): a ListView that reports scrolling and recycling through the listener types the
// app implements (d, g).
package zrc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ZrcAbsListView extends ListView {

    /** Scroll listener: state changes and scroll positions, with this list as the source. */
    public interface d {
        void a(ZrcAbsListView view, int scrollState);

        void a(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /** Recycler listener: a row view was moved to the recycle heap. */
    public interface g {
        void a(View view);
    }

    private d scrollListener;
    int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public ZrcAbsListView(Context context) {
        super(context);
        init();
    }

    public ZrcAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZrcAbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
                if (scrollListener != null) {
                    scrollListener.a(ZrcAbsListView.this, state);
                }
                onListScrollStateChanged(state);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.a(ZrcAbsListView.this, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }
                onListScroll(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    public void setOnScrollListener(d listener) {
        scrollListener = listener;
    }

    public void setRecyclerListener(final g listener) {
        if (listener == null) {
            super.setRecyclerListener(null);
            return;
        }
        super.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                listener.a(view);
            }
        });
    }

    /** Hook for ZrcListView. */
    void onListScrollStateChanged(int state) {
    }

    /** Hook for ZrcListView. */
    void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
