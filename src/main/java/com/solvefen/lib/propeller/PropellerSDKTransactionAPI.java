/*
 * Keeps one process-wide Socket.IO connection whose URL comes from dynamic data and whose query
 * string carries the stored user ID and token plus the game ID. State lives in mConnectionState
 * under mConnectionThreadLock and moves DISCONNECTED to CONNECTING in connect(), then to CONNECTED
 * in onConnect(), then to DISCONNECTING in disconnect(), which emits "end", and back to
 * DISCONNECTED in cleanup(), which runs from onDisconnect() or onError(). post() connects on
 * demand and queues events on a handler thread that holds them until onConnect() prepares its
 * handler and flushes them; the handler then calls send() to emit each one. Each emitted event or
 * server event restarts a one-minute idle timer that disconnects, and listener callbacks run on
 * new threads. init() must run once before instance().
 */
package com.solvefen.lib.propeller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance passes itself to SocketIO.connect(), so every server callback below arrives on this
 * object.
 */
final class PropellerSDKTransactionAPI implements IOCallback
{
	/**
	 * Each method is invoked on a newly started thread, never on the thread that holds
	 * mConnectionThreadLock.
	 */
	static interface CallbackListener
	{
		public void onTransactionConnect();
		public void onTransactionDisconnect();
		public void onTransactionError(Exception error);
		public void onTransactionEvent(String eventName, JSONObject data);
	}

	private static enum ConnectionState
	{
		CONNECTING,
		CONNECTED,
		DISCONNECTING,
		DISCONNECTED;
	}

	/**
	 * Carries a name and payload from post() through the handler thread to send(); data may be
	 * null because post() does not check it.
	 */
	private static class Event
	{
		public String name;
		public JSONObject data;
	}

	/**
	 * Its looper is where send() runs; events queued before prepare() wait in mCacheQueue.
	 */
	private static class MessageQueueThread extends HandlerThread
	{
		private Handler mHandler;
		private ConcurrentLinkedQueue<Event> mCacheQueue;

		public MessageQueueThread()
		{
			super(MessageQueueThread.class.getSimpleName());

			mCacheQueue = new ConcurrentLinkedQueue<Event>();
		}

		/**
		 * Must run after start(), because getLooper() needs a started thread; onConnect() calls it
		 * once per connection, before flush().
		 */
		public synchronized void prepare()
		{
			mHandler = new Handler(getLooper(), new Handler.Callback()
			{
				@Override
				public boolean handleMessage(Message message)
				{
					Assert.assertNotNull("Undefined message.", message);
					Assert.assertNotNull("Undefined message payload.", message.obj);
					Assert.assertTrue("Unexpected message type.", message.obj instanceof Event);

					Event event = (Event)message.obj;

					// The send() result becomes the handled flag; when it is false, Handler's
					// default handleMessage() runs and does nothing, so the event is dropped
					// either way.
					return (PropellerSDKTransactionAPI.instance().send(event));
				}
			});
		}

		/**
		 * Called from post() while mHandler may still be null; synchronized with flush() so that no
		 * event lands in the cache after it has been drained.
		 */
		public synchronized void queue(Event event)
		{
			Assert.assertNotNull("Undefined event.", event);

			// The handler is still null until onConnect() calls prepare(), so events are cached in
			// arrival order.
			if (mHandler == null)
			{
				mCacheQueue.add(event);
			}
			else
			{
				Message queueMessage = mHandler.obtainMessage();

				queueMessage.obj = event;
				queueMessage.sendToTarget();
			}
		}

		/**
		 * Drains the cache into the handler in FIFO order; because queue() is synchronized on the
		 * same object, cached events reach the looper before any event queued after prepare().
		 */
		public synchronized void flush()
		{
			Assert.assertNotNull("Undefined handler.", mHandler);

			while (true)
			{
				Event event = mCacheQueue.poll();

				if (event == null)
				{
					return;
				}

				Message queueMessage = mHandler.obtainMessage();

				queueMessage.obj = event;
				queueMessage.sendToTarget();
			}
		}
	}

	/**
	 * Fires disconnect(true), which only sets a flag while CONNECTING and otherwise starts a
	 * graceful disconnect.
	 */
	private static class ConnectionTimeoutTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			PropellerSDKTransactionAPI.instance().disconnect(true);
		}
	}

	/**
	 * Idle period before disconnecting; resetConnectionTimeout() restarts it.
	 */
	private static final long CONNECTION_TIMEOUT_DURATION = 1000L * 60L; // One minute.
	private static PropellerSDKTransactionAPI sInstance = null;

	private Context mContext = null;
	private String mGameId = null;
	private CallbackListener mCallbackListener = null;
	/**
	 * Guards mConnectionState, mSocketIO, mMessageQueueThread and mConnectionTimeoutTimerTask.
	 */
	private final Object mConnectionThreadLock = new Object();
	private ConnectionState mConnectionState = null;
	/**
	 * Set when the idle timer fires during CONNECTING; onConnect(), onMessage() and on() check it
	 * and disconnect instead of carrying on, and cleanup() clears it.
	 */
	private boolean mConnectionTimeoutDisconnect = false;
	private SocketIO mSocketIO = null;
	private MessageQueueThread mMessageQueueThread = null;
	/**
	 * A single timer thread serves the whole instance; only its tasks are replaced.
	 */
	private final Timer mConnectionTimeoutTimer = new Timer("ConnectionTimeoutTimer");
	private ConnectionTimeoutTimerTask mConnectionTimeoutTimerTask = null;

	private PropellerSDKTransactionAPI(Context context, String gameId, CallbackListener callbackListener)
	{
		// The stored value is in seconds and is cast to Long, so it must be stored as a Long; 30
		// becomes a 30000 ms library-wide default.
		SocketIO.setDefaultHeartbeatTimeout((Long)PropellerSDKDynamicData.SOCKET_IO_DEFAULT_HEARTBEAT_TIMEOUT.value(context) * 1000L);

		// The application context is kept, so no Activity is held by the singleton.
		mContext = context.getApplicationContext();
		mGameId = gameId;
		mCallbackListener = callbackListener;
		mSocketIO = null;
		mConnectionState = ConnectionState.DISCONNECTED;
		mConnectionTimeoutDisconnect = false;
	}

	public static void init(Context context, String gameId, CallbackListener callbackListener)
	{
		Assert.assertNotNull("Undefined context.", context);
		Assert.assertFalse("Invalid game ID.", TextUtils.isEmpty(gameId));
		// A second init() fails this assertion, so the listener and game ID cannot be swapped
		// later.
		Assert.assertNull("PropellerSDKTransactionAPI has already been initialized.", sInstance);

		sInstance = new PropellerSDKTransactionAPI(context, gameId, callbackListener);
	}

	public static PropellerSDKTransactionAPI instance()
	{
		Assert.assertNotNull("PropellerSDKTranactionAPI is uninitialized. Must call init() first.", sInstance);

		return (sInstance);
	}

	/**
	 * Asynchronously connect to the Transaction API to track user actions and emit developer-defined events.
	 *
	 * <p>This Transaction API connection runs on an internal thread and not the main application UI thread. This
	 * will not block the main application UI thread.</p>
	 *
	 * <p>This is also non-blocking call. Thus, this method will return immediately. It will also return whether or
	 * not a connection attempt is currently taking place, has successfully been established, or was already
	 * established.</p>
	 *
	 * @return true if a connection is currently being attempted or has been successfully established; otherwise
	 *   false.
	 */
	public boolean connect()
	{
		synchronized (mConnectionThreadLock)
		{
			boolean success = false;

			// CONNECTING and CONNECTED both report true without doing anything, so repeated calls
			// from post() are cheap.
			switch (mConnectionState)
			{
			case CONNECTING:
			case CONNECTED:
				success = true;
				break;
			case DISCONNECTING:
				PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Unable to connect at this time. An existing connection to the server is being disconnected.");
				success = false;
				break;
			case DISCONNECTED:
			default:
				Bundle userDetails = PropellerSDKStorage.loadUserDetails(mContext);

				if (PropellerSDKUtil.hasValidUser(userDetails) == false)
				{
					PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Invalid user.");
					success = false;
					break;
				}

				String userId = userDetails.getString(PropellerSDKUserDetail.ID.value());
				String userToken = userDetails.getString(PropellerSDKUserDetail.TOKEN.value());
				// With user ID u1, token t1 and game ID g1 this yields
				// authuser=u1&authtoken=t1&authgame=g1.
				String query = "authuser=" + userId + "&authtoken=" + userToken + "&authgame=" + mGameId;
				URL url = null;

				try
				{
					url = new URL((String)PropellerSDKDynamicData.TRANSACTION_API_URL.value(mContext));
				}
				catch (MalformedURLException e)
				{
					PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, "Invalid URL.");
					success = false;
					break;
				}

				// cleanup() nulls both the thread and the socket, so these assertions require the
				// previous connection to have fully reached DISCONNECTED.
				Assert.assertNull("Message queue thread already exists.", mMessageQueueThread);
				mMessageQueueThread = new MessageQueueThread();
				// Started now so post() can queue immediately; events stay cached until
				// onConnect().
				mMessageQueueThread.start();

				Assert.assertNull("Attempting to establish multiple connections.", mSocketIO);
				mSocketIO = new SocketIO();
				mSocketIO.setQueryString(query);
				mSocketIO.connect(url, this);

				// SocketIO.connect() returns at once; CONNECTED is set only in onConnect().
				mConnectionState = ConnectionState.CONNECTING;
				success = true;
				break;
			}

			return (success);
		}
	}

	/**
	 * Asynchronously disconnect from the Transaction API in real-time.
	 *
	 * <p>This is also non-blocking call. Thus, this method will return immediately. It will also return whether or
	 * not a disconnect attempt is currently taking place or has successfully been established.</p>
	 *
	 * @return true if a disconnect is currently being attempted or has been successfully established; otherwise
	 *   false.
	 */
	public boolean disconnect()
	{
		return (disconnect(false));
	}

	/**
	 * A timer-driven call while CONNECTING returns true and defers via the flag, whereas a
	 * caller's request fails; from CONNECTED it emits "end" and leaves teardown to onDisconnect()
	 * or onError().
	 */
	private boolean disconnect(boolean connectionTimeout)
	{
		boolean success = true;

		synchronized (mConnectionThreadLock)
		{
			switch (mConnectionState)
			{
			case CONNECTING:
				if (connectionTimeout == true)
				{
					mConnectionTimeoutDisconnect = true;
				}
				else
				{
					PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Unable to disconnect at this time. A new connection to the server is being established.");
					success = false;
				}
				break;
			case DISCONNECTING:
			case DISCONNECTED:
				break;
			case CONNECTED:
			default:
				mConnectionState = ConnectionState.DISCONNECTING;

				Assert.assertNotNull("Attempting to disconnect using an unestablished socket connection.", mSocketIO);

				JSONObject data = new JSONObject();

				mSocketIO.emit("end", data);
				break;
			}

			return (success);
		}
	}

	public boolean isConnected()
	{
		synchronized (mConnectionThreadLock)
		{
			// Requires both this class's state and the socket's own status.
			boolean connectedFlag = ((mConnectionState == ConnectionState.CONNECTED) && (mSocketIO != null) && (mSocketIO.isConnected() == true));

			return (connectedFlag);
		}
	}

	/**
	 * Callers hold mConnectionThreadLock (onDisconnect() and onError() do). quit() stops the
	 * looper and drops any queued messages, so unsent events are lost. Resetting to DISCONNECTED
	 * lets the next connect() start a fresh thread and socket.
	 */
	private void cleanup()
	{
		if (mSocketIO != null)
		{
			mSocketIO.disconnect();
			mSocketIO = null;
		}

		if (mMessageQueueThread != null)
		{
			mMessageQueueThread.quit();
			mMessageQueueThread.interrupt();
			mMessageQueueThread = null;
		}

		if (mConnectionTimeoutTimerTask != null)
		{
			mConnectionTimeoutTimerTask.cancel();
			mConnectionTimeoutTimerTask = null;
		}

		mConnectionTimeoutDisconnect = false;
		mConnectionState = ConnectionState.DISCONNECTED;

		if (mCallbackListener != null)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					mCallbackListener.onTransactionDisconnect();
				}
			}).start();
		}
	}

	/**
	 * Asynchronously post an event to the Transaction API.
	 *
	 * <p>This event will be emitted through the Transaction API's WebSocket connection which runs on an internal,
	 * separate thread.</p>
	 *
	 * <p>This is also non-blocking call. Thus, this method will return immediately. It will also return whether or
	 * not an attempt has been made to send the event.</p>
	 *
	 * @param name A String representing the developer-defined event name.
	 * @param data A JSONObject containing extra data packed with this event.
	 * @return true if an attempt has been made to send over the Transaction API socket connection; otherwise false.
	 */
	public boolean post(String name, JSONObject data)
	{
		boolean success = false;

		if (TextUtils.isEmpty(name) == true)
		{
			PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Invalid event name.");
		}
		else
		{
			Event event = new Event();

			event.name = name;
			event.data = data;

			synchronized (mConnectionThreadLock)
			{
				// The lock is reentrant, so connect() can take it again; holding it means the
				// state checked there still holds when the event is queued.
				if (connect() == false)
				{
					PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "A connection could not be verified or established.");
				}
				else
				{
					// Read under the lock, so cleanup() cannot release the thread in between.
					mMessageQueueThread.queue(event);
					// True means queued, not sent; send() may still drop the event if the state
					// has changed by then.
					success = true;
				}
			}
		}

		return (success);
	}

	/**
	 * Runs on the message queue thread. Events arriving in any state but CONNECTED are logged and
	 * dropped, and only a real emit restarts the idle timer.
	 */
	private boolean send(Event event)
	{
		boolean success = false;

		Assert.assertNotNull("Undefined event.", event);

		synchronized (mConnectionThreadLock)
		{
			switch (mConnectionState)
			{
			case CONNECTING:
			case DISCONNECTING:
			case DISCONNECTED:
				PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "Attempting to send out-of-turn while " + (mConnectionState.name().toLowerCase(Locale.ENGLISH)) + ".");
				break;
			case CONNECTED:
			default:
				Assert.assertNotNull("Attempting to send using an unestablished socket IO connection.", mSocketIO);

				mSocketIO.emit(event.name, event.data);
				success = true;
				break;
			}
		}

		// The timer is reset after the lock is released; resetConnectionTimeout() takes the lock
		// itself.
		if (success == true)
		{
			resetConnectionTimeout();
		}

		return (success);
	}

	/**
	 * This is guarded by mConnectionThreadLock like cleanup(), and schedules only while connected so
	 * a task cancelled by cleanup() is not replaced.
	 */
	private void resetConnectionTimeout()
	{
		synchronized (mConnectionThreadLock)
		{
			if (mConnectionTimeoutTimerTask != null)
			{
				mConnectionTimeoutTimerTask.cancel();
				mConnectionTimeoutTimerTask = null;
			}

			if (mConnectionState != ConnectionState.CONNECTED)
			{
				return;
			}

			mConnectionTimeoutTimerTask = new ConnectionTimeoutTimerTask();
			mConnectionTimeoutTimer.schedule(mConnectionTimeoutTimerTask, CONNECTION_TIMEOUT_DURATION);
		}
	}

	/*
	 * IOCallback
	 */

	@Override
	public void onConnect()
	{
		synchronized (mConnectionThreadLock)
		{
			switch (mConnectionState)
			{
			case CONNECTING:
				mConnectionState = ConnectionState.CONNECTED;

				if (mCallbackListener != null)
				{
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							mCallbackListener.onTransactionConnect();
						}
					}).start();
				}
				break;
			case CONNECTED:
			case DISCONNECTING:
				// assertNotNull with null always throws AssertionFailedError, so these two states
				// stop here.
				Assert.assertNotNull("Connection received out-of-turn while " + (mConnectionState.name().toLowerCase(Locale.ENGLISH)) + ".", null);
			case DISCONNECTED:
			default:
				PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "Disconnected while trying to establish a connection.");
				return;
			}
		}

		// The idle timer fired while connecting, so the new connection is closed at once and the
		// cached events are not flushed.
		if (mConnectionTimeoutDisconnect == true)
		{
			disconnect();
		}
		else
		{
			resetConnectionTimeout();

			// prepare() must precede flush(), which asserts that the handler exists.
			mMessageQueueThread.prepare();
			mMessageQueueThread.flush();
		}
	}

	@Override
	public void onDisconnect()
	{
		synchronized (mConnectionThreadLock)
		{
			switch (mConnectionState)
			{
			// A disconnect after cleanup() has already run is ignored.
			case DISCONNECTED:
				PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "Already disconnected.");
				break;
			case CONNECTING:
				Assert.assertNotNull("Disconnection received out-of-turn while connecting.", null);
			case CONNECTED:
			case DISCONNECTING:
			default:
				// CONNECTING fails the assertion above first; every other state tears everything
				// down here.
				cleanup();
				break;
			}
		}
	}

	@Override
	public void onMessage(String data, IOAcknowledge ack)
	{
		PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "Server message received: " + data);

		// Plain server messages do not restart the idle timer; they only give a pending timeout
		// disconnect a chance to run.
		if (mConnectionTimeoutDisconnect == true)
		{
			disconnect();
		}
	}

	@Override
	public void onMessage(JSONObject json, IOAcknowledge ack)
	{
		try
		{
			PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "Server JSON message received: " + json.toString(2));
		}
		catch (JSONException jsonException)
		{
			PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, jsonException, "JSON parsing error on server message.");
		}

		if (mConnectionTimeoutDisconnect == true)
		{
			disconnect();
		}
	}

	@Override
	public void on(String event, IOAcknowledge ack, Object... args)
	{
		Assert.assertFalse("Invalid or undefined event name.", TextUtils.isEmpty(event));
		Assert.assertNotNull("Undefined argument list for server event '" + event + "'.", args);
		// Server events must carry exactly one JSONObject argument; anything else fails an
		// assertion.
		Assert.assertTrue("Invalid number of arguments for server event '" + event + "'.", args.length == 1);

		Object arg = args[0];

		Assert.assertNotNull("Undefined argument for server event '" + event + "'.", arg);
		Assert.assertTrue("Unexpected argument type for server event '" + event + "'.", arg instanceof JSONObject);

		synchronized (mConnectionThreadLock)
		{
			switch (mConnectionState)
			{
			case CONNECTING:
			case DISCONNECTED:
				Assert.assertNotNull("Server event received out-of-turn while " + (mConnectionState.name().toLowerCase(Locale.ENGLISH)) + ".", null);
			case DISCONNECTING:
				PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "Server event received out-of-turn while disconnecting.");
				return;
			// Only events received while CONNECTED are forwarded; each one also restarts the idle
			// timer.
			case CONNECTED:
			default:
				break;
			}
		}

		if (mConnectionTimeoutDisconnect == true)
		{
			disconnect();
		}
		else
		{
			resetConnectionTimeout();

			final String eventName = event;
			final JSONObject data = (JSONObject)arg;

			if (mCallbackListener != null)
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						mCallbackListener.onTransactionEvent(eventName, data);
					}
				}).start();
			}
		}
	}

	@Override
	public void onError(SocketIOException socketIOException)
	{
		// The listener and analytics hear of every error, whatever the state; the state only
		// decides the teardown below.
		synchronized (mConnectionThreadLock)
		{
			if (mCallbackListener != null)
			{
				final Exception exception = new Exception("Transaction connection error while " + (mConnectionState.name().toLowerCase(Locale.ENGLISH)) + ".", socketIOException);

				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						mCallbackListener.onTransactionError(exception);
					}
				}).start();
			}

			// Produces, for example, "SocketIOException: <message>" followed by a newline and
			// "<cause class>: <cause message>" when there is a cause.
			String errorMessage = socketIOException.getClass().getSimpleName() + ": " + socketIOException.getMessage();
			Throwable errorCause = socketIOException.getCause();

			if (errorCause != null)
			{
				errorMessage += "\n";
				errorMessage += errorCause.getClass().getSimpleName() + ": " + errorCause.getMessage();
			}

			PropellerSDKAnalytics propellerSDKAnalytics = PropellerSDKAnalytics.instance();

			// The warning is reported only when an analytics instance exists.
			if (propellerSDKAnalytics != null)
			{
				Map<String, Object> errorData = new HashMap<String, Object>();

				errorData.put(PropellerSDKAnalytics.ErrorDataField.DATA.value(), errorMessage);
				errorData.put(PropellerSDKAnalytics.ErrorDataField.URL.value(), PropellerSDKDynamicData.TRANSACTION_API_URL.value(mContext));

				propellerSDKAnalytics.sendWarningAnalytics(mContext, PropellerSDKAnalytics.Event.TRANSACTION_SERVER_CONNECTION, errorMessage, errorData);
			}

			PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, socketIOException, errorMessage);

			// DISCONNECTED needs nothing; CONNECTING, DISCONNECTING or a dead CONNECTED socket are
			// torn down immediately; a live CONNECTED socket falls through to a graceful
			// disconnect outside the lock.
			switch (mConnectionState)
			{
			case DISCONNECTED:
				return;
			case CONNECTING:
			case DISCONNECTING:
				cleanup();
				return;
			case CONNECTED:
				if (mSocketIO == null || mSocketIO.isConnected() == false)
				{
					cleanup();
					return;
				}
				break;
			default:
				break;
			}
		}

		// The socket is still up, so close it gracefully.
		disconnect();
	}
}
