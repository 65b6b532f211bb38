package com.solnelin.internbird.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every instance reads and writes the same private preferences file, "com.CHA.myhotel".
 */
public class PreferenceHelper {
	private SharedPreferences mPreference;
	private SharedPreferences.Editor mPreferenceEditor;

	/**
	 * SharedPreferences操作辅助类
	 * 
	 * @param context
	 */
	@SuppressLint({ "CommitPrefEdits" })
	public PreferenceHelper(Context context) {
		this.mPreference = context.getSharedPreferences("com.CHA.myhotel",
				Context.MODE_PRIVATE);
		// One editor is kept and reused for all writes; each setter commits right after its put,
		// which is why the lint warning is suppressed.
		this.mPreferenceEditor = mPreference.edit();
	}

	/**
	 * 得到某键对应的int值
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public int getPreferenceInt(String key, int defaultValue) {
		// Like the other getters, returns defaultValue when the key is absent; a key stored with a
		// different type throws ClassCastException.
		return mPreference.getInt(key, defaultValue);
	}

	/**
	 * 得到某键对应的long值
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public long getPreferenceLong(String key, long defaultValue) {
		return mPreference.getLong(key, defaultValue);
	}

	/**
	 * 得到某键对应的boolean值
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public boolean getPreferenceBoolean(String key, boolean defaultValue) {
		return mPreference.getBoolean(key, defaultValue);
	}

	/**
	 * 得到某键对应的String值
	 * 
	 * @param str
	 * @param defValue
	 * @return
	 */
	public String getPreferenceString(String str, String defValue) {
		return mPreference.getString(str, defValue);
	}

	/**
	 * 设置某键对应的int值
	 * 
	 * @param key
	 * @param value
	 */
	public void setPreferenceInt(String key, int value) {
		mPreferenceEditor.putInt(key, value);
		// commit writes synchronously and its boolean result is ignored; each setter saves one
		// value per write.
		mPreferenceEditor.commit();
	}

	/**
	 * 设置某键对应的boolean值
	 * 
	 * @param key
	 * @param value
	 */
	public void setPreferenceBoolean(String key, boolean value) {
		mPreferenceEditor.putBoolean(key, value);
		mPreferenceEditor.commit();
	}

	/**
	 * 设置某键对应的String值
	 * 
	 * @param key
	 * @param value
	 */
	public void setPreferenceString(String key, String value) {
		mPreferenceEditor.putString(key, value);
		mPreferenceEditor.commit();
	}

	/**
	 * 设置某键对应的long值
	 * 
	 * @param key
	 * @param value
	 */
	public void setPreferenceLong(String key, long value) {
		mPreferenceEditor.putLong(key, value);
		mPreferenceEditor.commit();
	}
}
