import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An ordered list of images, drawn by index: a sprite's parts, a font's glyphs, a tile set.
 */
public final class FrameSet
{
 private final Vector images=new Vector();

 public void addFrame(Image img)
 {
  images.addElement(img);
 }

 /**
  * Cuts the w x h region at (x, y) into cellW x cellH cells, row by row, and adds each as a frame.
  */
 public void addTiles(Image img, int x, int y, int w, int h, int cellW, int cellH)
 {
  for(int cy=y; cy+cellH<=y+h; cy+=cellH)
   for(int cx=x; cx+cellW<=x+w; cx+=cellW)
    addFrame(Image.createImage(img,cx,cy,cellW,cellH,0));
 }

 public int size()
 {
  return images.size();
 }

 public Image getImage(int i)
 {
  return (Image)images.elementAt(i);
 }

 public int getWidth(int i)
 {
  return getImage(i).getWidth();
 }

 public int getHeight(int i)
 {
  return getImage(i).getHeight();
 }

 public void drawFrame(Graphics g, int i, int x, int y)
 {
  g.drawImage(getImage(i),x,y,Graphics.TOP|Graphics.LEFT);
 }

 /**
  * transform is a MIDP Sprite transform; (x, y) is the top left of the turned image.
  */
 public void drawFrame(Graphics g, int i, int x, int y, int transform)
 {
  Image img=getImage(i);
  g.drawRegion(img,0,0,img.getWidth(),img.getHeight(),transform,x,y,Graphics.TOP|Graphics.LEFT);
 }

 /**
  * Draws the frame turned by transform and placed in the w x h box by a MIDP anchor.
  */
 public void drawFrame(Graphics g, int i, int x, int y, int w, int h, int transform, int anchor)
 {
  Assets.drawAligned(g,getImage(i),x,y,w,h,transform,anchor);
 }
}
