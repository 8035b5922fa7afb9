import javax.microedition.lcdui.Graphics;

/**
 * A short-lived image that moves by itself, set up by scripts. Each script row is a command word
 * followed by one argument for each of its set bits, lowest bit first:
 * 0x0001 ticks per frame, 0x0002 x, 0x0004 y (1/16 pixel), 0x0008 vx, 0x0010 vy (1/256 pixel per
 * tick), 0x0100 ticks of blinking before the end, 0x0200 lifetime in ticks, 0x0400 ax, 0x0800 ay
 * (1/256 pixel per tick per tick), 0x8000 drag (the speed loses 1/2^n of itself each tick).
 */
public final class Particle
{
 public FrameSet frames;
 int x, y;
 private int vx, vy, ax, ay, drag, life=1, age, frameTicks=1, blink;

 public void setPosition(int fx, int fy)
 {
  x=fx;
  y=fy;
 }

 public void addScript(short[][] script)
 {
  for(int row=0; row<script.length; row++)
  {
   int word=script[row][0]&0xFFFF, arg=1;
   for(int bit=0; bit<16; bit++)
    if((word&(1<<bit))!=0)
     set(1<<bit,script[row][arg++]);
  }
 }

 private void set(int command, int value)
 {
  switch(command)
  {
   case 0x0001: frameTicks=Math.max(1,value); break;
   case 0x0002: x=value; break;
   case 0x0004: y=value; break;
   case 0x0008: vx=value; break;
   case 0x0010: vy=value; break;
   case 0x0100: blink=value; break;
   case 0x0200: life=value; break;
   case 0x0400: ax=value; break;
   case 0x0800: ay=value; break;
   case 0x8000: drag=value; break;
  }
 }

 /**
  * One tick of motion; false once the particle's life is over.
  */
 boolean update()
 {
  vx+=ax;
  vy+=ay;
  if(drag>0)
  {
   vx-=vx>>drag;
   vy-=vy>>drag;
  }
  x+=vx>>4;
  y+=vy>>4;
  return ++age<life;
 }

 void draw(Graphics g)
 {
  if(life-age<=blink && (age&1)!=0)
   return;
  frames.drawFrame(g,(age/frameTicks)%frames.size(),x>>4,y>>4);
 }
}
