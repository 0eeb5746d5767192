/*
 * Callback for a UI event, passed the id of its view and a value.
 */
package com.veldatra.bottle.util;

public interface BasicUIEvent
{
  public void execute(int viewid,Object value);
}
