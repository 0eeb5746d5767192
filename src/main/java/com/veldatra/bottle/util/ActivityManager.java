/*
 * Keeps a process-wide registry of live activities so screens can register, leave, or be closed
 * together. Every method is static and synchronized on the class, so updates to the registry do
 * not interleave.
 */
package com.veldatra.bottle.util;

import android.app.Activity;

import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.ui.HomeActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityManager
{
  private static List<Activity> activities = new ArrayList<Activity>();
  
  public static synchronized void addActivity(Activity activity)
  {
    activities.add(activity);
  }
  
  public static synchronized void removeActivity(Activity activity)
  {
    activities.remove(activity);
  }
  
  /**
   * Returns the shared list itself, not a copy, so changes made by callers alter the registry.
   */
  public static final synchronized List<Activity> getActivities()
  {
    return activities;
  }
  
  public static synchronized void finishAll()
  {
    try
    {
      // Any exception in this loop is only printed, and the list is then left uncleared.
      for (Activity activity : activities)
      {
        if (!activity.isChild() && !activity.isFinishing())
        {
          ((BasicActivity)activity).finishAll();
        }
      }      
      activities.clear();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  public static synchronized void go2Home()
  {
    try
    {
      // Remove through the iterator so the loop survives removals
      Iterator<Activity> iterator = activities.iterator();
      while (iterator.hasNext())
      {
        Activity activity = iterator.next();
        // Child activities other than the home screen are only dropped from the list, not
        // finished.
        if (activity.isChild() && !(activity instanceof HomeActivity))
        {
        	iterator.remove();
        }
      }      
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
