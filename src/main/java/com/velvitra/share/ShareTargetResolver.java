package com.velvitra.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the installed apps that accept ACTION_SEND for a MIME type.
 */
public class ShareTargetResolver {
    private static ShareTargetResolver instance;
    private final Context context;

    private ShareTargetResolver(Context context) {
        this.context = context;
    }

    public static synchronized ShareTargetResolver getInstance(Context context) {
        if (instance == null) {
            instance = new ShareTargetResolver(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * One item per package (ShareHelper.shareToPackage picks the package's activity), in the
     * package manager's order. The list is new on every call, so the caller may add to it.
     */
    public List<ShareItem> queryShareTargets(String mimeType, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        PackageManager pm = context.getPackageManager();
        List<ShareItem> items = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String pkg = info.activityInfo.packageName;
            if (!seen.add(pkg)) {
                continue;
            }
            ShareItem item = new ShareItem();
            item.icon = info.loadIcon(pm);
            item.packageName = pkg;
            item.name = info.loadLabel(pm).toString();
            items.add(item);
        }
        return items;
    }
}
