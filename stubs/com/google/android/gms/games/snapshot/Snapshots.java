// Stand-in for Play Games' saved games API (sign-in service, not served): the local player's
// snapshots, kept in memory for the run. There is one device, so no conflict ever arises.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

public class Snapshots
{
  private static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;

  public static class OpenSnapshotResult implements Result
  {
    private final Status m_status;
    private final Snapshot m_snapshot;

    OpenSnapshotResult(int statusCode, Snapshot snapshot)
    {
      m_status = new Status(statusCode);
      m_snapshot = snapshot;
    }

    @Override
    public Status getStatus() { return m_status; }

    public Snapshot getSnapshot() { return m_snapshot; }

    public Snapshot getConflictingSnapshot() { return null; }

    public String getConflictId() { return null; }
  }

  public static class CommitSnapshotResult implements Result
  {
    @Override
    public Status getStatus() { return new Status(GamesStatusCodes.STATUS_OK); }
  }

  /** Saved bytes by file name, and when each was last committed. */
  private final Map<String, byte[]> m_saved = new HashMap<>();
  private final Map<String, Long> m_savedTime = new HashMap<>();

  private static void check(GoogleApiClient client)
  {
    if (!client.isConnected())
      throw new IllegalStateException("GoogleApiClient is not connected yet.");
  }

  public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound)
  {
    check(client);
    byte[] saved = m_saved.get(fileName);
    if (saved == null && !createIfNotFound)
      return new PendingResult<>(new OpenSnapshotResult(STATUS_SNAPSHOT_NOT_FOUND, null));
    long time = saved == null ? System.currentTimeMillis() : m_savedTime.get(fileName);
    Snapshot snapshot = new Snapshot(fileName, new SnapshotMetadata(time), new SnapshotContents(saved == null ? new byte[0] : saved.clone()));
    return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, snapshot));
  }

  /** Keeps the snapshot's bytes under its name; its contents can't be read after this. */
  public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change)
  {
    check(client);
    byte[] bytes = snapshot.getSnapshotContents().readBytes();
    m_saved.put(snapshot.m_name, bytes);
    m_savedTime.put(snapshot.m_name, System.currentTimeMillis());
    snapshot.close();
    System.out.println("Play Games: saved snapshot " + snapshot.m_name + " (" + change.m_description + ", " + bytes.length + " bytes)");
    return new PendingResult<>(new CommitSnapshotResult());
  }

  /** Closes the snapshot without saving it. */
  public synchronized void discardAndClose(GoogleApiClient client, Snapshot snapshot)
  {
    check(client);
    snapshot.close();
  }

  /** Keeps the chosen copy and opens it again. */
  public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot)
  {
    commitAndClose(client, snapshot, new SnapshotMetadataChange.Builder().build());
    return open(client, snapshot.m_name, true);
  }
}
