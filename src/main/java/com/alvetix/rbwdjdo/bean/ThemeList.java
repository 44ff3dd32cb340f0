/*
 * Serializable page of date themes with its paging state.
 */
package com.alvetix.rbwdjdo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 约会主题列表的一页
 */
public class ThemeList implements Serializable {
    /**
     * Never null and has no setter; callers add to the list that getThemes returns.
     */
    private List<DateTheme> themes = new ArrayList<DateTheme>();
    /**
     * false and 0 until set, so an unfilled page reports no more pages.
     */
    private boolean hasMore;
    private int nextPage;

    public List<DateTheme> getThemes() {
        return themes;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getNextPage() {
        return nextPage;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }
}
