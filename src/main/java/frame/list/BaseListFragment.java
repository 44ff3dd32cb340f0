/*
 * A fragment that shows a paged list: onCreateView builds the view once, wires the refresh and
 * load-more listeners, and asks for the first page. Requests go out through createRequest with
 * this fragment as the listener. onResponse merges each page through parsePage into the adapter's
 * PageList and then updates the empty view. Subclasses supply the request, the parsing and the
 * layout ids, and can use initHeader, initListView and refreshHeader as hooks.
 */
package frame.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvetix.rbwdjdo.base.BaseFragment;

import frame.base.BaseListAdapter;
import frame.base.bean.PageList;
import frame.http.core.ApiRequest;
import frame.http.core.ApiResponse;
import frame.view.RefreshListView;

/**
 * A list loaded page by page: the first page (flag 1) with the adapter's empty key, more (flag 2)
 * with its source key.
 */
public abstract class BaseListFragment<T> extends BaseFragment {
    protected BaseListAdapter<T> adapter;
    public RefreshListView listView;
    protected TextView emptyTextView;
    /**
     * The inflated view is kept so the list and its data outlive a destroyed view.
     */
    private View rootView;

    public BaseListFragment() {
    }

    public BaseListFragment(BaseListAdapter<T> adapter) {
        this.adapter = adapter;
    }

    /** The title is not shown; the date screens pass one. */
    public BaseListFragment(BaseListAdapter<T> adapter, String title) {
        this(adapter);
    }

    public abstract ApiRequest createRequest(String key);

    public abstract PageList<T> parsePage(ApiResponse response);

    public abstract int getListViewId();

    public abstract int getEmptyViewId();

    public abstract int getLayoutId();

    public BaseListAdapter<T> getAdapter() {
        return adapter;
    }

    @Override
    protected void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and loads; later calls reuse the kept view.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            listView = (RefreshListView) rootView.findViewById(getListViewId());
            emptyTextView = (TextView) rootView.findViewById(getEmptyViewId());
            // setup runs before the adapter and listeners are attached, and firstLoad runs last,
            // after everything is wired.
            listView.setup();
            initHeader();
            listView.setAdapter(adapter);
            listView.setOnLoadListener(loadMoreListener);
            initListView();
            firstLoad();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    protected void firstLoad() {
        loadData("refresh", "refresh", 1);
    }

    public void initHeader() {
    }

    public void initListView() {
        listView.setOnRefreshListener(refreshListener);
        listView.setCanRefresh(true);
    }

    /** Asks for the first page (notifyId 1) or the next one (2). */
    public void loadData(String type, String dataFlag, int notifyId) {
        // Flag 1 starts from the adapter's empty key, "0" by default; flag 2 continues from
        // getSourceKey.
        String key = notifyId == 1 ? adapter.getEmptyKey() : adapter.getSourceKey();
        // The notifyId comes back as the flag in onResponse, and dataFlag travels as the request
        // tag.
        createRequest(key).send(this, notifyId, dataFlag);
    }

    @Override
    public void onResponse(ApiResponse response, int flag) {
        // Answers with other flags are ignored here, so subclasses can send their own requests to
        // this listener.
        if (flag != 1 && flag != 2) {
            return;
        }
        // Both indicators are stopped whichever kind of load it was.
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
        if (response.getJson().optInt("ret") == 0) {
            PageList<T> page = parsePage(response);
            // Flag 1 replaces the items and flag 2 appends them; nextKey and hasMore come from the
            // new page.
            adapter.getPageList().merge(page, flag == 1);
            adapter.notifyDataSetChanged();
            // A page with hasMore false turns off further loading until the next refresh answer
            // turns it back on.
            listView.setCanLoadMore(page.hasMore());
            refreshHeader();
        } else {
            // When ret is not 0 the list is unchanged and the server's msg is shown.
            showToast(response.getString("msg"));
        }
        updateEmptyView();
    }

    @Override
    public void onRequestFailed(int flag) {
        // A failed request leaves the list and the empty view as they were.
        super.onRequestFailed(flag);
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
    }

    public void refreshHeader() {
    }

    public void updateEmptyView() {
        // The empty view shows only when the adapter has no items.
        emptyTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public RefreshListView.OnRefreshListener refreshListener = new RefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadData("refresh", "refresh", 1);
        }
    };

    private final RefreshListView.OnLoadMoreListener loadMoreListener = new RefreshListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadData("more", "more", 2);
        }
    };
}
