// Stand-in for the MoPub SDK (an ad service, retired and not served): the placementType property.
package com.mopub.mobileads;

import java.util.Locale;

class MraidPlacementTypeProperty extends MraidProperty
{
  private final MraidView.PlacementType m_type;

  private MraidPlacementTypeProperty(MraidView.PlacementType type) { m_type = type; }

  public static MraidPlacementTypeProperty createWithType(MraidView.PlacementType type) { return new MraidPlacementTypeProperty(type); }

  @Override
  public String toJsonPair() { return "placementType: '" + m_type.name().toLowerCase(Locale.ROOT) + "'"; }
}
