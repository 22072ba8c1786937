// Stand-in for Play Games' snapshot metadata (sign-in service, not served).
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata
{
  private final long m_lastModified;

  SnapshotMetadata(long lastModified) { m_lastModified = lastModified; }

  public long getLastModifiedTimestamp() { return m_lastModified; }
}
