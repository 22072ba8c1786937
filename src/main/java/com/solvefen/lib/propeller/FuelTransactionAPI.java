/*
 * Keeps one shared socket.io connection to the transaction server and runs a small message
 * protocol over it. Callers send connect, query, process or disconnect through
 * sendMessageToVGServer. The server's replies arrive on the IOCallback methods, which turn them
 * into Bundles for the listener. A "goods" reply stores the transaction ID and acknowledgement
 * tokens, a later process message sends them back by default, and a matching "consume" reply
 * clears them. Whether socketio is null and the mDisconnecting flag decide which messages are
 * allowed, and onDisconnect resets all of this state; init must run before instance returns
 * anything but null.
 */
package com.solvefen.lib.propeller;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FuelTransactionAPI implements IOCallback {
	/**
	 * From PropellerSDK to the VGServer:
	 */
	public enum VGServerMessage {
		VGSM_CONNECT,
		VGSM_PROCESS,
		VGSM_QUERY,
		VGSM_DISCONNECT
	}

	/**
	 * From the VGServer to PropellerSDK:
	 */
	public enum VGServerResponse {
		/**
		 * The ordinal of each constant is sent to the listener as the Bundle's "type" int, so
		 * reordering these constants changes the values the listener receives.
		 */
		VGSR_CONNECTED,
		VGSR_PROCESSED,
		VGSR_QUERYRESULT,
		VGSR_CLOSED
	}

	/**
	 * Created by the first init call only; later init calls keep this instance and ignore their
	 * arguments.
	 */
	private static FuelTransactionAPI sInstance;

	private FuelTransactionAPIListener mVGDelegate;

	/**
	 * Set by a "goods" event, sent back with VGSM_PROCESS, and cleared by a matching "consume"
	 * event or by onDisconnect.
	 */
	private String  mVGTransactionID;
	private List<String> mVGAcknowledgementTokens;

	private String mGameID;
	private String mGameSecret;

	/**
	 * Becomes non-null on the first connect attempt and returns to null only in onDisconnect,
	 * which is what vgServerActive reports.
	 */
	private SocketIO socketio;

	/**
	 * Replaced on every sendMessageToVGServer call; the event handlers use it to send disconnects
	 * and onError uses it for analytics.
	 */
	private Context mContext;

	/**
	 * True from a disconnect request until onDisconnect runs; while set, every message except a
	 * repeated disconnect is refused.
	 */
	private boolean mDisconnecting;


	private FuelTransactionAPI(Context context, FuelTransactionAPIListener delegate, String gameID, String gameSecret) {
		PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "FuelTransactionAPI init");

		mVGDelegate = delegate;

		mVGTransactionID = null;
		mVGAcknowledgementTokens = null;

		mGameID     = gameID;
		mGameSecret = gameSecret;

		socketio = null;

		mContext = context;

		mDisconnecting = false;
	}

	public static void init(Context context, FuelTransactionAPIListener delegate, String gameID, String gameSecret) {
		if (sInstance == null) {
			sInstance = new FuelTransactionAPI(context, delegate, gameID, gameSecret);
		}
	}

	public static FuelTransactionAPI instance() {
		return sInstance;
	}

	/**
	 * For example, user "u1", token "t9" and game "g2" give authuser=u1&authtoken=t9&authgame=g2;
	 * the values are joined exactly as given.
	 */
	private String addAuthentication(String userID, String userToken) {
		return "authuser=" + userID + "&authtoken=" + userToken + "&authgame=" + mGameID;
	}

	public boolean vgServerActive() {
		return (socketio != null);
	}
	public String  vgServerTransactionID() {
		return mVGTransactionID;
	}

	/**
	 * A null param makes a process message fall back to the tokens stored by the last "goods"
	 * event.
	 */
	public boolean sendMessageToVGServer(Context context, VGServerMessage message) {
		return sendMessageToVGServer(context, message, null);
	}

	/**
	 * Checks run in this order: context, stored user, disconnect in progress, then connection
	 * state. True means the message was handed to the socket, not that the server answered; the
	 * answers arrive later through the callback methods.
	 */
	public boolean sendMessageToVGServer(Context context, VGServerMessage message, Object param) {
		PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "Processing transaction message: " + message.name());

		if (context == null) {
		    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "No Context");
			return false;
		}

		mContext = context;

		Bundle usrDetails = PropellerSDKStorage.loadUserDetails(context);
		if (!PropellerSDKUtil.hasValidUser(usrDetails)) {
		    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "No User");
			return false;
		}

		/*
		 * Disconnection in progress
		 */
		if (mDisconnecting) {
			// A repeated disconnect counts as success, so callers can request it again without
			// checking state.
			switch (message) {
				case VGSM_DISCONNECT:
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "Client is already in the process of being disconnected");
					return true;
				case VGSM_CONNECT:
				case VGSM_QUERY:
				case VGSM_PROCESS:
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "Illegal transaction state. Client is in the process of being disconnected");
					return false;
			}
		}

		/*
		 * Connection checking
		 */
		if (!vgServerActive()) {
			// With no socket, only VGSM_CONNECT may go on to the switch below.
			switch (message) {
				case VGSM_DISCONNECT:
				case VGSM_QUERY:
				case VGSM_PROCESS:
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "Illegal transaction state. Client is not connected");
					return false;
			}
		}

		switch (message) {
			case VGSM_CONNECT: {
				// An existing socket object is reused, and a second connect calls connect on it
				// again. The stored heartbeat value is scaled by 1000, so a stored 25 becomes
				// 25000.
				if (socketio == null) {
					socketio = new SocketIO();
					SocketIO.setDefaultHeartbeatTimeout((Long) PropellerSDKDynamicData.SOCKET_IO_DEFAULT_HEARTBEAT_TIMEOUT.value(context) * 1000);
				}

				String userID = usrDetails.getString(PropellerSDKUserDetail.ID.value());
				String userToken = usrDetails.getString(PropellerSDKUserDetail.TOKEN.value());

				String queryString = this.addAuthentication(userID, userToken);

				URL url;
				try {
					url = new URL((String) PropellerSDKDynamicData.TRANSACTION_API_URL.value(context));
				} catch (MalformedURLException e) {
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, e,  "Connection URL error");
					return false;
				}

				try {
					// The authentication query string is set before connect so that it is in place
					// when the connection opens.
					socketio.setQueryString(queryString);
					// This object is registered as the callback, so server events arrive at
					// onConnect, on, onError and onDisconnect.
					socketio.connect(url, this);
				} catch (Exception e) {
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR , e, "Problem connecting to the transaction server");
					return false;
				}
				break;
			}
			case VGSM_PROCESS: {
				JSONObject json = new JSONObject();

				// The cast is unchecked, so a param that is not a List of Strings is not rejected
				// here.
				List<String> acknowledgementTokens = (List<String>)param;

				if (acknowledgementTokens == null) {
					acknowledgementTokens = mVGAcknowledgementTokens;
				}				

				try {
					json.putOpt("currency", "goods");
					// putOpt leaves the key out when the value is null, so a process message sent
					// without a stored transaction ID carries no transactionId.
					json.putOpt("transactionId", mVGTransactionID);
					json.putOpt("acknowledgementTokens", new JSONArray(acknowledgementTokens));
				} catch (JSONException e) {
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR ,  e,"Consume JSON construction error");
					return false;
				}

				try {					
					socketio.emit("consume", json);
				} catch (Exception e) {
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, e, "Problem sending transaction acknowledgement");
					return false;
				}
				break;
			}
			case VGSM_QUERY: {
				JSONObject json = new JSONObject();
				try {
					json.putOpt("currency", "goods");
				} catch (JSONException e) {
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR , e, "Query JSON construction error");
					return false;
				}

				try {
					socketio.emit("query", json);
				} catch (Exception e) {
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, e, "Problem sending transaction query");
					return false;
				}
				break;
			}
			case VGSM_DISCONNECT: {
				// The flag is set before emitting, so an error raised during teardown goes to
				// onDisconnect instead of being reported to the listener as a failure.
				mDisconnecting = true;

				JSONObject json = new JSONObject();
				try {
					socketio.emit("end", json);
				} catch (NullPointerException e) {
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG , e, "Client is already disconnected");
				} catch (Exception e) {
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, e, "Problem sending disconnect signal to the transaction server");
					onDisconnect();
				}
				break;
			}
			default: {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Unsupported or unhandled transaction message type " + message.name());
				return false;
			}
		}

		return true;
	}

	/**
	 * Runs when the socket library reports the connection closed, and is also called directly
	 * after a failed disconnect send or an error during disconnect. It always reports VGSR_CLOSED
	 * with success true.
	 */
	public void onDisconnect() {
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "Connection terminated.");
		if (null != socketio) {
			socketio.disconnect();
			socketio = null;
		}

		mVGTransactionID = null;
		mVGAcknowledgementTokens = null;

		mDisconnecting = false;

		Bundle result = new Bundle();
		result.putInt("type", VGServerResponse.VGSR_CLOSED.ordinal());
		result.putBoolean("success", true);
		result.putBoolean("result", true);

		mVGDelegate.fuelTransactionAPICallback(true, result);
	}

	public void onConnect() {
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "Connection established");
		Bundle result = new Bundle();
		result.putInt("type", VGServerResponse.VGSR_CONNECTED.ordinal());
		result.putBoolean("success", true);
		result.putBoolean("result", true);

		mVGDelegate.fuelTransactionAPICallback(true, result);
	}

	/**
	 * Plain messages are only logged; the protocol itself uses named events handled in on.
	 */
	public void onMessage(String data, IOAcknowledge ack) {
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "Server said: " + data);
	}

	public void onMessage(JSONObject json, IOAcknowledge ack) {
		try {
           PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "Server said:" + json.toString(2));
		} catch (JSONException e) {
			PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, e, "Parsing server JSON message error");
		}
	}

	/**
	 * Handles "goods" (the query result) and "consume" (the process result). Any other event, a
	 * malformed payload or a transaction mismatch leads to a disconnect request instead of a
	 * listener callback.
	 */
	public void on(String event, IOAcknowledge ack, Object... args) {
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.DEBUG, "Server triggered event '" + event + "'");

		try {
			if (event.equals("goods")) {
				JSONObject jsonData = (JSONObject)args[0];
				JSONObject jsonResult = jsonData.getJSONObject("result");
				JSONArray  jsonGoods = jsonResult.getJSONArray("goods");

				// The goods array is handed to the game as-is
				String goodsStr = jsonGoods.toString();

				// The ID is stored before the goods are checked, so it stays set if a bad good
				// triggers the disconnect below, until onDisconnect clears it.
				mVGTransactionID = jsonResult.getString("transactionId");
				List<String> tokens = new ArrayList<String>();				
				// Every good must be a JSON object with a non-empty acknowledgementToken. Tokens
				// go into a fresh list that replaces the stored one only after all goods pass; for
				// example, three goods give three tokens in the same order.
				for (int i=0; i<jsonGoods.length(); i++) {
					Object   tmp  = (Object)jsonGoods.get(i);
					if (!(tmp instanceof JSONObject)) {
						PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Unexpected virtual good JSON field value datatype for '" + event + "' event");    
						this.sendMessageToVGServer(mContext, VGServerMessage.VGSM_DISCONNECT);
						return;
					}

					JSONObject json = (JSONObject)tmp;
					String token = json.optString("acknowledgementToken");
					if (TextUtils.isEmpty(token)) {
						PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Invalid payload format for '" + event + "' event. " +
								"Missing expected '" + "acknowledgementToken" + "' field");
						this.sendMessageToVGServer(mContext, VGServerMessage.VGSM_DISCONNECT);
						return;
					}			
					tokens.add(token);
				}			
				mVGAcknowledgementTokens = tokens;

				Bundle result = new Bundle();
				result.putInt("type", VGServerResponse.VGSR_QUERYRESULT.ordinal());
				result.putBoolean("success", jsonData.getBoolean("success"));
				// Here "result" holds the goods JSON as a String, while the other responses put a
				// boolean under the same key.
				result.putString("result", goodsStr);

				mVGDelegate.fuelTransactionAPICallback(true, result);
			} else if (event.equals("consume")) {
				JSONObject jsonData   = (JSONObject)args[0];
				JSONObject jsonResult = jsonData.getJSONObject("result");
				String transID = jsonResult.getString("transactionId");

				// Only a consume for the current transaction is reported. State is cleared
				// afterwards, so a second consume with the same ID compares against null, falls
				// into the mismatch branch and disconnects.
				if (transID.equals(mVGTransactionID)) {
					Bundle result = new Bundle();
					result.putInt("type", VGServerResponse.VGSR_PROCESSED.ordinal());
					result.putBoolean("success", jsonData.getBoolean("success"));
					result.putBoolean("result", true);

					mVGDelegate.fuelTransactionAPICallback(true, result);

					mVGTransactionID = null;
					mVGAcknowledgementTokens = null;
				} else {
                    PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Transaction ID mismatch on '" + event + "' event");
					this.sendMessageToVGServer(mContext, VGServerMessage.VGSM_DISCONNECT);
				}
			} else {
                PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN , "Received unsupported '" + event + "' event");
				this.sendMessageToVGServer(mContext, VGServerMessage.VGSM_DISCONNECT);
			}
		} catch (JSONException e) {
            // Missing keys and a non-boolean "success" value end up here.
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, e, "Parsing server JSON on<Event> error for '" + event + "' event");
			this.sendMessageToVGServer(mContext, VGServerMessage.VGSM_DISCONNECT);
		}
	}

	/**
	 * Logs the error, reports a warning to analytics when that instance exists, then either
	 * finishes a pending disconnect or tells the listener about the failure with a null Bundle.
	 */
	public void onError(SocketIOException e) {
		Throwable cause = e.getCause();
        PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.ERROR, 
		    (cause == null) ? e : cause,
		    (cause == null) ? "Undefined socket state error" : e.getMessage()
        );

		PropellerSDKAnalytics analytics = PropellerSDKAnalytics.instance();
		if (analytics != null) {

			Map<String , Object> data = new HashMap<String , Object>();
			// The cause's message is preferred when there is one; otherwise the exception's own
			// message is recorded.
			data.put(PropellerSDKAnalytics.ErrorDataField.DATA.value(), (cause == null) ? e.getMessage() : cause.getMessage());
			data.put(PropellerSDKAnalytics.ErrorDataField.URL.value(),  PropellerSDKDynamicData.TRANSACTION_API_URL.value(mContext));

			analytics.sendWarningAnalytics(mContext, 
													PropellerSDKAnalytics.Event.TRANSACTION_SERVER_CONNECTION, 
													(cause == null) ? "Undefined socket state error" : e.getMessage(), 
													data);
		}

		if (mDisconnecting) {
			onDisconnect();
		} else {
			mVGDelegate.fuelTransactionAPICallback(false, null);
		}
	}
}
