/*
 * Holds two area id strings as one pair; they are set only in the constructor and exposed through
 * getters alone.
 */
package com.jalrovan.locationservicese.area;

public final class AreaPair
{
  private String first;
  private String second;

  public AreaPair(String first, String second)
  {
    this.first = first;
    this.second = second;
  }

  public final String getFirst()
  {
    return this.first;
  }

  public final String getSecond()
  {
    return this.second;
  }
}
