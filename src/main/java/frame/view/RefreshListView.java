/*
 * Extends ListView with a pull-to-refresh gesture and an end-of-list trigger for loading more,
 * acting as its own scroll listener. Scroll events go first to an optional outside listener and
 * then to the load check. The refreshing and loading flags stop repeat callbacks until the owner
 * calls onRefreshComplete or onLoadMoreComplete, and a refresh under way also blocks loading more.
 * Load-more works only once setup or setOnScrollListener has registered the view with itself.
 */
package frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that reloads when pulled down at its top and asks for more when scrolled to its end.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadListener;
    private OnScrollListener scrollListener;
    private boolean canRefresh;
    private boolean canLoadMore;
    private boolean refreshing;
    private boolean loading;
    private float downY;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts watching the scrolling, for loading more. */
    public void setup() {
        // Calls super so that registering itself bypasses the override below, which would store
        // this as scrollListener and then recurse without end.
        super.setOnScrollListener(this);
    }

    /** Another listener that is told of the scrolling too. */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
        setup();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        loadListener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void startRefresh() {
        if (!refreshing && refreshListener != null) {
            refreshing = true;
            setSelection(0);
            refreshListener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    public void onLoadMoreComplete() {
        loading = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only down and up are read: a refresh needs the list at its very top and the finger
        // lifted more than 80 dp below where it went down, e.g. more than 160 px at density 2. The
        // event still goes to super, so normal scrolling is kept.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && canRefresh
                && getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= 0)
                && ev.getY() - downY > 80 * getResources().getDisplayMetrics().density) {
            startRefresh();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Fires once the last item is on screen, e.g. first 5 plus 4 visible reaches a total of 9;
        // requiring visibleItemCount above zero keeps an empty list from firing.
        if (canLoadMore && !loading && !refreshing && loadListener != null && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            loadListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }
}
