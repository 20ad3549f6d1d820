// Stand-in for the APK expansion downloader library's HTTP client, outside code that can't be had
// here: it hands on to Apache HttpClient 4.5, set up from the JVM's system properties (a proxy
// among them).
package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public final class AndroidHttpClient
{
    private final CloseableHttpClient m_Client;

    private AndroidHttpClient(CloseableHttpClient client)
    {
        m_Client = client;
    }

    public static AndroidHttpClient newInstance(String userAgent, Context context)
    {
        return new AndroidHttpClient(HttpClientBuilder.create().useSystemProperties().setUserAgent(userAgent).build());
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
