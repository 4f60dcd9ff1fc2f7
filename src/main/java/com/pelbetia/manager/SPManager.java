/*
 * Static helpers for SharedPreferences: names of the main and search-history files, one-key
 * writers, and two multi-key operations. clearLoginInfo removes every login_-prefixed key plus two
 * more. putJituanId merges new ids into the comma-separated login_jituan list without duplicates.
 * Each write commits at once.
 */
package com.pelbetia.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

/**
 * SharedPreferences的文件名、键和读写方法
 */
public class SPManager {

	/** 主配置文件（登录信息、设置等） */
	public static final String sp_name = "zjtr_client";
	/** 搜索历史文件 */
	public static final String sp_history_name = "zjtr_client_history";
	/** 搜索历史的键 */
	public static final String sp_key_history = "sp_key_history";

	public static void putString(SharedPreferences sp, String key, String value) {
		// commit writes synchronously before returning.
		sp.edit().putString(key, value).commit();
	}

	public static void putBoolean(SharedPreferences sp, String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public static void putInt(SharedPreferences sp, String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public static int getInt(SharedPreferences sp, String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	/**
	 * Opens the named file in private mode on each call rather than taking an open
	 * SharedPreferences.
	 */
	public static String getString(Context context, String spName, String key, String defValue) {
		return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, defValue);
	}

	/**
	 * 清空登录信息（所有login_开头的键，以及用户的积分和体检账号）
	 */
	public static void clearLoginInfo(SharedPreferences sp) {
		Editor editor = sp.edit();
		// Keys are only marked on the editor while iterating; nothing changes until commit, so the
		// loop does not alter the map it reads.
		for (String key : sp.getAll().keySet()) {
			if (key.startsWith("login_")) {
				editor.remove(key);
			}
		}
		// These keys lack the login_ prefix, so they are removed by name.
		editor.remove("uid_etcm");
		editor.remove("sp_key_integral");
		editor.commit();
	}

	/**
	 * 记录已进入的集团专区id（逗号分隔），ids可以是一个id或逗号分隔的多个id
	 */
	public static void putJituanId(Context context, SharedPreferences sp, String ids) {
		if (TextUtils.isEmpty(ids)) {
			return;
		}
		String saved = sp.getString("login_jituan", "");
		StringBuilder sb = new StringBuilder(saved);
		for (String id : ids.split(",")) {
			// Both sides are wrapped in commas so only whole ids match. Example: saved "12,3" and
			// id "2" gives ",12,3," which does not contain ",2,", so the result is "12,3,2". An id
			// repeated within ids is skipped because sb already holds it.
			if (TextUtils.isEmpty(id) || ("," + sb + ",").contains("," + id + ",")) {
				continue;
			}
			// No comma is added before the first id, so an empty list becomes just "5", not ",5".
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(id);
		}
		// login_jituan carries the login_ prefix, so clearLoginInfo erases it too.
		putString(sp, "login_jituan", sb.toString());
	}

	/**
	 * 删除搜索历史
	 */
	public static void removeHistorySp(SharedPreferences sp, String key) {
		sp.edit().remove(key).commit();
	}
}
