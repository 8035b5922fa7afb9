/*
 * Plays a first session through Phone.session in a new home directory, then starts at the menu
 * again on that same home, so every test reads what the first session left behind. NAME_ASCENDING
 * runs test1 to test3 in that order, and each leaves the emulator where the next one starts.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A first session in another JVM turns vibration off, unlocks every world with the cheat code,
 * starts a run in the third world and exits; this second session finds all of it again.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContinueTest
{
 static final int N3=Canvas.KEY_NUM3, N6=Canvas.KEY_NUM6, N7=Canvas.KEY_NUM7, N8=Canvas.KEY_NUM8;

 @BeforeClass
 public static void playFirstSessionThenRestart() throws Exception
 {
  File home=Phone.newHome();
  // Read against OptionsScreen's list, six -2 presses from the first entry reach VIBRATION, index
  // 6, for -5 to toggle, and six -1 presses lead back to NEW STORY.
  String[] keys={"-5","OptionsScreen","-2","-2","-2","-2","-2","-2","-5","-1","-1","-1","-1","-1","-1","-5",
   "GameScreen",""+N7,""+N6,""+N8,""+N6,""+N3,""+N6,"-4","-5","new","-6","-6","OptionsScreen","-1","-5","Score","-5"};
  Phone.session(home,keys);
  Phone.startAtMenu(home);
 }

 @Test
 public void test1SettingsAndUnlockSurviveRestart()
 {
  assertEquals("vibration stays off",0,GameCanvas.getFlag(GameCanvas.FLAG_VIBRATION));
  assertEquals("every world open",4,GameCanvas.getFlag(2));
  assertEquals(5,GameCanvas.getFlag(3));
  assertEquals(14,GameCanvas.getFlag(8));
  assertEquals("two runs counted",2,GameCanvas.getStat(GameCanvas.NUMRUNS));
 }

 @Test
 public void test2ContinueRestoresSavedRun() throws Exception
 {
  Phone.keys(Phone.DOWN,Phone.SELECT);
  Phone.waitScreen(GameScreen.class);
  assertEquals("the third world: the code's last 6 and right each moved the cursor",2,GameScreen.characterType);
  assertEquals("its climbing stage",1,GameScreen.difficulty);
  assertEquals(0,GameScreen.currentStage);
  assertEquals(4,GameScreen.lives);
  assertEquals(0,GameScreen.distance);
  // With every weight on the sixth slot, slot 5 is the only one chooseAction can take.
  Phone.game().actionWeights=new byte[]{0,0,0,0,0,100};
  Sprite pick=(Sprite)Phone.call(Phone.game(),"chooseAction");
  assertEquals("slot 5 in the third world: a base platform that swings sideways",0,pick.type);
  assertEquals(2,pick.state[0]);
 }

 @Test
 public void test3ResetCodeClearsProgress() throws Exception
 {
  Phone.keys(Phone.LEFT_SOFT,Phone.LEFT_SOFT);
  Phone.waitScreen(OptionsScreen.class);
  Phone.press(Phone.SELECT);
  Phone.waitScreen(GameScreen.class);
  assertEquals("the world select",0,GameScreen.difficulty);
  // The reset code uses the unlock code's keys in another order: 3 6 8 6 7 6 against 7 6 8 6 3 6.
  Phone.keys(N3,N6,N8,N6,N7,N6);
  assertEquals(0,GameScreen.bestWorld);
  assertEquals(0,GameScreen.characterType);
  byte[] record=Assets.readRecord();
  // These are the same flag indices, 2 and 8, that test1 reads, stored after 19 four-byte values.
  assertEquals("saved: no world unlocked",0,record[19*4+2]);
  assertEquals(0,record[19*4+8]);
 }
}
