package com.calvotor.hlsdk.network;

import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.error.Error;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * The core HTTP Post class for performing the network communication.
 */
public final class Request
{

    //-----------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------

    /**
     * The working list of POST requests currently being processed.
     */
    private static List<HttpPost> sPendingPosts = new ArrayList<HttpPost>(3);

    /**
     * The working list of handlers to be notified when the current POST requests complete.
     */
    private static List<Result> sPendingResults = new ArrayList<Result>(3);

    //-----------------------------------------------------------------------
    // Inner classes
    //-----------------------------------------------------------------------

    /**
     * Small class that is used to process the HTTP Post, which in turn notifies the supplied callback once the request has completed.
     */
    private static class RunnableHttpPost implements Runnable
    {

        /**
         * The channel, post and callback are fixed at construction and handed unchanged to execute
         * on the worker thread.
         */
        private final Logging.DebugChannel mChannelId;
        private final HttpPost mHttpPost;
        private final Result mResultCallback;

        /**
         * Instantiates a new request.
         *
         * @param httpPost The HTTP Post to perform on the network
         * @param callback The supplied callback that is to be notified when the operation is completed
         * @param channelId The logging channel to use for log output
         */
        RunnableHttpPost(HttpPost httpPost, Result callback, Logging.DebugChannel channelId)
        {
            mHttpPost = httpPost;
            mResultCallback = callback;
            mChannelId = channelId;
        }

        /*
         * Perform the HTTP Post and notify any callbacks that it is finished.
         */
        public void run()
        {
            // This runs on the thread started by postData, so the Result callback is invoked on
            // that thread, not on the caller's.
            execute(mHttpPost, mResultCallback, mChannelId);
        }

    } // End of RunnableHttpPost class.

    /**
     * Simple custom SSL factory class that creates its sockets from its own SSLContext.
     */
    private static final class CustomSSLSocketFactory extends SSLSocketFactory
    {

        //-----------------------------------------------------------------------
        // Instance variables
        //-----------------------------------------------------------------------

        /**
         * The instance of SSLContext that deals with the certificates for SSL communication.
         */
        private SSLContext sslContext = SSLContext.getInstance("TLS");

        private Logging.DebugChannel mDebugChannel = null;

        //-----------------------------------------------------------------------
        // Functions
        //-----------------------------------------------------------------------

        /**
         * Constructor.
         *
         * @param truststore The KeyStore to use (can be null for no certificate)
         * @param debugChannel The logging channel to use for log output
         * @throws NoSuchAlgorithmException
         * @throws KeyManagementException
         * @throws KeyStoreException
         * @throws UnrecoverableKeyException
         */
        public CustomSSLSocketFactory(KeyStore truststore, Logging.DebugChannel debugChannel) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
        {
            // The base factory is built from the given trust store, but sockets created through
            // the overrides below come from sslContext instead.
            super(truststore);

            mDebugChannel = debugChannel;

            // Configure the instance of SSLContext with the platform's default key and trust managers.
            sslContext.init(null, null, null);

        } // End of CustomSSLSocketFactory() method.

        /**
         * The custom function that is used to create a new, unconnected socket.
         *
         * @return a new, unconnected socket; {@code null} on failure
         */
        @Override
        public final Socket createSocket()
        {
            // Both overrides log an IOException and return null instead of throwing it, so callers
            // must handle a null socket.
            Socket resultSocket = null;

            try
            {
                resultSocket = sslContext.getSocketFactory().createSocket();
            }
            catch (IOException e)
            {
                Logging.log(mDebugChannel, Logging.Level.ERROR, "Http.createSocket - Exception raised: %s", e.getMessage());
                return null;
            }

            return resultSocket;

        } // End of createSocket() method.

        /**
         * The custom function that is used to create a new SSLSocket layered over an existing socket.
         *
         * @param socket The previously created socket
         * @param host the host that the server is connected to
         * @param port the port that the server is connected to
         * @param autoClose Determines whether the socket should be automatically closed when the underlying socket is closed
         * @return a socket layered over the given socket; {@code null} on failure
         */
        @Override
        public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
        {
            Socket resultSocket = null;

            try
            {
                // The SSL socket is layered over the existing connection; autoClose decides
                // whether closing it also closes the underlying socket.
                resultSocket = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            }
            catch (IOException e)
            {
                Logging.log(mDebugChannel, Logging.Level.ERROR, "Http.createSocket - Exception raised: %s", e.getMessage());
                return null;
            }

            return resultSocket;

        } // End of createSocket() method.

    } // End of CustomSSLSocketFactory class.

    //-----------------------------------------------------------------------
    // Functions
    //-----------------------------------------------------------------------

    /**
     * Add another HttpPost/callback pair to the pending lists.
     *
     * @param httpPost The current request
     * @param resultCallback The Result callback for this request
     */
    private static void addPendingRequest(HttpPost httpPost, Result resultCallback)
    {
        // Each list is locked on its own monitor. The two appends are not atomic as a pair, so
        // another thread can see a post without its callback for a moment.
        synchronized(sPendingPosts)
        {
            sPendingPosts.add(httpPost);
        }

        synchronized(sPendingResults)
        {
            sPendingResults.add(resultCallback);
        }

    } // End of addPendingRequest() method.

    /**
     * Cancels any POST requests that have been queued/are in process.
     */
    public static void cancelRequests()
    {
        // Clearing only unlists requests. A network call already under way still runs to the end,
        // but execute then finds nothing listed and skips the callback.
        synchronized (sPendingPosts)
        {
            sPendingPosts.clear();
        }

        synchronized (sPendingResults)
        {
            sPendingResults.clear();
        }

    } // End of cancelRequests() method.

    /**
     * Create the required HttpPost based on the data provided.
     *
     * @param data The data to POST
     * @param postAddress The URL to POST to
     * @param channelId The logging channel to use for log output
     * @return A HttpPost with the required parameters
     */
    private static HttpPost createHttpPost(byte[] data, String postAddress, Logging.DebugChannel channelId)
    {
        HttpPost httpPost = null;

        try
        {
            // The HttpPost constructor throws on a malformed URI. That is reported as
            // INVALID_PARAMETERS, while a failure building the body below is reported as
            // EXCEPTION.
            httpPost = new HttpPost(postAddress);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httpPost.setHeader("X_REQUEST_TYPE", "HLSDK");
            httpPost.setHeader("Accept", "text/html");
        }
        catch(Exception e)
        {
            Logging.log(channelId, Logging.Level.ERROR, "Http.createHttpPost - Exception raised: %s", e.getMessage());
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return null;
        }

        try
        {
            // The bytes are sent as given, with no encoding applied despite the form-urlencoded
            // header.
            httpPost.setEntity(new ByteArrayEntity(data));
        }
        catch(Exception e)
        {
            Logging.log(channelId, Logging.Level.ERROR, "Http.createHttpPost - Exception raised: %s", e.getMessage());
            Error.setLastError(Error.Type.EXCEPTION);
            return null;
        }

        return httpPost;

    } // End of createHttpPost() method.

    /**
     * Performs the HTTP POST request and notifies the result callback on the calling thread when it has completed (or failed).
     *
     * @param httpPost The HttpPost to perform
     * @param resultCallback The result callback to be called when it has completed
     * @param channelId The logging channel to use for log output
     */
    private static void execute(HttpPost httpPost, Result resultCallback, Logging.DebugChannel channelId)
    {
        // This message is used when no client could be built. If the network call throws, it is
        // replaced by the exception text, which may itself be null.
        String errorMessage = "Unable to execute HTTP Request";

        // A new client and connection manager is built for every request. A null scheme, or
        // anything other than http or https, yields null; response then stays null and the
        // callback gets FAILED.
        HttpClient httpClient = initClient(httpPost.getURI().getScheme(), channelId);
        HttpResponse response = null;

        if (httpClient != null)
        {
            // Perform the actual request on the network.
            try
            {
                response = httpClient.execute(httpPost);
            }
            catch(Exception e)
            {
                // Log the exception that occurred.
                Logging.log(channelId, Logging.Level.ERROR, "Http.execute - Exception raised: %s", e.getMessage());
                Error.setLastError(Error.Type.EXCEPTION);

                errorMessage = e.getMessage();
            }

            // Close the per-request connection manager and its sockets; the status line is already read.
            httpClient.getConnectionManager().shutdown();
        }

        // If cancelRequests ran while this post was in flight, it is no longer listed, and its
        // callback is never invoked. A request is reported at most once.
        if(!findPendingRequestAndRemove(httpPost, resultCallback)) return;

        // Report that the POST request has now completed or failed.
        if(response == null)
        {
            // FAILED is 0, so it cannot collide with a real HTTP status code.
            resultCallback.response(Result.FAILED, errorMessage);
        }
        else
        {
            // Any HTTP status is passed through as the code, including errors such as 404 or 500.
            // Only a missing response maps to FAILED.
            resultCallback.response(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
        }

    } // End of execute() method.

    /**
     * Attempt to find the current request in the lists and remove it if so.
     *
     * @param httpPost The current request
     * @param resultCallback The Result callback for this request
     * @return {@code true} if the current request was found in the list and removed; {@code false} otherwise
     */
    private static boolean findPendingRequestAndRemove(HttpPost httpPost, Result resultCallback)
    {
        synchronized(sPendingResults)
        {
            // indexOf matches by equals. If the same callback is registered for two posts, each
            // completion removes one entry, starting with the earliest.
            int index = sPendingResults.indexOf(resultCallback);

            if ( index == -1 )
                return false;

            sPendingResults.remove(index);
        }

        synchronized(sPendingPosts)
        {
            int index = sPendingPosts.indexOf(httpPost);

            if ( index == -1 )
                return false;

            sPendingPosts.remove(index);
        }

        return true;

    } // End of findPendingRequestAndRemove() method.

    /**
     * Configure and initialise the required client to be posted to the network.
     *
     * @param schemeType the URL scheme to initialise (i.e. http, https)
     * @param channelId The debugging channel ID to use
     * @return The configured and initialised HttpClient
     */
    private static DefaultHttpClient initClient(String schemeType, Logging.DebugChannel channelId)
    {

        // Setup the HTTP Parameters.
        HttpParams params = new BasicHttpParams();
        // Requests use HTTP/1.1 with UTF-8 as the content charset.
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        // Expect: 100-continue is off, so the body is sent with the headers instead of waiting for
        // the server's go-ahead.
        HttpProtocolParams.setUseExpectContinue(params, false);
        // With stale checking off, no probe is made before reuse. This is harmless here because
        // every request gets a fresh connection manager.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        // Times are in milliseconds: 5 s to establish the connection and 10 s of silence while
        // reading before the call throws.
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpProtocolParams.setUserAgent(params, "hlmetrics_android");

        // Setup the connection manager scheme registry.
        SchemeRegistry schemeRegistry = new SchemeRegistry();

        // Determine, depending on the scheme, and configure the required registry to be used on this thread.
        Scheme s = null;

        if ("http".equals(schemeType))
        {
            // Port 80 is only the default; an explicit port in the URL takes precedence.
            s = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
        }
        else if ("https".equals(schemeType))
        {
            // The library's default SSL factory is registered here, with 443 as the default port.
            s = new Scheme("https", SSLSocketFactory.getSocketFactory(), 443);
        }
        else
        {
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return null;
        }

        schemeRegistry.register(s);

        // Create a manager for the connection.
        ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);

        // Return the newly created HttpClient.
        return new DefaultHttpClient(connectionManager, params);

    } // End of initClient() method.

    /**
     * Attempt to post the data provided to the network URL specified.
     * This function is meant for internal operations only and maintains a private result API.
     *
     * @param data the data to be posted
     * @param postAddress the URL to post the data to
     * @param behaviour custom behaviour flags that can be used to modify how the SDK operates internally.
     * @param debugChannel The debugging channel ID to use
     * @param resultCallback the callback to the function that is executed when the operation completes
     * @return {@link Identifier#InvalidRequest} once the request has been attempted; {@code null} on invalid input
     */
    public static Identifier postData(byte[] data, String postAddress, int behaviour, Logging.DebugChannel debugChannel, Result resultCallback)
    {
        // The last error is cleared first, so after this call it reflects only this call's
        // outcome.
        Error.setLastError(Error.Type.NONE);

        // Invalid arguments return null, which is distinct from InvalidRequest. In these cases no
        // callback is invoked and nothing is listed as pending.
        if(data == null || data.length == 0)
        {
            Logging.log(debugChannel, Logging.Level.ERROR, "Http.postData - Invalid data passed");
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return null;
        }

        if(postAddress == null || postAddress.isEmpty())
        {
            Logging.log(debugChannel, Logging.Level.ERROR, "Http.postData - Invalid server address passed");
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return null;
        }

        if(resultCallback == null)
        {
            Logging.log(debugChannel, Logging.Level.ERROR, "Http.postData - Invalid result callback passed");
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return null;
        }

        if(debugChannel == null)
        {
            Logging.log(debugChannel, Logging.Level.ERROR, "Http.postData - Invalid channel ID passed");
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return null;
        }

        // Create the HTTP Post ready to use and handle any failures.
        HttpPost httpPost = createHttpPost(data, postAddress, debugChannel);

        // Validate the result of the function call and if it Failed make sure to notify the result callback accordingly.
        if(httpPost == null)
        {
            // This callback runs synchronously on the caller's thread, before postData returns,
            // whatever the Behaviour flags.
            resultCallback.response(Result.FAILED, "Unable to create HTTP Post");
            return Identifier.InvalidRequest;
        }

        // Add the current Post request to the internal request list, so that the Cancel POSTs feature works correctly.
        addPendingRequest(httpPost, resultCallback);

        // Validate whether the network request should be performed blocking or not from the Behaviour flags.
        boolean isBlocking = ((behaviour & Behaviour.BLOCKING) != 0);

        // Check if the network request should be performed blocking; otherwise, invoke the process method on a new runnable thread.
        if(isBlocking)
        {
            // In blocking mode the network call, and therefore the callback, completes on the
            // caller's thread before postData returns.
            execute(httpPost, resultCallback, debugChannel);
        }
        else
        {
            // Each non-blocking post starts its own thread, with no pool or limit on how many run
            // at once.
            new Thread(new RunnableHttpPost(httpPost, resultCallback, debugChannel)).start();
        }

        // This is not able to be unique on this platform; so, just return a "bogus" Identifier
        // value to indicate we have at least tried to start/queue the post request.
        return Identifier.InvalidRequest;

    } // End of postData() method.

} // End of Request class.
