/*
 * Starts the app's shared services and holds, in static fields, the state that screens read and
 * write: the signed-in user, server settings, screen size, gift choices and location data.
 * onCreate sets up preferences, the cache folder and the API address before it reads the user
 * back, so code that uses them must run after it. The user reaches disk only when save is called.
 * Location strings come from preferences, while the province list and coordinates load from an
 * asset on the first call of getLngAndLatOfCityMap.
 */
package com.alvetix.rbwdjdo.utils;

import android.app.Application;
import android.util.DisplayMetrics;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.bean.DataConfig;
import com.alvetix.rbwdjdo.bean.Dynamic;
import com.alvetix.rbwdjdo.bean.PhoneInfo;
import com.alvetix.rbwdjdo.bean.RedPointNews;
import com.alvetix.rbwdjdo.bean.User;
import com.alvetix.rbwdjdo.module.mall.bean.JumpMall;
import com.facebook.drawee.backends.pipeline.Fresco;

import frame.cache.CacheStore;
import frame.http.core.ApiRequest;
import frame.storage.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Vector;

/**
 * The app: the state that the screens share, and the signed-in user, kept across starts.
 */
public class MyApplication extends Application {
    /**
     * Set in onCreate; static helpers here and in other classes use it as their context.
     */
    public static MyApplication instance;
    public static User user;
    public static DataConfig dataConfig;
    /**
     * Created when the class loads, so it is not null unless something replaces it.
     */
    public static RedPointNews redPointNews = new RedPointNews();
    public static PhoneInfo phoneInfo;
    public static Dynamic dynamic;
    public static User giveUser;
    public static Vector<Object> giveGoods = new Vector<Object>();
    public static Class<?> returnClassAfterPay;
    /**
     * Set in onCreate to the images folder inside the app's cache folder.
     */
    public static String IMAGE_CACHE;
    /**
     * Index 0 is the empty string, so a value of 0 shows no temperament.
     */
    public static final String[] temperament = {"", "温柔", "活泼", "文静", "开朗", "幽默", "成熟", "可爱"};
    /** [longitude, latitude] of each municipality and special region by city, else by province. */
    public static Map<String, String[]> lngAndLatMap = new HashMap<String, String[]>();
    /** The cities of each province, in order. */
    public static LinkedHashMap<String, List<String>> provinces = new LinkedHashMap<String, List<String>>();
    private static JumpMall jumpMall;

    /**
     * Called once per process, before any screen, which lets the static fields be set here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Preferences must be ready before the location getters read them.
        Prefs.init(this);
        // The cache folder has to be set before the user is read on the next lines.
        CacheStore.dir = getCacheDir();
        ApiRequest.baseUrl = getString(R.string.api_base_url);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        phoneInfo = new PhoneInfo(dm.widthPixels, dm.heightPixels, dm.density);
        IMAGE_CACHE = new File(getCacheDir(), "images").getPath();
        // The read gives null when no user file exists or it cannot be read, so a null user means
        // no one is signed in.
        user = new CacheStore<User>().read("user");
        Fresco.initialize(this);
    }

    /** Keeps the signed-in user for the next start. */
    public static void save() {
        // A null user deletes the stored file, so a saved sign-out stays signed out on the next
        // start.
        CacheStore.save("user", user);
    }

    public static boolean isActualVip() {
        // A missing user, a null level or a level of 0 all count as not VIP; only a level above 0
        // counts.
        return user != null && user.getVipLevel() != null && user.getVipLevel() > 0;
    }

    public static boolean isOpenMiniDiversionConfig() {
        // With no settings loaded yet, the feature counts as off.
        return dataConfig != null && dataConfig.isMiniDiversionOpen();
    }

    public static boolean isOpenPresentConfig() {
        return dataConfig != null && dataConfig.isPresentHidden();
    }

    public static Long getCurrentUserId() {
        return user == null ? null : user.getId();
    }

    public static String getUserIdString() {
        // With no user, String.valueOf of the null id gives the text "null".
        return String.valueOf(getCurrentUserId());
    }

    public static String getLatitude() {
        // Each location getter reads its own preference key; none of them computes anything.
        return Prefs.getString("jm_latitude");
    }

    public static String getLongitude() {
        return Prefs.getString("jm_longitude");
    }

    public static String getProvince() {
        return Prefs.getString("jm_province");
    }

    public static String getCity() {
        return Prefs.getString("jm_city");
    }

    public static String getFilterCity() {
        return Prefs.getString("jm_filter_city");
    }

    public static void setJumpMall(JumpMall mall) {
        jumpMall = mall;
    }

    /** Reads the province and city data once; gives the coordinates map. */
    public static Map<String, String[]> getLngAndLatOfCityMap() {
        // Loading runs only while the coordinates map is empty, so a later call returns the map
        // without reading the asset again.
        if (lngAndLatMap.isEmpty()) {
            try (InputStream in = instance.getAssets().open("city_data.json")) {
                // The delimiter \A matches only at the start of input, so next() returns the whole
                // file as one string.
                JSONObject data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                JSONArray list = data.getJSONArray("provinces");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject province = list.getJSONObject(i);
                    JSONArray cities = province.getJSONArray("cities");
                    List<String> names = new ArrayList<String>();
                    for (int j = 0; j < cities.length(); j++) {
                        names.add(cities.getString(j));
                    }
                    // The map keeps insertion order, so provinces keep the order they have in the
                    // file; a repeated name replaces the earlier city list.
                    provinces.put(province.getString("name"), names);
                }
                JSONObject coords = data.getJSONObject("coords");
                for (Iterator<String> keys = coords.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    JSONArray pair = coords.getJSONArray(key);
                    // Each coords entry is a two-item array stored as [longitude, latitude] under
                    // its key.
                    lngAndLatMap.put(key, new String[]{pair.getString(0), pair.getString(1)});
                }
            } catch (Exception e) {
                // A failed read is only printed; the map may then be empty, and the next call
                // tries again.
                e.printStackTrace();
            }
        }
        return lngAndLatMap;
    }
}
