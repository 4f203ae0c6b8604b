package com.beltenex.allergy.wa.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import com.beltenex.allergy.R;
import com.beltenex.allergy.metrics.Tracking;
import com.beltenex.allergy.util.BelteNexUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Share menu item and share chooser. The chooser lists the apps that take a plain text share;
 * picking one sets it as the intent's component, reports the intent through GetLaunchIntent and
 * starts it.
 */
public class WAShareActionProviderHelper {

	private Activity mActivity;
	private Intent mShareIntent;
	private ActivityChooserView.GetLaunchIntent mGetLaunchIntent;

	public void setGetLaunchIntent(ActivityChooserView.GetLaunchIntent getLaunchIntent) {
		mGetLaunchIntent = getLaunchIntent;
	}

	/**
	 * Adds a Share action to the menu that shares the title and url.
	 */
	public void onCreateOptionsMenu(Activity activity, Menu menu, String title, String url) {
		mActivity = activity;
		setShareIntent(title, url);
		MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Share");
		item.setIcon(android.R.drawable.ic_menu_share);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				showChooser(mActivity, new Intent(mShareIntent), mGetLaunchIntent);
				return true;
			}
		});
	}

	/**
	 * Replaces what the Share action sends.
	 */
	public void setShareIntent(String title, String url) {
		mShareIntent = createShareIntent(title, url);
	}

	/**
	 * Chooser sharing the app's store link.
	 */
	public static void showShareAppDialog(Activity activity, ActivityChooserView.GetLaunchIntent getLaunchIntent) {
		showChooser(activity, createShareIntent(activity.getString(R.string.app_name),
				BelteNexUtils.getAppUrl()), getLaunchIntent);
	}

	/**
	 * Reports the app chosen to share the app with: "email" for mail apps, otherwise the package
	 * name with dots turned into dashes.
	 */
	public static void fireShareAppMetric(Activity activity, Intent intent) {
		String target = "";
		if (intent != null && intent.getComponent() != null) {
			String packageName = intent.getComponent().getPackageName();
			target = isEmail(activity, packageName) ? "email" : packageName.replace(".", "-");
		}
		Map<String, String> contextData = new HashMap<String, String>();
		contextData.put("prop20", "beltenex.com/app-alg-set/share_alg-share_" + target);
		Tracking.getInstance(activity).OmnitureTrackingAdHoc(contextData);
	}

	/**
	 * True when the package has an activity that handles mailto: links.
	 */
	public static boolean isEmail(Activity activity, String packageName) {
		if (packageName == null) {
			return false;
		}
		Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		List<ResolveInfo> mailApps = activity.getPackageManager().queryIntentActivities(mailIntent, 0);
		for (ResolveInfo info : mailApps) {
			if (packageName.equals(info.activityInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

	private static Intent createShareIntent(String title, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, url);
		return intent;
	}

	private static void showChooser(final Activity activity, final Intent shareIntent,
			final ActivityChooserView.GetLaunchIntent getLaunchIntent) {
		final PackageManager packageManager = activity.getPackageManager();
		final List<ResolveInfo> targets = packageManager.queryIntentActivities(shareIntent, 0);
		CharSequence[] labels = new CharSequence[targets.size()];
		for (int i = 0; i < targets.size(); i++) {
			labels[i] = targets.get(i).loadLabel(packageManager);
		}
		new AlertDialog.Builder(activity)
				.setTitle("Share via")
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ResolveInfo target = targets.get(which);
						shareIntent.setComponent(new ComponentName(target.activityInfo.packageName,
								target.activityInfo.name));
						if (getLaunchIntent != null) {
							getLaunchIntent.getLaunchIntent(shareIntent);
						}
						activity.startActivity(shareIntent);
					}
				})
				.show();
	}
}
