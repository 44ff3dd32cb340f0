/*
 * Turns server JSON objects into the app's beans, with one static method per answer kind. List
 * answers share three steps: newPage reads next_key into the page and sets hasMore from whether it
 * is non-empty, items returns the named array or an empty one, and each element is mapped field by
 * field. The str, optInt and optLong helpers give null for a key that is absent or JSON null,
 * where the plain org.json opt calls give 0, false or an empty string. Which one a field uses
 * decides whether callers may see null.
 */
package com.alvetix.rbwdjdo.parser;

import com.alvetix.rbwdjdo.bean.Ad;
import com.alvetix.rbwdjdo.bean.AppointmentMessage;
import com.alvetix.rbwdjdo.bean.DataConfig;
import com.alvetix.rbwdjdo.bean.DateTheme;
import com.alvetix.rbwdjdo.bean.Dynamic;
import com.alvetix.rbwdjdo.bean.Home;
import com.alvetix.rbwdjdo.bean.HotPlace;
import com.alvetix.rbwdjdo.bean.InviteMessage;
import com.alvetix.rbwdjdo.bean.Sign;
import com.alvetix.rbwdjdo.bean.SingleTheme;
import com.alvetix.rbwdjdo.bean.ThemeList;
import com.alvetix.rbwdjdo.bean.Topics;
import com.alvetix.rbwdjdo.bean.User;

import frame.base.bean.PageList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析服务器返回的 JSON. 分页的回答带 items 数组和 "next_key"(没有更多时为空).
 */
public class DataParser {

    public static User parseUser(JSONObject json) {
        // 也接受整个回答 {"ret":0,"user":{...}}
        if (!json.has("id") && json.optJSONObject("user") != null) {
            json = json.optJSONObject("user");
        }
        User user = new User();
        // Id, age, vip level, temperament and say-hello step stay null when missing. Sex, online
        // type, follow status and invite status fall back to 0, and distance and fcoin fall back
        // to 0.0.
        user.setId(optLong(json, "id"));
        user.setNickname(str(json, "nickname"));
        user.setAvatar(str(json, "avatar"));
        user.setSex(json.optInt("sex"));
        user.setAge(optInt(json, "age"));
        user.setVipLevel(optInt(json, "vip_level"));
        user.setTemperament(optInt(json, "temperament"));
        user.setSignature(str(json, "signature"));
        user.setDistance(json.optDouble("distance", 0));
        user.setOnlineType(json.optInt("online_type"));
        user.setSayHelloStep(optInt(json, "say_hello_step"));
        user.setProvince(str(json, "province"));
        user.setCity(str(json, "city"));
        user.setFollowStatus(json.optInt("follow_status"));
        user.setFcoin(json.optDouble("fcoin", 0));
        user.setInviteStatus(json.optInt("invite_status"));
        user.setInvitationCode(str(json, "invitation_code"));
        return user;
    }

    /**
     * Each element of users becomes a User. A missing users array gives an empty page that still
     * carries next_key.
     */
    public static PageList<User> parseUserList(JSONObject json) {
        PageList<User> page = newPage(json);
        JSONArray array = items(json, "users");
        for (int i = 0; i < array.length(); i++) {
            page.add(parseUser(array.optJSONObject(i)));
        }
        return page;
    }

    public static DataConfig parseConfig(JSONObject json) {
        // 也接受整个回答 {"ret":0,"config":{...}}
        if (json.optJSONObject("config") != null) {
            json = json.optJSONObject("config");
        }
        DataConfig config = new DataConfig();
        // Missing switches read as false and missing numbers as 0, so an empty config turns every
        // flag off.
        config.setAdHidden(json.optBoolean("ad_hidden"));
        config.setDateEnabled(json.optBoolean("date_enabled"));
        config.setHidePayEntries(json.optBoolean("hide_pay_entries"));
        config.setExchangeCodeSwitch(json.optInt("exchange_code_switch"));
        config.setMiniDiversionId(json.optInt("mini_diversion_id"));
        config.setMiniDiversionOpen(json.optBoolean("mini_diversion_open"));
        config.setPresentHidden(json.optBoolean("present_hidden"));
        return config;
    }

    /**
     * Home answers are not paged: no next_key is read, and each ad in ads is added to the list
     * getAds returns.
     */
    public static Home parseHome(JSONObject json) {
        Home home = new Home();
        home.setShowType(json.optInt("show_type"));
        JSONArray array = items(json, "ads");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            Ad ad = new Ad();
            ad.setId(optLong(o, "id"));
            ad.setType(o.optInt("type"));
            ad.setTarget(str(o, "target"));
            ad.setContent(str(o, "content"));
            ad.setImageUrl(str(o, "image_url"));
            ad.setShowType(o.optInt("show_type"));
            home.getAds().add(ad);
        }
        return home;
    }

    public static Sign parseSign(JSONObject json) {
        Sign sign = new Sign();
        // Every field here uses a plain default, so a missing field reads 0 or 0.0, except
        // image_url, which reads null.
        sign.setType(json.optInt("type"));
        sign.setCoins(json.optDouble("coins", 0));
        sign.setAmount(json.optInt("amount"));
        sign.setImageUrl(str(json, "image_url"));
        return sign;
    }

    /**
     * Each date's user is parsed only when present and is otherwise left null, unlike
     * parseDynamics, which always builds a user.
     */
    public static PageList<AppointmentMessage> parseAppointments(JSONObject json) {
        PageList<AppointmentMessage> page = newPage(json);
        JSONArray array = items(json, "dates");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            AppointmentMessage date = new AppointmentMessage();
            date.setId(optLong(o, "id"));
            date.setUser(o.optJSONObject("user") == null ? null : parseUser(o.optJSONObject("user")));
            date.setTitle(str(o, "title"));
            date.setPlace(str(o, "place"));
            date.setTime(str(o, "time"));
            page.add(date);
        }
        return page;
    }

    public static PageList<AppointmentMessage> parseUserAppointments(JSONObject json) {
        return parseAppointments(json);
    }

    /**
     * Invites carry no id, and status defaults to 0 when missing.
     */
    public static PageList<InviteMessage> parseInvites(JSONObject json) {
        PageList<InviteMessage> page = newPage(json);
        JSONArray array = items(json, "invites");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            InviteMessage invite = new InviteMessage();
            invite.setUser(o.optJSONObject("user") == null ? null : parseUser(o.optJSONObject("user")));
            invite.setTitle(str(o, "title"));
            invite.setTime(str(o, "time"));
            invite.setStatus(o.optInt("status"));
            page.add(invite);
        }
        return page;
    }

    public static ThemeList parseThemeList(JSONObject json) {
        ThemeList list = new ThemeList();
        String next = json.optString("next_key");
        list.setHasMore(next.length() > 0);
        // Pages by number rather than by key, so next_key must hold integer text. For example, "3"
        // gives hasMore true and nextPage 3, while an empty or absent key gives false and 0. A
        // non-numeric key makes parseInt throw NumberFormatException.
        list.setNextPage(list.hasMore() ? Integer.parseInt(next) : 0);
        JSONArray array = items(json, "themes");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            DateTheme theme = new DateTheme();
            // id uses plain optLong here, so a missing id reads 0 rather than null as in the other
            // parsers.
            theme.setId(o.optLong("id"));
            theme.setTitle(str(o, "title"));
            theme.setImage(str(o, "image"));
            theme.setSingle(o.optBoolean("single"));
            list.getThemes().add(theme);
        }
        return list;
    }

    public static SingleTheme parseSingleTheme(JSONObject json) {
        SingleTheme theme = new SingleTheme();
        // Without a theme object, the title, image and description stay unset, but the places are
        // still read.
        JSONObject o = json.optJSONObject("theme");
        if (o != null) {
            theme.setTitle(str(o, "title"));
            theme.setImage(str(o, "image"));
            theme.setDescription(str(o, "description"));
        }
        PageList<HotPlace> places = theme.getPlaces();
        // Repeats newPage's paging steps on the page the theme already holds, since that page is
        // not created here.
        places.nextKey = json.optString("next_key");
        places.setHasMore(places.nextKey.length() > 0);
        JSONArray array = items(json, "places");
        for (int i = 0; i < array.length(); i++) {
            JSONObject p = array.optJSONObject(i);
            HotPlace place = new HotPlace();
            place.setName(str(p, "name"));
            place.setAddress(str(p, "address"));
            place.setImage(str(p, "image"));
            place.setDescription(str(p, "description"));
            places.add(place);
        }
        return theme;
    }

    public static PageList<Topics> parseTopics(JSONObject json) {
        PageList<Topics> page = newPage(json);
        JSONArray array = items(json, "topics");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            Topics topic = new Topics();
            topic.setId(optLong(o, "id"));
            topic.setContent(str(o, "content"));
            topic.setImage(str(o, "image"));
            topic.setCount(o.optInt("count"));
            page.add(topic);
        }
        return page;
    }

    public static PageList<Dynamic> parseDynamics(JSONObject json) {
        PageList<Dynamic> page = newPage(json);
        JSONArray array = items(json, "dynamics");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            Dynamic dynamic = new Dynamic();
            dynamic.setId(optLong(o, "id"));
            // type uses the null-keeping helper, so a dynamic without a type has a null type.
            dynamic.setType(optInt(o, "type"));
            dynamic.setContent(str(o, "content"));
            dynamic.setTopicContent(str(o, "topic_content"));
            dynamic.setBigImageUrl(str(o, "big_image_url"));
            dynamic.setBigImageWidth(o.optInt("big_image_width"));
            dynamic.setBigImageHeight(o.optInt("big_image_height"));
            dynamic.setThumbUrl(str(o, "thumb_url"));
            // The thumb width and height are read as text, while the big image size is read as
            // ints defaulting to 0.
            dynamic.setThumbWidth(str(o, "thumb_width"));
            dynamic.setThumbHeight(str(o, "thumb_height"));
            dynamic.setImageCount(o.optInt("image_count"));
            dynamic.setZanCount(o.optInt("zan_count"));
            dynamic.setCommentCount(o.optInt("comment_count"));
            // A missing user becomes an empty object, so every dynamic gets a User, with null id
            // and nickname.
            dynamic.setUser(parseUser(o.optJSONObject("user") == null ? new JSONObject() : o.optJSONObject("user")));
            page.add(dynamic);
        }
        return page;
    }

    /**
     * Generic so each list parser gets a typed page. For example, next_key "abc" gives hasMore
     * true, while an empty or absent key gives false.
     */
    private static <T> PageList<T> newPage(JSONObject json) {
        PageList<T> page = new PageList<T>();
        page.nextKey = json.optString("next_key");
        page.setHasMore(page.nextKey.length() > 0);
        return page;
    }

    /**
     * Returns a fresh empty array for a missing or non-array field, so callers can loop without a
     * null check.
     */
    private static JSONArray items(JSONObject json, String name) {
        JSONArray array = json.optJSONArray(name);
        return array == null ? new JSONArray() : array;
    }

    /**
     * Null for an absent key or JSON null. Otherwise optString converts any value to text, so 12
     * becomes "12".
     */
    private static String str(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * Null instead of 0 for an absent key or JSON null. A text value such as "7" is still
     * converted to 7 by optInt.
     */
    private static Integer optInt(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optInt(key);
    }

    /**
     * Applies the same rule to longs, which is what lets ids stay null when the server omits them.
     */
    private static Long optLong(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optLong(key);
    }
}
