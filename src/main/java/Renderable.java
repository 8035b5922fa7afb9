import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameCanvas runs: it is started, told of state changes, updated and painted once a
 * frame, and told when the canvas is hidden or shown again.
 */
public interface Renderable
{
 public void start();
 public void onStateChange(int event);
 public void update();
 public void paint(Graphics g);
 public void hideNotify();
 public void showNotify();
}
