/*
 * Implements an X509 trust manager whose client and server checks both defer to the platform's
 * default X509 trust manager, which is looked up afresh from the system trust store on every
 * check.
 */
package com.jalrovan.tdmap.httpBase;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Every check is delegated to the platform default X509 trust manager, so a
 * chain the system trust store rejects still throws.
 */
final class DelegatingTrustManager implements X509TrustManager
{
	final HttpTaskClient.TlsSocketFactory factory;

	DelegatingTrustManager(HttpTaskClient.TlsSocketFactory factory)
	{
		this.factory = factory;
	}

	/** Certificate checks are delegated to the platform's default trust manager. */
	private static X509TrustManager platformTrustManager()
			throws CertificateException
	{
		try
		{
			// A new factory is built on every call; no trust manager is cached between checks.
			TrustManagerFactory factory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the platform's default trust store.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers())
			{
				if (manager instanceof X509TrustManager)
				{
					return (X509TrustManager) manager;
				}
			}
		}
		catch (GeneralSecurityException e)
		{
			// Any lookup or init failure surfaces as a CertificateException, so the check rejects
			// the chain instead of passing it.
			throw new CertificateException(e);
		}
		// Reached only when the factory offers no X509TrustManager.
		throw new CertificateException("No X509TrustManager available");
	}

	@Override
	public final void checkClientTrusted(X509Certificate chain[],
			String authType) throws CertificateException
	{
		platformTrustManager().checkClientTrusted(chain, authType);
	}

	@Override
	public final void checkServerTrusted(X509Certificate chain[],
			String authType) throws CertificateException
	{
		platformTrustManager().checkServerTrusted(chain, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers()
	{
		return null;
	}
}
