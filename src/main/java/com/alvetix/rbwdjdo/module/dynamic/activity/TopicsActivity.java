/*
 * Shows the topic list in a TopicsFragment; when a topic is picked, it saves the topic's id and
 * content to Prefs and opens DynamicTopicActivity. setupFragment builds the adapter with
 * topicHandler, so picks come back as message 666 carrying the Topics object.
 */
package com.alvetix.rbwdjdo.module.dynamic.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.activity.BaseActivity;
import com.alvetix.rbwdjdo.bean.Topics;
import com.alvetix.rbwdjdo.module.dynamic.adapter.TopicsAdapter;
import com.alvetix.rbwdjdo.module.dynamic.fragment.TopicsFragment;

import frame.base.bean.PageList;
import frame.storage.Prefs;

/**
 * 话题列表
 */
public class TopicsActivity extends BaseActivity {

    private LinearLayout backLayout;
    private Topics selectedTopic;
    private int selectedPosition;

    private TopicsAdapter topicAdapter;
    //话题表
    private PageList<Topics> topicList = new PageList<Topics>();
    private TopicsFragment topicsFragment;
    /**
     * Message 666 carries the chosen Topics in obj and its position in arg2; the choice reaches
     * the next screen only through the two Prefs keys, since openActivity gets just the class
     * here.
     */
    Handler topicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 666) {
                selectedTopic = (Topics) msg.obj;
                selectedPosition = msg.arg2;
                Prefs.save("newhome_topicsId", selectedTopic.getId());
                Prefs.save("newhome_topic_content", selectedTopic.getContent());
                openActivity(DynamicTopicActivity.class);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_topic_topic);
        backLayout = (LinearLayout) findViewById(R.id.topics_back_ly);
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupFragment();
    }

    /**
     * The adapter and fragment share the tag "TopicsAdapter" and the topicList; the fragment
     * replaces whatever topics_rl holds.
     */
    protected void setupFragment() {
        topicAdapter = new TopicsAdapter(getActivityContext(), topicList,
                topicHandler, "TopicsAdapter");
        topicsFragment = new TopicsFragment(topicAdapter,
                "TopicsAdapter");
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.topics_rl, topicsFragment);
        trans.commit();
    }

}
