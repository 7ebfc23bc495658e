/*
 * Builds a multipart/form-data POST by hand. Each text parameter goes in its own part, then the
 * file part is streamed in 4096-byte chunks, and the body ends with the closing boundary. The body
 * of a 200 response is read whole and parsed as one JSON object. The lazily made singleton holds
 * no state beyond the constants.
 */
package com.example.bridge.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传：以 multipart/form-data 方式 POST 一个文件和若干文本参数，返回服务器的 JSON 应答
 */
public class uploadUtil {

	private static uploadUtil instance;

	/**
	 * Must not appear inside any part. Each part starts with "--" + this value, and the body ends
	 * with "--" + this value + "--".
	 */
	private static final String BOUNDARY = "----bridgeUploadBoundary";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	private uploadUtil() {

	}

	public static uploadUtil getInstance() {
		if (instance == null) {
			instance = new uploadUtil();
		}
		return instance;
	}

	/**
	 * 上传文件（同步，需在子线程调用）
	 * 
	 * @param file
	 *            文件
	 * @param fileKey
	 *            文件的字段名
	 * @param requestURL
	 *            上传地址
	 * @param param
	 *            附加的文本参数
	 * @return 服务器应答，失败时为 null
	 */
	public JSONObject toUploadFile(File file, String fileKey, String requestURL,
			Map<String, String> param) {
		JSONObject jsonObject = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			// The boundary named here must match the one written between the parts below.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			// Getting the output stream connects, so every setRequestProperty call has to come
			// before this line.
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			if (param != null) {
				for (Map.Entry<String, String> entry : param.entrySet()) {
					StringBuilder sb = new StringBuilder();
					// For a param {"uid":"7"} this writes the boundary line, Content-Disposition:
					// form-data; name="uid", a blank line, then 7, each ending in CRLF.
					sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
							.append(LINE_END).append(LINE_END);
					sb.append(entry.getValue()).append(LINE_END);
					dos.write(sb.toString().getBytes("UTF-8"));
				}
			}
			StringBuilder sb = new StringBuilder();
			sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"").append(fileKey).append("\"; filename=\"")
					.append(file.getName()).append("\"").append(LINE_END);
			// The file part is always labelled image/jpeg, whatever the file holds.
			sb.append("Content-Type: image/jpeg").append(LINE_END).append(LINE_END);
			dos.write(sb.toString().getBytes("UTF-8"));
			InputStream is = new FileInputStream(file);
			byte[] bytes = new byte[4096];
			int len;
			while ((len = is.read(bytes)) != -1) {
				dos.write(bytes, 0, len);
			}
			is.close();
			// The CRLF ends the file bytes before the closing "--" + BOUNDARY + "--" line.
			dos.write(LINE_END.getBytes("UTF-8"));
			dos.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes("UTF-8"));
			dos.flush();
			dos.close();

			// Any code other than 200 only prints and returns null. An IOException, or a
			// JSONException when the body is not a JSON object, also leaves the result null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream input = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Reuses the 4096-byte buffer and len from the upload to read the response.
				while ((len = input.read(bytes)) != -1) {
					out.write(bytes, 0, len);
				}
				input.close();
				// The body is decoded as UTF-8, whatever charset the response declares.
				jsonObject = new JSONObject(out.toString("UTF-8"));
			} else {
				System.out.println("upload error response:" + conn.getResponseCode());
			}
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
