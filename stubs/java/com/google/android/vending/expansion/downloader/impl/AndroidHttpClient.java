// Stand-in for the APK expansion downloader library's HTTP client, outside code that can't be had
// here: it hands on to Apache HttpClient 4.5, set up from the JVM's system properties (a proxy
// among them). Plain HTTP only: the framework's own org.apache.http.conn.ssl classes stand before
// HttpClient's.
package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public final class AndroidHttpClient
{
    private final CloseableHttpClient m_Client;

    private AndroidHttpClient(CloseableHttpClient client)
    {
        m_Client = client;
    }

    public static AndroidHttpClient newInstance(String userAgent, Context context)
    {
        PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());

        // Redirects are followed and no timeouts are set here, whereas the library's
        // AndroidHttpClient leaves redirects to the caller and times sockets out after a minute.
        return new AndroidHttpClient(HttpClientBuilder.create().useSystemProperties()
                .setConnectionManager(connections).setUserAgent(userAgent).build());
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException
    {
        return m_Client.execute(request);
    }

    public void close()
    {
        try {
            m_Client.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
