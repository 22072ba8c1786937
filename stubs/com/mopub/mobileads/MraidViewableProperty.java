// Stand-in for the MoPub SDK (an ad service, retired and not served): the viewable property.
package com.mopub.mobileads;

class MraidViewableProperty extends MraidProperty
{
  private final boolean m_viewable;

  private MraidViewableProperty(boolean viewable) { m_viewable = viewable; }

  public static MraidViewableProperty createWithViewable(boolean viewable) { return new MraidViewableProperty(viewable); }

  @Override
  public String toJsonPair() { return "viewable: " + m_viewable; }
}
