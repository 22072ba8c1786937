// Stand-in for Play Games' snapshot (sign-in service, not served): one opened saved game.
package com.google.android.gms.games.snapshot;

public class Snapshot
{
  final String m_name;
  private final SnapshotMetadata m_metadata;
  private SnapshotContents m_contents;

  Snapshot(String name, SnapshotMetadata metadata, SnapshotContents contents)
  {
    m_name = name;
    m_metadata = metadata;
    m_contents = contents;
  }

  public SnapshotMetadata getMetadata() { return m_metadata; }

  /** Null once the snapshot has been committed and closed. */
  public SnapshotContents getSnapshotContents() { return m_contents; }

  void close() { m_contents = null; }
}
