package com.alvetix.rbwdjdo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alvetix.rbwdjdo.module.base.activity.HomeActivity;

import java.io.Serializable;

/**
 * Opens screens with their extras, and sends to sign-in.
 */
public class ActivityJumper {
    /** An intent for the screen; the extras come as key, value, key, value... */
    public static Intent intent(Context context, Class<?> target, Object... extras) {
        // Each key must be a String and each value Serializable, or the cast throws. A last key
        // without a value is dropped.
        Intent intent = new Intent(context, target);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
        }
        // Android needs FLAG_ACTIVITY_NEW_TASK to start a screen from a context that is no
        // activity, such as the application or a service.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void start(Context context, Class<?> target, Object... extras) {
        context.startActivity(intent(context, target, extras));
    }

    /** Signs in through the home screen, which then opens the given screen. */
    public static void toLogin(Context context, Class<?> returnTo) {
        // The home screen reads "returnClass" to know which screen to open after sign-in.
        start(context, HomeActivity.class, "returnClass", returnTo);
    }
}
