package com.calvotor.hlsdk.receipts.internal;

import android.content.Context;
import android.util.Base64;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.debug.Logging.DebugChannel;
import com.calvotor.hlsdk.debug.Logging.Level;
import com.calvotor.hlsdk.encryption.Encryption;
import com.calvotor.hlsdk.error.Error;
import com.calvotor.hlsdk.events.Event;
import com.calvotor.hlsdk.identification.internal.Properties;
import com.calvotor.hlsdk.identification.internal.SessionState;
import com.calvotor.hlsdk.receipts.Receipts.Results;
import com.calvotor.hlsdk.receipts.Receipts.VerificationStatus;
import com.calvotor.hlsdk.utilities.Base64Coder;
import com.calvotor.hlsdk.utilities.Compression;
import com.calvotor.hlsdk.utilities.HiddenString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Verification
{
	public static final String SAVE_PENDING_VERIFICATIONS_FILE_NAME = "pending.hlsdk.r.data";
	
	// This is what our verification requests should return:
	
	public final class VerificationResponse
	{
		public final static int VALID = 901;						// Fetch the details and use them if so.
		public final static int UNVERIFIED = 800;					// Try again later.
	}
	
	// These are our approved indicies:
	
	public final class StorageIndicies
	{
		public static final int KEY_INDEX = 0;
		public static final int KEY_VERSION = 1;
		public static final int DATA = 2;
		public static final int PREVIOUSLY_UNVERIFIED = 3;			// Used to re-order the verification cycle
	}
	
	// These are our key versions, which are strings that are interpreted.
	
	private static final ArrayList<String[]> KeyList = new ArrayList<String[]>() {
		private static final long serialVersionUID = 3247862347862376832L;

	{
		add(new String[] {
				new HiddenString()
				.D()._5().A().forward_slash().P().w().N().R().D().o().J().T().K().Z().D().f().k().g()._0().j().D().A().equals().equals()
				.fin(),
				new HiddenString()
				.plus().n().K().h().a().W().Z().j().C().d()._1().forward_slash().u().r().b()._0().n().k().plus().g().Y().w().equals().equals()
				.fin(),
				new HiddenString()
				.x().plus().K()._4().H()._3().p().plus()._5()._7().plus().l().q()._5().P().m().o()._1().n().O().W().A().equals().equals()
				.fin(),
				new HiddenString()
				.o().G().Y()._7().R().j().P().h().f().c().E()._1().h().v().F().J()._4().v().F().G().o().A().equals().equals()
				.fin(),
				new HiddenString()
				.r().W().r().F()._2().u().e().a().X()._5().u().i().forward_slash().A().Y().b().Y().L().D().T().d().A().equals().equals()
				.fin(),
			});
	}};
	
	// This version number refers to the index of the key list above, and is stored with each pending request so its key can be found again.
	
	private static final int KeyVersion = 0;
	
	// This is what we return should we find a corrupt transaction ID:
	
	private static final String InvalidOrderId = "Invalid Order ID";
	
	// Declare a runnable class which will send our request to the HL server.
	// This is useful to speed up processing of receipts - we can queue them and process them when we can away from the default thread.
	
	private class RunnableVerificationRequest implements Runnable
	{
		private HttpClient mHttpClient = null;
		private HttpPost mHttpPost = null;
		private Results mCallback = null;
		private boolean mTriggerCallbackIfUnverified = false;
		private String mProductId = null;
		private String mOrderId = null;
		private String mRequestId = null;
		private String mKey = null;
		private Map<String, Object> mTransactionProperties = null;
		
		RunnableVerificationRequest(HttpClient httpClient, HttpPost httpPost, Results callback, boolean includeUnverified, String productId, String transactionId, String requestId, Map<String, Object> properties, String key)
		{
			mHttpClient = httpClient;
			mHttpPost = httpPost;
			mCallback = callback;
			mTriggerCallbackIfUnverified = includeUnverified;
			mProductId = productId;
			mOrderId = transactionId;
			mRequestId = requestId;
			mKey = key;
			mTransactionProperties = properties;
		}
		
		@Override
		public void run()
		{
			Verification.this.postReceiptRequest(mHttpClient, mHttpPost, mCallback, mTriggerCallbackIfUnverified, mProductId, mOrderId, mRequestId, mTransactionProperties, mKey);
		}
	};
	
	// So, here are our class members that are used to keep track of all verification data stored.

	private DebugChannel							mDebugChannel = null;
	private String									mServerAddress = null;
	private Random									mRandom = new Random();
	private int										mBehaviourFlags = 0;
	private boolean									mIsProcessing = false;
	private boolean									mApproveAll = false;
	private int										mPendingIndex = 0;
	
	// Use a list so we can easily remove requests from both code-inserted requests and download ones too.
	
	private List<String[]>							mPendingRequests = null;
	
	public Verification(DebugChannel debugChannel, String serverAddress, int behaviourFlags)
	{
		mDebugChannel = debugChannel;
		mServerAddress = serverAddress;
		mBehaviourFlags = behaviourFlags;
		
		// Start our randomiser up.
		
		mRandom.setSeed(System.currentTimeMillis());
		
		// Apply the force-approve behaviour flag.
		
		approveAllVerificationRequests((behaviourFlags & 4) != 0);
		
		// Next up, load up any pending requests stored on the filesystem from previous sessions.
		
		mPendingRequests = loadPendingTransactions();
	}
	
	private synchronized void completeVerificationProcessForProduct(String productId, String transactionId, Map<String, Object> properties, String requestId, Results callback, VerificationStatus verificationStatus, boolean includeUnverified)
	{
		// Report the result, unless it is unverified and the request was already unverified before.
		
		if (verificationStatus != VerificationStatus.UNVERIFIED || includeUnverified)
		{
			callback.onVerificationComplete(productId, transactionId, properties, verificationStatus, requestId);
		}
		
		// We are no longer processing this request.
		
		mIsProcessing = false;
		
		if (verificationStatus != VerificationStatus.UNVERIFIED)
		{
			// Clear off the request from storage as all that we have to do has been completed.
			
			mPendingRequests.remove(mPendingIndex);
		}
		else
		{
			// Or, it's not worked this time, so let's mark this as now previously unverified, and move onto the next request.
			
			mPendingRequests.get(mPendingIndex)[StorageIndicies.PREVIOUSLY_UNVERIFIED] = "1";
			mPendingIndex++;
		}
		
		// Regardless of what we've done, let's update the file so we don't carry unqueued transactions between starts.
		
		savePendingTransactions();
		
		// Next up, if we have another request, let's start the verification process again from the current index.
		
		processVerificationRequests(callback, mPendingIndex);
	}
	
	// Update our behaviour flags so we can vary how we process transactions on-the-fly.
	
	public boolean approveAllVerificationRequests(boolean approved)
	{
		// As we are setting the state of the approved requests, it's a success.
		
		mApproveAll = approved; return true;
	}
	
	private Map<String, String> decodePendingRequest(String[] request)
	{
		// Unserialise the map into a useful object, and add the unverified flag on.
		
		int keyIndex = -1;
		int keyVersion = -1;
		
		// Read in the key version, then get the correct key.

		try
		{
			keyIndex = Integer.parseInt(request[StorageIndicies.KEY_INDEX]);
			keyVersion = Integer.parseInt(request[StorageIndicies.KEY_VERSION]);
		}
		catch (Exception e) 
		{
			Logging.log(mDebugChannel, Level.ERROR, "Unable to read the key index and version from the pending request");
			Logging.log(mDebugChannel, Level.ERROR, e.getMessage());
		}
		
		if (keyIndex == -1 || keyVersion == -1)
		{
			// Invalid index means we cannot decrypt.
			// Since this return value is used as a flag to determine presence of data, forcing a return of null will cause this transaction to be removed.
			
			return null;
		}
		
		// Everything can now be performed to unpack and read our request data back in.
		
		String key = KeyList.get(keyVersion)[keyIndex];
		
		// Decode and decrypt the original request data, then object-ify that.
		
		String encodedBase64Data = request[StorageIndicies.DATA];
		byte[] compressedData = null;
		byte[] rawData = null;
		
		try
		{
			compressedData = Base64.decode(encodedBase64Data, 0);
			rawData = Encryption.decodeAes(compressedData, key, mDebugChannel);
		}
		catch (Exception e) {}
		
		if (compressedData == null || rawData == null)
		{
			// An incorrect string was read in, so the decrypt failed, so return null as this is corrupt and therefore invalid!
		
			return null;
		}
		
		// The stored request is a serialised Map<String, String> holding the request's keys and their associated data.
		
		Map<String, String> map = (Map<String, String>)deserialiseMapData(new String(rawData));
		
		if (map == null) return null;
		
		// Attach the previously-unverified flag stored alongside the request.
		
		String unverified = request[StorageIndicies.PREVIOUSLY_UNVERIFIED];
		
		map.put("unverified", unverified);
		return map;
	}
	
	private List<String[]> deserialiseListData(String filename)
	{
		Context context = Properties.context();
		
		// Extract the persisted list. This will generally be called only once on initialisation. Ever after we will persist it in memory.
		
		FileInputStream fileInput = null;
		ObjectInputStream objectInput = null;
		List<String[]> list = null;
		
		try
		{
			fileInput = context.openFileInput(filename);
			objectInput = new ObjectInputStream(fileInput);
		}
		catch (FileNotFoundException e) {/* Normal raised on first-run - we've not saved anything yet so don't print out an error. */}
		catch (Exception e)
		{
			Logging.log(mDebugChannel, Level.ERROR, "Unable to open save file %s to load the receipt verification data from", filename);
			Logging.log(mDebugChannel, Level.ERROR, e.getMessage());
		}
		
		// Attempt to read the List object too.
		
		if (objectInput != null)
		{
			try {list = ((List<String[]>)objectInput.readObject());}
			catch (Exception e)
			{
				Logging.log(mDebugChannel, Level.ERROR, "Unable to read save file %s to load the receipt verification data from", filename);
				Logging.log(mDebugChannel, Level.ERROR, e.getMessage());
			}
		}
		
		// And finally, close up the input streams.
		
		try
		{
			if (objectInput != null) objectInput.close();
			if (fileInput != null) fileInput.close();
		}
		catch (Exception e)
		{
			Logging.log(mDebugChannel, Level.ERROR, "Unable to close save file %s to load the receipt verification data from", filename);
			Logging.log(mDebugChannel, Level.ERROR, e.getMessage());
		}
		
		return list;
	}
	
	private Map<String, ?> deserialiseMapData(String serialisedMap)
	{
		byte[] decryptedBytes = Base64.decode(serialisedMap, 0);
		
		// The map data was serialised and Base64-encoded so it can be stored as a string; turn it back into a map object.
		
		ByteArrayInputStream byteInput = new ByteArrayInputStream(decryptedBytes);
		ObjectInputStream objectInput = null;
		
		// Attempt to create a proper object stream.
		
		try {objectInput = new ObjectInputStream(byteInput);}
		catch (Exception e)
		{
			Logging.log(mDebugChannel, Level.ERROR, "Unable to deserialise the map data for the receipt verification step");
			Logging.log(mDebugChannel, Level.ERROR, e.getMessage());
		}
		
		Map<String, ?> ret = null;
		
		if (objectInput != null)
		{
			try {ret = (HashMap<String, ?>)objectInput.readObject();}
			catch (Exception e)
			{
				Logging.log(mDebugChannel, Level.ERROR, "Unable to read the map data for the receipt verification step");
				Logging.log(mDebugChannel, Level.ERROR, e.getMessage());
			}
		}
		
		// Alright, we are done, close up the streams and get out.
		
		try
		{
			if (objectInput != null) objectInput.close();
			byteInput.close();
		}
		catch (Exception e)
		{
			Logging.log(mDebugChannel, Level.ERROR, "Unable to close the map data for the receipt verification step");
			Logging.log(mDebugChannel, Level.ERROR, e.getMessage());
		}
		
		return ret;
	}
	
	private String[] encodePendingRequest(Map<String, String> body)
	{
		// Generate the key we are going to use to encrypt this request with.
		
		String[] encrypters = KeyList.get(KeyVersion);
		int keyIndex = mRandom.nextInt(encrypters.length);
		String key = encrypters[keyIndex];
		
		// Turn the map into a big useful string, then convert that into a byte array - we can then encrypt it.
		
		String object = serialiseMapData(body);
		
		// Encrypt the serialised map and store that, so the stored request isn't readable as is.
		
		byte[] rawData = object.getBytes();
		byte[] encodedData = Encryption.encodeAes(rawData, key, mDebugChannel);
		
		return new String[] {
			Integer.toString(keyIndex),							// Index used to get the key back out of storage
			Integer.toString(KeyVersion),						// Version used so we don't forget where these numbers point too
			new String(Base64Coder.encode(encodedData)),		// Encrypted and Base64-encoded map that contains all data required for any verification performed
			"0",												// Not previously unverified, as no verification has been attempted yet
		};
	}
	
	private String extractOrderId(String purchaseData)
	{
		// Store our order ID, or at least what we think it should be or contain.
		
		String transactionId = null;
		
		// Let's grab our order id from the purchase data, so we can carry it around the verification process.
		
		JSONObject parser = (JSONObject)safedk_JSONValue_parse_4da60dbeb4eb30e5ab6ad3eccca916bc(purchaseData);
		
		if (parser != null)
		{
			try
			{
				// First, get the order ID.
				
				transactionId = (String)safedk_JSONObject_get_3e3017e185dbdec4809151f013376124(parser, "orderId");
			
				if (transactionId == null)
				{
					// Fall back to the purchase token.
					
					transactionId = (String)safedk_JSONObject_get_0b1d8d42fe1a04be7b892e69f64faff4(parser, "purchaseToken");
				}
			}
			catch (Exception e)
			{
				Logging.log(mDebugChannel, Level.WARNING, "Unable to read the orderId field from the queued purchase data");
				Logging.log(mDebugChannel, Level.WARNING, e.getMessage());
				
				transactionId = InvalidOrderId;
			}
		}
		else
		{
			// Corrupt data, so let's assign ourselves an orphan ID so we don't lose the transaction, and we know where this transaction originates from!
			
			transactionId = InvalidOrderId;
		}
		
		return transactionId;
	}
	
	private String generateVerificationRequest(String productId, String transactionId, String signature, String receipt, String verificationId, Map<String, String> properties, String key)
	{
		// Generate an event that will be attached to the request.
		
		Event verificationEvent = new Event();
		
		// Add our event to the generator, including the special properties we need to register just for this event.
		
		verificationEvent.registerEvent("hlsdk-verified-purchase", createEventProperties(productId, transactionId, signature, receipt, verificationId), mDebugChannel);
		
		if (properties != null && properties.size() > 0)
		{
			// Register any custom events that have attached themselves to the end of our purchase.
			
			verificationEvent.registerEvent("hlsdk-verified-purchase-user-data", properties, mDebugChannel);
		}
		
		// Generate the metrics from our event.
		
		Map<String, String> extras = new HashMap<String, String>();
		
		// Mark the generated data as coming from a purchase request.
		
		extras.put("purchase", "yes");
		
		// Let's add the purchase request identifier on to the upload.
		
		String content = verificationEvent.generateEventData(extras, String.format("PURCHASE-%s", verificationId));
		
		if (content == null) return null;
		
		Logging.log(mDebugChannel, Level.DEBUG, "Added pending receipt for '%s':", productId);
		Logging.log(mDebugChannel, Level.DEBUG, "%s", content);
		
		// Compress this data into a more transport friendly container, then encode it so it goes around POST requests nice and safely.
		
		byte[] rawData = content.getBytes();
		byte[] compressedData = Compression.compressDataAsGzip(rawData, mDebugChannel);
		byte[] encodedData = Encryption.encodeAes(compressedData, key, mDebugChannel);
		
		return new String(Base64Coder.encode(encodedData));
	}
	
	private List<String[]> loadPendingTransactions()
	{
		// Load the request data from the save file.
		
		List<String[]> list = deserialiseListData(SAVE_PENDING_VERIFICATIONS_FILE_NAME);
		
		if (list == null) list = new ArrayList<>();
		return list;
	}
	
	private void postReceiptRequest(
			HttpClient httpClient, HttpPost httpPost, Results callback, boolean includeUnverified, String productId, String transactionId, String requestId, Map<String, Object> properties, String key)
	{
		HttpResponse response = null;
		HttpEntity entity = null;
		
		try
		{
			response = httpClient.execute(httpPost);
			entity = response.getEntity();
		}
		catch (Exception e)
		{
			Logging.log(mDebugChannel, Level.ERROR, "Unable to post the current request for receipt verification");
			Logging.log(mDebugChannel, Level.ERROR, e.getMessage());
		}
		
		String information = null;
		int resultCode = 0;
		VerificationStatus verificationStatus = VerificationStatus.UNVERIFIED;
		
		if (response == null || entity == null)
		{
			Logging.log(mDebugChannel, Level.DEBUG, "Receipt verification result for '%s' cannot be completed", productId);
			Logging.log(mDebugChannel, Level.DEBUG, "- Result Code: 0");
			Logging.log(mDebugChannel, Level.DEBUG, "- Information: Exception raised when posting request");
			
			verificationStatus = VerificationStatus.UNVERIFIED;
		}
		else
		{
			verificationStatus = VerificationStatus.UNVERIFIED;
			information = response.getStatusLine().getReasonPhrase();
			resultCode = response.getStatusLine().getStatusCode();
			
			if (resultCode != HttpStatus.SC_OK)
			{
				verificationStatus = VerificationStatus.UNVERIFIED;
				information = "Invalid server response";
				resultCode = response.getStatusLine().getStatusCode();
			}
			else
			{
				// Our content has returned. Now, extract the body data so we can validate our request.
				
				String encodedData = null;
				
				try {encodedData = EntityUtils.toString(entity);}
				catch (Exception e)
				{
					Logging.log(mDebugChannel, Level.ERROR, "Unable to read the response body from the verification request");
					Logging.log(mDebugChannel, Level.ERROR, e.getMessage());
					
					verificationStatus = VerificationStatus.UNVERIFIED;
					information = "Invalid server response body";
					resultCode = response.getStatusLine().getStatusCode();
				}
				
				// Having read in the server's response, let's process it and update our state.
				
				if (encodedData != null)
				{
					// The server returns a Base64-encoded string encrypted with the key belonging to this request's key index.
					
					byte[] decodedData = null;
					byte[] rawData = null;
					
					try
					{
						decodedData = Base64.decode(encodedData, 0);
						rawData = Encryption.decodeAes(decodedData, key, mDebugChannel);
					}
					catch (Exception e) {}
					
					String rawString = (rawData != null) ? new String(rawData) : "";
					
					// Add in some data to the log so we can see what the result was. This aids debugging issues like wrong data being rejected.
					
					Logging.log(mDebugChannel, Level.DEBUG, "Receipt server response: %s", rawString);
					
					JSONObject jsonResponse = (JSONObject)safedk_JSONValue_parse_4da60dbeb4eb30e5ab6ad3eccca916bc(rawString);
					
					if (jsonResponse != null)
					{
						long localResultCode = -1;
						
						// Retrieve the interesting fields from the string. If we are missing one, the verification fail state should remain.
						
						try {localResultCode = (Long)safedk_JSONObject_get_b306bb4f32a0ae143a5c0be7cfaeb142(jsonResponse, "result");} catch (Exception e) {}
						
						information = (String)safedk_JSONObject_get_3e3017e185dbdec4809151f013376124(jsonResponse, "info");
						String serverRequestId = (String)safedk_JSONObject_get_3e3017e185dbdec4809151f013376124(jsonResponse, "request_id");
							
						if (localResultCode != -1 && information != null && serverRequestId != null)
						{
							// Right, we've read in the result code and request ID correctly, now work out what the result code means.
							
							resultCode = (int)localResultCode;
							
							if (resultCode == VerificationResponse.VALID) 
							{
								verificationStatus = VerificationStatus.VALID;
							}
							else if (resultCode == VerificationResponse.UNVERIFIED)
							{
								verificationStatus = VerificationStatus.UNVERIFIED;
							}
							else
							{
								verificationStatus = VerificationStatus.INVALID;
							}
							
							// A valid result must carry the identifier of the request we sent, otherwise it is rejected.
							
							if (resultCode == VerificationResponse.VALID && !serverRequestId.equals(requestId))
							{
								verificationStatus = VerificationStatus.INVALID;
								information = "Invalid request id received";
							}
						}
						else
						{
							verificationStatus = VerificationStatus.UNVERIFIED;
							information = "Invalid JSON fields";
							resultCode = response.getStatusLine().getStatusCode();
						}
					}
					else
					{
						verificationStatus = VerificationStatus.UNVERIFIED;
						information = "Invalid server response JSON";
						resultCode = response.getStatusLine().getStatusCode();
					}
				}
			}
			
			// We've finished the request successfully (or not), so let's inject our results into the debug log so we can see what happened to this transaction.
			
			Logging.log(mDebugChannel, Level.DEBUG, "Receipt verification result for '%s' returned with result '%s'", productId, verificationStatus.name());
			Logging.log(mDebugChannel, Level.DEBUG, "- Result Code: %d", resultCode);
			Logging.log(mDebugChannel, Level.DEBUG, "- Information: %s", information);
		}
		
		completeVerificationProcessForProduct(productId, transactionId, properties, requestId, callback, verificationStatus, includeUnverified);
	}
	
	public static Object safedk_JSONObject_get_0b1d8d42fe1a04be7b892e69f64faff4(JSONObject p0, Object p1)
	{
		Logger.d("Jsonsimple|SafeDK: Call> Lorg/json/simple/JSONObject;->get(Ljava/lang/Object;)Ljava/lang/Object;");
		
		if (!DexBridge.isSDKEnabled("org.json.simple"))
		{
			return (Object)DexBridge.generateEmptyObject("Ljava/lang/Object;");
		}
		
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("org.json.simple", "Lorg/json/simple/JSONObject;->get(Ljava/lang/Object;)Ljava/lang/Object;");
		Object value = p0.get(p1);
		stats.stopMeasure("Lorg/json/simple/JSONObject;->get(Ljava/lang/Object;)Ljava/lang/Object;");
		return value;
	}
	
	public static Object safedk_JSONObject_get_3e3017e185dbdec4809151f013376124(JSONObject p0, Object p1)
	{
		Logger.d("Jsonsimple|SafeDK: Call> Lorg/json/simple/JSONObject;->get(Ljava/lang/Object;)Ljava/lang/Object;");
		
		if (!DexBridge.isSDKEnabled("org.json.simple"))
		{
			return (String)DexBridge.generateEmptyObject("Ljava/lang/String;");
		}
		
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("org.json.simple", "Lorg/json/simple/JSONObject;->get(Ljava/lang/Object;)Ljava/lang/Object;");
		Object value = p0.get(p1);
		stats.stopMeasure("Lorg/json/simple/JSONObject;->get(Ljava/lang/Object;)Ljava/lang/Object;");
		return value;
	}
	
	public static Object safedk_JSONObject_get_b306bb4f32a0ae143a5c0be7cfaeb142(JSONObject p0, Object p1)
	{
		Logger.d("Jsonsimple|SafeDK: Call> Lorg/json/simple/JSONObject;->get(Ljava/lang/Object;)Ljava/lang/Object;");
		
		if (!DexBridge.isSDKEnabled("org.json.simple"))
		{
			return (Long)DexBridge.generateEmptyObject("Ljava/lang/Long;");
		}
		
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("org.json.simple", "Lorg/json/simple/JSONObject;->get(Ljava/lang/Object;)Ljava/lang/Object;");
		Object value = p0.get(p1);
		stats.stopMeasure("Lorg/json/simple/JSONObject;->get(Ljava/lang/Object;)Ljava/lang/Object;");
		return value;
	}
	
	public static Object safedk_JSONValue_parse_4da60dbeb4eb30e5ab6ad3eccca916bc(String p0)
	{
		Logger.d("Jsonsimple|SafeDK: Call> Lorg/json/simple/JSONValue;->parse(Ljava/lang/String;)Ljava/lang/Object;");
		
		if (!DexBridge.isSDKEnabled("org.json.simple"))
		{
			return (JSONObject)DexBridge.generateEmptyObject("Lorg/json/simple/JSONObject;");
		}
		
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("org.json.simple", "Lorg/json/simple/JSONValue;->parse(Ljava/lang/String;)Ljava/lang/Object;");
		Object value = JSONValue.parse(p0);
		stats.stopMeasure("Lorg/json/simple/JSONValue;->parse(Ljava/lang/String;)Ljava/lang/Object;");
		return value;
	}
	
	private void savePendingTransactions()
	{
		// Save every transaction that has been queued so we can try again later.
		
		serialiseListData(mPendingRequests, SAVE_PENDING_VERIFICATIONS_FILE_NAME);
	}
	
	private boolean serialiseListData(List<String[]> list, String filename)
	{
		boolean ret = false;
		Context context = Properties.context();
		
		// If we cannot access some form of context, return false immediately.
		
		if (context == null) return ret;
		
		// Save the object into the file system.
		
		FileOutputStream fileOutput = null;
		ObjectOutputStream objectOutput = null;
		
		// Remove any previous save file; nothing is written if the list is empty.
		
		context.deleteFile(filename);
		
		if (list.size() == 0) return false;
		
		try
		{
			fileOutput = context.openFileOutput(filename, Context.MODE_PRIVATE);
			objectOutput = new ObjectOutputStream(fileOutput);
	        ret = true;
		}
		catch (Exception e)
		{
			Logging.log(mDebugChannel, Level.ERROR, "Unable to create save file %s to save the receipt verification data too", filename);
			Logging.log(mDebugChannel, Level.ERROR, e.getMessage());
		}
		
		// Write out the list itself.
		
		if (objectOutput != null)
		{
			try {objectOutput.writeObject(list);}
			catch (Exception e)
			{
				Logging.log(mDebugChannel, Level.ERROR, "Unable to write to save file %s to save the receipt verification data too", filename);
				Logging.log(mDebugChannel, Level.ERROR, e.getMessage());
				
				ret = false;
			}
		}
		
		// Close the I/O streams.
		
		try
		{
			if (objectOutput != null) objectOutput.close();
			if (fileOutput != null) fileOutput.close();
		}
		catch (Exception e)
		{
			Logging.log(mDebugChannel, Level.ERROR, "Unable to close save file %s to save the receipt verification data too", filename);
			Logging.log(mDebugChannel, Level.ERROR, e.getMessage());
		}
		
		return ret;
	}
	
	private String serialiseMapData(Map<String, ?> map)
	{
		// Serialise the map and Base64-encode it so it can be stored as a string.
		
		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		ObjectOutputStream objectOutput = null;
		String ret = "";
		
		// Throw our data into the serialiser.
		
		try
		{
			objectOutput = new ObjectOutputStream(byteOutput);
			objectOutput.writeObject(map);
			
			// Now, encode the byte array into a Base64 version of it.
			
			byte[] encodedBytes = Base64.encode(byteOutput.toByteArray(), 0);
			ret = new String(encodedBytes);
		}
		catch (IOException e) {/* An empty string is returned on failure. */}
		finally
		{
			try
			{
				if (objectOutput != null) objectOutput.close();
				byteOutput.close();
			}
			catch (Exception e) {}
		}
		
		return ret;
	}
	
	private void startTransactionVerification(Map<String, String> decodedRequest, Results callback)
	{
		// There is a request pending that we believe to be ready for processing - do so and provide a callback.
		
		mIsProcessing = true;
		
		String transactionId = null;
		String productId = decodedRequest.get("product");
		String verificationId = decodedRequest.get("request");
		transactionId = decodedRequest.get("transaction");
		
		// The previously unverified state is stored as a string, so compare those and return a boolean here.
		
		boolean includeUnverified = ((String)decodedRequest.get("unverified")).equals("0");
		
		// Extract the properties we wish to add on to this transaction.
		
		String propertiesData = decodedRequest.get("properties");
		Map<String, Object> properties = null;
		
		if (propertiesData.length() > 0)
		{
			properties = (Map<String, Object>)deserialiseMapData(propertiesData);
		}
		
		String version = decodedRequest.get("version");
		String storedIndex = decodedRequest.get("index");
		
		int index = -1;
		
		try {index = Integer.parseInt(storedIndex);}
		catch (NumberFormatException e) {}
		
		// Look up the key for the stored index.
		
		String key = (index == -1) ? null : KeyList.get(KeyVersion)[index];
		
		VerificationStatus verificationStatus = VerificationStatus.UNVERIFIED;
		int resultCode = 0;
		
		String information = null;
		
		// First up, if we fail to even get a key back, we cannot continue as we have no way of setting up the request.
		
		if (index == -1)
		{
			Logging.log(mDebugChannel, Level.DEBUG, "Receipt verification result for '%s' rejected as the data is corrupt", productId);
			
			information = "Cached data corrupt";
			verificationStatus = VerificationStatus.INVALID;
			resultCode = 0;
		}
		else if (mApproveAll)
		{
			Logging.log(mDebugChannel, Level.DEBUG, "Receipt verification result for '%s' automatically approved", productId);
			
			information = "All Requests Approved";
			verificationStatus = VerificationStatus.VALID;
			resultCode = 901;
		}
		else
		{
			// Cool, we can continue to setup and make our request, so prepare it with all appropriate data.
			
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			
			final HttpClient httpClient = new DefaultHttpClient(httpParams);
			final HttpPost httpPost = new HttpPost(mServerAddress);
			
			// Add our headers so that the server knows exactly what to do with our request:
			
			httpPost.addHeader("Request", "verify");
			httpPost.addHeader("Version", version);
			httpPost.addHeader("Index", storedIndex);
			
			// Assign our stored request data as the body.
			
			String httpData = decodedRequest.get("data");
			boolean requestCreated = true;
			
			// Attempt to create our entity.
				
			try {httpPost.setEntity(new StringEntity(httpData));}
			catch (Exception e)
			{
				Logging.log(mDebugChannel, Level.DEBUG, "Receipt verification result for '%s' rejected because we cannot create a valid request", productId);
				Logging.log(mDebugChannel, Level.DEBUG, "- Result Code: 0");
				Logging.log(mDebugChannel, Level.DEBUG, "- Information: String entity data corrupt");
				
				// The request cannot be built, so it is completed as invalid and processing moves on to the next request.
				
				completeVerificationProcessForProduct(productId, transactionId, properties, verificationId, callback, VerificationStatus.INVALID, includeUnverified);
				
				requestCreated = false;
			}
			
			if (requestCreated)
			{
				Logging.log(mDebugChannel, Level.DEBUG, "Processing a receipt for '%s' (ID %s)", productId, verificationId);
				
				// Now our verification request has been generated and prepared, let's handle the processing of this request.
				
				if ((mBehaviourFlags & 0x1000) == 0)
				{
					// Spawn our request off into a seperate thread so the caller isn't blocked while the server responds.
					
					RunnableVerificationRequest verifier = new RunnableVerificationRequest(httpClient, httpPost, callback, includeUnverified, productId, transactionId, verificationId, properties, key);
					Thread t = new Thread(verifier);
					t.start();
				}
				else
				{
					// Otherwise, the request is posted on the calling thread.
					
					postReceiptRequest(httpClient, httpPost, callback, includeUnverified, productId, transactionId, verificationId, properties, key);
				}
			}
			
			return;
		}
		
		// Log the rest of the result for this transaction.
		
		Logging.log(mDebugChannel, Level.DEBUG, "- Result Code: %d", resultCode);
		Logging.log(mDebugChannel, Level.DEBUG, "- Information: %s", information);
		
		completeVerificationProcessForProduct(productId, transactionId, properties, verificationId, callback, verificationStatus, includeUnverified);
	}
	
	Map<String, String> createEventProperties(String productId, String transactionId, String signature, String receipt, String verificationId)
	{
		// Add each event to the verification system specifying exactly what the event was and what we got back from it.
		
		Map<String, String> eventProperties = new HashMap<String, String>(); 
		
		eventProperties.put("product", productId);
		eventProperties.put("request", verificationId);
		eventProperties.put("session", SessionState.identifier());
		eventProperties.put("transaction", transactionId);
		
		eventProperties.put("purchase-data", signature);
		eventProperties.put("receipt", receipt);
		
		// Inject flags into the request depending on the behaviour flags set.
		
		if ((mBehaviourFlags & 0x8000) != 0) eventProperties.put(new HiddenString().p().i().d().c().fin(), "1");
		if ((mBehaviourFlags & 0x10000) != 0) eventProperties.put(new HiddenString().b().i().d().c().fin(), "1");
		if ((mBehaviourFlags & 0x20000) != 0) eventProperties.put(new HiddenString().t().i().d().c().fin(), "1");
		if ((mBehaviourFlags & 0x40000) != 0) eventProperties.put(new HiddenString().d().i().d().c().fin(), "1");
		if ((mBehaviourFlags & 0x80000) != 0) eventProperties.put(new HiddenString().r().m().i().d().fin(), "1");
	
		return eventProperties;
	}

	// Verify (and cull) the pending transactions, starting from the first one.
	
	public boolean processVerificationRequests(Results callback)
	{
		return processVerificationRequests(callback, 0);
	}
	
	public synchronized boolean processVerificationRequests(Results callback, int offset)
	{
		// Only one verification is processed at a time.
		
		if (mIsProcessing) return true;
		
		// Start from the offset.
		
		mPendingIndex = offset;
		
		if (mPendingRequests.size() <= offset) return true;
		
		Logging.log(mDebugChannel, Level.DEBUG, "Processing %d queued receipt(s) using '%s'", mPendingRequests.size(), mServerAddress);
		
		// Decode the request at the current index.
		
		Map<String, String> decodedRequest = decodePendingRequest(mPendingRequests.get(mPendingIndex));
		
		if (decodedRequest == null)
		{
			// The stored data cannot be read, so set the last-error.
			
			Error.setLastError(Error.Type.CORRUPT_DATA);
			
			// It's corruped, ditch it, and move to the next item.
			
			mPendingRequests.remove(mPendingIndex);
			
			processVerificationRequests(callback, mPendingIndex);
			
			// Although we do continue, it is the first instance of corruption that we'll see.
			
			return false;
		}
		
		startTransactionVerification(decodedRequest, callback);
		
		return true;
	}

	// Add this transaction receipt to the cache, unless it has already been added.
	
	public synchronized boolean queueVerificationRequest(String products, String signature, String receipt, Map<String, Object> properties, Map<String, String> customEventProperties)
	{
		// Attemp to extract the order ID from the purchase data, so we can make sure that we aren't about to double-up with a previous receipt ID.
		
		String transactionReceiptId = extractOrderId(signature);
		
		// Search for this request amongst the pending requests so we don't have multiple requests outstanding for the same transaction.
		
		for (int x = 0; x < mPendingRequests.size(); ++x)
		{
			Map<String, String> req = decodePendingRequest(mPendingRequests.get(x));
			if (req == null) continue;
			String reqId = req.get("transaction");
			
			if (transactionReceiptId != null && reqId != null && reqId.equals(transactionReceiptId))
			{
				Logging.log(mDebugChannel, Level.WARNING, "Attempting to queue a transaction receipt that has already been queued");
				Error.setLastError(Error.Type.DUPLICATE_DATA);
				
				return false;
			}
		}
		
		// Pick the key used to encrypt the request data; its index is stored with the request.
		
		String[] encrypters = KeyList.get(KeyVersion);
		int keyIndex = mRandom.nextInt(encrypters.length);
		String key = encrypters[keyIndex];
		
		// Format a full event with all of the properties inside it.
		
		String trimmedVerificationId = UUID.randomUUID().toString();
		String content = generateVerificationRequest(products, transactionReceiptId, signature, receipt, trimmedVerificationId, customEventProperties, key);
		
		if (content == null)
		{
			return false;
		}
		
		// Add this to the list of requests that we are going to process regardless if we are online or not.
		
		Map<String, String> body = new HashMap<>();
		
		body.put("product", products);
		body.put("transaction", transactionReceiptId);
		body.put("properties", serialiseMapData(properties));
		body.put("data", content);
		body.put("request", trimmedVerificationId);
		body.put("version", Integer.toString(KeyVersion));
		body.put("index", Integer.toString(keyIndex));
		body.put("unverified", "0");
		
		String[] encodedRequest = encodePendingRequest(body);
		
		mPendingRequests.add(encodedRequest);
		
		// We've inserted new requests, so let's make sure we still have correctly stored records.
		
		savePendingTransactions();
		
		return true;
	}
};
