package frame.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list, or the pages loaded so far, with the key of the next page.
 */
public class PageList<T> implements Serializable {
    /**
     * This is null when the server gave no key; the adapter then keys on the last item.
     */
    public String nextKey;
    private boolean hasMore;
    private List<T> items = new ArrayList<T>();

    public List<T> getItems() {
        return items;
    }

    public int getCount() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    public void add(T item) {
        items.add(item);
    }

    public void removeItem(T item) {
        // Removes the first item equal to the given one, by equals.
        items.remove(item);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /** Takes over another page: its items replace (first page) or follow (more) these. */
    public void merge(PageList<T> page, boolean first) {
        // A first page drops everything loaded before. nextKey and hasMore always come from the
        // newest page.
        if (first) {
            items.clear();
        }
        items.addAll(page.items);
        nextKey = page.nextKey;
        hasMore = page.hasMore;
    }
}
