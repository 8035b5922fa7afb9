import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A set of particles that move, scroll and are drawn together; a particle leaves when its life ends.
 */
public final class Layer
{
 private final Vector particles=new Vector();

 public void add(Particle p)
 {
  particles.addElement(p);
 }

 public void update()
 {
  for(int i=particles.size()-1; i>=0; i--)
   if(!((Particle)particles.elementAt(i)).update())
    particles.removeElementAt(i);
 }

 public void draw(Graphics g)
 {
  for(int i=0; i<particles.size(); i++)
   ((Particle)particles.elementAt(i)).draw(g);
 }

 /**
  * dx and dy are in 1/16 pixel.
  */
 public void moveBy(int dx, int dy)
 {
  for(int i=0; i<particles.size(); i++)
  {
   Particle p=(Particle)particles.elementAt(i);
   p.setPosition(p.x+dx,p.y+dy);
  }
 }
}
