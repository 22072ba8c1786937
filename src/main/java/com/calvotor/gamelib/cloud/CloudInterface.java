/*
 * Bridges a Unity game and Google Play Games saved-game snapshots by keeping an ordered list of
 * string key/value pairs, which is serialized as one Java object into a single named snapshot.
 * Unity fills the list with clearCloudData and addPair, then calls save, and a background task
 * commits the list. Once both the sign-in news and Unity's readiness have arrived, a background
 * fetch opens the snapshot, resolves any conflict by keeping the newest copy and replaces the
 * list, which Unity then reads back by index. Each finished sync is reported to Unity's PlugIns
 * object as EventCompletedGoogleSync, and a shared static flag keeps snapshot tasks from
 * overlapping.
 */
package com.calvotor.gamelib.cloud;

import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.calvotor.gamelib.ActivityGame;
import com.calvotor.gamelib.DebugLogType;
import com.calvotor.gamelib.SLGlobal;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Unchecked warnings are suppressed for the cast of the deserialized object back to the list type
 * in loadDataFromOpenSnapshot.
 */
@SuppressWarnings("unchecked")
public final class CloudInterface
{
	static final int APPSTATE_INDEX = 0; // index used for AppState
	/**
	 * The open and resolve waits block the background task thread for up to this many seconds
	 * each.
	 */
	static final int CLOUD_QUERY_TIMEOUT_SECS = 30; // max time for querying cloud
	static final int CLOUD_RESOLVE_TIMEOUT_SECS = 30; // max time for resolving a cloud savegame conflict
	/**
	 * Bounds the recursion in tryLoadDataFromSnapshot: calls with retry 0 through 99 each make one
	 * resolve attempt, so at most 100 attempts are made before giving up.
	 */
	static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 100; // maximum number of snapshot conflict resolve retries
	
	// Unity -> Java Data
	private static List<AbstractMap.SimpleEntry<String, String>> s_map = new ArrayList<AbstractMap.SimpleEntry<String, String>>();
	
	// Utility state
	private static boolean s_cloudConnected; // is cloud currently connected?
	/**
	 * Set by UnityReadyForCloud and never cleared, so after that every GPNotifySignIn refreshes at
	 * once.
	 */
	private static boolean unityReady = false; // is Unity engine ready for cloud data?
	/**
	 * UnityReadyForCloud refreshes only when this is set, and it clears it before doing so.
	 */
	private static boolean googlePlayStateChanged = false; // did the status of google play login change?
	/**
	 * refreshCloudState reads this to choose between fetching and marking the cloud disconnected.
	 */
	private static boolean currentlySignedIntoGPlay = false; // is currently signed into google play?

	// constants to use
	private static final String SNAPSHOT_FILENAME = "Sonic_Dash_SaveGame_1"; // snapshot filename
	/**
	 * Written as the snapshot's metadata description on each commit.
	 */
	private static final String SNAPSHOT_DESCRIPTION = "SEGA";

	// Interface callable from Unity side --------------------------------------------------------------------------------------------------------------
	
	public static boolean isCloudConnected()
	{
		// False until a fetch completes, and reset to false when a refresh finds no sign-in; the
		// save task refuses to run while it is false.
		return s_cloudConnected;
	}
	
	public static void clearCloudData()
	{
		// Clearing only empties the local list; the cloud copy is untouched until save commits the
		// new contents.
		SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "*** Clear Cloud Data - Mapping cleared.");
		s_map.clear();
	}
	
	public static void addPair(String key, String value)
	{
		// Entries are appended in call order and duplicate keys are kept, because this is a list
		// rather than a map; save serializes the whole list as it stands.
		s_map.add(new AbstractMap.SimpleEntry<String, String>(key, value));
	}
	
	public static void save()
	{
		SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "*** save");
		
		// Returns at once; the commit runs on a background task and its success is only logged.
		saveCloudData();
	}
	
	public static int getHashmapSize()
	{
		SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "getHashmapSize = " + s_map.size());
		// After a fetch this is the size of the list loaded from the snapshot, which Unity walks
		// with getHashmapKey and getHashmapValue from 0 to size - 1.
		return s_map.size();
	}
	
	public static String getHashmapKey( int index )
	{
		// An index outside 0 to size - 1 throws IndexOutOfBoundsException from the list.
		return s_map.get(index).getKey();
	}
	
	public static String getHashmapValue( int index )
	{
		return s_map.get(index).getValue();
	}
	
	// Interface callable from Java side --------------------------------------------------------------------------------------------------------------
	
	public static void GPNotifySignIn( boolean signedIn )
	{
		googlePlayStateChanged = true; // will trigger when Unity calls UnityReadyForCloud
		currentlySignedIntoGPlay = signedIn;
		SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "*** GPNotifySignIn called");
		
		if (unityReady) { // case: unity already ready and waiting for cloud, so we refresh cloud state
			SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Unity ready, refreshing cloud data now");
			refreshCloudState();
		} else { // case: unity not ready, we'll refresh cloud state when Unity tells us it's ready
			// Unity still receives EventCompletedGoogleSync here, with nothing fetched; the actual
			// refresh waits for UnityReadyForCloud to see googlePlayStateChanged.
			UnityPlayer.UnitySendMessage("PlugIns", "EventCompletedGoogleSync", "");
			SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Unity NOT ready, cloud data will not be refreshed at this time");
		}

	}
	
	/**
	 * The order of this call and GPNotifySignIn does not matter: whichever arrives second triggers
	 * refreshCloudState. A sign-in seen first leaves googlePlayStateChanged set, and a readiness
	 * seen first leaves unityReady set.
	 */
	public static void UnityReadyForCloud()
	{
		SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "*** UnityReadyForCloud called");
		
		unityReady = true;
		if (googlePlayStateChanged) {
			SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Google play state changed is true, refreshing cloud data now");
			// Cleared before refreshing, so a repeated UnityReadyForCloud does not fetch twice for
			// the same sign-in change.
			googlePlayStateChanged = false;
			refreshCloudState();
		} else {
			SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Google play state changed is false, cloud data will not be refreshed at this time");
		}
	}
	
	/**
	 * Unity receives EventCompletedGoogleSync on both branches: after the background fetch
	 * completes, or at once with the cloud marked disconnected.
	 */
	private static void refreshCloudState()
	{
		SLGlobal.DebugLog(DebugLogType.Log_SaveGame, ">> refreshCloudState called.");
		
		if (currentlySignedIntoGPlay) {
			fetchCloudData();
		} else {
			s_cloudConnected = false;
			UnityPlayer.UnitySendMessage("PlugIns", "EventCompletedGoogleSync", "");
			SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Cloud disconnected.");
		}
	}
	
	// Snapshot operations ----------------------------------------------------------------------------------------------------------------------
	
	private static void fetchCloudData()
	{
		SLGlobal.DebugLog(DebugLogType.Log_SaveGame, ">> fetchCloudData called.");
		
		// An AsyncTask can run only once, so a new task is built on each call; if another snapshot
		// task is open, this one cancels itself and is rerun later.
		new GetBestCloudData_Async().execute();
	}
	
	private static void saveCloudData()
	{
		SLGlobal.DebugLog(DebugLogType.Log_SaveGame, ">> saveCloudData called.");
		
		// A save that meets a running snapshot task cancels itself and, unlike a fetch, is not
		// retried.
		new OpenAndSaveToSnapshot_Async().execute();
	}
	
	private static void onFetchComplete( boolean success, LoadedDataSource source )
	{
		SLGlobal.DebugLog(DebugLogType.Log_SaveGame, ">> onFetchComplete called.");

		if (success) {
			SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "onFetchComplete: SUCCESS! (source=" + source.toString() + ").");
			SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "### Informing Unity! ###");
		} else {
			SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "onFetchComplete: NO CLOUD DATA FOUND (first run, or error).");
		}
		
		// Set whether or not the load succeeded, so saves are allowed after an empty or failed
		// fetch; s_map then keeps whatever it held before.
		s_cloudConnected = true;
		UnityPlayer.UnitySendMessage("PlugIns", "EventCompletedGoogleSync", "");
		SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Cloud connected.");
	}

	/**
	 * Base for tasks that open the single named snapshot. AsyncTask runs onPreExecute and
	 * onPostExecute on the UI thread, so sSnapshotOpen is only read and set there. A second task
	 * started while one is open cancels itself; a cancelled fetch refreshes again once the running
	 * task has finished.
	 */
	private static abstract class SnapshotOpenerTask extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Only a task that was not cancelled sets this, and its onPostExecute clears it; a
		 * cancelled task gets onCancelled from AsyncTask instead of onPostExecute, so it cannot
		 * clear another task's flag.
		 */
		static boolean sSnapshotOpen = false;
		/**
		 * Set by a cancelled fetch; the running task's onPostExecute consumes it and starts one
		 * refresh, so several cancelled fetches collapse into one.
		 */
		static boolean sRefreshPending = false;
		
		@Override
		protected void onPreExecute()
		{
			// Sent before the overlap check, so it also goes out for tasks that then cancel
			// themselves.
			UnityPlayer.UnitySendMessage("PlugIns", "EventSnapShotTaskStarted", "");
			
			SLGlobal.DebugLog(DebugLogType.Log_SaveGame, ">> SnapshotOpenerTask called.");
			// ensure that only one snapshot opener runs at a time
			if (sSnapshotOpen) {
				SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "- Aborting snapshot open: a snapshot opener is already running.");
				// Cancelling here, before the work is queued, keeps this task's doInBackground
				// from opening the snapshot.
				cancel(true);
			} else {
				sSnapshotOpen = true;
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute( Boolean result )
		{
			// Cleared before refreshCloudState runs below, otherwise the refreshed fetch would
			// find the flag still set and cancel itself.
			sSnapshotOpen = false;
			super.onPostExecute(result);
			UnityPlayer.UnitySendMessage("PlugIns", "EventSnapShotTaskCompleted", "");
			if (sRefreshPending) {
				sRefreshPending = false;
				refreshCloudState();
			}
		}
	}
	
	static class GetBestCloudData_Async extends SnapshotOpenerTask
	{
		/**
		 * Reset at the start of each run and read by onPostExecute to pick the source label.
		 */
		boolean gotDataFromSnapshot = false;

		@Override
		protected Boolean doInBackground( Void... params )
		{
			gotDataFromSnapshot = false;
			SLGlobal.DebugLog(DebugLogType.Log_SaveGame, ">> GetBestCloudData_Async called");
			
			try {

				// A null result means open threw an exception; it is reported as a failed fetch.
				Snapshots.OpenSnapshotResult result = OpenSnapshot();
				if (result == null) {
					return false;
				}
				com.google.android.gms.common.api.Status status = result.getStatus();

				if( status != null ) {
					
					// if an error occurred, skip the snapshot read/resolution
					if (status.isSuccess()) {
						SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "GP Snapshot loaded successfully...");
						// With STATUS_OK, tryLoadDataFromSnapshot reads the contents directly; the
						// conflict branch below goes through the same call, which resolves the
						// conflict first.
						gotDataFromSnapshot = tryLoadDataFromSnapshot(result, 0);
					} else {
						SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Error while opening Snapshot: " + result.getStatus().getStatusCode());
	
						// Check if there is a conflict. If there is, try to resolve it and load the data.
						if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
							SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Conflict detected - Attempting to load and resolve conflict");
							gotDataFromSnapshot = tryLoadDataFromSnapshot(result, 0);
						}	
					}
				}

				if ( gotDataFromSnapshot ) {
					SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "GP Savegame Data loaded from Snapshot OK.");
				}

				return gotDataFromSnapshot;

			} catch (Exception e) {
				// Any exception, including one thrown during conflict resolution, becomes a failed
				// fetch instead of escaping the background thread.
				SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Exception Loading Savegame Data from Snapshot");
				return false;
			}
		}

		@Override
		protected void onPostExecute( Boolean result )
		{
			// The base class runs first, so sSnapshotOpen is cleared and any pending refresh is
			// started before Unity is told that this fetch completed.
			super.onPostExecute(result);
			// The result and gotDataFromSnapshot always agree, so a successful fetch is labelled
			// FromSnapshot.
			CloudInterface.onFetchComplete(result, gotDataFromSnapshot ? LoadedDataSource.FromSnapshot : LoadedDataSource.FromAppState);
		}

		@Override
		protected void onPreExecute()
		{
			// Runs after the base check, so isCancelled already reflects an overlap; the pending
			// flag makes the running task refresh once it finishes, and the sign-in change is not
			// lost.
			super.onPreExecute();
			if (isCancelled()) {
				sRefreshPending = true;
			}
		}
	}
	
	private static class OpenAndSaveToSnapshot_Async extends SnapshotOpenerTask
	{
		@Override
		protected Boolean doInBackground( Void... params )
		{
			SLGlobal.DebugLog(DebugLogType.Log_SaveGame, ">> OpenAndSaveToSnapshot_Async called");
			SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Beginning Save to Snapshot...");

			// Blocks saves until a fetch has completed, so the snapshot is read into s_map before
			// it can be overwritten.
			if (!s_cloudConnected) {
				SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Save aborted: cloud disconnected.");
				return false;
			}
			
			if (s_map.isEmpty() ) { // Check to prevent saving empty map data.
				SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Save aborted: local map empty.");
				return false;
			}
			
			Snapshots.OpenSnapshotResult snapshot = OpenSnapshot();
			if (snapshot == null) {
				SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Save aborted: failed to open snapshot.");
				return false;
			}
			// A conflict or other error leaves nothing to commit to. A conflicting snapshot is closed
			// unsaved and left to the fetch, which resolves conflicts.
			if (!snapshot.getStatus().isSuccess()) {
				SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Save aborted: snapshot open status " + snapshot.getStatus().getStatusCode());
				if (snapshot.getSnapshot() != null) {
					Games.Snapshots.discardAndClose(ActivityGame.s_saveGameClient, snapshot.getSnapshot());
				}
				return false;
			}
			
			ByteArrayOutputStream bos;
			ObjectOutputStream out;
			try {
				// Write to snapshot
				SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Snapshot opened. Trying to write to it...");
				bos = new ByteArrayOutputStream();
				out = new ObjectOutputStream(bos);
				// The whole ArrayList of SimpleEntry<String,String> is written as one object;
				// these are exactly the classes loadDataFromOpenSnapshot accepts, so any other
				// type written here would be rejected on load.
				out.writeObject(s_map);
				// writeBytes replaces the snapshot contents, and commitAndClose then uploads them
				// and closes the snapshot, so the snapshot is not touched afterwards.
				snapshot.getSnapshot().getSnapshotContents().writeBytes(bos.toByteArray());
				
				// Save snapshot to cloud		
				final SnapshotMetadataChange m
					= new SnapshotMetadataChange.Builder()
						.setDescription(SNAPSHOT_DESCRIPTION)
						.build();
				SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Attempting to Commit to snapshot:  " + s_map.size() + " pair entries.");
				final com.google.android.gms.common.api.PendingResult<Snapshots.CommitSnapshotResult> commitOp =
					Games.Snapshots.commitAndClose( ActivityGame.s_saveGameClient, snapshot.getSnapshot(), m );

				// Waits up to 30 seconds; only a successful commit status makes the save count as
				// done.
				boolean success = commitOp.await(30L, TimeUnit.SECONDS).getStatus().isSuccess();
				if (success) {
					SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Save SUCCESS, Commit finished. " + s_map.size() + " pair entries.");
				}else {
					SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Save FAILED, Commit failed. " + s_map.size() + " pair entries.");
				}

				// close output stream
				out.close();
				bos.close();
				return success;
				
			} catch (Exception e) {
				SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Save: Failed to convert cloud data - " + e.getMessage());
				return false;
			}
		}

		@Override
		protected void onPostExecute( Boolean result )
		{
			// Only the base bookkeeping runs; Unity receives EventSnapShotTaskCompleted but no
			// save result.
			super.onPostExecute(result);
		}

	}

	/**
	 * The third argument, true, creates the snapshot if none exists, so a first run gets an empty
	 * snapshot rather than an error. The await blocks, so both tasks call this only from
	 * doInBackground.
	 */
	private static Snapshots.OpenSnapshotResult OpenSnapshot()
	{
		SLGlobal.DebugLog(DebugLogType.Log_SaveGame, ">> OpenSnapshotResult called.");
		// create save game, or load existing unresolved conflict
		try {
			SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Opening snapshot '" + SNAPSHOT_FILENAME + "'...");
			return Games.Snapshots.open(ActivityGame.s_saveGameClient, SNAPSHOT_FILENAME, true)
					.await(CLOUD_QUERY_TIMEOUT_SECS, TimeUnit.SECONDS);
		} catch (Exception e) {
			SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Snapshot open EXCEPTION: " + e.getMessage());
			// Returning null lets callers tell a thrown exception apart from a result that carries
			// a failure status.
			return null;
		}
	}

	/**
	 * Recursive: each conflict round makes one resolveConflict call; if that result is not
	 * STATUS_OK, the method calls itself with the new result and retry + 1, and the new status is
	 * switched on again.
	 */
	private static boolean tryLoadDataFromSnapshot( Snapshots.OpenSnapshotResult result, int retry )
	{
		boolean success = true;

		Snapshot snapshot = result.getSnapshot();

		SLGlobal.DebugLog(DebugLogType.Log_SaveGame, ">> tryLoadDataFromSnapshot called.");

		// load from snapshot
		int status = result.getStatus().getStatusCode();
		switch( status ) {
			case GamesStatusCodes.STATUS_OK:
				SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Snapshot stored for later use.");
				break;
			case GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT:
				int nextRetryCount = retry + 1;
				SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Savegame Conflict. Keeping the most recently saved.");
				Snapshot snapshotA = result.getConflictingSnapshot();
				Snapshot snapshotB = result.getSnapshot();

				// Resolve between conflicts by selecting the newest of the conflicting snapshots.
				Snapshot newest = snapshotB.getMetadata().getLastModifiedTimestamp() >= snapshotA.getMetadata().getLastModifiedTimestamp()
						? snapshotB : snapshotA;
				// On equal timestamps the >= keeps snapshotB, the result's own snapshot; for
				// example, both stamped 1000 resolves to getSnapshot().
				SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Attempting Resolve:");
				result = Games.Snapshots.resolveConflict(ActivityGame.s_saveGameClient, result.getConflictId(), newest)
						.await(CLOUD_RESOLVE_TIMEOUT_SECS, TimeUnit.SECONDS);

				if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
					SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Conflicts successfully resolved!");
					// The resolved snapshot replaces the original, so the load below reads the
					// data that was kept.
					snapshot = result.getSnapshot();
				} else {
					//Recursively call this function in the hopes that the conflicts will be resolved or
					// the maximum number of retries has been reached
					if (nextRetryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
						return tryLoadDataFromSnapshot(result, nextRetryCount);
					}
					// Reached when the call with retry 99 fails its resolve, since nextRetryCount
					// 100 is not below the limit.
					SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Could not resolve snapshot conflicts");
					Toast.makeText(ActivityGame.GetAppContext(),
							"Could not resolve snapshot conflicts",
							Toast.LENGTH_LONG).show();
					success = false;
				}
				break;
			default:
				// Any other status, including a failure returned by a retried resolve, loads
				// nothing.
				success = false;
				break;
		}

		if (success) {
			SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "continueWithLoad reached.");
			success = loadDataFromOpenSnapshot(snapshot);
		}

		return success;
	}
	
	/**
	 * Replaces s_map only when the stored object deserializes and casts; on any failure the
	 * previous list stays.
	 */
	private static boolean loadDataFromOpenSnapshot( Snapshot snapshot )
	{
		SLGlobal.DebugLog(DebugLogType.Log_SaveGame, ">> loadDataFromOpenSnapshot called.");
		SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Will try to read bytes from the snapshot...");
		try {
			SnapshotContents contents = snapshot.getSnapshotContents();

			if (contents == null) {
				SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Snapshot contents were null. Was this snapshot just opened? Has it already been comitted?");
				return false;
			}

			byte[] bytes = contents.readFully();

			// Create objects and format for reading
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			// An empty snapshot, as created by the first open, makes this constructor throw
			// EOFException, which the outer IOException handler reports as a read error.
			ObjectInputStream in = new ObjectInputStream(bis) {
				@Override
				protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException
				{
					// only the types written by saveCloudData may appear in the save data
					String name = desc.getName();
					if (!name.equals(ArrayList.class.getName())
							&& !name.equals(AbstractMap.SimpleEntry.class.getName())
							&& !name.equals(String.class.getName())) {
						// Rejecting the class in resolveClass stops readObject before an instance
						// of any other class is created; the inner catch reports it as a failed
						// conversion.
						throw new InvalidClassException(name, "Unexpected class in save data");
					}
					return super.resolveClass(desc);
				}
			};

			boolean success;
			// A top-level object that is not a List, such as a lone String, fails the cast and is
			// caught below, leaving s_map unchanged.
			try {
				// get the saved objects map
				s_map = (List<AbstractMap.SimpleEntry<String, String>>)in.readObject();
				SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "s_map size is now: " + s_map.size());
				success = true;
			} catch (Exception e) {
				SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Error converting the read bytes to a map: " + e.getMessage());
				success = false;
			}

			// close input stream
			in.close();
			bis.close();
			return success;

		} catch (IOException e) {
			SLGlobal.DebugLog(DebugLogType.Log_SaveGame, "Error while reading Snapshot: " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Labels where a fetch got its data; the label is passed only to onFetchComplete, which uses
	 * it in a log message.
	 */
	private enum LoadedDataSource {
		FromSnapshot,
		FromAppState
	}
}
