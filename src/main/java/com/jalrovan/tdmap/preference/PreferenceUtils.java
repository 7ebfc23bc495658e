/*
 * Writes values to SharedPreferences by runtime type, committing each write synchronously, and
 * reads longs with a default of 0. putValue sends Integer, String, Long and Boolean to typed puts,
 * and other Serializable objects to putSerializable as Base64 text. ArrayLists are written element
 * by element under numbered keys.
 */
package com.jalrovan.tdmap.preference;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Preferences的工具类
 */
public class PreferenceUtils {
	private static final String TAG = PreferenceUtils.class.getSimpleName();

	/**
	 * 获取Long类型的值
	 * 
	 * @param preferences
	 *            首选项
	 * @param name
	 *            名字
	 * @return 储存的值，不存在时为0
	 */
	public static long getLong(SharedPreferences preferences, String name) {
		// A missing key yields 0, so a stored 0 and an absent value look the same.
		return preferences.getLong(name, 0);
	}

	/**
	 * 持久化可序列化对象实体
	 * 
	 * @param preferences
	 *            首选项
	 * @param name
	 *            名字
	 * @param object
	 *            可序列化对象
	 * @return 是否持久化成功
	 */
	private static boolean putSerializable(SharedPreferences preferences, String name, Serializable object) {
		boolean success = false;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream out;
		try {
			// An object graph holding a non-serializable field throws NotSerializableException,
			// which is an IOException, so the method returns false without writing.
			out = new ObjectOutputStream(baos);
			out.writeObject(object);
			// The object bytes are Base64-encoded because SharedPreferences stores only primitive
			// types and strings.
			String serStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

			putString(preferences, name, serStr);
			out.close();
			baos.close();
			success = true;
		} catch (IOException e) {
		}

		return success;
	}

	/**
	 * 持久化一个值，需要做判断，因为这里有判断是否是可序列化的对象，而进行相应方式的持久化。不可序列化的类型将不能被储存
	 * 
	 * @param preferences
	 *            首选项
	 * @param name
	 *            键
	 * @param object
	 *            要持久化的值
	 * @return <br>
	 *         true 持久化成功<br>
	 *         false 持久化失败<br>
	 */
	public static boolean putValue(SharedPreferences preferences, String name, Object object) {
		/* 存入数据 */
		boolean success = false;
		// Order matters: Integer, String, Long and Boolean are all Serializable, so testing them
		// first keeps them as native preference types, while Float or Double fall through to the
		// Base64 branch.
		if (object instanceof Integer) {
			Integer intValue = (Integer) object;
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(name, intValue);
			success = editor.commit();
		} else if (object instanceof String) {
			String stringValue = (String) object;
			success = putString(preferences, name, stringValue);
		} else if (object instanceof Long) {
			Long longValue = (Long) object;
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(name, longValue);
			success = editor.commit();
		} else if (object instanceof Boolean) {
			Boolean booleanValue = (Boolean) object;
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(name, booleanValue);
			success = editor.commit();
		} else if (object instanceof Serializable && !(object instanceof ArrayList<?>)) {
			Serializable serial = (Serializable) object;
			success = putSerializable(preferences, name, serial);
		} else if (object instanceof ArrayList<?>) {
			ArrayList<?> list = (ArrayList<?>) object;
			success = true;
			// Element i goes under name + i: for name "k", the list [5, "a"] writes int "k0" = 5
			// and string "k1" = "a", and a nested list recurses to keys like "k00". The loop stops
			// at the first failing element and leaves earlier ones written; an empty list returns
			// true with no writes.
			for (int c = 0; c < list.size(); c++) {
				final boolean putSuccess = putValue(preferences, name + c, list.get(c));
				if (!putSuccess) {
					success = putSuccess;
					break;
				}
			}
		} else {
		}

		// A null object or any type outside the branches above reaches here with success still
		// false.
		return success;
	}

	private static boolean putString(SharedPreferences preferences, String name, String temp) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(name, temp);
		return editor.commit();
	}

}
