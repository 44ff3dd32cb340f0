package frame.base;

import android.content.Context;
import android.widget.BaseAdapter;

import frame.base.bean.PageList;

/**
 * An adapter over the pages of a list loaded so far; it also says which page to load next.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    private final PageList<T> pageList;

    public BaseListAdapter(Context context, PageList<T> pageList) {
        this.context = context;
        this.pageList = pageList;
    }

    public PageList<T> getPageList() {
        return pageList;
    }

    public T getItemData(int position) {
        return pageList.get(position);
    }

    @Override
    public int getCount() {
        return pageList.getCount();
    }

    @Override
    public Object getItem(int position) {
        return getItemData(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when an item is removed.
        return position;
    }

    /** The key of the next page: the one the server gave, else that of the last item. */
    public String getSourceKey() {
        // An empty list returns nextKey, which may be null. Example: nextKey null with 20 items
        // gives the key of item 19.
        if (pageList.nextKey != null || pageList.getCount() == 0) {
            return pageList.nextKey;
        }
        return toKey(pageList.get(pageList.getCount() - 1));
    }

    public String toKey(T item) {
        // By default the key is the item's text; a subclass overrides this to give its own key.
        return String.valueOf(item);
    }

    /** The key of the first page. */
    public String getEmptyKey() {
        // The first page is always asked for with "0", whatever was loaded before.
        return "0";
    }
}
