/*
 * Renames BaseListFragment's hooks: each override forwards to a new-named method, and that method
 * calls the base version, so subclasses override the new name. Overriding loadData, onDataLoaded
 * or onFinishLoad without calling super skips the base step. Here, that means the first request,
 * merging the page, or the empty view.
 */
package frame.fragment;

import frame.base.PageListAdapter;
import frame.base.bean.PageList;
import frame.http.core.ApiRequest;
import frame.http.core.ApiResponse;
import frame.http.core.ResponseListener;
import frame.list.BaseListFragment;

/**
 * The paged list under its other hook names.
 */
public abstract class PageListFragment<T> extends BaseListFragment<T> {
    public PageListFragment() {
    }

    public PageListFragment(PageListAdapter<T> adapter, String requestPageTag) {
        // The tag goes to the base constructor as the title, where it is dropped.
        super(adapter, requestPageTag);
    }

    public abstract ApiRequest buildRequest(String requestPageTag);

    public abstract PageList<T> parseUsers(ApiResponse response);

    @Override
    public ApiRequest createRequest(String key) {
        return buildRequest(key);
    }

    @Override
    public PageList<T> parsePage(ApiResponse response) {
        return parseUsers(response);
    }

    @Override
    protected void firstLoad() {
        // This does not loop: super.firstLoad calls the three-argument loadData, not this
        // no-argument one.
        loadData();
    }

    public void loadData() {
        super.firstLoad();
    }

    public ResponseListener getResponseListener() {
        return this;
    }

    @Override
    public void onResponse(ApiResponse response, int flag) {
        onDataLoaded(response, flag);
    }

    public void onDataLoaded(ApiResponse response, int flag) {
        super.onResponse(response, flag);
    }

    @Override
    public void onRequestFailed(int flag) {
        // The base handling runs first and stops the indicators; onRetry is an empty hook after
        // it.
        super.onRequestFailed(flag);
        onRetry(flag);
    }

    public void onRetry(int flag) {
    }

    @Override
    public void updateEmptyView() {
        onFinishLoad();
    }

    public void onFinishLoad() {
        super.updateEmptyView();
    }
}
