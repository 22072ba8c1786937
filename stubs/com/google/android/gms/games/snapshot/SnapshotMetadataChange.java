// Stand-in for Play Games' snapshot metadata change (sign-in service, not served).
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange
{
  final String m_description;

  private SnapshotMetadataChange(String description) { m_description = description; }

  public static class Builder
  {
    private String m_description = "";

    public Builder setDescription(String description)
    {
      m_description = description;
      return this;
    }

    public SnapshotMetadataChange build() { return new SnapshotMetadataChange(m_description); }
  }
}
