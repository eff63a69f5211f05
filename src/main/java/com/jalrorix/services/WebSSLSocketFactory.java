package com.jalrorix.services;

import org.apache.http.client.HttpClient;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import javax.net.ssl.SSLContext;

/**
 * Builds the HTTP client the app's requests go through: plain HTTP and HTTPS with the platform's
 * trusted certificates. Building it touches no network.
 */
public class WebSSLSocketFactory {
    private static final int TIMEOUT_MS = 30000;

    public static HttpClient CreateHttpClient() {
        SSLConnectionSocketFactory ssl;
        try {
            ssl = new SSLConnectionSocketFactory(SSLContext.getDefault());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", ssl)
                .build();
        return HttpClients.custom()
                .setConnectionManager(new PoolingHttpClientConnectionManager(registry))
                .setDefaultRequestConfig(org.apache.http.client.config.RequestConfig.custom()
                        .setConnectTimeout(TIMEOUT_MS).setSocketTimeout(TIMEOUT_MS).build())
                .build();
    }
}
