// Stand-in for ZrcListView's pull-to-refresh header (obfuscated zrc.widget.e, not served): a text
// line drawn at the top of a ZrcListView while pulling, refreshing, or showing the result.
package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

public class e extends TextView {

    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showing;
    private boolean busy;

    public e(Context context) {
        super(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER);
        setTextSize(14);
        setTextColor(0xFF666666);
        markPaint.setColor(0xFF666666);
    }

    /** Colour (ARGB) of the header's text. */
    public void a(int color) {
        setTextColor(color);
    }

    /** Colour (ARGB) of the mark drawn under the text while refreshing. */
    public void b(int color) {
        markPaint.setColor(color);
        invalidate();
    }

    boolean isShowing() {
        return showing;
    }

    void showPulling(boolean releaseToRefresh) {
        showing = true;
        busy = false;
        setText(releaseToRefresh ? "松开刷新" : "下拉刷新");
    }

    void showRefreshing() {
        showing = true;
        busy = true;
        setText("正在刷新...");
    }

    void showResult(String message) {
        showing = true;
        busy = false;
        setText(message);
    }

    void hideState() {
        showing = false;
        busy = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (busy) {
            float h = 3 * getResources().getDisplayMetrics().density;
            float w = getWidth() / 4f;
            canvas.drawRect((getWidth() - w) / 2, getHeight() - h, (getWidth() + w) / 2, getHeight(),
                    markPaint);
        }
    }
}
