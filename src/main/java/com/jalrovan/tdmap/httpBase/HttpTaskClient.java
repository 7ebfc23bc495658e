/*
 * Wraps one Apache DefaultHttpClient over a thread-safe pooled connection manager and runs
 * requests in four ways: raw response, a callback on the body stream, the body as a UTF-8 string,
 * or the body as bytes. Each method first checks the released flag and throws
 * ClientReleasedException if it is set. HTTPS goes through TlsSocketFactory when that factory can
 * be built, and otherwise through the library's default SSL factory.
 */
package com.jalrovan.tdmap.httpBase;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 一个线程安全的HttpClient，允许多个线程同时使用。
 */
public final class HttpTaskClient {

	private HttpClient client;

	private final int maxConnections = 3;

	private final int maxConnectionsPerRoute = 3;

	private final int timeout = 5000;

	private final int bufferSize = 8192;

	private boolean released;

	private HttpTaskClient() {
		this.client = createHttpClient();
	}

	public static HttpTaskClient create() {
		return new HttpTaskClient();
	}

	/*
	 * 创建使用线程安全连接管理器的HttpClient
	 */
	private static HttpClient createHttpClient() {
		BasicHttpParams params = new BasicHttpParams();

		// A pool wait timeout of 0 makes a request wait for a free connection with no limit. With
		// at most 3 connections in total and per route, a fourth concurrent request blocks until
		// one is released.
		ConnManagerParams.setTimeout(params, 0);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(3));
		ConnManagerParams.setMaxTotalConnections(params, 3);

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");

		// Default connection and socket timeout of 5 seconds.
		HttpConnectionParams.setSoTimeout(params, 5000);
		// The connection timeout bounds the TCP connect, and the socket timeout above bounds each
		// wait for data; both are in milliseconds.
		HttpConnectionParams.setConnectionTimeout(params, 5000);

		TlsSocketFactory sslSocketFactory = null;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty key store; it is only handed to the superclass,
			// while the sockets themselves come from the TLS context that TlsSocketFactory builds.
			trustStore.load(null, null);

			sslSocketFactory = new TlsSocketFactory(trustStore);
			sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (Exception e) {
			// Any failure while building the factory is printed and leaves sslSocketFactory null,
			// which selects the library default below.
			e.printStackTrace();
		}

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		if (sslSocketFactory == null) {
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		} else {
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
		}

		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

		return new DefaultHttpClient(manager, params);
	}

	/**
	 * 执行一个HTTP请求
	 * 
	 * @param request
	 *            请求对象
	 * @return http返回
	 * @exception ClientReleasedException
	 */
	public final HttpResponse execute(HttpUriRequest request) throws ClientReleasedException, IOException {
		if (released) {
			throw new ClientReleasedException();
		}
		// The caller receives the response with its entity unconsumed and must consume it, or the
		// pooled connection stays leased; with only 3 connections, leaks soon block later
		// requests.
		return client.execute(request);
	}

	/**
	 * 执行一个HTTP请求，但是返回的是一个InputStream对象，以下是执行流程
	 * <ul>
	 * <li>1. 发起HTTP请求</li>
	 * <li>2. 通过接口回调，返回InputStream对象</li>
	 * <li>3. 回调的实现应该尽快处理数据</li>
	 * <li>4. 回调返回后，释放响应内容</li>
	 * </ul>
	 * 
	 * @param request
	 *            请求对象，例如HttpGet或HttpPost
	 * @param callback
	 *            回调接口
	 * @exception ClientReleasedException
	 */
	public final void executeForStream(HttpUriRequest request, InputStreamCallback callback)
			throws ClientReleasedException, IOException {
		if (released) {
			throw new ClientReleasedException();
		}
		// consumeContent runs after the callback returns or throws, so the connection goes back to
		// the pool only then.
		final HttpEntity entity = client.execute(request).getEntity();
		try {
			// The callback must finish reading before it returns, because the stream is consumed
			// right after.
			callback.onInputStream(entity.getContent());
		} finally {
			entity.consumeContent();
		}
	}

	/**
	 * 执行一个HTTP请求，按utf-8编码返回String对象
	 * 
	 * @param request
	 *            请求对象，例如HttpGet或HttpPost
	 * @return 返回String对象
	 * @exception ClientReleasedException
	 */
	public final String executeForString(HttpUriRequest request) throws ClientReleasedException, IOException {
		if (released) {
			throw new ClientReleasedException();
		}
		final HttpEntity entity = client.execute(request).getEntity();
		// EntityUtils.toString uses the charset declared by the response if there is one, and
		// falls back to UTF-8 otherwise.
		final String str = EntityUtils.toString(entity, "utf-8");
		entity.consumeContent();
		return str;
	}

	/**
	 * 执行一个HTTP请求，并返回byte数组
	 * 
	 * @param request
	 *            请求对象，例如HttpGet或HttpPost
	 * @return 字符数组
	 * @exception ClientReleasedException
	 */
	public final byte[] executeForBytes(HttpUriRequest request) throws ClientReleasedException, IOException {
		if (released) {
			throw new ClientReleasedException();
		}
		final HttpEntity entity = client.execute(request).getEntity();
		// The whole body is read into memory, so a large response costs its full size in heap.
		final byte[] bytes = EntityUtils.toByteArray(entity);
		entity.consumeContent();
		return bytes;
	}

	/**
	 * @return 该对象是否被释放
	 */
	public final boolean isReleased() {
		return released;
	}

	static final class TlsSocketFactory extends SSLSocketFactory {
		SSLContext sslContext;

		public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// Both createSocket overrides draw their sockets from this context, so the empty trust
			// store handed to super plays no part in certificate checks. Null key managers mean no
			// client certificate is presented.
			sslContext = SSLContext.getInstance("TLS");

			// 使用系统默认的证书校验
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
			// Layered creation over an existing socket, as for a connection through a proxy, also
			// goes through the TLS context.
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

	}

	/**
	 * Receives the open response body stream; executeForStream consumes the entity as soon as this
	 * returns or throws.
	 */
	public static interface InputStreamCallback {
		void onInputStream(InputStream stream);
	}

}
