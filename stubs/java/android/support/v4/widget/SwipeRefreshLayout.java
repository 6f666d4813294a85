/*
 * Stand-in for the support library's SwipeRefreshLayout (not in the served support-v4 r7): holds
 * one list; pulling down when the list is at its top, or setRefreshing(true), starts a refresh,
 * which calls the listener and shows a dot in the first scheme colour until setRefreshing(false).
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(0xff33b5e5);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first colour is used, for a still dot; the support library cycles its spinner
     * through all the given colours.
     */
    public void setColorSchemeResources(int... colorResIds) {
        if (colorResIds.length > 0) {
            paint.setColor(getResources().getColor(colorResIds[0]));
        }
    }

    /**
     * Unlike the support library, where setRefreshing(true) only shows the spinner and onRefresh
     * comes only from a user's pull, this stub also calls the listener whenever refreshing turns
     * on.
     */
    public void setRefreshing(boolean refreshing) {
        boolean start = refreshing && !this.refreshing;
        this.refreshing = refreshing;
        invalidate();
        if (start && listener != null) {
            listener.onRefresh();
        }
    }

    private boolean listAtTop() {
        View list = getChildCount() > 0 ? getChildAt(0) : null;
        return list == null || !list.canScrollVertically(-1);
    }

    private float pullDistance() {
        return 64 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && listAtTop()
                && event.getY() - downY > pullDistance() / 4;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && listAtTop() && event.getY() - downY > pullDistance()) {
            setRefreshing(true);
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (refreshing) {
            float radius = pullDistance() / 4;
            canvas.drawCircle(getWidth() / 2f, radius * 2, radius, paint);
        }
    }
}
