import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Test helper: runs the game in MicroEmulator's headless device and plays it by the phone's key
 * codes. One session per JVM; saved settings go to a file record store under user.home, so a
 * session in a second JVM (session) sees what the first one saved.
 */
final class Phone
{
 static final int UP=-1, DOWN=-2, LEFT=-3, RIGHT=-4, SELECT=-5, LEFT_SOFT=-6, RIGHT_SOFT=-7;

 interface Condition
 {
  boolean holds() throws Exception;
 }

 interface Action
 {
  void run() throws Exception;
 }

 static void start(File home)
 {
  System.setProperty("user.home",home.getAbsolutePath());
  GameCanvas.FRAME_TIME=20;
  new Thread(new Runnable(){ public void run(){
   org.microemu.app.Headless.main(new String[]{"--rms","file","--appclassloader","system","GameMIDlet"});
  }}).start();
  waitScreen(TitleScreen.class);
 }

 static File newHome() throws Exception
 {
  return java.nio.file.Files.createTempDirectory("phone").toFile();
 }

 /**
  * Starts a session and goes from the title to the main menu.
  */
 static void startAtMenu(File home)
 {
  start(home);
  press(SELECT);
  waitScreen(OptionsScreen.class);
 }

 static Object screen() throws Exception
 {
  return field(GameCanvas.class,"scrn");
 }

 static GameScreen game() throws Exception
 {
  return (GameScreen)screen();
 }

 static void waitUntil(String what, Condition c)
 {
  long end=System.currentTimeMillis()+30000;
  try{
   while(!c.holds())
   {
    assertTrue("timed out waiting for "+what,System.currentTimeMillis()<end);
    Thread.sleep(5);
   }
  }catch(AssertionError e){
   throw e;
  }catch(Exception e){
   throw new AssertionError(what+": "+e);
  }
 }

 /**
  * Waits until the screen is of this class and the transition that uncovers it has ended.
  */
 static void waitScreen(final Class c)
 {
  waitUntil(c.getName(),new Condition(){ public boolean holds() throws Exception {
   return c.isInstance(screen());
  }});
  settle();
 }

 /**
  * Waits for a new screen object, as a stage restart by a whole screen switch makes.
  */
 static void waitNewScreen(final Object old)
 {
  waitUntil("a new screen",new Condition(){ public boolean holds() throws Exception {
   return screen()!=old && screen()!=null;
  }});
  settle();
 }

 /**
  * Waits until no transition has run for a few frames.
  */
 static void settle()
 {
  do
  {
   frames(2);
   waitUntil("the transition",new Condition(){ public boolean holds(){ return !GameCanvas.isTransitioning(); }});
   frames(3);
  }while(GameCanvas.isTransitioning());
 }

 /**
  * Runs a change to the game while the game loop waits for the canvas lock at the start of a frame,
  * so the change never lands in the middle of an update.
  */
 static void between(Action a) throws Exception
 {
  synchronized(GameCanvas.inst)
  {
   waitUntil("the loop to wait for its frame",new Condition(){ public boolean holds(){
    for(Map.Entry<Thread,StackTraceElement[]> t: Thread.getAllStackTraces().entrySet())
     if(t.getKey().getState()==Thread.State.BLOCKED && t.getValue().length>0
      && t.getValue()[0].getMethodName().equals("captureFrameInput"))
      return true;
    return false;
   }});
   a.run();
  }
 }

 /**
  * Drops the player below the screen.
  */
 static void fall(final GameScreen game) throws Exception
 {
  between(new Action(){ public void run(){
   game.player.setPosition(game.player.fixedX,(Assets.viewY+Assets.screenHeight+10)<<4);
  }});
 }

 static void frames(int n)
 {
  final int target=GameCanvas.getFrameCount()+n;
  waitUntil(n+" frames",new Condition(){ public boolean holds(){ return GameCanvas.getFrameCount()>=target || Assets.quit; }});
 }

 static void press(int key)
 {
  GameCanvas.inst.keyPressed(key);
  frames(2);
  GameCanvas.inst.keyReleased(key);
  frames(2);
 }

 static void keys(int... codes)
 {
  for(int i=0; i<codes.length; i++)
   press(codes[i]);
 }

 static Object field(Class c, String name) throws Exception
 {
  Field f=c.getDeclaredField(name);
  f.setAccessible(true);
  return f.get(null);
 }

 static Object call(Object target, String name, Object... args) throws Exception
 {
  for(Method m: target.getClass().getDeclaredMethods())
   if(m.getName().equals(name) && m.getParameterTypes().length==args.length)
   {
    m.setAccessible(true);
    return m.invoke(target,args);
   }
  throw new NoSuchMethodException(name);
 }

 /**
  * Runs a whole session in a new JVM: each argument is a key code, a screen class to wait for, or
  * "new" to wait for a new screen object.
  */
 static void session(File home, String... steps) throws Exception
 {
  List<String> cmd=new ArrayList<String>();
  cmd.add(System.getProperty("java.home")+"/bin/java");
  cmd.add("-Djava.awt.headless=true");
  cmd.add("-cp");
  cmd.add(System.getProperty("surefire.test.class.path",System.getProperty("java.class.path")));
  cmd.add("Phone");
  cmd.add(home.getAbsolutePath());
  for(String s: steps)
   cmd.add(s);
  Process p=new ProcessBuilder(cmd).inheritIO().start();
  boolean ended=p.waitFor(120,java.util.concurrent.TimeUnit.SECONDS);
  p.destroyForcibly();
  assertTrue("the first session ended",ended && p.exitValue()==0);
 }

 public static void main(String[] args)
 {
  try{
   play(args);
  }catch(Throwable e){
   e.printStackTrace();
   System.exit(1);
  }
 }

 private static void play(String[] args) throws Exception
 {
  start(new File(args[0]));
  for(int i=1; i<args.length; i++)
  {
   if(args[i].equals("new"))
    waitNewScreen(screen());
   else if(Character.isLetter(args[i].charAt(0)))
    waitScreen(Class.forName(args[i]));
   else
    press(Integer.parseInt(args[i]));
  }
  waitUntil("the MIDlet to end",new Condition(){ public boolean holds(){ return Assets.quit; }});
  System.exit(0);
 }
}
