// Stand-in for android.net.http.AndroidHttpClient (removed from the SDK after API 22, not in
// android-all 35): an Apache HttpClient (httpclient 4.5) with the given User-Agent that honours the
// JVM's system properties (proxy, javax.net.ssl trust store).
package android.net.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class AndroidHttpClient implements HttpClient {

    /**
     * The platform class has a close() method that shuts its inner client down; this stub has
     * none.
     */
    private final CloseableHttpClient delegate;
    private final HttpParams params = new BasicHttpParams();

    private AndroidHttpClient(String userAgent) {
        // Unlike the platform class, which turns redirects off and sets 60-second connect and
        // socket timeouts, this builder keeps httpclient's defaults, so redirects are followed and
        // no timeouts are set here.
        delegate = HttpClientBuilder.create()
                .useSystemProperties()
                .setSSLSocketFactory(new PlatformSslSocketFactory())
                .setUserAgent(userAgent)
                .build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    /** Client-wide parameters (requests carry their own, which is what Volley sets). */
    @Override
    public HttpParams getParams() {
        // The platform class returns its inner client's parameters, but this stub returns a
        // separate object that the built client never reads, so values set on it have no effect.
        return params;
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return delegate.getConnectionManager();
    }

    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
        return delegate.execute(request);
    }

    @Override
    public HttpResponse execute(HttpUriRequest request, HttpContext context)
            throws IOException, ClientProtocolException {
        return delegate.execute(request, context);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request)
            throws IOException, ClientProtocolException {
        return delegate.execute(target, request);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context)
            throws IOException, ClientProtocolException {
        return delegate.execute(target, request, context);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler)
            throws IOException, ClientProtocolException {
        return delegate.execute(request, handler);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler,
                         HttpContext context) throws IOException, ClientProtocolException {
        return delegate.execute(request, handler, context);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler)
            throws IOException, ClientProtocolException {
        return delegate.execute(target, request, handler);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler,
                         HttpContext context) throws IOException, ClientProtocolException {
        return delegate.execute(target, request, handler, context);
    }

    /**
     * TLS sockets from the JVM's default SSLSocketFactory, host names checked by the default
     * HTTPS verifier. (httpclient's own SSLConnectionSocketFactory can't load here: android-all
     * carries older org.apache.http.conn.ssl classes of the same names.)
     */
    private static final class PlatformSslSocketFactory implements LayeredConnectionSocketFactory {

        private SSLSocketFactory sockets() {
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }

        @Override
        public Socket createSocket(HttpContext context) throws IOException {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
                                    InetSocketAddress remoteAddress, InetSocketAddress localAddress,
                                    HttpContext context) throws IOException {
            Socket plain = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                plain.bind(localAddress);
            }
            plain.connect(remoteAddress, connectTimeout);
            if (plain instanceof SSLSocket) {
                verify((SSLSocket) plain, host.getHostName());
                return plain;
            }
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            SSLSocket ssl = (SSLSocket) sockets().createSocket(socket, target, port, true);
            verify(ssl, target);
            return ssl;
        }

        private void verify(SSLSocket ssl, String host) throws IOException {
            ssl.startHandshake();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ssl.getSession())) {
                ssl.close();
                throw new SSLException("Host name '" + host + "' does not match the certificate");
            }
        }
    }
}
