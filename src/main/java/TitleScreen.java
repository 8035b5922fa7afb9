/*
 * Paints a large title over the upper half of the view and a small prompt centred in the lower
 * half, and requests the options screen once update sees a key.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The first screen: a title, and on any key the main menu.
 */
public final class TitleScreen implements Renderable
{
 public void start()
 {
 }

 public void onStateChange(int event)
 {
 }

 public void update()
 {
  if(GameCanvas.isPressed(-1))
   GameCanvas.requestScreen(GameCanvas.OPTIONS_INIT);
 }

 public void paint(Graphics g)
 {
  GameCanvas.fillBackground(g,0x203040);
  // The font is static state in Assets that other screens change, so every paint sets it again.
  Assets.setFont(Font.SIZE_LARGE);
  Assets.drawText(g,"TITLE",0xFFFFFFFF,0,Assets.viewX,Assets.viewY,Assets.viewWidth,Assets.viewHeight>>1,0,
   Graphics.BOTTOM|Graphics.HCENTER);
  Assets.setFont(Font.SIZE_SMALL);
  Assets.drawText(g,"PRESS A KEY",0xFFC0C0C0,0,Assets.viewX,Assets.viewY+(Assets.viewHeight>>1),Assets.viewWidth,
   Assets.viewHeight>>1,0,Graphics.VCENTER|Graphics.HCENTER);
 }

 public void hideNotify()
 {
 }

 public void showNotify()
 {
 }
}
