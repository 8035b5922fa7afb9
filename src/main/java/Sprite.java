import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A game object built from parts: a part is one image of a FrameSet at an offset, turned by a
 * MIDP Sprite transform. Frames are lists of parts, animations are lists of frames, and collision
 * boxes are set once for the whole sprite. Positions and speeds are in 1/16 pixel; x and y follow
 * the position in whole pixels.
 */
public final class Sprite
{
 /**
  * A collision box relative to the sprite's top left. Boxes collide only where their flags share
  * a bit, so flags 0 collides with nothing.
  */
 public static final class Box
 {
  public int flags, x, y, width, height;
 }

 private static final int TRANS_MIRROR=2;

 public int type, facing, action, frame;
 public int vx, vy, x, y, fixedX, fixedY;
 /**
  * The size of the first part's image.
  */
 public int width, height;
 public boolean visible=true, airborne;
 public int[] state, counters;
 public Box[] frameInfo;

 private final FrameSet images;
 private int[] partDx, partDy, partImage, partTransform;
 private int partCount, boxCount, anchorX;
 private int[][] frameParts;
 private Vector animations=new Vector();

 /**
  * parts and boxes are the most parts and collision boxes the sprite will be given.
  */
 public Sprite(FrameSet images, int type, int parts, int boxes)
 {
  this.images=images;
  this.type=type;
  partDx=new int[parts];
  partDy=new int[parts];
  partImage=new int[parts];
  partTransform=new int[parts];
  frameInfo=new Box[boxes];
 }

 public void addFramePart(int dx, int dy, int image, int transform)
 {
  if(partCount==0)
  {
   width=images.getWidth(image);
   height=images.getHeight(image);
   anchorX=width>>1;
  }
  partDx[partCount]=dx;
  partDy[partCount]=dy;
  partImage[partCount]=image;
  partTransform[partCount]=transform;
  partCount++;
 }

 /**
  * Each part becomes a frame of its own.
  */
 public void finishFrames()
 {
  frameParts=new int[partCount][];
  for(int i=0; i<partCount; i++)
   frameParts[i]=new int[]{i};
 }

 /**
  * One frame drawn from all the listed parts together.
  */
 public void setSequence(byte[] parts)
 {
  frameParts=new int[1][parts.length];
  for(int i=0; i<parts.length; i++)
   frameParts[0][i]=parts[i];
 }

 public void setAnimation(int n, byte[] frames)
 {
  if(animations.size()<=n)
   animations.setSize(n+1);
  animations.setElementAt(frames,n);
 }

 public void addAnimation(byte[] frames)
 {
  animations.addElement(frames);
 }

 public void setCollisionBox(int i, int flags, int x, int y, int w, int h)
 {
  Box b=new Box();
  b.flags=flags;
  b.x=x;
  b.y=y;
  b.width=w;
  b.height=h;
  frameInfo[i]=b;
  boxCount=Math.max(boxCount,i+1);
 }

 /**
  * Sets the next collision box after those already set.
  */
 public void addSpan(int flags, int x, int y, int w, int h)
 {
  setCollisionBox(boxCount,flags,x,y,w,h);
 }

 /**
  * The column that mirrored parts turn about; it starts at the middle of the first part.
  */
 public void setAnchor(int x, int y)
 {
  anchorX=x;
 }

 /**
  * Switches to animation n from its start, unless it is already playing.
  */
 public void setAction(int n)
 {
  if(action!=n)
   startAction(n,0);
 }

 public void startAction(int n, int f)
 {
  action=n;
  frame=f;
 }

 public void playLoop()
 {
  int length=actionLength();
  if(length>0)
   frame=(frame+1)%length;
 }

 /**
  * Steps towards the last frame of the animation and stays there; true once it is reached.
  */
 public boolean playOnce()
 {
  if(frame+1<actionLength())
  {
   frame++;
   return false;
  }
  return true;
 }

 public void setPosition(int fx, int fy)
 {
  fixedX=fx;
  fixedY=fy;
  x=fx>>4;
  y=fy>>4;
 }

 public void moveBy(int dx, int dy)
 {
  setPosition(fixedX+dx,fixedY+dy);
 }

 public void move()
 {
  moveBy(vx,vy);
 }

 /**
  * A copy that shares the frames, animations and boxes but has its own position, animation state
  * and state and counters arrays.
  */
 public Sprite copy()
 {
  Sprite s=new Sprite(images,type,0,0);
  s.partDx=partDx;
  s.partDy=partDy;
  s.partImage=partImage;
  s.partTransform=partTransform;
  s.partCount=partCount;
  s.frameParts=frameParts;
  s.animations=animations;
  s.frameInfo=frameInfo;
  s.boxCount=boxCount;
  s.anchorX=anchorX;
  s.width=width;
  s.height=height;
  s.facing=facing;
  s.action=action;
  s.frame=frame;
  s.vx=vx;
  s.vy=vy;
  s.visible=visible;
  s.airborne=airborne;
  s.setPosition(fixedX,fixedY);
  s.state=copyOf(state);
  s.counters=copyOf(counters);
  return s;
 }

 /**
  * Draws the current frame: frame 0 while the sprite has no animations, nothing while its
  * animation is empty.
  */
 public void draw(Graphics g)
 {
  if(!visible || frameParts==null)
   return;
  int f=0;
  if(animations.size()>0)
  {
   byte[] anim=(byte[])animations.elementAt(action);
   if(frame>=anim.length)
    return;
   f=anim[frame];
  }
  for(int i=0; i<frameParts[f].length; i++)
  {
   int p=frameParts[f][i];
   int dx=partDx[p];
   if(partTransform[p]==TRANS_MIRROR)
    dx=2*anchorX-dx-images.getWidth(partImage[p]);
   images.drawFrame(g,partImage[p],x+dx,y+partDy[p],partTransform[p]);
  }
 }

 /**
  * True when box boxA of a overlaps box boxB of b and the two boxes share a flag.
  */
 public static boolean collides(Sprite a, int boxA, Sprite b, int boxB)
 {
  Box p=a.frameInfo[boxA], q=b.frameInfo[boxB];
  if((p.flags&q.flags)==0)
   return false;
  int ax=a.x+p.x, ay=a.y+p.y, bx=b.x+q.x, by=b.y+q.y;
  return ax<bx+q.width && bx<ax+p.width && ay<by+q.height && by<ay+p.height;
 }

 private int actionLength()
 {
  return action<animations.size()?((byte[])animations.elementAt(action)).length:0;
 }

 private static int[] copyOf(int[] a)
 {
  if(a==null)
   return null;
  int[] c=new int[a.length];
  System.arraycopy(a,0,c,0,a.length);
  return c;
 }
}
