/*
 * Wraps the private "tv_health" SharedPreferences file in one shared instance per application
 * context. Getters fall back to 0, false or "" unless a default is given. Each save opens an
 * editor for one key and commits it at once, so writes happen synchronously on the calling thread.
 */
package com.raltelio.ck3bao.tv.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的配置（SharedPreferences）
 */

public class TvHealthSharepreference {

	private static final String NAME = "tv_health";

	private static TvHealthSharepreference mInstance;

	private Context mContext;

	private SharedPreferences mPreferences;

	private TvHealthSharepreference(Context pContext) {
		mContext = pContext;
		mPreferences = pContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 每个Application一个实例
	 */
	public static synchronized TvHealthSharepreference getInstance(Context pContext) {
		// Always keyed on the application context, so passing an activity neither holds on to it
		// nor creates a second instance.
		Context _app = pContext.getApplicationContext();
		// A different application context replaces the cached instance.
		if (mInstance == null || mInstance.mContext != _app) {
			mInstance = new TvHealthSharepreference(_app);
		}
		return mInstance;
	}

	public int getInt(String pKey) {
		return getInt(pKey, 0);
	}

	public int getInt(String pKey, int pDefault) {
		return mPreferences.getInt(pKey, pDefault);
	}

	public void saveInt(String pKey, int pValue) {
		// commit writes before it returns, and its success result is discarded.
		mPreferences.edit().putInt(pKey, pValue).commit();
	}

	public boolean getBoolean(String pKey) {
		return getBoolean(pKey, false);
	}

	public boolean getBoolean(String pKey, boolean pDefault) {
		return mPreferences.getBoolean(pKey, pDefault);
	}

	public void saveBoolean(String pKey, boolean pValue) {
		mPreferences.edit().putBoolean(pKey, pValue).commit();
	}

	public String getString(String pKey) {
		return getString(pKey, "");
	}

	public String getString(String pKey, String pDefault) {
		return mPreferences.getString(pKey, pDefault);
	}

	/**
	 * Stores a String despite the name; it pairs with getString.
	 */
	public void saveColume(String pKey, String pValue) {
		mPreferences.edit().putString(pKey, pValue).commit();
	}

	public long getLong(String pKey, long pDefault) {
		return mPreferences.getLong(pKey, pDefault);
	}

	public void saveLong(String pKey, long pValue) {
		mPreferences.edit().putLong(pKey, pValue).commit();
	}

	public float getFloat(String pKey, float pDefault) {
		return mPreferences.getFloat(pKey, pDefault);
	}

	public void saveFloat(String pKey, float pValue) {
		mPreferences.edit().putFloat(pKey, pValue).commit();
	}
}
