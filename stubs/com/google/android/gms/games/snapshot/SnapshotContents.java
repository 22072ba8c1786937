// Stand-in for Play Games' snapshot contents (sign-in service, not served): the bytes of an opened
// snapshot.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents
{
  private byte[] m_bytes;

  SnapshotContents(byte[] bytes) { m_bytes = bytes; }

  byte[] readBytes() { return m_bytes.clone(); }

  public byte[] readFully() throws IOException { return readBytes(); }

  /** Replaces the contents. */
  public boolean writeBytes(byte[] content)
  {
    m_bytes = content.clone();
    return true;
  }
}
