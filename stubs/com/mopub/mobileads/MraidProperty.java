// Stand-in for the MoPub SDK (an ad service, retired and not served): an MRAID property that a
// change event tells the ad's script about.
package com.mopub.mobileads;

abstract class MraidProperty
{
  /** The property as the ad's script reads it, e.g. placementType: 'inline'. */
  public abstract String toJsonPair();

  @Override
  public String toString() { return toJsonPair(); }
}
