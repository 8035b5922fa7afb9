import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Shared engine services, all static: screen metrics, the .pak resource files, images, text and
 * number drawing, random numbers, the settings record, sound and vibration.
 *
 * A .pak file is a big-endian unsigned short count, then count+1 int offsets from the start of the
 * data, then the data; entry i runs from offset i to offset i+1. Image entries are PNG files,
 * text entries are UTF-8.
 */
public final class Assets
{
 public static int screenWidth=176, screenHeight=208;
 /**
  * The part of the canvas the game draws into; GameCanvas.sizeChanged centres it.
  */
 public static int viewX=0, viewY=0, viewWidth=176, viewHeight=208;
 public static int FRAME_TIME=1000/15;
 public static boolean quit=false;
 public static MIDlet midlet;
 /**
  * Progress target of the loading animation, 0 to 100.
  */
 public static int lineNums=0;
 public static int fontHeight;

 private static final String RECORD_STORE="settings";
 private static final Random rnd=new Random();
 private static Font font;
 private static byte[] pack;

 /**
  * Images and data are read from the open pack until closePack.
  */
 public static void openPack(String path)
 {
  pack=readResource(path);
 }

 public static void closePack()
 {
  pack=null;
 }

 public static Image loadImage(int index)
 {
  return Image.createImage(pack,entryStart(pack,index),entryLength(pack,index));
 }

 public static Image loadImage(String path)
 {
  try{
   return Image.createImage(path);
  }catch(IOException e){
   throw new RuntimeException(path+": "+e);
  }
 }

 public static byte[] loadData(int index)
 {
  return entry(pack,index);
 }

 /**
  * Reads one entry of a pack without touching the open one.
  */
 public static byte[] readPak(String path, int index)
 {
  return entry(readResource(path),index);
 }

 /**
  * The PLTE chunk of an indexed PNG entry: three bytes, red, green and blue, per colour.
  */
 public static byte[] loadPalette(int index)
 {
  byte[] png=loadData(index);
  int at=findChunk(png,"PLTE");
  byte[] palette=new byte[readInt(png,at)];
  System.arraycopy(png,at+8,palette,0,palette.length);
  return palette;
 }

 /**
  * The same PNG entry with its PLTE chunk replaced by palette, which must keep the chunk's length.
  */
 public static Image loadImageWithPalette(int index, byte[] palette)
 {
  byte[] png=loadData(index);
  int at=findChunk(png,"PLTE");
  System.arraycopy(palette,0,png,at+8,palette.length);
  int crc=crc32(png,at+4,palette.length+4);
  png[at+8+palette.length]=(byte)(crc>>>24);
  png[at+9+palette.length]=(byte)(crc>>>16);
  png[at+10+palette.length]=(byte)(crc>>>8);
  png[at+11+palette.length]=(byte)crc;
  return Image.createImage(png,0,png.length);
 }

 public static String decodeText(byte[] data)
 {
  try{
   return new String(data,"UTF-8");
  }catch(IOException e){
   return new String(data);
  }
 }

 public static String[] splitText(String text, char separator)
 {
  Vector parts=new Vector();
  int start=0;
  for(int i=text.indexOf(separator); i>=0; i=text.indexOf(separator,start))
  {
   parts.addElement(text.substring(start,i));
   start=i+1;
  }
  parts.addElement(text.substring(start));
  String[] result=new String[parts.size()];
  parts.copyInto(result);
  return result;
 }

 /**
  * Both ends are included.
  */
 public static int random(int lo, int hi)
 {
  return lo+(rnd.nextInt()>>>1)%(hi-lo+1);
 }

 /**
  * Fills with an ARGB colour: an opaque one directly, a translucent one blended row by row.
  */
 public static void fillRect(Graphics g, int x, int y, int w, int h, int argb)
 {
  int alpha=argb>>>24;
  if(alpha==0xFF)
  {
   g.setColor(argb);
   g.fillRect(x,y,w,h);
  }
  else if(alpha!=0 && w>0)
  {
   int[] row=new int[w];
   for(int i=0; i<w; i++)
    row[i]=argb;
   for(int i=0; i<h; i++)
    g.drawRGB(row,0,w,x,y+i,w,1,true);
  }
 }

 /**
  * A hollow frame n pixels thick, the track a scroll bar's thumb moves in.
  */
 public static void fillTrack(Graphics g, int x, int y, int w, int h, int n, int argb)
 {
  fillRect(g,x,y,w,n,argb);
  fillRect(g,x,y+h-n,w,n,argb);
  fillRect(g,x,y+n,n,h-2*n,argb);
  fillRect(g,x+w-n,y+n,n,h-2*n,argb);
 }

 /**
  * size is a MIDP Font size: Font.SIZE_SMALL (8), SIZE_MEDIUM (0) or SIZE_LARGE (16).
  */
 public static void setFont(int size)
 {
  font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,size);
  fontHeight=font.getHeight();
 }

 public static int textWidth(String text)
 {
  return font.stringWidth(text);
 }

 /**
  * Draws text in the current font, placed in the box by anchor. Style 0x100 first draws it one
  * pixel down and right in color2, as a shadow.
  */
 public static void drawText(Graphics g, String text, int color, int color2, int x, int y, int w, int h,
  int style, int anchor)
 {
  g.setFont(font);
  int tx=alignX(x,w,textWidth(text),anchor), ty=alignY(y,h,font.getHeight(),anchor);
  if((style&0x100)!=0)
  {
   g.setColor(color2);
   g.drawString(text,tx+1,ty+1,Graphics.TOP|Graphics.LEFT);
  }
  g.setColor(color);
  g.drawString(text,tx,ty,Graphics.TOP|Graphics.LEFT);
 }

 /**
  * Draws text with one frame per character, frame = character - first, gap pixels apart, placed in
  * the box by anchor. Characters without a frame are skipped.
  */
 public static void drawText(Graphics g, FrameSet glyphs, char first, int gap, String text, int x, int y,
  int w, int h, int anchor)
 {
  int width=0, height=0;
  for(int i=0; i<text.length(); i++)
  {
   int f=text.charAt(i)-first;
   if(f>=0 && f<glyphs.size())
   {
    width+=glyphs.getWidth(f)+gap;
    height=Math.max(height,glyphs.getHeight(f));
   }
  }
  int tx=alignX(x,w,width-gap,anchor), ty=alignY(y,h,height,anchor);
  for(int i=0; i<text.length(); i++)
  {
   int f=text.charAt(i)-first;
   if(f>=0 && f<glyphs.size())
   {
    glyphs.drawFrame(g,f,tx,ty);
    tx+=glyphs.getWidth(f)+gap;
   }
  }
 }

 /**
  * Draws an image turned by a MIDP Sprite transform and placed in the box by anchor.
  */
 public static void drawAligned(Graphics g, Image img, int x, int y, int w, int h, int transform, int anchor)
 {
  int iw=img.getWidth(), ih=img.getHeight();
  if(transform>=4)
  {
   iw=ih;
   ih=img.getWidth();
  }
  g.drawRegion(img,0,0,img.getWidth(),img.getHeight(),transform,alignX(x,w,iw,anchor),alignY(y,h,ih,anchor),
   Graphics.TOP|Graphics.LEFT);
 }

 /**
  * Copies the sw x sh region at (sx, sy) to (dx, dy); an empty region draws nothing.
  */
 public static void drawRegion(Graphics g, Image img, int sx, int sy, int sw, int sh, int dx, int dy)
 {
  if(sw>0 && sh>0)
   g.drawRegion(img,sx,sy,sw,sh,0,dx,dy,Graphics.TOP|Graphics.LEFT);
 }

 /**
  * Draws the first w columns of an image turned by transform, dropped by dy pixels but never by
  * more than maxDrop, so it rises into place over the last maxDrop steps.
  */
 public static void drawClipped(Graphics g, Image img, int x, int y, int w, int dy, int maxDrop, int transform)
 {
  int cx=g.getClipX(), cy=g.getClipY(), cw=g.getClipWidth(), ch=g.getClipHeight();
  g.clipRect(x,y,w,img.getHeight()+maxDrop);
  g.drawRegion(img,0,0,img.getWidth(),img.getHeight(),transform,x,y+Math.min(dy,maxDrop),Graphics.TOP|Graphics.LEFT);
  g.setClip(cx,cy,cw,ch);
 }

 /**
  * Digits in groups of three, separated by commas.
  */
 public static String formatNumber(int n)
 {
  String digits=String.valueOf(Math.abs(n));
  StringBuffer out=new StringBuffer();
  for(int i=0; i<digits.length(); i++)
  {
   if(i>0 && (digits.length()-i)%3==0)
    out.append(',');
   out.append(digits.charAt(i));
  }
  return (n<0?"-":"")+out;
 }

 /**
  * The settings record, or null when nothing was ever saved.
  */
 public static byte[] readRecord()
 {
  try{
   RecordStore rs=RecordStore.openRecordStore(RECORD_STORE,true);
   byte[] data=rs.getNumRecords()>0?rs.getRecord(1):null;
   rs.closeRecordStore();
   return data;
  }catch(RecordStoreException e){
   return null;
  }
 }

 public static void writeRecord(byte[] data)
 {
  try{
   RecordStore rs=RecordStore.openRecordStore(RECORD_STORE,true);
   if(rs.getNumRecords()>0)
    rs.setRecord(1,data,0,data.length);
   else
    rs.addRecord(data,0,data.length);
   rs.closeRecordStore();
  }catch(RecordStoreException e){}
 }

 /**
  * A short tone, its pitch set by the sound id.
  */
 public static void playSound(int id)
 {
  try{
   Manager.playTone(60+id,100,50);
  }catch(MediaException e){}
 }

 public static void vibrate(int ms)
 {
  Display.getDisplay(midlet).vibrate(ms);
 }

 private static int alignX(int x, int w, int size, int anchor)
 {
  if((anchor&Graphics.HCENTER)!=0) return x+((w-size)>>1);
  if((anchor&Graphics.RIGHT)!=0) return x+w-size;
  return x;
 }

 private static int alignY(int y, int h, int size, int anchor)
 {
  if((anchor&Graphics.VCENTER)!=0) return y+((h-size)>>1);
  if((anchor&Graphics.BOTTOM)!=0) return y+h-size;
  return y;
 }

 private static byte[] readResource(String path)
 {
  try{
   InputStream in=Assets.class.getResourceAsStream(path);
   ByteArrayOutputStream out=new ByteArrayOutputStream();
   byte[] buf=new byte[4096];
   for(int n=in.read(buf); n>0; n=in.read(buf))
    out.write(buf,0,n);
   in.close();
   return out.toByteArray();
  }catch(IOException e){
   throw new RuntimeException(path+": "+e);
  }
 }

 private static int readInt(byte[] b, int at)
 {
  return ((b[at]&0xFF)<<24)|((b[at+1]&0xFF)<<16)|((b[at+2]&0xFF)<<8)|(b[at+3]&0xFF);
 }

 private static int entryStart(byte[] pak, int index)
 {
  int count=((pak[0]&0xFF)<<8)|(pak[1]&0xFF);
  return 2+4*(count+1)+readInt(pak,2+4*index);
 }

 private static int entryLength(byte[] pak, int index)
 {
  return readInt(pak,6+4*index)-readInt(pak,2+4*index);
 }

 private static byte[] entry(byte[] pak, int index)
 {
  byte[] data=new byte[entryLength(pak,index)];
  System.arraycopy(pak,entryStart(pak,index),data,0,data.length);
  return data;
 }

 /**
  * Offset of a PNG chunk's length field; chunks follow the 8-byte signature.
  */
 private static int findChunk(byte[] png, String type)
 {
  int at=8;
  while(!new String(png,at+4,4).equals(type))
   at+=12+readInt(png,at);
  return at;
 }

 private static int crc32(byte[] b, int off, int len)
 {
  int crc=0xFFFFFFFF;
  for(int i=off; i<off+len; i++)
  {
   crc^=b[i]&0xFF;
   for(int k=0; k<8; k++)
    crc=(crc>>>1)^(0xEDB88320&-(crc&1));
  }
  return ~crc;
 }
}
