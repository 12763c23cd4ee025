package cn.com.lannotro.swiftmedia.android.utils;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An HttpClient SSLSocketFactory whose sockets come from the given SSLContext. The KeyStore
 * constructor exists both in HttpClient 4.5's class (compiled against) and in the platform's own
 * copy (the one Robolectric and old devices load); the createSocket overrides make either use the
 * given context.
 */
public class SimpleSSLSocketFactory extends SSLSocketFactory {
	private final SSLContext mSslContext;

	public SimpleSSLSocketFactory(SSLContext sslContext) throws GeneralSecurityException {
		super((KeyStore) null);
		mSslContext = sslContext;
	}

	@Override
	public Socket createSocket() throws IOException {
		return mSslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return mSslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
