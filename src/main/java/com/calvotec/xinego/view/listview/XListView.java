/*
 * Adds pull-to-refresh and load-more to a ListView by wrapping touch dispatch and its own scroll
 * callbacks. A zero-height header row grows as the user drags down from the top. It fires
 * onRefresh if released at or past the threshold. A fixed-height footer row fires onLoadMore when
 * it is clicked or when a user scroll reaches the end. The loading flag blocks repeat load-more
 * calls until the caller invokes stopLoadMore, but refresh has no such guard. Both callbacks
 * receive the id given to setXListViewListener, so one listener can serve several lists.
 */
package com.calvotec.xinego.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView。自带一个头部行（下拉时撑开），所以列表项位置要减 1；
 * 加载更多的底部行只在 setPullLoadEnable(true) 时显示。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh(int id);

        void onLoadMore(int id);
    }

    private final TextView header, footer;
    /** 头部撑开到这个高度松手即刷新 */
    private final int threshold;
    /**
     * Minimum downward drag before a pull starts. It is also subtracted from the header height so
     * the header grows from zero.
     */
    private final int touchSlop;
    private IXListViewListener listener;
    private int listenerId;
    private float downY;
    private boolean pulling, pullLoadEnable, loading;
    private int scrollState = SCROLL_STATE_IDLE;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 60dp in pixels, so at density 3.0 it is 180px. The footer row uses the same
        // value as its fixed height.
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header starts at height 0, so it stays invisible until pulled.
        header = addRow(context, 0, true);
        footer = addRow(context, threshold, false);
        footer.setVisibility(GONE);
        footer.setText("查看更多");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // The list is its own scroll listener. A later setOnScrollListener call from outside would
        // replace it and stop scroll-triggered load-more.
        setOnScrollListener(this);
    }

    /** 头/尾行：外层 LinearLayout 包一个 TextView，改 TextView 的高度即可伸缩 */
    private TextView addRow(Context context, int height, boolean top) {
        LinearLayout box = new LinearLayout(context);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        box.addView(text, ViewGroup.LayoutParams.MATCH_PARENT, height);
        if (top) {
            // Passing false for isSelectable keeps these rows out of item clicks. The footer
            // TextView's own click listener still fires.
            addHeaderView(box, null, false);
        } else {
            addFooterView(box, null, false);
        }
        return text;
    }

    /**
     * The id is stored and passed back unchanged in onRefresh and onLoadMore.
     */
    public void setXListViewListener(IXListViewListener listener, int id) {
        this.listener = listener;
        listenerId = id;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Only the TextView is hidden; its LinearLayout wrapper stays in the list.
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * Call this after each load finishes. Until then loading stays true and loadMore ignores every
     * trigger.
     */
    public void stopLoadMore() {
        loading = false;
        footer.setText("查看更多");
    }

    private void loadMore() {
        // All three conditions must hold: load-more is enabled, no load is in progress, and a
        // listener is set.
        if (pullLoadEnable && !loading && listener != null) {
            loading = true;
            footer.setText("正在加载...");
            listener.onLoadMore(listenerId);
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // Negative heights from an upward drag are clamped to 0. The label switches to the release
        // prompt once the height reaches threshold.
        lp.height = Math.max(0, height);
        header.setLayoutParams(lp);
        header.setText(lp.height >= threshold ? "松开刷新" : "下拉刷新");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The start point is recorded for every gesture, and pulling is reset so each new
                // gesture begins undecided.
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A pull starts only after the finger has moved down more than touchSlop while
                // position 0, the header row, is visible.
                if (!pulling && dy > touchSlop && getFirstVisiblePosition() == 0) {
                    pulling = true;
                    // 下拉手势归头部：取消列表和行已收到的按下，免得松手时误点
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    // The header height is half the drag beyond touchSlop. For example, with
                    // touchSlop 24 and dy 384 it is 360 / 2 = 180, which meets a 180px threshold.
                    setHeaderHeight((int) (dy - touchSlop) / 2);
                    // Consuming the move keeps the list from scrolling while the header is being
                    // pulled.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // Refresh fires only on a real ACTION_UP at or past the threshold; a cancel
                    // just collapses the header.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && header.getLayoutParams().height >= threshold && listener != null) {
                        listener.onRefresh(listenerId);
                    }
                    // The header collapses at once, with no animation, whether or not a refresh
                    // fired. No refreshing state is shown.
                    setHeaderHeight(0);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored so onScroll can require a non-idle state before loading more.
        this.scrollState = scrollState;
    }

    /** 用户滚动（拖动或惯性）到底部时加载更多；布局引起的回调不算 */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This is true when the last visible position is the final one, header and footer rows
        // included. For example, first 5 plus 8 visible is at least 13 total, so it triggers.
        if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMore();
        }
    }
}
