/*
 * Builds an Apache HttpClient whose connection pool opens "http" with the plain socket factory and
 * "https" with an instance of this class. For an https route the pool asks createSocket for a bare
 * socket, then calls connectSocket, which makes the TCP connection and passes it to
 * createLayeredSocket. That method wraps the socket in TLS, turns on host-name checking and
 * completes the handshake. The connect and read timeouts are both 30 s.
 */
package com.jalrorix.services;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Builds the HTTP client the app's requests go through: plain HTTP, and HTTPS through the
 * platform's SSL socket factory, which checks the certificate and the host name. The HTTPS side is
 * written here because httpclient's own one initialises against conn.ssl classes that the Android
 * framework replaces. Building the client touches no network.
 */
public class WebSSLSocketFactory implements LayeredConnectionSocketFactory {
    /**
     * Used for both the connect and the socket (read) timeout, in milliseconds; the connectTimeout
     * that connectSocket receives comes from this request config.
     */
    private static final int TIMEOUT_MS = 30000;
    /**
     * One platform SSL factory per instance, so certificates are checked against the platform's
     * default trust store.
     */
    private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

    public static HttpClient CreateHttpClient() {
        // The scheme names are the keys the connection manager looks up for each route, so they
        // must stay lower-case "http" and "https".
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new WebSSLSocketFactory())
                .build();
        return HttpClients.custom()
                .setConnectionManager(new PoolingHttpClientConnectionManager(registry))
                .setDefaultRequestConfig(RequestConfig.custom()
                        .setConnectTimeout(TIMEOUT_MS).setSocketTimeout(TIMEOUT_MS).build())
                .build();
    }

    @Override
    public Socket createSocket(HttpContext context) throws IOException {
        // An unconnected plain socket; TLS is added only after connectSocket has connected it.
        return new Socket();
    }

    @Override
    public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                InetSocketAddress localAddress, HttpContext context) throws IOException {
        // The pool may pass in a socket it already made; only when none is given is a new one
        // created.
        Socket s = socket != null ? socket : createSocket(context);
        if (localAddress != null) {
            s.bind(localAddress);
        }
        s.connect(remoteAddress, connectTimeout);
        // The host name, not the resolved address, is what the handshake checks against the
        // certificate, so a certificate issued for the name still matches when connecting by IP.
        return createLayeredSocket(s, host.getHostName(), remoteAddress.getPort(), context);
    }

    @Override
    public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
        // The final true makes closing the TLS socket also close the plain socket under it.
        SSLSocket ssl = (SSLSocket) factory.createSocket(socket, target, port, true);
        SSLParameters parameters = ssl.getSSLParameters();
        // "HTTPS" endpoint identification makes the handshake fail unless the certificate matches
        // the target name.
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        ssl.setSSLParameters(parameters);
        // Starting the handshake here means a bad certificate or name mismatch fails inside
        // connectSocket as an IOException, before any request bytes are written.
        ssl.startHandshake();
        return ssl;
    }
}
