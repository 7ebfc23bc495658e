/*
 * Signals that the device has no active, available network.
 */
package com.jalrovan.tdmap.httpBase;

/**
 * 用户的移动网络状态不对引起的异常
 * 
 */
public final class NetworkDisabledException extends Exception
{
	public NetworkDisabledException()
	{
		super(" device Network is Disabled");
	}
}
