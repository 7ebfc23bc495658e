package com.jalrovan.tdmap.httpBase;

/**
 * 定义了一个HttpTask的回调函数
 */
public interface HttpTaskCallback {
	/**
	 * 当任务执行失败时的回调函数
	 * 
	 * @param id
	 *            任务ID
	 * @param reason
	 *            失败原因
	 */
	void onHttpTaskFailed(int id, int reason);

	/**
	 * 当任务被中断时的回调函数
	 * 
	 * @param id
	 *            任务ID
	 */
	void onHttpTaskAborted(int id);

	/**
	 * 当任务被开始前的回调函数
	 * 
	 * @param id
	 *            任务ID
	 */
	void onHttpTaskPre(int id);

	/**
	 * 当任务返回数据时的回调函数，该方法在任务线程中执行
	 * 
	 * @param id
	 *            任务ID
	 * @param response
	 *            处理JSON或Input Stream的对象
	 */
	void onHttpTaskResponseInBackground(int id, HttpTaskResponse response);

	/**
	 * 当任务执行成功时的回调函数
	 * 
	 * @param id
	 *            任务ID
	 * @param response
	 *            处理JSON或Input Stream的对象
	 */
	void onHttpTaskSuccess(int id, HttpTaskResponse response);
}
