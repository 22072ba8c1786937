// Stand-in for ironSource LevelPlay (an ad service, not served): the init-complete callback.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener
{
  void onInitializationComplete();
}
