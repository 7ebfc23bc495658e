package com.jalrovan.tdmap.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each subclass gets one private preferences file, named by prefName and opened at construction.
 */
public abstract class BasePreferences {
	/**
	 * 首选项
	 */
	protected SharedPreferences preferences;
	{
		preferences = null;
	}

	/**
	 * @param context
	 *            上下文
	 * @param prefName
	 *            首选项文件名
	 */
	public BasePreferences(Context context, String prefName) {
		this.preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	/**
	 * 获取preferences名字为name的值
	 * 
	 * @param name
	 *            键
	 * @return 储存的值，不存在时为0
	 */
	public final long getLong(String name) {
		// Returns 0 both for a missing key and for a stored 0.
		return PreferenceUtils.getLong(preferences, name);
	}

	/**
	 * 持久化一个值，需要做判断，因为这里有判断是否是可序列化的对象，而进行相应方式的持久化。不可序列化的类型将不能被储存
	 * 
	 * @param name
	 *            SharedPreferences 储存 key
	 * @param object
	 *            要持久化的值
	 * @return <br>
	 *         true 持久化成功<br>
	 *         false 持久化失败<br>
	 */
	public final synchronized boolean putValue(String name, Object object) {
		// Synchronized on this instance, so puts made through one object do not overlap.
		return PreferenceUtils.putValue(preferences, name, object);
	}

}
