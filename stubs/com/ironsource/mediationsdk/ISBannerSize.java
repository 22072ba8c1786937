// Stand-in for ironSource LevelPlay (an ad service, not served): banner formats.
package com.ironsource.mediationsdk;

public class ISBannerSize
{
  public static final ISBannerSize BANNER = new ISBannerSize("BANNER", 320, 50);
  public static final ISBannerSize RECTANGLE = new ISBannerSize("RECTANGLE", 300, 250);

  private final String m_description;
  final int m_width;
  final int m_height;

  /**
   * Private in this stub, unlike the SDK's public width-and-height constructor for custom sizes.
   */
  private ISBannerSize(String description, int width, int height)
  {
    m_description = description;
    m_width = width;
    m_height = height;
  }

  public String getDescription() { return m_description; }
}
