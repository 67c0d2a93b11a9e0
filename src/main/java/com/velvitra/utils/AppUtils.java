/*
 * Static helpers for an Android app: package version lookup, reading text from assets or files,
 * store and launch intents with encoded referrers, screen density checks, and recovering a
 * captured media path from camera intents. Most package-related methods use the application
 * context from VelviTraApp rather than a caller's context, so they can run outside an Activity.
 * Failures are mostly caught and turned into fallback values such as an empty string, -1, null,
 * false or an empty list instead of exceptions.
 */
package com.velvitra.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.camera.muscle.photo.editor.R;
import com.velvitra.app.VelviTraApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppUtils {
    private static final String TAG = "AppUtils";
    private static String cache = "";

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Returns -1 when the package lookup throws, so callers can tell a failed lookup from any real
     * version code.
     */
    public static int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * With isAsset true the file is opened from the assets of this app, or of another package when
     * packagename is non-empty; otherwise filename is treated as a file system path. Any
     * exception, or a package whose context cannot be created, yields null.
     */
    public static String readTextFile(String packagename, String filename, boolean isAsset) {
        String content = null;
        InputStream is = null;
        try {
            if (isAsset) {
                Context context = VelviTraApp.getAppContext();
                if (!TextUtils.isEmpty(packagename)) {
                    context = createPackageContext(packagename);
                }

                if (context == null) {
                    return content;
                }

                is = context.getAssets().open(filename);
            } else {
                File file = new File(filename);
                is = new FileInputStream(file);
            }

            // The buffer is sized from available() and filled by a single read() call, then
            // decoded with the platform default charset.
            int length = is.available();

            byte[] buffer = new byte[length];

            is.read(buffer);

            content = new String(buffer);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closing in finally releases the stream on both the success and the exception path.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return content;
    }


    /**
     * Any exception from the lookup counts as not installed, so this only returns true when
     * package info was actually found.
     */
    public static boolean isPackageInstalled(String packageName) {
        boolean installed = false;

        PackageInfo packageInfo = null;
        try {
            packageInfo = VelviTraApp.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }

        if (packageInfo != null) {
            installed = true;
        }

        return installed;
    }


    /**
     * Uri.encode escapes '=' and '&' inside the value, so ("FaceSwap", "market") gives
     * "&referrer=utm_source%3DFaceSwap%26utm_medium%3Dmarket", ready to append to a market URL.
     */
    public static String getReferrer(String source, String medium) {
        String ref = "utm_source=" + source + "&utm_medium=" + medium;
        return "&referrer=" + Uri.encode(ref);
    }

    public static String getMarketReferrer() {
        return getReferrer("FaceSwap", "market");
    }

    public static String getHomepageReferrer() {
        return getReferrer("FaceSwap", "homepage");
    }

    public static String getStickerReferrer() {
        return getReferrer("FaceSwap", "stickerlist");
    }

    public static String getBannerReferrer(String app) {
        // Spaces are stripped so the app name forms a single source token, for example "Photo Lab"
        // becomes "PhotoLab".
        String pkgName = app.replaceAll(" ", "");
        return getReferrer(pkgName, "Camerahomebanner");
    }

    /**
     * Passes an empty referrer, so the market URL gets no referrer parameter.
     */
    public static void openAppPage(String packageName) {
        openMarketPage(packageName, "");
    }

    /**
     * If the package is not installed this opens its store page; if it is installed it launches
     * the package's first launcher activity instead. The referrer is appended verbatim, so it must
     * begin with "&" as getReferrer's output does.
     */
    public static void openMarketPage(String packageName, String referrer) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = VelviTraApp.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            referrer = referrer != null ? referrer : "";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName + referrer));
            Logger.log("Referrer", "referrer:" + referrer);

            // NEW_TASK is needed because the activity is started from the application context, not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The intent is pinned to the com.android.vending package only when that package
            // exists; otherwise any handler of market: links may take it.
            if (isPackageInstalled("com.android.vending")) {
                intent.setPackage("com.android.vending");
            }
            try {
                VelviTraApp.getAppContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Intent mainIntent = new Intent("android.intent.action.MAIN", null);
            mainIntent.addCategory("android.intent.category.LAUNCHER");
            mainIntent.setPackage(packageInfo.packageName);
            // Only the first resolved launcher activity is used; if none resolves, nothing
            // happens. Unlike the store branch, an exception from startActivity here is not caught
            // and reaches the caller.
            List<ResolveInfo> resolveInfos = VelviTraApp.getAppContext().getPackageManager().queryIntentActivities(mainIntent, 0);
            Iterator<ResolveInfo> iterator = resolveInfos.iterator();
            if (iterator != null && iterator.hasNext()) {
                ResolveInfo finf = resolveInfos.iterator().next();
                if (finf != null) {
                    String pkg = finf.activityInfo.packageName;
                    String className = finf.activityInfo.name;
                    Intent launchIntent = new Intent("android.intent.action.MAIN");
                    launchIntent.addCategory("android.intent.category.LAUNCHER");
                    ComponentName cn = new ComponentName(pkg, className);
                    launchIntent.setComponent(cn);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    VelviTraApp.getAppContext().startActivity(launchIntent);
                }
            }
        }
    }

    public static void applyFadeTransition(Activity activity) {
        // overridePendingTransition only has effect when called right after startActivity or
        // finish on this activity.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_right);
    }

    public static boolean isHighDensityScreen(Context ctx) {
        boolean isHigh = false;
        Resources resources = ctx.getResources();
        if (resources != null) {
            DisplayMetrics dm = resources.getDisplayMetrics();
            // DENSITY_DEFAULT is 160 dpi, so the threshold is 320: a 480 dpi screen is high
            // density, a 240 dpi screen is not.
            if (dm != null && dm.densityDpi >= DisplayMetrics.DENSITY_DEFAULT * 2) {
                isHigh = true;
            }
        }
        return isHigh;
    }

    public static void openPlayStore(Context context, String packageName) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        marketIntent.setData(Uri.parse("market://details?id=" + packageName));

        // The market: URL is tried first and pinned to com.android.vending only after something
        // resolves it; if nothing does, the https store page is tried, and if that also fails to
        // resolve the method does nothing.
        if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
            marketIntent.setPackage("com.android.vending");
            context.startActivity(marketIntent);
        } else {
            marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(marketIntent);
            }
        }
    }

    /**
     * Null or empty paths return false without touching the file system.
     */
    private static boolean fileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File f = new File(filePath);
        return f.exists();
    }

    public static final String getPathFromIntent(Context context, Intent input, Intent output) {
        String path = null;
        try {
            if (output != null) {
                Uri uri = output.getData();
                if (uri != null) {
                    path = UriPathResolver.resolvePath(context, uri);
                } else {
                    path = null;
                }

                if (!fileExists(path)) {
                    Log.i(TAG, String.format("retrievePath failed from dataIntent:%s, extras:%s", output, output.getExtras()));
                } else {
                    return path;
                }
            }

            if (input != null) {
                Uri uri = (Uri) input.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (uri != null) {
                    String scheme = uri.getScheme();
                    if (scheme != null && scheme.startsWith("file")) {
                        path = uri.getPath();
                    }
                }

                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    // A missing file is only logged here; the path is still returned.
                    if (!file.exists() || !file.isFile()) {
                        Log.i(TAG, String.format("retrievePath file not found from sourceIntent path:%s", path));
                    }
                }
            }

            return path;
        } finally {
            // Runs on every exit, including the early return, so each call is logged with its
            // result.
            Log.i(TAG, "retrievePath(" + input + "," + output + ") ret: " + path);
        }
    }

    public static List<String> getResolvingPackages(Context context, String action) {
        PackageManager packageManager = context.getPackageManager();
        // Each matching activity adds one entry, so a package with two matching activities appears
        // twice. A null or empty result gives an empty list rather than null.
        List<ResolveInfo> resolvedComponents = packageManager.queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY);
        if (resolvedComponents != null && !resolvedComponents.isEmpty()) {
            List<String> packages = new ArrayList<String>(resolvedComponents.size());

            for (ResolveInfo resolved : resolvedComponents) {
                packages.add(resolved.activityInfo.packageName);
            }

            return packages;
        }
        return new ArrayList<String>(0);
    }

    /**
     * Returns null when the package is not found, which readTextFile turns into a null result.
     */
    public static Context createPackageContext(String packagename) {
        Context context = null;
        try {
            context = VelviTraApp.getAppContext().createPackageContext(packagename, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return context;
    }
}
