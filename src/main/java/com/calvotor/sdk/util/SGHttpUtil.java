package com.calvotor.sdk.util;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

/**
 * Runs the SDK's HTTP requests on one shared client. The body of each response is read in full, so
 * the connection goes back to the pool whether or not the caller reads the entity.
 */
public final class SGHttpUtil {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int SOCKET_TIMEOUT = 30000;

    private static HttpClient client = null;

    private SGHttpUtil() {
    }

    public static HttpResponse execute(HttpUriRequest request) throws IOException {
        HttpResponse response = getClient().execute(request);
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            response.setEntity(new BufferedHttpEntity(entity));
            EntityUtils.consume(entity);
        }
        return response;
    }

    private static synchronized HttpClient getClient() {
        if (client == null) {
            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(CONNECT_TIMEOUT)
                    .setSocketTimeout(SOCKET_TIMEOUT).build();
            client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
        }
        return client;
    }
}
