/*
 * Runs the game's main loop on a full-screen canvas: each frame applies any pending screen switch,
 * snapshots input, updates the current screen, counts down Score.timer and repaints with a
 * transition overlay on top. requestScreen and requestSubScreen only record the request and start
 * a covering "in" transition. The switch itself waits until no transition is running, and then an
 * "out" transition reveals the new screen. The same class keeps the persistent stats, flags and
 * labels in one record, turns key and pointer events into bit masks, draws a loading animation of
 * footPrint images from a second thread, and draws bordered dialogs around a ScrollPanel. Nearly
 * all state is static and shared by every caller.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Renderable, Runnable
{
 /**
  * Each key mask is a distinct power of two, so several keys fit in one int, and isPressed, isHeld
  * and isReleased can test a combined set.
  */
 public static final int fp0=1, fp1=2, fp2=4, fp3=8, fp4=16, fp5=32, fp6=64, fp7=128, fp8=256, fp9=512,
  fpDIAMOND=1024, fpSTAR=2048, fpUP=4096, fpDOWN=8192, fpLEFT=16384, fpRIGHT=32768,
  fpLEFTSOFT=65536, fpRIGHTSOFT=131072, fpSELECT=262144, fpVOLUMEDOWN=524288, fpVOLUMEUP=1048576,
  fpCLEAR=2097152, fpMOUSEBUTTON=8388608, fpPOWER=4194304;

 /**
  * Screen numbers for requestScreen. Any other number falls to the default branch of
  * switchPending_Screens and quits.
  */
 public static final int TITLE_INIT=1, OPTIONS_INIT=2, HIGHSCORES_INIT=4,
  GAME_INIT=6,MENU_SCORE=11;

 /**
  * Ids 0 to 6 index ttnumStep and pick the branch in paint. GTRANRAND makes each transition choose
  * one of those at random, and GTRANNONE ends at once. GTRANSIN grows the overlay until it covers
  * the screen, and GTRANSOUT shrinks it away.
  */
 public static final int GTRANNONE=-1, GTRANDISSOLVE=0, GTRANHORIZ=1, GTRANVERT=2,
 GTRANFADEINOUT=3, GTRANCIRCOPEN=4, GTRANSHUTTERHORIZ=5,GTRANSHUTTERVERT=6,GTRANRAND=-2, GTRANMIN_AUTO=GTRANDISSOLVE,
 GTRANMAX_AUTO=GTRANSHUTTERVERT,GTRANSIN=1, GTRANSOUT=0;

 /**
  * The first request is made while scrn is still null, so no transition starts and the title
  * screen appears on the first frame of update.
  */
 public GameCanvas(){start();}
 /**
  * Incremented once per pass of the update loop and read through getFrameCount.
  */
 private static int frameCount=0;

 public final void start()
 {
  inst=this;
  requestScreen(TITLE_INIT);
 }

 public static GameCanvas inst;
 /**
  * 1000/15 is integer division, so a frame is 66 ms. Each screen switch copies this into
  * Assets.FRAME_TIME, resetting whatever value it held.
  */
 public static int FRAME_TIME=1000/15;
 /**
  * The current screen. It is null until the first switch, and again from the start of a full
  * switch until the new screen is built.
  */
 private static Renderable scrn=null;
 private static boolean first=true;




 /**
  * Its body runs only once, on the first switch to a screen other than the title, so the title
  * screen appears before the settings record is read.
  */
 private static void initOnce()
 {
  if(first)
  {
   footPrint=Assets.loadImage("/footprint.png");
   loadOrReset();
   // Counts runs that got past the title screen.
   setStat(NUMRUNS, getStat(NUMRUNS)+1);
   // Forces the vibration flag to 0 or 1. For example, 5 becomes 19, clamps to 15 and ends as 1; -3
   // becomes 11, clamps to 14 and ends as 0.
   setFlag(FLAG_VIBRATION, clamp(14+getFlag(FLAG_VIBRATION), 14,15)-14);
   // Persists the new run count and the normalised flag straight away.
   saveSettings();

   first=false;
  }
 }

 /**
  * Sizes only ever grow, so a smaller later report keeps the old values. The view takes the full
  * height and is centred horizontally: a screen 240 wide with a view 176 wide gives viewX=32.
  * viewY is always 0, since viewHeight equals screenHeight.
  */
 public final synchronized void sizeChanged(int w, int h)
 {
  Assets.screenWidth=Math.max(Assets.screenWidth, w);
  Assets.screenHeight=Math.max(Assets.screenHeight, h);
  Assets.viewHeight=Assets.screenHeight;
  Assets.viewX=(Assets.screenWidth-Assets.viewWidth)>>1;
  Assets.viewY=(Assets.screenHeight-Assets.viewHeight)>>1;
 }

 public final void onStateChange(int event)
 {
 }

 /**
  * Transition lengths in painted frames, indexed by transition id. ttProgress rises by ttStep on
  * each paint, so a dissolve lasts 8 frames and either shutter lasts 16.
  */
 private static final int[] ttnumStep={8,10,10,8,8,16,16};

 // request for external use, will switch screens at the start of the next frame
 private static boolean _switchScreen=false,_switchSubScreen=false;
 /**
  * Only the latest number is kept, so a second request made before the switch runs replaces the
  * first.
  */
 private static int _switchNum=0, _switchSubNum=0;
 /**
  * Before any screen exists no transition is started, so the switch happens on the next frame.
  * After that, the in transition must finish before the screen changes.
  */
 public static final void requestScreen(int num)
 {
  _switchScreen=true;
  _switchNum=num;
  if(scrn!=null)
   startTransition(GTRANSIN);
 }
 /**
  * Always starts a transition, and the later switch calls methods on the current screen, so a
  * screen must already be showing.
  */
 public static final void requestSubScreen(int num)
 {
  _switchSubScreen=true;
  _switchSubNum=num;
  startTransition(GTRANSIN);
 }

 /**
  * Does nothing while a transition runs. A full switch wins over a sub-screen switch asked for in
  * the same frame; the sub-screen flag stays set and is handled once the new screen's out
  * transition ends.
  */
 private static final void switchPending_Screens()
 {
  Renderable new_scrn=null;

  if(!transitioning)
  {
   if(_switchScreen)
   {
    _switchScreen=false;

    // The old screen is dropped before the new one's constructor runs.
    scrn=null;

    Assets.FRAME_TIME=FRAME_TIME; // just to ensure...

    showScreen=true;

    // The title screen skips initOnce, so settings are first loaded when the player leaves it.
    if(_switchNum!=TITLE_INIT)
    {
     initOnce();
    }

    switch(_switchNum)
    {
     case TITLE_INIT:
      new_scrn=new TitleScreen();
      break;
     case OPTIONS_INIT:
      new_scrn=new OptionsScreen();
      break;
     case HIGHSCORES_INIT:
      new_scrn=new HighScoreScreen();
      break;
     case GAME_INIT:
      new_scrn=new GameScreen();
      break;
     case MENU_SCORE: // game over
      new_scrn=new Score();
      break;
     // Saves and releases the settings, then sets Assets.quit. That ends the update loop unless
     // the Score.timer check there cancels it. scrn is left null.
     default: // quit!
      releaseData();
      Assets.quit=true;
      transitioning=true;

      return;
    }

    scrn=new_scrn;

    // showScreen was set above, so the new screen paints under the shrinking overlay.
    startTransition(GTRANSOUT);
   }
   else if(_switchSubScreen)
   {
    _switchSubScreen=false;

    Assets.FRAME_TIME=FRAME_TIME; // just to ensure...

    showScreen=true;

    // A sub-screen switch keeps the same screen object, passes it the number and restarts it.
    scrn.onStateChange(_switchSubNum);
    scrn.start();

    startTransition(GTRANSOUT);
   }
  }
 }


 public static final boolean isTransitioning()
 {
  return transitioning;
 }
 public static final void setTransition(int num)
 {
  autoTransition=(num==GTRANRAND);
  ttnum=num;
 }

 private static boolean autoTransition=true;
 private static boolean transitioning=false;
 private static int inOut;
 private static int ttnum=GTRANRAND, ttLength=16,
  ttStep=1,
  ttProgress;

 private static int ttcolor=0xff000000;

 private static final void startTransition(int inOrOut)
 {
  if(inOrOut==GTRANSIN)
   showScreen=false;

  inOut=inOrOut;
  transitioning=true;
  ttProgress=0;

  // pick a random transition type, then its duration
  if(autoTransition)
   ttnum=Assets.random(GTRANMIN_AUTO,GTRANMAX_AUTO);
  if(ttnum!=GTRANNONE)
   ttLength=ttnumStep[ttnum];
 }
 public static boolean showScreen=true;
 /**
  * Blocks the caller until Assets.quit ends the loop or an exception leaves it. It first makes
  * this canvas the current display in full-screen mode and reads its size.
  */
 public final void update()
 {
  Display.getDisplay(Assets.midlet).setCurrent(this);
  setFullScreenMode(true);
  sizeChanged(getWidth(), getHeight());
  long lastTime_ms=System.currentTimeMillis();
  try{
   while(!Assets.quit)
   {
    // perform the screen switches requested during the last frame
    switchPending_Screens();

    // Input is wiped on every transition frame, so keys pressed during a transition never reach a
    // screen.
    if(!transitioning)
     captureFrameInput();
    else
     resetInput();

    // While the overlay is covering, the old screen is frozen. During an out transition, or with
    // no transition, the screen updates.
    if(transitioning && inOut==GTRANSIN)
    {
    }
    else
      scrn.update();

    // A quit request made while Score.timer is not negative is cancelled and the timer forced to
    // 0, which the next check turns into a score screen request. Only a negative timer lets the
    // quit through. Example: a timer of 5000 becomes 0, quit is cleared and MENU_SCORE is
    // requested.
    if(Assets.quit)
    {
     if(Score.timer>0) Score.timer=0;
     if (Score.timer>=0) Assets.quit=false;
    }
    // True in one frame only: the first check after the timer reaches 0 or below. With a 66 ms
    // frame and a timer of 40, the first frame fails and leaves -26. On the next frame -26 plus 66
    // is 40, so it fires and leaves -92, and -92 plus 66 stays negative afterwards.
    if(Score.timer<=0 && Score.timer+Assets.FRAME_TIME>0 )
    {
     requestScreen(MENU_SCORE);
    }
    Score.timer -= Assets.FRAME_TIME;

    // serviceRepaints waits for paint to finish, so each update is drawn before the next one
    // starts.
    if(showScreen || transitioning)
    {
     repaint();
     serviceRepaints();
    }

    frameCount++;


    long currentTime_ms=System.currentTimeMillis();
    long dt_ms=currentTime_ms-lastTime_ms;

    // Sleeps for the rest of the frame, and at least 1 ms: a frame that took 20 ms at 66 ms per
    // frame sleeps 46.
    if(dt_ms<Assets.FRAME_TIME)
     Thread.sleep(Assets.FRAME_TIME-dt_ms);
    else
     Thread.sleep(1);

    lastTime_ms=System.currentTimeMillis();
   }
  }catch(Exception e){}
 }
 private static Image footPrint;
 /**
  * Loading progress runs up to 100 units, and line is how many units one footprint stands for. A
  * view 208 high gives 100/21, so 4 units per footprint and 25 footprints at full progress.
  */
 private static byte line;
 private static int numLines=0;
 private static boolean showLoad=false;
 /**
  * Starts the animation thread. It keeps running until paint sees 100 units, and run never moves
  * past Assets.lineNums, so callers must raise that value to at least 100 through setLoadAddition
  * for loading to end.
  */
 public static void doLoadLook()
 {
  line=(byte)(100/(Assets.viewHeight/10+1));
  Assets.lineNums=line;
  numLines=0;
  showLoad=true;
  new Thread(inst).start();
  inst.repaint();
  inst.serviceRepaints();
 }
 public static void setLoadAddition(int num)
 {
 Assets.lineNums=num;
 }
 public final void run()
 {
  long lastTime_ms=System.currentTimeMillis();
  while(showLoad)
  {
  numLines+=Math.min(line,Math.max(1,((Assets.lineNums- numLines)>>2)));
   // Keeps progress from passing the target when the minimum step of 1 overshoots.
   if(numLines> Assets.lineNums)numLines= Assets.lineNums;
   repaint();
   serviceRepaints();
   try{
    long currentTime_ms=System.currentTimeMillis();
    long dt_ms=currentTime_ms-lastTime_ms;

    if(dt_ms<Assets.FRAME_TIME)
     Thread.sleep(Assets.FRAME_TIME-dt_ms);
    else
     Thread.sleep(1);
   }catch(InterruptedException e){ }

   lastTime_ms=System.currentTimeMillis();
  }
 }

 /**
  * Footprints alternate left and right of the view's centre line, each 10 px above the last,
  * starting at the bottom edge.
  */
 private static void drawLoadLook(Graphics g)
 {
 for (byte c=0;c<numLines/line;c++)
 {
  if(c %2!=0) g.drawImage(footPrint,Assets.viewX+(Assets.viewWidth>>1)-1-footPrint.getWidth(),Assets.viewY+Assets.viewHeight-c*10,Graphics.LEFT|Graphics.TOP);
  else g.drawImage(footPrint,Assets.viewX+(Assets.viewWidth>>1)+1,Assets.viewY+Assets.viewHeight-c*10,Graphics.LEFT|Graphics.TOP);
 }
 }

 public final void paint(Graphics g)
 {
 // The clip limits all drawing to the view.
 set_clip(g);
  if(showLoad) {drawLoadLook(g);
  // Clearing showLoad here also ends the loop in run.
  if(numLines >= 100 )showLoad=false;}
  else{
  if(scrn!=null && showScreen) scrn.paint(g);

  if(transitioning)
  {
   switch(ttnum)
   {
    // GTRANNONE and any unknown id jump to the end, so the transition finishes in this frame.
    default:
    case GTRANNONE:
     ttProgress=ttLength;
     break;
    case GTRANDISSOLVE:
     int dds;

     // Each 16 px cell gets a centred square of side dds, from 0 to 16. With ttLength 8 and
     // ttProgress 2 while covering, dds is 4 and the square sits 6 px into its cell.
     if(inOut==GTRANSOUT)
      dds=16*(ttLength-ttProgress)/ttLength;
     else
      dds=16*ttProgress/ttLength;

     //drawing particle effect
     for(int iy=Assets.viewHeight/16; iy>=0; iy--)
     {
      int y=iy*16;
      for(int ix=Assets.viewWidth/16; ix>=0; ix--)
      {
       int x=ix*16;

      Assets.fillRect(g,Assets.viewX+(x+(16-dds)/2),Assets.viewY+(y+(16-dds)/2),dds,dds,ttcolor);
      }
     }

     break;

    case GTRANHORIZ:
     // Bars come in from the top and bottom, and each ends at half the height. A 208 px view
     // halfway through a covering transition has 52 px bars.
     int trcol_Y=0;
     if(inOut==GTRANSOUT)
      trcol_Y=Assets.viewHeight *(ttLength-ttProgress)/(ttLength<<1);
     else
      trcol_Y=Assets.viewHeight*ttProgress/(ttLength<<1);

      Assets.fillRect(g,Assets.viewX,Assets.viewY,Assets.viewWidth,trcol_Y,ttcolor);
      Assets.fillRect(g,Assets.viewX,Assets.viewY+Assets.viewHeight -trcol_Y,Assets.viewWidth,trcol_Y,ttcolor);
     break;

    case GTRANVERT:
     // Same as the horizontal case, with bars coming in from the left and right edges.
     int trcol_X=0;
     if(inOut==GTRANSOUT)
      trcol_X=Assets.viewWidth *(ttLength-ttProgress)/(ttLength<<1);
     else
      trcol_X=Assets.viewWidth *ttProgress / (ttLength<<1);

      Assets.fillRect(g,Assets.viewX,Assets.viewY,trcol_X,Assets.viewHeight,ttcolor);
      Assets.fillRect(g,Assets.viewX+(Assets.viewWidth -trcol_X),Assets.viewY,trcol_X,Assets.viewHeight,ttcolor);
     break;

    case GTRANFADEINOUT:
     // Alpha runs from 0 to 255 in the top byte, and the colour comes from ttcolor. Halfway
     // through covering (4 of 8 frames) gives 127, so 0x7F000000 for black.
     int mask=0;

     if(inOut==GTRANSOUT)
      mask=(0xff*(ttLength-ttProgress)/ttLength);
     else
      mask=0xff*ttProgress/ttLength;

     mask<<=24;

     mask|=(ttcolor&0x00ffffff);

      Assets.fillRect(g,Assets.viewX,Assets.viewY,Assets.viewWidth,Assets.viewHeight,mask);
     break;

    case GTRANCIRCOPEN:


     // h is the ellipse width, taken from viewWidth, and w its height, taken from viewHeight. Both
     // reach 1.5 times the view, so the finished ellipse covers the corners.
     int h,w;

     if(inOut==GTRANSOUT)
     {
      h=Assets.viewWidth *3*(ttLength-ttProgress)/(ttLength<<1);
      w=Assets.viewHeight *3*(ttLength-ttProgress)/(ttLength<<1);
     }
     else
     {
      h=Assets.viewWidth *3*ttProgress/(ttLength<<1);
      w=Assets.viewHeight *3*ttProgress/(ttLength<<1);
     }


     g.setColor(ttcolor);
     g.fillArc((Assets.viewX+((Assets.viewWidth-h)>>1)), (((Assets.viewY+(Assets.viewHeight-w))>>1)), h, w, 0, 360);

     break;

    case GTRANSHUTTERHORIZ:
     int nlines=10;
     int lln=0;

     // Band height is the view height over 10, rounded down, and one band is added when that
     // leaves a remainder. A 208 px view gives bands of 20 px and 11 of them.
     if((lln=Assets.viewHeight/nlines)*nlines<Assets.viewHeight)
      nlines++;



     for(int i=0;i<=nlines; i++)
     {
      // Band i starts i frames later, and the divisor ttLength-nlines spreads the rest. With 11
      // bands over 16 frames the divisor is 5, so band 0 is fully covered at progress 5.
      int dc=lln*(ttProgress-i)/(ttLength-nlines);

      if(inOut==GTRANSOUT)
  Assets.fillRect(g,Assets.viewX,Assets.viewY+i*lln+dc,Assets.viewWidth,lln-dc,ttcolor);
      else
  Assets.fillRect(g,Assets.viewX,Assets.viewY+i*lln,Assets.viewWidth,dc,ttcolor);
     }
     break;

    case GTRANSHUTTERVERT:
     nlines=10;
     lln=0;

     // Same banding as the horizontal shutter, taken across the width.
     if((lln=Assets.viewWidth/nlines)*nlines<Assets.viewWidth)
      nlines++;

     for(int i=0;i<=nlines; i++)
     {
      int dc=lln*(ttProgress-i)/(ttLength-nlines);

      if(inOut==GTRANSOUT)
  Assets.fillRect(g,Assets.viewX+i*lln+dc,Assets.viewY,lln-dc,Assets.viewHeight,ttcolor);
      else
  Assets.fillRect(g,Assets.viewX+i*lln,Assets.viewY,dc,Assets.viewHeight,ttcolor);
     }
     break;
   }

   // Ends after the frame at full progress is drawn; the return skips the increment.
   if(ttProgress>=ttLength)
   {
    transitioning=false;
    return;
   }

   ttProgress+=ttStep;
  }
  }
 }

private static void set_clip(Graphics g){
      g.setClip(Assets.viewX,Assets.viewY,Assets.viewWidth,Assets.viewHeight);
 }


 /**
  * Four border frames for drawDialog. The field is null until loadResources runs and again after
  * destroyResources.
  */
 public static FrameSet boder;

 /**
  * Images must be fetched between openPack and closePack.
  */
 public static void loadResources()
 {
  Assets.openPack("/word.pak");
  boder=new FrameSet();
  for(int i=0 ;i<4 ;i++)
   boder.addFrame(Assets.loadImage(14+i));


  Assets.closePack();
  }

 public static void destroyResources()
 {

  boder=null;
 }

 /**
  * Frames 0 and 2 are drawn before the panel, so they sit under it; frames 1 and 3 are drawn after
  * it. A header strip heightSp tall is filled above the panel, then four one-pixel lines in
  * alternating colours form each edge. loadResources must have run first.
  */
 public static void drawDialog(Graphics g,int X,int Y,ScrollPanel panel,int heightSp,int fnID)
 {
  boder.drawFrame(g,0,X+panel.width-18,Y-7-heightSp,0);
  boder.drawFrame(g,2,X-24,Y+panel.height-24,0);
  Assets.setFont(fnID);
  panel.drawPanel(g,X,Y);

  g.setColor(0xBBA16A);
  g.fillRect(X,Y-heightSp,panel.width,heightSp);

  boder.drawFrame(g,1,X-4,Y-4-heightSp,0);
  boder.drawFrame(g,3,X+panel.width-1,Y+panel.height-1,0);

  Assets.fillRect(g,X+1,Y-4-heightSp,panel.width-19,1,0xFF2B1501);
  Assets.fillRect(g,X+1,Y-3-heightSp,panel.width-19,1,0xFF70572A);
  Assets.fillRect(g,X+1,Y-2-heightSp,panel.width-19,1,0xFF2B1501);
  Assets.fillRect(g,X+1,Y-1-heightSp,panel.width-19,1,0xFFD4C096);

  Assets.fillRect(g,X-4,Y+1-heightSp,1,panel.height-25+heightSp,0xFF2B1501);
  Assets.fillRect(g,X-3,Y+1-heightSp,1,panel.height-25+heightSp,0xFF70572A);
  Assets.fillRect(g,X-2,Y+1-heightSp,1,panel.height-25+heightSp,0xFF2B1501);
  Assets.fillRect(g,X-1,Y+1-heightSp,1,panel.height-25+heightSp,0xFFD4C096);

  Assets.fillRect(g,X+panel.width,Y+24-heightSp,1,panel.height-25+heightSp,0xFF70572A);
  Assets.fillRect(g,X+panel.width+1,Y+24-heightSp,1,panel.height-25+heightSp,0xFF2B1501);
  Assets.fillRect(g,X+panel.width+2,Y+24-heightSp,1,panel.height-25+heightSp,0xFF70572A);
  Assets.fillRect(g,X+panel.width+3,Y+24-heightSp,1,panel.height-25+heightSp,0xFF2B1501);

  Assets.fillRect(g,X+18,Y+panel.height,panel.width-19,1,0xFF70572A);
  Assets.fillRect(g,X+18,Y+panel.height+1,panel.width-19,1,0xFF2B1501);
  Assets.fillRect(g,X+18,Y+panel.height+2,panel.width-19,1,0xFF70572A);
  Assets.fillRect(g,X+18,Y+panel.height+3,panel.width-19,1,0xFF2B1501);
 }


 /**
  * Saves before dropping the arrays; stats and labels are null afterwards.
  */
 private static void releaseData()
 {
  saveSettings();
  stats=null;
  labels=null;
 }

 /**
  * On the first run there is no record, so defaults are written to create one. A record cut short
  * is replaced the same way.
  */
 private static void loadOrReset()
 {
  if(!loadSettings())
  {
   resetDefaults();
   saveSettings();
  }
 }

 /**
  * The record holds these 19 ints, then the 9 flag bytes, then 10 UTF labels. loadSettings and
  * saveSettings must keep that order and those counts.
  */
 private static int[] stats=new int[19];


 private static byte flags[]=new byte[9];

 private static String[] labels=new String[10];
 /**
  * Clears everything, then fills both score tables with 100, 50, 20, 10 and 5 under names A to E,
  * and sets flags 7, 0 and FLAG_VIBRATION.
  */
 private static final void resetDefaults()
 {


  for(byte i=0; i<stats.length; i++)
   stats[i]=0;

  for(byte i=0; i<flags.length; i++)
   flags[i]=0;

  for(int i=0; i<labels.length; i++)
   labels[i]="";


  setFlag(7,4);
  setStat(CLIMB_SCORE1,100);
  setStat(CLIMB_SCORE2,50);
  setStat(CLIMB_SCORE3,20);
  setStat(CLIMB_SCORE4,10);
  setStat(CLIMB_SCORE5,5);
  setStat(DESCENT_SCORE1,100);
  setStat(DESCENT_SCORE2,50);
  setStat(DESCENT_SCORE3,20);
  setStat(DESCENT_SCORE4,10);
  setStat(DESCENT_SCORE5,5);

    setFlag(0,2);
   setFlag(FLAG_VIBRATION,1);
  setLabel(CLIMB_NAME1,"A");
  setLabel(CLIMB_NAME2,"B");
  setLabel(CLIMB_NAME3,"C");
  setLabel(CLIMB_NAME4,"D");
  setLabel(CLIMB_NAME5,"E");
  setLabel(DESCENT_NAME1,"A");
  setLabel(DESCENT_NAME2,"B");
  setLabel(DESCENT_NAME3,"C");
  setLabel(DESCENT_NAME4,"D");
  setLabel(DESCENT_NAME5,"E");

 }

 /**
  * Returns false when no record exists or it ends before the layout does.
  */
 private static boolean loadSettings()
 {
  byte recData[];
  if((recData=Assets.readRecord())==null)
   return false;


  try{

   DataInputStream ds=
    new DataInputStream(new ByteArrayInputStream(recData));


   for(int i=0; i<stats.length; i++)
    stats[i]=ds.readInt();

   for(int i=0; i<flags.length; i++)
    flags[i]=ds.readByte();

   for(int i=0; i<10; i++)
    labels[i]=ds.readUTF();


   ds.close();
  }catch(IOException e){return false;}

  return true;
 }

 /**
  * DataOutputStream writes each int as 4 bytes and each label with a 2-byte length prefix, so the
  * record is 105 bytes plus the encoded label text.
  */
 public static void saveSettings()
 {
  ByteArrayOutputStream baos=new ByteArrayOutputStream();
  DataOutputStream dos=new DataOutputStream(baos);

  try{

   for(int i=0; i<stats.length; i++)
    dos.writeInt(stats[i]);

   for(int i=0; i<flags.length; i++)
    dos.writeByte(flags[i]);

   for(int i=0; i<10; i++)
    dos.writeUTF(labels[i]);


   dos.close();
  }catch(IOException e){}

  Assets.writeRecord(baos.toByteArray());
 }


 /**
  * Indexes into stats. Each score table takes five consecutive slots, highest first in the
  * defaults.
  */
 public final static int NUMRUNS=0,
 CLIMB_SCORE1=3,CLIMB_SCORE2=4,CLIMB_SCORE3=5,CLIMB_SCORE4=6,CLIMB_SCORE5=7,DESCENT_SCORE1=8,DESCENT_SCORE2=9,DESCENT_SCORE3=10,DESCENT_SCORE4=11,DESCENT_SCORE5=12;


public static int getStat(int index)
 {
   return stats[index];
 }

 public static void setStat(int index, int value)
 {
   stats[index]=value;
 }


 final static int FLAG_VIBRATION=1;


  public static byte getFlag(int index)
  {
   return flags[index];
  }

  /**
   * The cast keeps only the low 8 bits, so 300 is stored as 44.
   */
  public static void setFlag(int index, int value)
  {
   flags[index]=(byte)value;
  }


   final static int CLIMB_NAME1=0, CLIMB_NAME2=1, CLIMB_NAME3=2, CLIMB_NAME4=3, CLIMB_NAME5=4,DESCENT_NAME1=5, DESCENT_NAME2=6,
   DESCENT_NAME3=7, DESCENT_NAME4=8,
   DESCENT_NAME5=9;


    public static String getLabel(int index)
    {
     return labels[index];
    }

   public static void setLabel(int index, String label)
   {
    labels[index]=label;
   }


   /**
    * Written by the event handlers under the canvas lock, and copied once a frame by
    * captureFrameInput.
    */
   private static int heldKeys=0, pressedKeys=0, releasedKeys=0;
 /**
  * Unmapped codes give 0, so they change no state. The negative codes are device key codes,
  * handled directly here.
  */
 private static final int keyToMask(int key)
 {
  int mask=0;
  switch(key)
  {

   case Canvas.KEY_NUM0: mask=fp0; break;
   case Canvas.KEY_NUM1: mask=fp1; break;
   case Canvas.KEY_NUM2: mask=fp2; break;
   case Canvas.KEY_NUM3: mask=fp3; break;
   case Canvas.KEY_NUM4: mask=fp4; break;
   case Canvas.KEY_NUM5: mask=fp5; break;
   case Canvas.KEY_NUM6: mask=fp6; break;
   case Canvas.KEY_NUM7: mask=fp7; break;
   case Canvas.KEY_NUM8: mask=fp8; break;
   case Canvas.KEY_NUM9: mask=fp9; break;

   case Canvas.KEY_STAR: mask=fpSTAR; break;
   case Canvas.KEY_POUND: mask=fpDIAMOND; break;

   case -1: mask=fpUP; break;
   case -2: mask=fpDOWN; break;
   case -3: mask=fpLEFT; break;
   case -4: mask=fpRIGHT; break;
   case -5: mask=fpSELECT; break;
   case -6: mask=fpLEFTSOFT; break;
   case -7: mask=fpRIGHTSOFT; break;
   case -8: mask=fpCLEAR; break;

   case -10: mask=fpVOLUMEDOWN; break;
   case -11: mask=fpVOLUMEUP; break;
   case -50: mask=fpPOWER; break;
  }

  return mask;
 }

 /**
  * The pressed bit stays set until the next frame snapshot. A key pressed and released between
  * frames still reads as pressed for one frame, though not as held.
  */
 public final synchronized void keyPressed(int key_code)
 {
  int mask=keyToMask(key_code);

  pressedKeys|=mask;
  heldKeys|=mask;
 }

 public final synchronized void keyReleased(int key_code)
 {
  int mask=keyToMask(key_code);

  releasedKeys|=mask;
  heldKeys&=~mask;
 }

 private static boolean pointerDragging=false;
 private static int pointerX, pointerY;
 /**
  * The pointer acts as one more key, fpMOUSEBUTTON, and its last position is kept.
  */
 public final synchronized void pointerPressed(int orig_x, int orig_y)
 {
  pressedKeys|=fpMOUSEBUTTON;
  heldKeys|=fpMOUSEBUTTON;
  pointerDragging=false;

  pointerX=orig_x;
  pointerY=orig_y;
 }

 public final synchronized void pointerReleased(int orig_x, int orig_y)
 {
  releasedKeys|=fpMOUSEBUTTON;
  heldKeys&=~fpMOUSEBUTTON;
  pointerDragging=false;

  pointerX=orig_x;
  pointerY=orig_y;
 }


 public final void pointerDragged(int orig_x, int orig_y)
 {
  pointerDragging=true;

  pointerX=orig_x;
  pointerY=orig_y;
 }



 public static int fPressed=0;
 private static int fHeld=0, fReleased=0;
 /**
  * Takes one snapshot per frame, so every check during an update sees the same state. Pressed and
  * released are cleared here; held is kept. The key and pointer handlers share its lock, so no
  * event lands between the copy and the clear.
  */
 private final synchronized void captureFrameInput()
 {

  fPressed=pressedKeys;
  fHeld=heldKeys;
  fReleased=releasedKeys;

  pressedKeys=releasedKeys=0;
 }

 /**
  * Clears held keys too, so a key held through a transition, or while the canvas was hidden, is
  * not seen as held until it is pressed again.
  */
 private static final void resetInput()
 {
  pressedKeys=heldKeys=releasedKeys=0;

  pointerDragging=false;

  fPressed=fHeld=fReleased=0;
 }

 /**
  * True when any bit of key is set, so a combined mask means any of those keys.
  */
 public static final boolean isPressed(int key){return ((fPressed&key)!=0);}
 public static final boolean isReleased(int key){return ((fReleased&key)!=0);}
 public static final boolean isHeld(int key){return ((fHeld&key)!=0);}


 public static final void fillBackground(Graphics g,int color)
 {
  g.setColor(color);
  g.fillRect(Assets.viewX,Assets.viewY ,Assets.viewWidth,Assets.viewHeight);
 }

 public static final int getFrameCount()
 {
  return frameCount;
 }

 private static int clamp(int Value,int Low,int Max)
 {
  return Math.min(Math.max(Value,Low),Max);
 }

 public final void hideNotify()
 {
  if(scrn!=null)
   scrn.hideNotify();
 }

 /**
  * Input is reset before the screen is told, dropping any state from before the canvas was hidden.
  */
 public final void showNotify()
 {
  resetInput();
  if(scrn!=null)
   scrn.showNotify();
 }

}
