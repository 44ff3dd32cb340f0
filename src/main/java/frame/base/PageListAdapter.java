/*
 * Adds nothing to BaseListAdapter; it is the adapter type that PageListFragment takes.
 */
package frame.base;

import android.content.Context;

import frame.base.bean.PageList;

public abstract class PageListAdapter<T> extends BaseListAdapter<T> {
    public PageListAdapter(Context context, PageList<T> pageList) {
        super(context, pageList);
    }
}
