/*
 * Keeps an ordered list of bundle ids in SharedPreferences as a single comma-separated string and
 * parses it back into integers. Both public setters reduce their input to that string and pass it
 * to the private writer.
 */
package com.galsalio.sdk.content;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.CharBundle;

import java.util.ArrayList;
import java.util.List;

public class AppStatePersistence {

	public static final String TAG = DefaultLogger.makeLogTag(AppStatePersistence.class);

	private static final String BUNDLE_ORDER = "BUNDLE_ORDER";
	private static final String USER_ID = "USER_ID";
	private static final String USER_MCC = "USER_MCC";

	private SharedPreferences mPrefs;

	public AppStatePersistence(SharedPreferences prefs) {
		mPrefs = prefs;
	}

	/**
	 * Returns an empty list when nothing is stored or the stored string is empty. Otherwise it
	 * splits on commas, so "3,1,7" yields [3, 1, 7]. A piece that is not a number makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public List<Integer> getBundleOrder() {
		String bundleIds = mPrefs.getString(BUNDLE_ORDER, null);
		DefaultLogger.d(TAG, "bundle order=" + bundleIds);

		List<Integer> idList = new ArrayList<Integer>();
		if (bundleIds == null || bundleIds.isEmpty())
			return idList;

		String[] ids = bundleIds.split(",");
		for (int i = 0; i < ids.length; i++) {
			idList.add(Integer.parseInt(ids[i]));
		}
		return idList;
	}

	/**
	 * This method must be used by a single class or there is a possibility that
	 * the order will be updated by multiple users asynchronously causing chaos.
	 * 
	 * @param bundleIds
	 */
	public void setBundleIdOrder(List<Integer> bundleIds) {
		setBundleOrder(TextUtils.join(",", bundleIds));
	}

	/**
	 * Builds the same format from each bundle's id in iteration order, with a comma only before
	 * the second and later ids. An empty list stores "", which getBundleOrder reads back as an
	 * empty list.
	 */
	public void setBundleOrder(List<CharBundle> bundles) {
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		for (CharBundle bundle : bundles) {
			if (!first)
				builder.append(',');
			builder.append(Integer.toString(bundle.getId()));
			first = false;
		}
		setBundleOrder(builder.toString());
	}

	private void setBundleOrder(String bundleIds) {
		DefaultLogger.d(TAG, "setBundleOrder " + bundleIds);
		// commit() writes synchronously on the calling thread, so the new order is stored before
		// this method returns.
		mPrefs.edit().putString(BUNDLE_ORDER, bundleIds).commit();
	}

}
