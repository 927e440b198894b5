/*
 * Reads string or integer values from the application's manifest meta-data for the activity's
 * package. If the package lookup fails or there is no meta-data bundle, the caller's default is
 * returned. A lookup failure also prints its stack trace.
 */
package com.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class utils {
	public static String getMetadataS(Activity ctx, String name, String default_value) {
		String pkgName = ctx.getPackageName();
		try {
			ApplicationInfo appInfo = ctx.getPackageManager()
					.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			if (appInfo != null) {
				if (appInfo.metaData != null) {
					// The Bundle returns the default when the key is absent or its value is not a
					// string.
					default_value = appInfo.metaData.getString(name, default_value);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return default_value;
	}
	public static int getMetadataI(Activity ctx, String name, int default_value) {
		String pkgName = ctx.getPackageName();
		try {
			ApplicationInfo appInfo = ctx.getPackageManager()
					.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			if (appInfo != null) {
				if (appInfo.metaData != null) {
					// A missing key, or a value stored as another type, also yields the default.
					default_value = appInfo.metaData.getInt(name, default_value);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return default_value;
	}
}
