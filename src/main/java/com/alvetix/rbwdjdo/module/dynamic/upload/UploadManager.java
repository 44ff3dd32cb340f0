package com.alvetix.rbwdjdo.module.dynamic.upload;

import com.alvetix.rbwdjdo.api.ApiClient;
import com.alvetix.rbwdjdo.module.dynamic.bean.PublishStateBean;

import frame.http.core.ApiResponse;
import frame.http.core.ResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态发布队列: 发布成功的动态离开队列, 失败的留下以便编辑
 */
public class UploadManager {
    public static List<PublishStateBean> stateList = new ArrayList<PublishStateBean>();

    public static void addState(final PublishStateBean state) {
        stateList.add(state);
        ApiClient.publishDynamic(state).send(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response, int flag) {
                if (response.getJson().optInt("ret") == 0) {
                    stateList.remove(state);
                }
            }

            @Override
            public void onRequestFailed(int flag) {
            }
        }, 1);
    }
}
