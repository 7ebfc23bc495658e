/*
 * Mutable holder for a named data set with an alias, a URL and a list of items. Every field has a
 * setter, but this class gives getters only for name, URL and items. The items list is stored as
 * passed, not copied.
 */
package com.jalrovan.locationservicese.model;

import java.util.List;

public final class RemoteDataSet
{
  protected String alias;
  protected String name;
  protected String url;
  protected List items;

  public final String getName()
  {
    return this.name;
  }

  public final void setAlias(String alias)
  {
    this.alias = alias;
  }

  public final void setItems(List items)
  {
    this.items = items;
  }

  public final String getUrl()
  {
    return this.url;
  }

  public final void setName(String s)
  {
    name = s;
  }

  public final List getItems()
  {
    return this.items;
  }

  public final void setUrl(String url)
  {
    this.url = url;
  }
}
