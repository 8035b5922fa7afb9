/*
 * Plays one emulated phone session through the title and the main menu, with the tests run in name
 * order so that each one starts on the screen the previous test left. The first test shortens the
 * settings record while the title shows. The third test checks that the record was rewritten in
 * full with defaults, then toggles vibration. The fourth test checks ScrollPanel line breaking on
 * its own. The fifth and sixth tests return to the menu to open two high-score entries and then
 * exit. Cursor moves count from the menu's first entry, so each test leaves the cursor there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One session, in order: title (over a settings record cut short), main menu, settings, the
 * high-score tables from the menu, exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
 @BeforeClass
 public static void startPhone() throws Exception
 {
  Phone.start(Phone.newHome());
 }

 @Test
 public void test1TitleKeyLeadsToMainMenu()
 {
  // Nineteen zero ints cover only the int part of the layout that test3 reads, with no flag bytes
  // and no name after them.
  Assets.writeRecord(new byte[19*4]);
  Phone.press(Phone.SELECT);
  Phone.waitScreen(OptionsScreen.class);
 }

 @Test
 public void test2KeyMasksAndFrameSnapshot() throws Exception
 {
  // keyToMask is private and static, so it is reached by reflection and invoked with a null
  // target.
  Method mask=GameCanvas.class.getDeclaredMethod("keyToMask",int.class);
  mask.setAccessible(true);
  assertEquals(GameCanvas.fp7,mask.invoke(null,Canvas.KEY_NUM7));
  assertEquals(GameCanvas.fpDIAMOND,mask.invoke(null,Canvas.KEY_POUND));
  assertEquals(GameCanvas.fpSELECT,mask.invoke(null,Phone.SELECT));
  assertEquals(GameCanvas.fpRIGHTSOFT,mask.invoke(null,Phone.RIGHT_SOFT));
  // An unmapped key code gives mask 0.
  assertEquals(0,mask.invoke(null,12345));

  // keyPressed is called directly instead of Phone.press, so the key stays down across frames
  // until keyReleased.
  GameCanvas.inst.keyPressed(Canvas.KEY_NUM7);
  Phone.waitUntil("7 pressed this frame",new Phone.Condition(){ public boolean holds(){
   return GameCanvas.isPressed(GameCanvas.fp7);
  }});
  assertTrue(GameCanvas.isHeld(GameCanvas.fp7));
  // Two frames guarantee at least one whole frame after the one that saw the press.
  Phone.frames(2);
  assertFalse("a press shows for one frame only",GameCanvas.isPressed(GameCanvas.fp7));
  assertTrue("a held key stays held",GameCanvas.isHeld(GameCanvas.fp7));
  GameCanvas.inst.keyReleased(Canvas.KEY_NUM7);
  Phone.waitUntil("7 released this frame",new Phone.Condition(){ public boolean holds(){
   return GameCanvas.isReleased(GameCanvas.fp7);
  }});
  assertFalse(GameCanvas.isHeld(GameCanvas.fp7));
 }

 @Test
 public void test3CutRecordGivesWayToDefaultsAndVibrationToggles() throws Exception
 {
  // Record layout as read here: the run count at offset 0, two ints skipped, the first climbing
  // record at offset 12, fifteen more ints up to offset 76, nine flag bytes, then a UTF string.
  DataInputStream record=new DataInputStream(new ByteArrayInputStream(Assets.readRecord()));
  assertEquals("one run counted",1,record.readInt());
  record.skipBytes(8);
  assertEquals("first climbing record",100,record.readInt());
  record.skipBytes(15*4);
  byte[] flags=new byte[9];
  record.readFully(flags);
  assertEquals("vibration on",1,flags[1]);
  assertEquals("four lives",4,flags[7]);
  assertEquals("A",record.readUTF());

  // Six DOWN presses from the first entry reach the vibration item.
  Phone.keys(Phone.DOWN,Phone.DOWN,Phone.DOWN,Phone.DOWN,Phone.DOWN,Phone.DOWN,Phone.SELECT);
  assertEquals(0,GameCanvas.getFlag(GameCanvas.FLAG_VIBRATION));
  // Offset 19*4+1 = 77 is flags[1]; reading the store right away shows the toggle is written
  // before any further key.
  assertEquals("saved at once",0,Assets.readRecord()[19*4+1]);
  Phone.press(Phone.SELECT);
  assertEquals(1,GameCanvas.getFlag(GameCanvas.FLAG_VIBRATION));
  // This returns the cursor to the first entry, which test5 counts from.
  Phone.keys(Phone.UP,Phone.UP,Phone.UP,Phone.UP,Phone.UP,Phone.UP);
 }

 /**
  * The timeout turns a line-breaking loop that never ends into a failure.
  */
 @Test(timeout=10000)
 public void test4ScrollPanelBreaksLines()
 {
  Assets.setFont(8);
  int w=Assets.textWidth("MMMM");
  // The width w+8 fits exactly four M's plus the 8 pixels that the width assertions add. The
  // height is two lines of fontHeight+3 plus 5, which the panel later fits to 4+2*(fontHeight+3).
  ScrollPanel panel=new ScrollPanel(ScrollPanel.NO_SCROLL,w+8,(Assets.fontHeight+3)*2+5,0,0,0,0x11);
  panel.setText("MM|MMMMMM");
  // Trace: "MM" ends at the bar, and "MMMMMM" breaks into "MMMM" and "MM", giving three lines.
  assertEquals("a bar breaks; overflow breaks before the character that does not fit",3,panel.visibleCount+1);
  assertTrue("three lines in a box of two scroll",panel.scrollable);
  assertEquals("fitted to two lines",4+(Assets.fontHeight+3)*2,panel.height);
  assertEquals("shrunk to the longest line",8+w,panel.width);

  panel.setText("");
  assertEquals("empty text is one line",1,panel.visibleCount);
  assertFalse(panel.scrollable);
  // The width has shrunk to fit the empty text, so "MM" is laid out one character per line.
  panel.setText("MM");
  assertEquals("no room left by the empty text: a character a line",8+Assets.textWidth("M"),panel.width);
 }

 @Test
 public void test5HighScoreTablesFromMenu() throws Exception
 {
  // Four DOWN presses reach one high-score entry and five reach the other; the state field is read
  // by reflection.
  Phone.keys(Phone.DOWN,Phone.DOWN,Phone.DOWN,Phone.DOWN,Phone.SELECT);
  Phone.waitScreen(HighScoreScreen.class);
  assertEquals("the list, no entry",0,Phone.field(HighScoreScreen.class,"state"));
  Phone.press(Phone.RIGHT_SOFT);
  Phone.waitScreen(OptionsScreen.class);
  Phone.keys(Phone.DOWN,Phone.DOWN,Phone.DOWN,Phone.DOWN,Phone.DOWN,Phone.SELECT);
  Phone.waitScreen(HighScoreScreen.class);
  Phone.press(Phone.RIGHT_SOFT);
  Phone.waitScreen(OptionsScreen.class);
 }

 @Test
 public void test6ExitShowsScoreScreenThenEnds()
 {
  // UP from the first entry reaches the exit item.
  Phone.keys(Phone.UP,Phone.SELECT);
  Phone.waitScreen(Score.class);
  assertFalse(Assets.quit);
  GameCanvas.inst.keyPressed(Phone.SELECT);
  Phone.waitUntil("quit",new Phone.Condition(){ public boolean holds(){ return Assets.quit; }});
  // With FRAME_TIME set to 20 by Phone.start, a live loop would add about ten frames in the 200 ms
  // between the two reads.
  int frame=-1;
  try{
   Thread.sleep(100);
   frame=GameCanvas.getFrameCount();
   Thread.sleep(200);
  }catch(InterruptedException e){}
  assertEquals("the loop has ended",frame,GameCanvas.getFrameCount());
 }
}
