/*
 * Saves and loads string and int values under caller-supplied keys in one private preferences
 * file, reopening it on each call. The two int getters differ only in their fallback for a missing
 * key: one returns 1 and the other 0.
 */
package com.mobile.calleridname.free.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Uses the private file "Caller&Block", separate from the default preferences used by PrefUtils.
 */
public class Utils {
	
	public static void saveToUserDefault(Context context,String key,String value){
		
		// MODE_PRIVATE limits the file to this app, and commit() below blocks until the write
		// completes.
		SharedPreferences userDefaults = context.getSharedPreferences("Caller&Block", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userDefaults.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getFromUserDefault(Context context,String key){

		SharedPreferences userDefaults = context.getSharedPreferences("Caller&Block", Context.MODE_PRIVATE);
		return userDefaults.getString(key, "");
	}
	
	public static void saveCallerIdInteger(Context context,String key,int number){
		SharedPreferences userDefaults = context.getSharedPreferences("Caller&Block", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userDefaults.edit();
		editor.putInt(key, number);
		editor.commit();
	}
	
	
	public static int getCallerIdInteger(Context context,String key){
		SharedPreferences userDefaults = context.getSharedPreferences("Caller&Block", Context.MODE_PRIVATE);
		return userDefaults.getInt(key, 1); // default is 1 --- caller id always on
	}
	
	/**
	 * Identical to saveCallerIdInteger: both store an int, so a key written by either method can
	 * be read by either getter, each with its own default.
	 */
	public static void saveBlockList(Context context,String key,int number ){
		SharedPreferences userDefaults = context.getSharedPreferences("Caller&Block", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userDefaults.edit();
		editor.putInt(key, number);
		editor.commit();
	}
	
public static int getBlockList(Context context,String key){
		
		SharedPreferences userDefaults = context.getSharedPreferences("Caller&Block", Context.MODE_PRIVATE);
		return userDefaults.getInt(key, 0); // default is 0
	}

}
