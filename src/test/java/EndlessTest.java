/*
 * Runs one session in order. playAndFall reaches a run from the menu; test1 sets a score that
 * ranks and leaves the name entry open; test2 types and confirms a name there, then checks the
 * shifted table and the saved record; test3 ends a run that does not rank; test4 calls
 * HighScoreScreen.beginEntry directly. Each test depends on where the one before left the
 * emulator.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One session, in order: an endless climb whose score ranks and is entered by name, an endless
 * descent whose score does not rank, then the ranking rules.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndlessTest
{
 @BeforeClass
 public static void startPhone() throws Exception
 {
  Phone.startAtMenu(Phone.newHome());
 }

 /**
  * Starts the endless kind at this menu entry and drops the player off the screen with no lives.
  */
 private static GameScreen playAndFall(int entry) throws Exception
 {
  // entry is the number of DOWN presses from the first menu entry: 2 reaches ENDLESS CLIMB and 3
  // reaches ENDLESS DESCENT.
  for(int i=0; i<entry; i++)
   Phone.press(Phone.DOWN);
  Phone.press(Phone.SELECT);
  Phone.waitScreen(GameScreen.class);
  Phone.press(Phone.SELECT);
  Phone.waitNewScreen(Phone.game());
  final GameScreen game=Phone.game();
  // OptionsScreen sets endingType 1 for both endless entries.
  assertEquals(1,GameScreen.endingType);
  assertEquals(0,GameScreen.lives);
  Phone.press(Canvas.KEY_NUM0);
  return game;
 }

 @Test
 public void test1EndlessClimbScoreThatRanksOpensNameEntry() throws Exception
 {
  final GameScreen game=playAndFall(2);
  assertEquals("climbing",1,GameScreen.difficulty);
  // 60 is the score test2 expects to find in second place.
  game.currentHp=60;
  Phone.fall(game);
  Phone.waitUntil("the run's end",new Phone.Condition(){ public boolean holds(){ return GameScreen.phase==2 && game.paused; }});
  Phone.press(Phone.SELECT);
  Phone.waitScreen(HighScoreScreen.class);
  assertEquals("the name entry",1,Phone.field(HighScoreScreen.class,"state"));
 }

 @Test
 public void test2NameEntryLettersDeleteConfirm() throws Exception
 {
  // As the expected AB shows, each SELECT adds the current letter and RIGHT moves on, giving ABC;
  // RIGHT_SOFT then deletes the C and LEFT_SOFT confirms.
  Phone.keys(Phone.SELECT,Phone.RIGHT,Phone.SELECT,Phone.RIGHT,Phone.SELECT,Phone.RIGHT_SOFT,Phone.LEFT_SOFT);
  Phone.settle();
  assertEquals("the list",0,Phone.field(HighScoreScreen.class,"state"));
  assertEquals("second place",60,GameCanvas.getStat(GameCanvas.CLIMB_SCORE2));
  assertEquals("the old second moves down",50,GameCanvas.getStat(GameCanvas.CLIMB_SCORE3));
  assertEquals("AB",GameCanvas.getLabel(GameCanvas.CLIMB_NAME2));
  DataInputStream record=new DataInputStream(new ByteArrayInputStream(Assets.readRecord()));
  // Skips the stored values and reads past the first name, so the next string is the second-place
  // name.
  record.skipBytes(19*4+9);
  record.readUTF();
  assertEquals("saved","AB",record.readUTF());
  Phone.press(Phone.RIGHT_SOFT);
  Phone.waitScreen(OptionsScreen.class);
 }

 @Test
 public void test3EndlessDescentScoreThatDoesNotRankEndsInChoices() throws Exception
 {
  final GameScreen game=playAndFall(3);
  assertEquals("descending",2,GameScreen.difficulty);
  Phone.fall(game);
  Phone.waitUntil("the game-over choices",new Phone.Condition(){ public boolean holds(){ return game.mode==3; }});
  Phone.press(Phone.RIGHT_SOFT);
  Phone.waitScreen(HighScoreScreen.class);
  assertEquals("straight to the list",0,Phone.field(HighScoreScreen.class,"state"));
  Phone.press(Phone.RIGHT_SOFT);
  Phone.waitScreen(OptionsScreen.class);
 }

 @Test
 public void test4RankingKeepsTiesBelow()
 {
  GameCanvas.setStat(2,60);
  // The sixth argument names the stat that holds the score to rank, here stat 2, set just before;
  // passing -1 there returns -1.
  assertEquals("a tie goes below the equal score",2,HighScoreScreen.beginEntry(false,2,5,3,0,2,true,true));
  GameCanvas.setStat(2,101);
  assertEquals(0,HighScoreScreen.beginEntry(false,2,5,3,0,2,true,true));
  GameCanvas.setStat(2,10);
  assertEquals("equal to the last: no rank",-1,HighScoreScreen.beginEntry(false,2,5,3,0,2,true,true));
  assertEquals("no score given",-1,HighScoreScreen.beginEntry(true,2,5,3,0,-1,false,true));
 }
}
