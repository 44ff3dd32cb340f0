/*
 * Shows a pull-to-refresh list of date themes, drawn first from a cached copy and then replaced by
 * a page-1 request, with further pages appended on load-more. Each response reaches onResponse and
 * is told apart by its flag: 21 replaces the list, 22 appends the next page, and 301 carries the
 * data for launching a WeChat mini program from the header. themeList is the shared state that
 * refreshList and appendList push into the adapter and that supplies the next page number.
 * messageHandler, handed to the adapter, opens a theme's screen after clearing the host's
 * selection.
 */
package com.alvetix.rbwdjdo.module.date.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.api.ApiClient;
import com.alvetix.rbwdjdo.base.BaseFragment;
import com.alvetix.rbwdjdo.bean.DateTheme;
import com.alvetix.rbwdjdo.bean.ThemeList;
import com.alvetix.rbwdjdo.module.date.activity.DateListActivity;
import com.alvetix.rbwdjdo.module.date.activity.DateThemeDetailActivity;
import com.alvetix.rbwdjdo.module.date.activity.SingleThemeActivity;
import com.alvetix.rbwdjdo.module.date.adapter.DateListAdapter;
import com.alvetix.rbwdjdo.network.NetworkUtils;
import com.alvetix.rbwdjdo.parser.DataParser;
import com.alvetix.rbwdjdo.utils.LogUtils;
import com.alvetix.rbwdjdo.utils.MyApplication;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import frame.analytics.AnalyticsTracker;
import frame.cache.CacheStore;
import frame.listener.DebouncedClickListener;
import frame.http.core.ApiResponse;
import frame.view.RefreshListView;

import org.json.JSONObject;

/**
 * Function:约会主题列表，顶部入口可打开小程序
 */

public class DateListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Starts as an empty ThemeList so initView can give the adapter a list before anything loads,
     * and it is replaced as a whole on every refresh.
     */
    private ThemeList themeList = new ThemeList();
    public RefreshListView listView;
    private DateListAdapter adapter;
    private DateSelectionListener listener;
    private TextView emptyText;
    private CacheStore<ThemeList> cache;
    //顶部header
    private View headerView;
    private RelativeLayout headerLayout;
    private ImageView headerImage;
    private View rootView;
    private DateListActivity activity;
    /**
     * Implemented by the host activity, and resetSelection(-1) is called before a theme screen
     * opens.
     */
    public interface DateSelectionListener {
        void resetSelection(int data);
    }
    public static DateListFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);

        DateListFragment fragment = new DateListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DateListActivity and also implement DateSelectionListener. The first
        // cast fails with a plain ClassCastException, and the second fails with a message naming
        // the interface.
        this.activity= (DateListActivity) activity;
        try {
            listener = (DateSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DateSelectionListener");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept across view recreation, so setup and the first load run once
        // per fragment instance.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.yh_topics_listview,container, false);
            // The order matters: initView creates listView and adapter, initHeader adds its header
            // to listView, and loadData writes into adapter.
            initView();

            initHeader();

            loadData();
        }
        // A kept root may still be attached to its former container, and a View can have only one
        // parent, so it is detached first.
        ViewGroup parent= (ViewGroup) rootView.getParent();
        if(parent!=null){
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initHeader() {
        headerView = getActivity().getLayoutInflater().inflate(R.layout.yh_nearby_main_header_layout, null);
        headerLayout= (RelativeLayout) headerView.findViewById(R.id.yh_nearby_main_header_rl);
        headerImage= (ImageView) headerView.findViewById(R.id.yh_nearby_main_header_iv);
        // Header clicks pass through DebouncedClickListener with an interval of 1000 before they
        // reach onClick.
        headerLayout.setOnClickListener(new DebouncedClickListener(this,1000));

        listView.addHeaderView(headerView);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.yh_nearby_main_header_rl:
                AnalyticsTracker.trackHeaderClick();
                openMiniProgram();
                break;
        }

    }


    public void openMiniProgram() {
        // Nothing is requested while the mini-program diversion config is off; otherwise the
        // answer comes back under flag 301.
        if (MyApplication.isOpenMiniDiversionConfig()){
            ApiClient.getMiniProgramInfo(1,MyApplication.dataConfig.getMiniDiversionId()).send(getRequestCallback(),301,"getWXAppID");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The header shows only for an actual VIP, with the diversion config on and a nonzero
        // diversion id. It is checked on every resume, so config changes apply when the user
        // returns.
        headerLayout.setVisibility(MyApplication.isActualVip() && MyApplication.isOpenMiniDiversionConfig() && MyApplication.dataConfig.getMiniDiversionId()!=0 ? View.VISIBLE :View.GONE);

    }

    private void initView() {
        listView=(RefreshListView)rootView. findViewById(R.id.topics_lv);
        emptyText=(TextView)rootView. findViewById(R.id.topics_lv_nullTx);
        emptyText.setText("抱歉，暂时没有数据，请稍后...");
        initListView();
        // The adapter starts with themeList's themes and receives messageHandler for its messages.
        adapter=new DateListAdapter(getActivity(),themeList.getThemes(),messageHandler);
        listView.setAdapter(adapter);
    }
    private void initListView() {
        // Load-more starts disabled and without a listener, and refreshList enables it once a page
        // reports more data.
        listView.setup();
        listView.setOnRefreshListener(refreshListener);
        listView.setCanRefresh(true);
        listView.setCanLoadMore(false);
        listView.setOnLoadListener(null);
    }

    protected void loadData() {
        // A cached ThemeList is shown at once if present, and page 1 is still requested under flag
        // 21 so the server copy replaces it. With nothing cached, themeList stays null until that
        // response arrives.
        cache = new CacheStore<>();
        themeList = cache.read("datelist_date_where");
        if (themeList != null){
            adapter.setData(themeList.getThemes());
        }
        ApiClient.getDateThemes(1).send(getRequestCallback(),21, "refresh");
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResponse(ApiResponse response, int flag) {
        super.onResponse(response, flag);
        JSONObject data = response.getJson();

        switch (flag) {
            case 21:
                // Any other status shows the server's msg as a toast and keeps the current list.
                int status = data.optInt("");
                if (status == 0) {
                    themeList = DataParser.parseThemeList(response.getJson());
                    // The empty text shows only when the fresh page holds no themes.
                    emptyText.setVisibility(themeList.getThemes().isEmpty() ? View.VISIBLE : View.GONE);

                    this.refreshList();
                    // Saved after each successful refresh so the next loadData can draw this list
                    // before the network answers.
                    CacheStore.save("datelist_date_where", themeList);
                } else {
                    showToast(data.optString("msg"));
                }
                break;

            case 22: {
                int code = data.optInt("");
                if (code == 0) {
                    ThemeList nextThemes = DataParser.parseThemeList(response.getJson());
                    // Appends to the list already shown and copies hasMore and the next page
                    // number from the new page. For example, 10 shown themes plus a page of 10
                    // gives 20, and the following load-more asks for the page this response named.
                    themeList.getThemes().addAll(nextThemes.getThemes());
                    themeList.setHasMore(nextThemes.hasMore());
                    themeList.setNextPage(nextThemes.getNextPage());

                    this.appendList();
                } else {
                    showToast(data.optString("msg"));
                }
                break;
            }

            case 301:
                int code=data.optInt("");
                if (code==0){
                    String appId=data.optString("app_id");
                    String miniAppId=data.optString("mini_apps_id");
                    String url=data.optString("jump_url");
                    // Both the app id and the mini program id must be non-empty. Otherwise, or on
                    // a nonzero code, nothing is launched and no message is shown.
                    if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(miniAppId)) {
                        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), appId);
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = miniAppId; // 小程序原始id
                        req.path = url; // 拉起小程序页面的可带参路径
                        req.miniprogramType = 0;
                        api.sendReq(req);
                    }
                }
                break;
        }
    }


    @Override
    public void onRequestFailed(int flag) {
        super.onRequestFailed(flag);
        // Ends both the refresh and the load-more indicators, since the failed request could have
        // been either.
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
    }

    /**
     * Runs after a load-more page and does not re-enable load-more, which refreshList already did
     * while pages remained.
     */
    private void appendList() {
        adapter.setData(themeList.getThemes());

        listView.onLoadMoreComplete();
        // Once a page reports no more data, load-more is switched off until the next refresh.
        if (themeList.hasMore()) {
            listView.setOnLoadListener(loadMoreListener);
        } else {
            listView.setCanLoadMore(false);
        }

    }

    RefreshListView.OnLoadMoreListener loadMoreListener = new RefreshListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            logAction("refresh");
            // Ends any refresh indicator so that only load-more is active.
            listView.onRefreshComplete();
            // When offline, no request is made: the load-more indicator is closed after a 200
            // delay and a no-network notice is shown.
            if (NetworkUtils.isConnected(getActivity())) {
                // Asks for the page number stored from the previous response, and the answer
                // arrives under flag 22.
                ApiClient.getDateThemes(themeList.getNextPage()).send(getRequestCallback(),22, "loadmore");
            } else {
                // 刷新列表的状态
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onLoadMoreComplete();
                    }
                }, 200);
                showNoNetwork("");
            }
        }

    };
    public RefreshListView.OnRefreshListener refreshListener = new RefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            logAction("loadmore");
            // Ends any load-more indicator before refetching.
            listView.onLoadMoreComplete();
            // When offline, the handling matches load-more but closes the refresh indicator
            // instead.
            if (NetworkUtils.isConnected(getActivity())) {
                // Refetches page 1 under flag 21, which replaces the whole list.
                ApiClient.getDateThemes(1).send(getRequestCallback(), 21, "refresh");
            } else {
                // 刷新列表的状态
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d("rururuurur","");
                        listView.onRefreshComplete();
                    }
                }, 200);
                showNoNetwork("");
            }
        }
    };

    /**
     * Runs after a page-1 response. It replaces the adapter data, ends the refresh indicator, and
     * turns load-more on with its listener only while hasMore is true.
     */
    private void refreshList() {
        adapter.setData(themeList.getThemes());
        listView.onRefreshComplete();
        if (themeList.hasMore()) {
            listView.setOnLoadListener(loadMoreListener);
            listView.setCanLoadMore(true);
        } else {
            listView.setCanLoadMore(false);
        }
        listView.setCanRefresh(true);
    }
    private Handler messageHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only what 666 is handled, and its obj must be a DateTheme. The theme id goes as the
            // string extra "theme_id" to SingleThemeActivity for single themes and to
            // DateThemeDetailActivity otherwise.
            if (msg.what==666){
                listener.resetSelection(-1);
                DateTheme theme=(DateTheme) msg.obj;
                if (theme.isSingle()){
                    long id=theme.getId();
                    openActivity(SingleThemeActivity.class,"theme_id",""+id);
                }else {
                    long id=theme.getId();
                    openActivity(DateThemeDetailActivity.class,"theme_id",""+id);
                }
            }
        }
    };
}
