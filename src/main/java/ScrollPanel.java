/*
 * Wraps a string into lines, can fit its own width and height to them, draws the visible lines
 * clipped inside its padding with an optional scroll bar, and moves through the lines on input in
 * one of three modes. setText must be called before drawPanel, since lines stays null until then.
 * handleInput reads GameCanvas's per-frame key snapshot and returns true once the reader moves
 * past the end, or when there is no text. topLine, visibleCount and, in smooth mode, scrollOffset
 * are shared between handleInput and drawPanel.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollPanel
{
 /**
  * Only NO_SCROLL moves line by line on keys and can show a scroll bar. JUMP_PAGE moves a page on
  * select or 5, and JUMP_SMOOTHSCROLL moves by itself every frame.
  */
 public static final int NO_SCROLL=0, JUMP_PAGE=1,  JUMP_SMOOTHSCROLL=2;
 public int padding=4, spacing=3, scrollBarWidth=4,
  scrollBarColor=0xFF2B1501, scrollThumbColor=0xFFD4C096;
 public boolean scrollable;
 private int layoutFlags;
 public int width, height, textColor, textWidth;
 public int fillColor, shadowColor, textStyle=0, textAnchor=4;
 /**
  * holdFrames counts the frames a scroll key stays held; past 5 frames the key repeats every
  * frame.
  */
 private int holdFrames=0,
  scrollOffset, scrollMode;
 public int lineHeight;
 public int scrollStep=1, topLine;
 private String[] lines;

 public int visibleCount;

 /**
  * fill_color is the panel background. In layout_flags, a low nibble of 1
  * shrinks the width and a high nibble of 1 fits the height.
  */
 public ScrollPanel(int scroll_mode, int Width, int Height, int txtColor, int shadow_color, int fill_color,
 int layout_flags)
 {
  scrollMode=scroll_mode;
  width=Width;
  height=Height;
  textColor=txtColor;
  shadowColor=shadow_color;
  fillColor=fill_color;
  layoutFlags=layout_flags;


   // In smooth mode, line i is drawn padding minus scrollOffset plus i line totals below the top.
   // Starting at -height therefore places the text just below the panel, from where it scrolls up
   // into view.
   scrollOffset=-height;

 }


 /**
  * '|' forces a break. Otherwise the break goes before the character that would overflow, even
  * inside a word; a character wider than the line still gets a line of its own. Text is measured
  * with the font Assets currently has set. Empty text gives one empty line.
  */
 public final void setText(String t)
 {
  // Line height follows the current font, so the font must be set before this call.
  lineHeight=Assets.fontHeight;
  lines=null;topLine=0;

  Vector lines_vect=new Vector();

  // With width 176 and padding 4, lines wrap at 168 px.
  textWidth=width -(padding<<1);

  int lineStart=0;
  for(int m=0; m<t.length(); m++)
  {
   if(t.charAt(m)=='|')
   {
    lines_vect.addElement(t.substring(lineStart,m));
    lineStart=m+1;
   }
   else
   {
    // The m>lineStart test keeps at least one character per line. When "ABCDE" overflows but
    // "ABCD" fits, "ABCD" is stored, the line restarts at E, and m-- makes the loop test E again.
    if(m>lineStart && Assets.textWidth(t.substring(lineStart,m+1))>textWidth)
    {
     lines_vect.addElement(t.substring(lineStart,m));
     lineStart=m;
     m--;
    }
   }
  }

  // The rest becomes the last line, so a trailing '|' leaves an empty last line.
  lines_vect.addElement(t.substring(lineStart,t.length()));


  lines=new String[lines_vect.size()];
  lines_vect.copyInto(lines);

  layoutLines(lines);
 }


 private void layoutLines(String[] data)
 {
  lines=data;

  // The added spacing allows for no gap after the last line, and smooth mode counts one more
  // partly visible line. Height 100, padding 4, spacing 3 and lineHeight 12 give 95/15, so 6
  // lines.
  visibleCount=(height-(padding<<1)+spacing+(scrollMode==JUMP_SMOOTHSCROLL?(lineHeight-2):0))/
                (lineHeight+spacing);

  // Only NO_SCROLL with more lines than fit gets a scroll bar.
  scrollable=(scrollMode==NO_SCROLL?(visibleCount<lines.length):false);

  if(visibleCount>lines.length)
   visibleCount=lines.length;

  int longestLineLength=0;

  // low nibble 1: shrink the width to the longest line
  if((layoutFlags&0x0F)==1)
  {
   int tw=0;
   for(int i=0; i<lines.length; i++)
   {
    if((tw=Assets.textWidth(lines[i]))>longestLineLength)
     longestLineLength=tw;
   }

   width=(padding<<1)+longestLineLength;
  }


  // high nibble 1: fit the height to the visible lines
  if((layoutFlags&0xF0)==0x10)
   height=padding+(lineHeight+spacing)*visibleCount;
 }


 public final void drawPanel(Graphics g, int drawX, int drawY)
 {
  Assets.fillRect(g,drawX, drawY, width, height,fillColor);

  int lineTotal=(lineHeight+spacing);
  int oldClipX=g.getClipX(), oldClipY=g.getClipY(),
   oldClipWidth=g.getClipWidth(), oldClipHeight=g.getClipHeight();

  g.setClip(drawX+padding, drawY+padding, width -(padding<<1), height -(padding<<1));

  int halfVisibleAboveAddition=0;

  if(scrollMode==JUMP_SMOOTHSCROLL)
  {
   // The pixel offset within the top line. A scrollOffset of 20 with 15 px per line gives topLine
   // 1 and shifts the lines up 5 px.
   halfVisibleAboveAddition=(topLine*lineTotal)-scrollOffset;
  }

  int posTo=0;

  // The other modes draw one extra line, so a partly shown line below the last full one still
  // appears.
  if(scrollMode==JUMP_PAGE)
   posTo=topLine+visibleCount;
  else
   posTo=topLine+visibleCount+1;

  for(int i=(topLine>=0?topLine:0); i<posTo && i<lines.length; i++)
  {
      Assets.drawText(g,lines[i],
            textColor,shadowColor, drawX+padding, drawY+padding+halfVisibleAboveAddition+(lineTotal*(i-topLine)), textWidth,lineHeight , textStyle,textAnchor);

  }


  g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);

  if(scrollable)
  {
   // horizontal position of the scroll bar
   int hpos=(padding<=scrollBarWidth?
    drawX+width-scrollBarWidth
   :
    drawX+width -((padding+scrollBarWidth)>>1));

   int vpos=drawY, vlen=height, thumb_pos, thumb_len;
   Assets.fillTrack(g, hpos, vpos, scrollBarWidth, vlen, 1, scrollBarColor);

   // Thumb length follows the visible share: a 100 px track with 6 of 20 lines visible gives 30.
   if((thumb_len=vlen*visibleCount/lines.length)<1) thumb_len=1;

   // scrollable guarantees more lines than are visible, so the divisor is positive. At the last
   // topLine, 14, the thumb starts at 1+68*14/14=69 and ends at 99.
   if(vlen-2==thumb_len)
    thumb_pos=1;
   else
    thumb_pos=1+((vlen-2-thumb_len)*(topLine)/(lines.length-visibleCount));


   int bar_width;

   if((bar_width=(scrollBarWidth-2))<1) bar_width=1;

   Assets.fillRect(g, hpos+1, vpos+thumb_pos, bar_width, thumb_len, scrollThumbColor);
  }
 }


 public final boolean handleInput()
 {
  // With no text, the end is reported at once.
  if(lines == null || lines.length == 0)
   return true;

  final int keysUp=GameCanvas.fpUP|GameCanvas.fp2;
  final int keysDown=GameCanvas.fpDOWN|GameCanvas.fp8;
  final int keysPageUp=GameCanvas.fpLEFT|GameCanvas.fp4;
  final int keysPageDown=GameCanvas.fpSELECT|GameCanvas.fpRIGHT|GameCanvas.fp5|GameCanvas.fp6;

  switch(scrollMode)
  {
   case NO_SCROLL:
    // A key acts on its first frame, then waits until it has been held for more than 5 frames and
    // repeats every frame after that.
    if((holdFrames>5 && GameCanvas.isHeld(keysUp)) || (holdFrames==0 && GameCanvas.isPressed(keysUp)))
     topLine--;
    else if((holdFrames>5 && GameCanvas.isHeld(keysDown)) || (holdFrames==0 && GameCanvas.isPressed(keysDown)))
     topLine++;
    else if((holdFrames>5 && GameCanvas.isHeld(keysPageUp)) || (holdFrames==0 && GameCanvas.isPressed(keysPageUp)))
     topLine-=visibleCount;
    else if((holdFrames>5&&(GameCanvas.isHeld(keysPageDown))) || (holdFrames==0 && GameCanvas.isPressed(keysPageDown)))
    {
     // Paging past the last line undoes the move and reports the end, skipping the clamp below.
     if((topLine+=visibleCount)>=lines.length)
     {
      topLine-=visibleCount;
      return true;
     }
    }
    if(GameCanvas.isHeld(keysUp | keysPageUp | keysDown | keysPageDown))
     holdFrames++;
    else
     holdFrames=0;
    // Keeps topLine between 0 and lines.length minus visibleCount.
    if(topLine<0) topLine=0;
    else if(topLine+visibleCount>lines.length) topLine=lines.length-visibleCount;
    break;
   case JUMP_PAGE:
    if(GameCanvas.isPressed(GameCanvas.fpSELECT|GameCanvas.fp5))
    {
     if((topLine+=visibleCount)>=lines.length)
     {
      topLine-=visibleCount;
      return true;
     }
    }
    break;
   case JUMP_SMOOTHSCROLL:
    // Holding up pauses the scroll, and holding down moves four times faster: 4 px a frame with
    // scrollStep 1.
    if(!GameCanvas.isHeld(keysUp))
    {
     if(GameCanvas.isHeld(keysDown))
      scrollOffset+=(scrollStep<<2);
     else
      scrollOffset+=scrollStep;
    }
    topLine=scrollOffset/(lineHeight+spacing);

    // Once every line has passed the top, the text restarts from the bottom of the inner area and
    // the end is reported.
    if(topLine>=lines.length)
    {
     scrollOffset=-height +(padding<<1);
     return true;
    }
    break;
  }

  return false;
 }

}
