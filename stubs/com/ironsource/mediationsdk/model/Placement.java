// Stand-in for ironSource LevelPlay (an ad service, not served): a named placement of an ad unit.
package com.ironsource.mediationsdk.model;

public class Placement
{
  private final String m_name;

  public Placement(String name) { m_name = name; }

  @Override
  public String toString() { return m_name; }
}
