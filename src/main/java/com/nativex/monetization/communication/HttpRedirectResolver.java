package com.nativex.monetization.communication;

import android.net.Uri;
import android.os.AsyncTask;

import com.nativex.common.Log;
import com.nativex.common.OnTaskCompletedListener;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Follows Location headers with HEAD requests until none is returned and gives back the last URI
 * reached.
 */
public class HttpRedirectResolver extends AsyncTask<Uri, Integer, Uri> {

    public static final String USER_AGENT_HEADER = "User-Agent";
    public static final int RTSP_PORT = 554;
    public static final String RTSP_PROTOCOL = "rtsp";
    public static final String LOCATION_HEADER = "location";
    /**
     * When set, every new resolver shares this client in place of its own DefaultHttpClient.
     */
    private static HttpClient testClient;
    
    private final HttpClient client;

    private final String userAgent;

    private OnTaskCompletedListener taskCompletedListener = null;

    /**
     * Instantiate an AsyncTask that will try to resolve the final URI for the given URI.
     * 
     * If a redirect is not found, the original URI will be returned.
     * 
     * The handleTask callback can be used to get the result of the task and is called in the ui thread, the input object is the URI string
     * 
     */
    public HttpRedirectResolver(final OnTaskCompletedListener handleTask) {
        this(null, handleTask);
    }

    public HttpRedirectResolver(final String userAgent, final OnTaskCompletedListener handleTask) {
        this.userAgent = userAgent;
        this.taskCompletedListener  = handleTask;
        if (testClient != null) {
            client = testClient;    
        } else {
            client = new DefaultHttpClient();
        }
        
        // register rtsp with its default port
        Scheme rtspScheme = new Scheme(RTSP_PROTOCOL, new PlainSocketFactory(), RTSP_PORT);
        client.getConnectionManager().getSchemeRegistry().register(rtspScheme);

    }

    @Override
    protected Uri doInBackground(final Uri... params) {
        if (params.length == 0) {
            return null;
        }
        if (params.length > 1) {
            // Only a single URI per run; no arguments yield null.
            throw new IllegalStateException("only one uri can be processed at a time");
        }
        Uri redirectLocation = params[0];
        Uri resolvedUri = redirectLocation;
        // A URI that was already visited ends the chain, so a redirect cycle stops.
        final Set<Uri> visited = new HashSet<Uri>();
        while (redirectLocation != null && visited.add(redirectLocation)) {
            if (this.isCancelled()) {
                return null;
            }
            try {
                redirectLocation = getRedirectLocation(redirectLocation);
                if (redirectLocation != null) {
                    resolvedUri = redirectLocation;
                }
            } catch (final Exception e) {
                // On failure the URI that failed is returned, not the last resolved one.
                Log.w("COould not get redirect for uri: " + redirectLocation, e);
                return redirectLocation;
            }
        }
        if (this.isCancelled()) {
            return null;
        }
        return resolvedUri;
    }

    /**
     * Gets the Location header for the requested URI, if any.
     * 
     * @param inputUri
     * @return the uri, {@code null} if no location header was found.
     * @throws URISyntaxException
     * @throws IOException 
     */
    private Uri getRedirectLocation(final Uri inputUri) throws URISyntaxException, IOException {
        Uri location = null;

        // Rtsp URIs end the chain here and count as final. A URI without a scheme makes getScheme
        // null, which throws and is caught by the caller.
        if (!inputUri.getScheme().equals(RTSP_PROTOCOL)) {
            final HttpHead request = new HttpHead(inputUri.toString());
            if (userAgent != null) {
                request.setHeader(USER_AGENT_HEADER, userAgent);
            }
            // Automatic redirects are off so the response's own Location header can be read.
            HttpClientParams.setRedirecting(request.getParams(), false);

            final HttpResponse response = client.execute(request);

            final Header locationHeader = response.getFirstHeader(LOCATION_HEADER);
            if (locationHeader != null) {
                final String value = locationHeader.getValue();
                // A relative Location value is resolved against the requested URI.
                location = Uri.parse(value);
                if (location.isRelative()) {
                    location = Uri.parse(new URI(inputUri.toString()).resolve(value).toString());
                }
            }
        }
        return location;
    }

    @Override
    protected void onPostExecute(final Uri result) {

        try {
            if (taskCompletedListener  != null) {
                // The listener gets null for no input, cancellation or empty result; exceptions it
                // throws are logged.
                if (result == null) {
                    taskCompletedListener.onTaskCompleted(null);
                } else {
                    taskCompletedListener.onTaskCompleted(result.toString());
                }
            }
        } catch (final Exception e) {
            Log.w("Task completed listener failed for uri: " + result, e);
        }
        if (client != testClient) {
            client.getConnectionManager().shutdown();
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        if (client != testClient) {
            client.getConnectionManager().shutdown();
        }
        super.onCancelled();
    }

}
