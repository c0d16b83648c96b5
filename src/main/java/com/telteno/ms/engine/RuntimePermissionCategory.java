package com.telteno.ms.engine;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;

import com.telteno.ms.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The runtime permissions each feature needs, asked for together by RuntimePermissionsActivity
 * (whose extra is the index of the value).
 */
public enum RuntimePermissionCategory {
	/** Locating the device and taking its remote commands by SMS. */
	FINDER(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS),
	/** Reading the name of the connected Wi-Fi network needs the location permission. */
	WIFI_SECURITY(Manifest.permission.ACCESS_FINE_LOCATION);

	private final String[] permissions;

	RuntimePermissionCategory(String... permissions) {
		this.permissions = permissions;
	}

	public boolean hasAllPermissions(Context context) {
		return getMissingPermissions(context).length == 0;
	}

	public String[] getMissingPermissions(Context context) {
		List<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		return missing.toArray(new String[0]);
	}

	/**
	 * A missing permission for which the system shows no rationale was denied for good after a
	 * request: only the settings page can grant it now.
	 */
	public boolean isPermanentlyDenied(Activity activity) {
		for (String permission : getMissingPermissions(activity)) {
			if (!activity.shouldShowRequestPermissionRationale(permission)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The groups of the missing permissions, each once, in the category's order.
	 */
	public Map<String, PermissionGroupInfo> getPermissionGroups(Context context) {
		Map<String, PermissionGroupInfo> groups = new LinkedHashMap<>();
		PackageManager pm = context.getPackageManager();
		for (String permission : getMissingPermissions(context)) {
			String group = groupOf(permission);
			if (groups.containsKey(group)) {
				continue;
			}
			PermissionGroupInfo info;
			try {
				info = pm.getPermissionGroupInfo(group, 0);
			} catch (PackageManager.NameNotFoundException e) {
				// Platform groups are not always listed; the group still gets its row.
				info = new PermissionGroupInfo();
				info.name = group;
			}
			groups.put(group, info);
		}
		return groups;
	}

	public static String getLabel(Context context, String group) {
		switch (group) {
			case Manifest.permission_group.SMS:
				return context.getString(R.string.permission_group_sms);
			default:
				return context.getString(R.string.permission_group_location);
		}
	}

	private static String groupOf(String permission) {
		switch (permission) {
			case Manifest.permission.RECEIVE_SMS:
			case Manifest.permission.SEND_SMS:
				return Manifest.permission_group.SMS;
			default:
				return Manifest.permission_group.LOCATION;
		}
	}
}
