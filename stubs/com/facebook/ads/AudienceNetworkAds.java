// Stand-in for Meta Audience Network (an ad service, not served): init succeeds on the main thread
// when it is given placement ids, and fails otherwise.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AudienceNetworkAds
{
  public interface InitListener
  {
    void onInitialized(InitResult result);
  }

  public static class InitResult
  {
    private final boolean m_success;
    private final String m_message;

    InitResult(boolean success, String message)
    {
      m_success = success;
      m_message = message;
    }

    public boolean isSuccess() { return m_success; }
    public String getMessage() { return m_message; }
  }

  public static class InitSettingsBuilder
  {
    private InitListener m_listener;
    private String m_mediationService;
    private List<String> m_placementIds;

    public InitSettingsBuilder withInitListener(InitListener listener) { m_listener = listener; return this; }
    public InitSettingsBuilder withMediationService(String mediationService) { m_mediationService = mediationService; return this; }
    public InitSettingsBuilder withPlacementIds(List<String> placementIds) { m_placementIds = placementIds; return this; }

    public void initialize()
    {
      System.out.println("AudienceNetworkAds.initialize(" + m_mediationService + ", " + m_placementIds + ")");
      new Handler(Looper.getMainLooper()).post(() -> {
        // Success here hangs only on a non-empty placement-id list, unlike Audience Network, whose
        // initialisation does not need placement ids; success or failure reaches the listener
        // later, posted to the main thread.
        final boolean success = m_placementIds != null && !m_placementIds.isEmpty();
        s_initialised |= success;
        if (m_listener != null) m_listener.onInitialized(new InitResult(success, success ? "Initialized" : "No placement ids"));
      });
    }
  }

  private static boolean s_initialised;

  public static boolean isInitialized(Context context) { return s_initialised; }

  public static InitSettingsBuilder buildInitSettings(Context context) { return new InitSettingsBuilder(); }
}
