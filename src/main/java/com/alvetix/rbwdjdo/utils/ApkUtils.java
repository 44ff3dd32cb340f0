/*
 * Checks whether an app is installed, opens or installs it, queues its download, and reports opens
 * and installs to analytics. Each method is a stand-alone static call with no shared state, so
 * callers pick the order: for example, they can check isInstalled before launch, or isComplete on
 * the downloaded path before install.
 */
package com.alvetix.rbwdjdo.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Installs, opens and downloads the apps that ads offer.
 */
public class ApkUtils {
    public static boolean isInstalled(Context context, String pkg) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // reaching the next line means it is installed.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launch(Context context, String pkg) {
        // This is null when the package is absent or has no launcher screen, and then nothing is
        // opened.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static boolean exists(File file) {
        return file.exists();
    }

    /** Whether the downloaded file is a whole package. */
    public static boolean isComplete(Context context, String path) {
        // The package manager returns null when it cannot parse the file as a package, which is
        // the case for a partial download.
        return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    public static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // The context may be the application rather than a screen, so the installer needs a task
        // of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void download(Context context, String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The file lands in the public Downloads folder under fileName, and the download manager
        // does the transfer in the background.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    public static void trackOpen(String pkg) {
        // The application instance is the context, so MyApplication.onCreate must have run before
        // any event is sent.
        MobclickAgent.onEvent(MyApplication.instance, "ad_open", pkg);
    }

    public static void trackInstall(String pkg) {
        MobclickAgent.onEvent(MyApplication.instance, "ad_install", pkg);
    }
}
