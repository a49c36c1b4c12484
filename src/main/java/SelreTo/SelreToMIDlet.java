/*
 * Abstract MIDlet with empty destroyed and paused hooks that subclasses may override.
 */
package SelreTo;

import javax.microedition.midlet.MIDlet;

public abstract class SelreToMIDlet extends MIDlet
{
  public void  GETnotifyDestroyed()
  {
  }
  public void  GETnotifyPaused()
  {
  }
  
  
}
