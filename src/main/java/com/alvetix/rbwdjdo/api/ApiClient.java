/*
 * Builds the app's server requests. Every public static method starts from create, which fills in
 * the current user id and the stored latitude and longitude, then adds its own parameters and
 * returns an unsent ApiRequest for the caller to send. The singleton's request method is the only
 * place here that sends anything itself, and it handles just two tags. publishDynamic flattens a
 * PublishStateBean into form parameters and packs its image list into a JSON array string.
 */
package com.alvetix.rbwdjdo.api;

import android.content.Context;
import android.text.TextUtils;

import com.alvetix.rbwdjdo.module.dynamic.bean.PublishImgFileBean;
import com.alvetix.rbwdjdo.module.dynamic.bean.PublishStateBean;
import com.alvetix.rbwdjdo.utils.MyApplication;

import frame.http.core.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * 服务器接口. 每个请求都带当前用户 uid, 以及已知的经纬度 lat/lng.
 */
public class ApiClient {
    /**
     * The one instance; it holds no fields, so sharing it across screens carries no state.
     */
    private static final ApiClient INSTANCE = new ApiClient();

    /**
     * Private, so INSTANCE stays the only object of this class.
     */
    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the very same object as getInstance; there is no separate client here.
     */
    public static ApiClient getVipInstance() {
        return INSTANCE;
    }

    /**
     * tag 666 上报位置, tag 88 每日签到; 回答交给 ctx.
     */
    public void request(Context ctx, int tag) {
        // Province and city are read from MyApplication at call time, so the report carries
        // whatever is stored at that moment.
        ApiRequest request;
        if (tag == 666) {
            request = create("user/location")
                    .param("province", MyApplication.getProvince())
                    .param("city", MyApplication.getCity());
        } else if (tag == 88) {
            request = create("user/sign");
        } else {
            // Any other tag returns before a request is built, so nothing is sent for it.
            return;
        }
        request.send(ctx, tag, null);
    }

    /**
     * Each request begins here, so uid, lat and lng go with every call built in this class, read
     * fresh each time.
     */
    private static ApiRequest create(String path) {
        return new ApiRequest(path)
                .param("uid", MyApplication.getCurrentUserId())
                .param("lat", emptyToNull(MyApplication.getLatitude()))
                .param("lng", emptyToNull(MyApplication.getLongitude()));
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either gives null; a value such as "0" is
     * kept as it is.
     */
    private static String emptyToNull(String s) {
        return TextUtils.isEmpty(s) ? null : s;
    }

    public static ApiRequest login() {
        return create("user/login");
    }

    public static ApiRequest getConfig() {
        return create("config");
    }

    /**
     * Here key is a long, while the other list calls in this class take it as a String.
     */
    public static ApiRequest getNearbyUsers(long key, int sex, int type) {
        return create("user/nearby").param("key", key).param("sex", sex).param("type", type);
    }

    public static ApiRequest getHomeAds(int type) {
        return create("home/ads").param("type", type);
    }

    /**
     * 筛选城市的约会; filterId 是约会类型, -1 为全部.
     */
    public static ApiRequest getAppointments(String key, Long filterId, boolean isFiltered) {
        // The city is the filter city, not the located one. For date_type: isFiltered true with
        // filterId 3 gives 3; isFiltered false with filterId 3 gives -1; isFiltered true with a
        // null filterId gives -1. The null check comes before the unboxing, so a null filterId
        // never throws.
        return create("date/list").param("key", key)
                .param("city", MyApplication.getFilterCity())
                .param("date_type", isFiltered && filterId != null ? filterId : -1);
    }

    /**
     * status and page go to the server unchanged; no range is checked here.
     */
    public static ApiRequest getUserAppointments(String ownerId, int status, int page) {
        return create("date/mine").param("owner_id", ownerId).param("status", status)
                .param("page", page);
    }

    public static ApiRequest getInvites(String key, int type) {
        return create("date/invites").param("key", key).param("type", type);
    }

    public static ApiRequest getDateThemes(int page) {
        return create("theme/list").param("page", page);
    }

    public static ApiRequest getSingleTheme(long themeId, int page) {
        return create("theme/single").param("theme_id", themeId).param("page", page);
    }

    public static ApiRequest getMiniProgramInfo(int type, int id) {
        return create("config/mini").param("type", type).param("id", id);
    }

    public static ApiRequest queryMoney() {
        return create("user/money");
    }

    /**
     * follow and unfollow differ only in path; both name the other user through target_uid.
     */
    public static ApiRequest follow(long uid) {
        return create("user/follow").param("target_uid", uid);
    }

    public static ApiRequest unfollow(long uid) {
        return create("user/unfollow").param("target_uid", uid);
    }

    public static ApiRequest sayHello(long uid) {
        return create("user/hello").param("target_uid", uid);
    }

    /**
     * owner_id names the user whose list is fetched, which need not be the current uid that create
     * adds.
     */
    public static ApiRequest getFollows(long uid, String key) {
        return create("user/follows").param("owner_id", uid).param("key", key);
    }

    public static ApiRequest getFans(long uid, String key) {
        return create("user/fans").param("owner_id", uid).param("key", key);
    }

    public static ApiRequest getTopics(String key) {
        return create("topic/list").param("key", key);
    }

    public static ApiRequest getTopicDynamics(long topicId, String key) {
        return create("topic/dynamics").param("topic_id", topicId).param("key", key);
    }

    /** Sends a file's bytes; the answer has its "url" and "id". */
    public static ApiRequest upload(File file) {
        // The file is attached to the request instead of being added as a plain parameter.
        return create("upload").file(file);
    }

    /**
     * 发布动态: 文字, 类型(0 文字, 1 图片, 2 视频), 同步标识, 话题, 图片或视频信息.
     */
    public static ApiRequest publishDynamic(PublishStateBean state) {
        // Each image becomes one JSON object with path, url, id, width and height, kept in list
        // order.
        JSONArray images = new JSONArray();
        // A null image list leaves the array empty, which is later sent as null.
        if (state.getImageFiles() != null) {
            for (PublishImgFileBean file : state.getImageFiles()) {
                JSONObject image = new JSONObject();
                try {
                    image.put("path", file.getPath());
                    image.put("url", file.getUrl());
                    image.put("id", file.getId());
                    image.put("width", file.getWidth());
                    image.put("height", file.getHeight());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                images.put(image);
            }
        }
        // Topics are joined with commas, so ["a","b"] becomes "a,b", and null topics give null. An
        // empty image array gives null rather than "[]".
        return create("dynamic/publish")
                .param("content", state.getContent())
                .param("type", state.getType())
                .param("sync_flag", state.getSyncFlag())
                .param("topics", state.getTopics() == null ? null
                        : TextUtils.join(",", state.getTopics()))
                .param("images", images.length() == 0 ? null : images.toString())
                .param("video_path", state.getVideoPath())
                .param("video_url", state.getVideoUrl())
                .param("thumb_url", state.getThumbUrl())
                .param("video_id", state.getVideoId())
                .param("thumb_id", state.getThumbId())
                .param("rotate", state.getRotate())
                .param("cut_position", state.getCutPosition())
                .param("video_pic_type", state.getVideoPicType());
    }
}
