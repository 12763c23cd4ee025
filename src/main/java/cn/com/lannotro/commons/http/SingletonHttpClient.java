/*
 * Lazily builds one shared Apache HttpClient, backed by a thread-safe pooling connection manager,
 * and returns it to every caller. The null check and the creation both run under the class lock,
 * so even concurrent first calls produce a single instance. Later calls return that same object.
 */
package cn.com.lannotro.commons.http;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

public class SingletonHttpClient {

    private static org.apache.http.client.HttpClient client = null;

    private SingletonHttpClient() {

    }

    /**
     * 获取HTTP Client
     */
    public static org.apache.http.client.HttpClient getHttpClientInstance(int maxConnectionPerRoute, int totalMaxConnection) {
        // Locking on the class makes check-and-create atomic; without it, two threads could both
        // see null and each build a client.
        synchronized (SingletonHttpClient.class) {
            if (client == null) {
                //构造参数
                BasicHttpParams httpParams = new BasicHttpParams();
                //设置我们的HttpClient支持HTTP HTTP1.1
                HttpProtocolParams.setUseExpectContinue(httpParams, false);
                // Expect-continue is turned off above, so request bodies are sent without first
                // waiting for a 100 Continue reply.
                HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
                //POST请求参数编码方式为"UTF-8"
                HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
                //设置支持http与https协议的连接
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();


                // Plain sockets serve http on port 80 and the default SSL factory serves https on
                // 443; no other scheme is registered.
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", sf, 443));
                // The thread-safe manager pools connections, so the one client can be shared
                // across threads.
                ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
                client = new DefaultHttpClient(ccm, httpParams);
            }
        }
        return client;
    }
}
