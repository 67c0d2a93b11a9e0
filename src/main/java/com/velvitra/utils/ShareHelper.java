package com.velvitra.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.camera.muscle.photo.editor.R;

import java.io.File;
import java.util.List;

public class ShareHelper {
	private Context context;
	private String filePath;
	private int mediaType;
	private String extra;

	public ShareHelper(Context context, String filePath, int mediaType) {
		this(context, filePath, mediaType, null);
	}

	public ShareHelper(Context context, String filePath, int mediaType, String extra) {
		this.context = context;
		this.filePath = filePath;
		this.mediaType = mediaType;
		this.extra = extra;
	}

	private void showToast(String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * An installed package that has no activity accepting this share intent gets the share_fail
	 * toast, not the not-installed one.
	 */
	public void shareToPackage(String packageName, String productName) {
		if (!AppUtils.isPackageInstalled(packageName)) {
			showToast(context.getString(R.string.not_install_app));
			return;
		}

		Intent intent = buildShareIntent();
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent,
				PackageManager.GET_RESOLVED_FILTER);

		// The first resolved activity of the package is used, and the intent is narrowed to that
		// exact component before it starts.
		for (ResolveInfo resolveInfo : resolveInfoList) {
			if (resolveInfo.activityInfo.packageName.equals(packageName)) {
				intent.setClassName(resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name);
				context.startActivity(intent);
				return;
			}
		}

		showToast(context.getString(R.string.share_fail));
	}

	private Intent buildShareIntent() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));

		// media type 0 is an image, anything else a video
		if (mediaType == 0) {
			intent.setType("image/*");
		} else {
			intent.setType("video/*");
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public void shareChooser() {
		Intent shareIntent = buildShareIntent();
		Intent dialogIntent = Intent.createChooser(shareIntent,
				context.getString(R.string.share_title));
		// NEW_TASK lets the chooser start even when the stored context is not an Activity.
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(dialogIntent);
	}		

}
