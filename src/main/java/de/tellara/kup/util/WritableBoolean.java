/*
 * Holds one boolean that can be read with booleanValue and replaced with set, unlike the immutable
 * Boolean.
 */
package de.tellara.kup.util;

public class WritableBoolean
{
  private boolean b;


  public WritableBoolean(boolean aBoolean)
  {
    b = aBoolean;
  }

  
  public boolean booleanValue()
  {
    return b;
  }


  public void set(boolean aBoolean)
  {
    b = aBoolean;
  }

}
