import javax.microedition.lcdui.Graphics;

/**
 * The closing screen: it shows the points won in this session and ends the game on a key.
 * GameCanvas shows it instead of quitting while timer is zero or more.
 */
public final class Score implements Renderable
{
 /**
  * Points won in this session, added to by the stages.
  */
 public static int total=0;
 /**
  * Milliseconds until the closing screen comes by itself; GameCanvas counts it down every frame,
  * and it starts long enough to outlast any session.
  */
 public static int timer=Integer.MAX_VALUE;

 public void start()
 {
 }

 public void onStateChange(int event)
 {
 }

 public void update()
 {
  if(GameCanvas.isPressed(-1))
  {
   timer=-1;
   Assets.quit=true;
  }
 }

 public void paint(Graphics g)
 {
  GameCanvas.fillBackground(g,0x000000);
  Assets.setFont(0);
  Assets.drawText(g,"SCORE",0xFFFFFFFF,0,Assets.viewX,Assets.viewY,Assets.viewWidth,Assets.viewHeight>>1,0,
   Graphics.BOTTOM|Graphics.HCENTER);
  Assets.drawText(g,String.valueOf(total),0xFFFFFF00,0,Assets.viewX,Assets.viewY+(Assets.viewHeight>>1),
   Assets.viewWidth,Assets.fontHeight,0,Graphics.HCENTER);
 }

 public void hideNotify()
 {
 }

 public void showNotify()
 {
 }
}
