/*
 * Lists the dynamics posted under one topic, with the topic id and text read from prefs, and pages
 * them through a RefreshListView. Requests share one response callback told apart by flag: 1
 * reloads the first page, 2 fetches the next page with the list's nextKey, and FLAG_HELLO marks a
 * greeting sent from a row. Row actions arrive as handler messages from DynamicAdapter, which
 * works on the same items as the PageList.
 */
package com.alvetix.rbwdjdo.module.dynamic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.activity.BaseActivity;
import com.alvetix.rbwdjdo.api.ApiClient;
import com.alvetix.rbwdjdo.bean.Dynamic;
import com.alvetix.rbwdjdo.module.base.adapter.DynamicAdapter;
import com.alvetix.rbwdjdo.parser.DataParser;

import frame.base.bean.PageList;
import frame.http.core.ApiResponse;
import frame.storage.Prefs;
import frame.view.RefreshListView;

import java.io.Serializable;

/**
 * 话题下的动态
 */
public class DynamicTopicActivity extends BaseActivity {
    /**
     * Kept apart from the paging flags 1 and 2, so onResponse can tell a greeting reply from a
     * page reply.
     */
    private static final int FLAG_HELLO = 3;
    private long topicId;
    //话题文字, 写作 #content#
    private String topic;
    private PageList<Dynamic> dynamics = new PageList<Dynamic>();
    private DynamicAdapter adapter;
    private RefreshListView listView;
    private TextView emptyText;
    //正在打招呼的用户
    private Long helloUid;

    private Handler dynamicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both message kinds carry the row position as an Integer in obj.
            int position = (Integer) msg.obj;
            if (msg.what == 701) {
                Intent intent = new Intent(DynamicTopicActivity.this, DynamicDetailActivity.class);
                // The whole loaded list goes along with the tapped position as "p"; the cast
                // requires the items list to be Serializable.
                intent.putExtra("dynamic", (Serializable) dynamics.getItems());
                intent.putExtra("p", position);
                startActivity(intent);
            } else if (msg.what == 703) {
                // Remembers the target uid so the reply can find every dynamic by that user.
                helloUid = dynamics.get(position).getUser().getUid();
                ApiClient.sayHello(helloUid).send(DynamicTopicActivity.this, FLAG_HELLO);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_dynamic_topic);
        topicId = Prefs.getLong("newhome_topicsId", 0);
        // Saved content "travel" becomes "#travel#", used as the title and passed to the publish
        // screen.
        topic = "#" + Prefs.getString("newhome_topic_content") + "#";
        initTitleBar(topic);
        TextView publishText = (TextView) findViewById(R.id.title_right_tx);
        publishText.setText("参与话题");
        publishText.setVisibility(View.VISIBLE);
        publishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(PublishDynamicActivity.class, "PublishDynamic", "DynamicTopic", "topic_content", topic);
            }
        });

        emptyText = (TextView) findViewById(R.id.dynamic_topic_nullTx);
        listView = (RefreshListView) findViewById(R.id.dynamic_topic_lv);
        adapter = new DynamicAdapter(this, dynamicHandler, dynamics.getItems());
        listView.setAdapter(adapter);
        listView.setup();
        listView.setCanRefresh(true);
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(1);
            }
        });
        listView.setOnLoadListener(new RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                load(2);
            }
        });
        load(1);
    }

    //flag 1 第一页, 2 下一页
    private void load(int flag) {
        // The first page always uses key "0"; a later page uses the list's current nextKey.
        ApiClient.getTopicDynamics(topicId, flag == 1 ? "0" : dynamics.nextKey).send(this, flag);
    }

    @Override
    public void onResponse(ApiResponse response, int flag) {
        // A non-zero ret shows the server message for every flag, but the list is changed only on
        // success.
        boolean ok = response.getJson().optInt("ret") == 0;
        if (!ok) {
            showToast(response.getString("msg"));
        }
        if (flag == FLAG_HELLO) {
            if (ok) {
                // Every dynamic by the greeted user is updated, not only the tapped row, since one
                // user can appear in several rows.
                for (Dynamic dynamic : dynamics.getItems()) {
                    if (helloUid.equals(dynamic.getUser().getUid())) {
                        dynamic.getUser().setSayHelloStep(0);
                    }
                }
                adapter.notifyDataSetChanged();
            }
            // A greeting reply leaves the refresh and load-more state untouched.
            return;
        }
        // Both indicators stop whichever one was running and whether or not the reply succeeded.
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
        if (ok) {
            PageList<Dynamic> page = DataParser.parseDynamics(response.getJson());
            // The second argument is true only for a first-page reload.
            dynamics.merge(page, flag == 1);
            adapter.notifyDataSetChanged();
            // Load-more turns off once the parsed page reports no further pages.
            listView.setCanLoadMore(page.hasMore());
        }
        // Shown whenever the list is empty after a page reply, even a failed first load.
        emptyText.setVisibility(dynamics.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestFailed(int flag) {
        super.onRequestFailed(flag);
        // Stops both indicators for any failed flag, a failed greeting included.
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
    }
}
