/*
 * Fills a prepared Apache HTTP request from HttpTaskParams according to its method code. A GET
 * gets the pairs as a query string, and a code-1 POST gets a UTF-8 URL-encoded form entity. A
 * code-2 POST gets a hand-built multipart body whose form and file parts share one boundary
 * string, also sent in the Content-Type header.
 */
package com.jalrovan.tdmap.httpBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

final class RequestBuilder
{
	/** POST请求：随机的字符串，作为分段请求的分界线 */
	private static String randomBoundary()
	{

		StringBuilder randomStr = new StringBuilder();
		// Builds eleven characters, one for each i from 1 to 11, each chosen from the clock plus
		// i. v%3==0 adds a digit 0-8, 1 adds an uppercase letter and 2 a lowercase one; for
		// example v%3==1 with v%26==0 adds 'A'.
		for (int i = 1; i < 12; i++)
		{
			long v = System.currentTimeMillis() + i;
			if (v % 3 == 0)
			{
				// 追加一位数字
				randomStr.append((char) v % 9);
			}
			else if (v % 3 == 1)
			{
				randomStr.append((char) (v % 26 + 65));
			}
			else
			{
				randomStr.append((char) (v % 26 + 97));
			}
		}
		return randomStr.toString();
	}

	/** 普通表单：构建普通表单参数 */
	private static byte[] buildFormParts(String tag, List parameter)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parameter.size(); i++)
		{
			NameValuePair nvPair = (NameValuePair) parameter.get(i);
			// Each pair becomes a boundary line, a Content-Disposition header, a blank line and
			// the value; no closing boundary is written here.
			sb.append("--").append(tag).append("\r\n");
			sb.append("content-disposition: form-data; name=\"")
					.append(nvPair.getName()).append("\"\r\n\r\n");
			sb.append(nvPair.getValue()).append("\r\n");
		}
		// getBytes uses the platform default charset.
		return sb.toString().getBytes();
	}

	/** 文件表单：构建文件的请求参数 */
	private static byte[] buildFileParts(String tag, List parameter)
			throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = 0; i < parameter.size(); i++)
		{
			FileParam file = ((FileParam) parameter.get(i));
			// Files without data are skipped entirely.
			if (null != file.getData())
			{

				String filename = file.getName();
				StringBuilder sb = new StringBuilder();
				sb.append("--").append(tag).append("\r\n");
				String ContentDisposition = "Content-Disposition: form-data; name=\""
						+ filename + "\"; filename=\"";
				sb.append(ContentDisposition + "news_image\"\r\n");
				String ContentType = "Content-Type: image/*\r\n\r\n";
				sb.append(ContentType);
				baos.write(sb.toString().getBytes());
				baos.write(file.getData());

				String end = "\r\n\r\n--" + tag + "--";
				baos.write(end.getBytes());
			}
		}
		return baos.toByteArray();
	}

	/**
	 * 对各种类型的请求的请求参数进行装配
	 * 
	 * @param params
	 *            请求参数
	 * @param request
	 *            HTTP请求
	 */
	public static void applyToRequest(HttpTaskParams params,
			HttpUriRequest request) throws IOException
	{
		/** GET请求 */
		if (params.getMethod() == 0)
		{
			// The cast requires the HttpGet that HttpTask.start creates for GET params.
			HttpGet httpget = (HttpGet) request;
			String url = params.getUrl();

			List parameter = params.getParams();
			if (null != parameter && parameter.size() != 0)
			{
				StringBuilder sb = new StringBuilder();
				sb.append(url).append('?');

				for (int i = 0; i < parameter.size(); i++)
				{
					NameValuePair nvPair = (NameValuePair) parameter.get(i);
					if (i != 0)
					{
						sb.append('&');
					}
					// Names and values are appended as given; for example, url u with a=1 and b=2
					// becomes u?a=1&b=2.
					sb.append(nvPair.getName()).append('=')
							.append(nvPair.getValue());
				}
				url = sb.toString();
			}
			httpget.setURI(URI.create(url));

			return;
		}
		/** POST请求 */
		if (params.getMethod() == 1)
		{
			HttpPost httppost = (HttpPost) request;
			httppost.setURI(URI.create(params.getUrl()));
			httppost.setHeader("Charset", "UTF-8");
			httppost.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			List parameter = params.getParams();
			if (null != parameter)
			{
				// A null list leaves the POST without an entity.
				httppost.setEntity(new UrlEncodedFormEntity(params.getParams(),
						"UTF-8"));
			}
			return;
		}
		/** 文件请求 */
		if (params.getMethod() == 2)
		{
			HttpPost httppost = (HttpPost) request;
			httppost.setURI(URI.create(params.getUrl()));

			/** 随机的字符串，作为分段请求的分界线 */
			String tag = randomBoundary();

			// The same tag must appear in the header and in every part, so it is generated once
			// per request.
			String contentType = "multipart/form-data; boundary=" + tag;
			httppost.setHeader("Content-Type", contentType);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			List parameter = params.getParams();

			/** 普通表单 */
			if (null != parameter)
			{
				// Form parts precede file parts in the body.
				baos.write(buildFormParts(tag, parameter));
			}
			/** 文件表单 */
			if (null != params.getFiles())
			{
				baos.write(buildFileParts(tag, params.getFiles()));
			}

			ByteArrayEntity bae;
			bae = new ByteArrayEntity(baos.toByteArray());
			httppost.setEntity(bae);
		}
	}
}
