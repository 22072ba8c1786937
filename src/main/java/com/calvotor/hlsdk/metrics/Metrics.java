/*
 * Static front end to a metrics pipeline. init builds the shared pieces in dependency order
 * (cache, ping, data, handler, session) against a stream chosen from flags, and registers ping and
 * data as key listeners. Each logging call resets the last error and checks that the handler
 * exists. It then either delegates, or records NOT_INITIALISED and returns false. shutdown closes
 * the session, shuts down data and ping, nulls the references so init can run again, and closes
 * the log channel. Both init and shutdown need a context from Properties; without one they record
 * NOT_REGISTERED.
 */
package com.calvotor.hlsdk.metrics;

import android.content.Context;

import com.calvotor.hlsdk.aws.State;
import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.identification.internal.KeysListener;
import com.calvotor.hlsdk.identification.internal.Properties;
import com.calvotor.hlsdk.metrics.internal.Cache;
import com.calvotor.hlsdk.metrics.internal.Data;
import com.calvotor.hlsdk.metrics.internal.Handler;
import com.calvotor.hlsdk.metrics.internal.Locations;
import com.calvotor.hlsdk.metrics.internal.Ping;
import com.calvotor.hlsdk.metrics.internal.Session;

import java.util.Map;

/**
 * Entry into the metrics system.
 */
public final class Metrics
{

  /**
   * Public bit flags, combined with |. The internal FL_ flags start at 0x1000, well above these
   * low bits, so the two sets never overlap.
   */
  public final class Behaviour
  {
    /**
     * Behavioural flags:
     * 	- DEVELOPMENT - Use the development stream for event metric collection, rather than
     * 		the live stream.
     *
     * 	- DISABLE_LOGGING - Do not output any log information.
     *
     * 	- DISABLE_INSTALL_EVENT - Do not log an installation "event".
     */
    public final static int NONE = 0x00000000;
    public final static int DISABLE_LOGGING = 0x00000001;
    public final static int DEVELOPMENT = 0x00000002;
    public final static int DISABLE_INSTALL_EVENT = 0x00000004;
  }

  /**
   * Flags for internal code life cycle.
   */
  private final static int FL_NO_SUCH_STREAM = 0x00001000;
  /**
   * FL_PRIVATE_SERVER and FL_PRIVATE are added by the private-server init. The others take effect
   * only if a caller includes them in the behaviours value.
   */
  private final static int FL_DELETE_CACHED_LOGS = 0x00004000;
  private final static int FL_FORCE_SOCKET = 0x00020000;
  private final static int FL_PRIVATE = 0x00040000;
  private final static int FL_PRIVATE_SERVER = 0x00080000;

  // Handler object to actually post the data.
  private static Data sMetricsData = null;
  /**
   * These are created together in init and nulled together in shutdown. A null handler is the
   * not-initialised test used by every public call.
   */
  private static Handler sMetricsHandler = null;
  private static Cache sMetricsCache = null;
  private static Ping sMetricsPing = null;
  private static Session sMetricsSession = null;

  /**
   * Created at most once. It survives an init that reports ALREADY_INITIALISED and is closed and
   * nulled only by shutdown.
   */
  private static Logging.DebugChannel sDebugChannel = null;

  /**
   * Set by init(int, String) before delegating, and read only when FL_PRIVATE_SERVER is present.
   * It is not cleared by shutdown.
   */
  private static String sPrivateServer = null;

  // Behaviours at time of system initialisation.
  private static int sBehaviourFlags = 0;

  /**
   * Event to inhibit "touch" events.
   */
  public static boolean closeTouchEvents(String event)
  {
    boolean ok = false;
    // Resetting to NONE first means a successful call leaves no stale error from an earlier
    // failure.
    com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.NONE);

    if (sMetricsHandler == null)
    {
      Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.logEvent - Metrics system has not been initialised");
      com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.NOT_INITIALISED);
    }
    else
    {
      // The result comes straight from the handler, and no last error is set on this path.
      ok = sMetricsHandler.closeTouchEvents(event);
    }

    return ok;
  }

  /**
   * Initialise the Metrics system.
   */
  public static boolean init()
  {
    return Metrics.init(Behaviour.NONE);
  }

  public static boolean init(int behaviours)
  {
    boolean ok = false;
    Context context = Properties.context();

    if (context == null)
    {
      com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.NOT_REGISTERED);
    }
    else
    {
      // Logging is on unless DISABLE_LOGGING is set, and FL_FORCE_SOCKET is passed through as the
      // channel's final argument.
      if (sDebugChannel == null) sDebugChannel = Logging.createLogChannel(context, "HLS Metrics", (behaviours & Behaviour.DISABLE_LOGGING) == 0, (behaviours & FL_FORCE_SOCKET) != 0);
      // This runs on every init that has a context, including one that then reports
      // ALREADY_INITIALISED.
      State.disableAwsSupport(true);

      // Reserve space and create the object.
      if ((sMetricsData == null) && (sMetricsHandler == null) && (sMetricsCache == null) && (sMetricsPing == null))
      {
        // Check the mode.
        boolean development = (behaviours & Behaviour.DEVELOPMENT) != 0;

        // Work the stream is which one.
        String stream;
        // The stream is chosen in order: FL_NO_SUCH_STREAM picks a fixed name, otherwise Locations
        // picks by development mode. FL_PRIVATE_SERVER then overrides either choice.
        if ((behaviours & FL_NO_SUCH_STREAM) != 0)
          stream = "no.such.stream";
        else
          stream = Locations.prepareLocation(development, context);

        // For example, init(DEVELOPMENT, "x") passes 0x2|0x80000|0x40000 = 0xC0002. Locations
        // still runs, but the stream becomes "x".
        if ((behaviours & FL_PRIVATE_SERVER) != 0) stream = sPrivateServer;

        // Create the support objects.
        sMetricsCache = new Cache(sDebugChannel);
        // Ping needs the cache, and Data needs both. Handler needs Data, and Session needs
        // Handler, Data and Ping, so this order is the only one that satisfies every constructor.
        sMetricsPing = new Ping(sMetricsCache, sDebugChannel, stream, behaviours);

        // Create the event objects (order of instantiation is important).
        sMetricsData = new Data(stream, sMetricsCache, sMetricsPing, behaviours, sDebugChannel);
        sMetricsHandler = new Handler(sMetricsData, behaviours, sDebugChannel);
        sMetricsSession = new Session(sMetricsHandler, sMetricsData, sMetricsPing);

        // Store the behaviours.
        sBehaviourFlags = behaviours;

        // Add the listener.
        KeysListener.registerListener(sMetricsPing);
        // Registration happens only after both objects are fully built.
        KeysListener.registerListener(sMetricsData);

        // Mark as ok
        ok = true;

        // The version and bundle number shown are literals in this method.
        Logging.log(sDebugChannel, Logging.Level.DEBUG, "Metrics library initialised.  Version %s with bundle number %d", "3.2.13", 1801300923);
      }
      else
      {
        // Any of the four references being non-null counts as initialised. The call returns false
        // and leaves the existing objects untouched.
        Logging.log(sDebugChannel, Logging.Level.WARNING, "Metrics.init - Metrics system is already initialised");
        com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.ALREADY_INITIALISED);
      }

    }

    return ok;
  }

  /**
   * Initialise the Metrics system against a private server stream.
   */
  public static boolean init(int behaviours, String stream)
  {
    sPrivateServer = stream;
    // FL_PRIVATE is added alongside the override flag and passed through to Ping, Data and
    // Handler.
    return Metrics.init(behaviours | FL_PRIVATE_SERVER | FL_PRIVATE);
  }

  /**
   * Logs an error to the HLS metrics system.
   */
  public static boolean logError(Throwable error, boolean fatal)
  {
    boolean ok = false;
    com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.NONE);

    if (sMetricsHandler == null)
    {
      Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.logError - Metrics system has not been initialised");
      com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.NOT_INITIALISED);
    }
    else
    {
      // fatal is passed through unchanged, and the handler's result becomes the return value.
      ok = sMetricsHandler.logError(error, fatal);
    }

    return ok;
  }

  /**
   * Logs an event with no associated value.
   */
  public static boolean logEvent(String event)
  {
    boolean ok = false;
    com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.NONE);

    if (sMetricsHandler == null)
    {
      Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.logEvent - Metrics system has not been initialised");
      com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.NOT_INITIALISED);
    }
    else
    {
      ok = sMetricsHandler.logEvent(event);
    }

    return ok;
  }

  /**
   * Logs an event with an associated value.
   */
  public static boolean logEvent(String event, String value)
  {
    boolean ok = false;
    com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.NONE);

    if (sMetricsHandler == null)
    {
      Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.logEvent - Metrics system has not been initialised");
      com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.NOT_INITIALISED);
    }
    else
    {
      // This form differs from the other event overloads only in the handler overload it reaches.
      ok = sMetricsHandler.logEvent(event, value);
    }

    return ok;
  }

  /**
   * Logs an event with an associated set of data.
   */
  public static boolean logEvent(String event, Map<String, String> parameters)
  {
    boolean ok = false;
    com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.NONE);

    if (sMetricsHandler == null)
    {
      Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.logEvent - Metrics system has not been initialised");
      com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.NOT_INITIALISED);
    }
    else
    {
      // The map is passed to the handler as given.
      ok = sMetricsHandler.logEvent(event, parameters);
    }

    return ok;
  }

  /**
   * Logs a purchase event.
   */
  public static boolean logPurchase(String product, String price, String currency)
  {
    boolean ok = false;
    com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.NONE);

    if (sMetricsHandler == null)
    {
      Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.logPurchase - Metrics system has not been initialised");
      com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.NOT_INITIALISED);
    }
    else
    {
      // Price and currency travel as strings, with no parsing here.
      ok = sMetricsHandler.logPurchase(product, price, currency);
    }

    return ok;
  }

  /**
   * Logs a touch event.
   */
  public static boolean logTouchEvent(String event, short x, short y, int pointer, int params)
  {
    boolean ok = false;
    com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.NONE);

    if (sMetricsHandler == null)
    {
      Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.logEvent - Metrics system has not been initialised");
      com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.NOT_INITIALISED);
    }
    else
    {
      // Coordinates are shorts, so callers must fit them into -32768..32767 before calling.
      ok = sMetricsHandler.logTouchEvent(event, x, y, pointer, params);
    }

    return ok;
  }

  /**
   * Shutsdown the metrics system.
   */
  public static boolean shutdown()
  {
    boolean ok = false;
    Context context = Properties.context();

    // The context is checked before the handler, so NOT_REGISTERED is reported when both are
    // missing.
    if (context == null)
    {
      com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.NOT_REGISTERED);
    }
    else if (sMetricsHandler == null)
    {
      Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.shutdown - System has not been initialised");
      com.calvotor.hlsdk.error.Error.setLastError(com.calvotor.hlsdk.error.Error.Type.NOT_INITIALISED);
    }
    else
    {
      // Perform an automatic close.
      sMetricsSession.close();

      // Now shutdown to complete.
      sMetricsData.shutdown();
      // The session is closed first, while data and ping still run. Ping is shut down last because
      // Data was built on it.
      sMetricsPing.shutdown();

      // Clear references out for the next time.
      sMetricsHandler = null;
      // Nulling all four lets a later init pass its all-null check and rebuild everything.
      sMetricsData = null;
      sMetricsCache = null;
      sMetricsPing = null;
      sMetricsSession = null;

      // Close the logging channel.
      boolean delete = (sBehaviourFlags & FL_DELETE_CACHED_LOGS) != 0;
      // Cached logs are deleted only if FL_DELETE_CACHED_LOGS was in the behaviours stored by the
      // last successful init.
      Logging.closeLogChannel(context, sDebugChannel, delete);
      // Cleared so the next init creates a fresh channel instead of reusing a closed one.
      sDebugChannel = null;

      ok = true;
    }

    return ok;
  }
}
