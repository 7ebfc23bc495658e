/*
 * Carries the URL, form pairs and file parts for one request, plus a method code: 0 for GET, 1 for
 * a URL-encoded POST, 2 for a multipart POST.
 */
package com.jalrovan.tdmap.httpBase;

import java.util.List;

public class HttpTaskParams
{

	private final static String TAG = HttpTaskParams.class.getSimpleName();
	private String url = "";
	/** 文本的key和value值 */
	private List params;
	/** POST 请求方式 */
	private int method = 1;
	/** 请求文件的参数 */
	private List files;

	/**
	 * 默认请求方式为POST
	 * with the params as form fields; with files it is a multipart POST.
	 */
	public HttpTaskParams(String url, List params, List files)
	{
		this(url);
		this.params = params;
		this.files = files;
		// Overrides the 0 set by this(url): a null file list gives 1, and any non-null list, even
		// an empty one, gives 2.
		method = (files == null ? 1 : 2);
	}

	/**
	 * 根据传递的url生成GET请求的请求参数
	 */
	private HttpTaskParams(String url)
	{
		this.url = (url == null ? "" : url);
		method = 0;
	}

	public static HttpTaskParams create(String url)
	{
		// Yields a GET with null params and files.
		return new HttpTaskParams(url);
	}

	public final String getUrl()
	{
		return url;
	}

	public final List getParams()
	{
		return params;
	}

	public final int getMethod()
	{
		return method;
	}

	public final boolean isGet()
	{
		return method == 0;
	}

	public final List getFiles()
	{
		return files;
	}

}
