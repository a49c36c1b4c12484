/*
 * Plain base, not itself a MIDlet, with no-op lifecycle methods; its final notify methods do
 * nothing.
 */
package SelreTo;

public abstract class cpMIDlet 
{
  public SelreToMIDlet midlet;
  
  
  
  
  public void startApp() 
  {
  }
  
  public void pauseApp() 
  {
  }
    
  public void destroyApp(boolean unconditional) 
  {
  }
  
  public final void notifyDestroyed()
  {
  }
  
  public void resumeRequest()
  {
  }
  
  public final void notifyPaused()
  {
  }
}
