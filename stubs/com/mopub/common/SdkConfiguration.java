// Stand-in for the MoPub SDK (an ad service, retired and not served): the settings init takes.
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SdkConfiguration
{
  final String m_adUnitId;
  final MoPubLog.LogLevel m_logLevel;
  final Map<String, Map<String, String>> m_mediatedNetworkConfigurations;
  final Set<String> m_additionalNetworks;

  private SdkConfiguration(Builder builder)
  {
    m_adUnitId = builder.m_adUnitId;
    m_logLevel = builder.m_logLevel;
    m_mediatedNetworkConfigurations = new HashMap<>(builder.m_configurations);
    m_additionalNetworks = new HashSet<>(builder.m_additionalNetworks);
  }

  public static class Builder
  {
    private final String m_adUnitId;
    private MoPubLog.LogLevel m_logLevel = MoPubLog.LogLevel.NONE;
    private final Map<String, Map<String, String>> m_configurations = new HashMap<>();
    private final Set<String> m_additionalNetworks = new HashSet<>();

    public Builder(String adUnitId) { m_adUnitId = adUnitId; }

    public Builder withLogLevel(MoPubLog.LogLevel logLevel) { m_logLevel = logLevel; return this; }

    public Builder withMediatedNetworkConfiguration(String adapterConfigurationClassName, Map<String, String> configuration)
    {
      m_configurations.put(adapterConfigurationClassName, configuration);
      return this;
    }

    public Builder withAdditionalNetwork(String adapterConfigurationClassName)
    {
      // Kept but never read by initializeSdk in this stub, whereas MoPub also initialises the
      // adapter configurations named here.
      m_additionalNetworks.add(adapterConfigurationClassName);
      return this;
    }

    public SdkConfiguration build() { return new SdkConfiguration(this); }
  }
}
