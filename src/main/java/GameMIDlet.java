import javax.microedition.midlet.MIDlet;

/**
 * The start class: the emulator creates it and calls startApp, which runs GameCanvas's loop on a
 * thread of its own and ends the MIDlet when the loop returns.
 */
public final class GameMIDlet extends MIDlet implements Runnable
{
 public void startApp()
 {
  if(Assets.midlet!=null)
   return;
  Assets.midlet=this;
  new Thread(this).start();
 }

 public void run()
 {
  new GameCanvas().update();
  notifyDestroyed();
 }

 public void pauseApp()
 {
 }

 public void destroyApp(boolean unconditional)
 {
 }
}
