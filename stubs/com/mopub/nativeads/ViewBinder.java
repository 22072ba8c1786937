// Stand-in for the MoPub SDK (an ad service, retired and not served): which views of a layout
// show which parts of a native ad.
package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

public class ViewBinder
{
  final int layoutId, iconImageId, textId, titleId, privacyInformationIconImageId;
  final Map<String, Integer> extras;

  private ViewBinder(Builder builder)
  {
    layoutId = builder.m_layoutId;
    iconImageId = builder.m_iconImageId;
    textId = builder.m_textId;
    titleId = builder.m_titleId;
    privacyInformationIconImageId = builder.m_privacyId;
    extras = new HashMap<>(builder.m_extras);
  }

  /**
   * Unlike MoPub's Builder, this stub lacks mainImageId and callToActionId setters, so no binder
   * names a main image or call-to-action view.
   */
  public static class Builder
  {
    private final int m_layoutId;
    private int m_iconImageId, m_textId, m_titleId, m_privacyId;
    private final Map<String, Integer> m_extras = new HashMap<>();

    public Builder(int layoutId) { m_layoutId = layoutId; }

    public Builder iconImageId(int id) { m_iconImageId = id; return this; }
    public Builder textId(int id) { m_textId = id; return this; }
    public Builder titleId(int id) { m_titleId = id; return this; }
    public Builder privacyInformationIconImageId(int id) { m_privacyId = id; return this; }
    public Builder addExtra(String key, int id) { m_extras.put(key, id); return this; }
    public ViewBinder build() { return new ViewBinder(this); }
  }
}
