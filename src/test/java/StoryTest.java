/*
 * Plays one story run in a single emulated session, with the tests in name order, each continuing
 * from the screen the previous one left. The tests read and set GameScreen's static and instance
 * fields directly, reach private methods through Phone.call, and make mid-frame changes inside
 * Phone.between, so the game loop is blocked at the start of a frame while they happen. Phase
 * values used here are 0 playing, 1 ready, 2 stage end, 3 explanation and 4 talk. Difficulty is 0
 * for world select, 1 for climbing and 2 for descending. lowestPlain and stand place the player on
 * chosen platforms so that stage ends can be reached without real play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One story session, in order: world select, the first climbing stage with its talk and
 * explanation, play, the stage end, the descending stage, pause and lives.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest
{
 @BeforeClass
 public static void startPhone() throws Exception
 {
  // A new temporary home becomes user.home, so the file record store starts without saved
  // settings.
  Phone.startAtMenu(Phone.newHome());
 }

 @Test
 public void test1NewStoryLeadsThroughWorldSelectToFirstClimb() throws Exception
 {
  Phone.press(Phone.SELECT);
  Phone.waitScreen(GameScreen.class);
  assertEquals("world select",0,GameScreen.difficulty);
  assertEquals(0,GameScreen.phase);
  Phone.press(Phone.SELECT);
  // Choosing a world replaces the GameScreen with another object of the same class, which
  // waitScreen cannot tell apart; waitNewScreen compares objects instead.
  Phone.waitNewScreen(Phone.game());
  assertEquals("climbing",1,GameScreen.difficulty);
  assertEquals(0,GameScreen.characterType);
  assertEquals(0,GameScreen.currentStage);
  // Flag 6 follows the difficulty of the run to continue: 1 here, and 2 after the climb in test4.
  assertEquals("saved as the run to continue",1,GameCanvas.getFlag(6));
 }

 @Test
 public void test2TalkThenExplanationPageOnWithSelect() throws Exception
 {
  GameScreen game=Phone.game();
  assertEquals("a world's first climb opens with its talk",4,GameScreen.phase);
  // exitCode indexes the current talk line in hints; one SELECT moves it to 2.
  assertEquals("Line one of talk 0.",game.hints[game.exitCode]);
  Phone.press(Phone.SELECT);
  assertEquals(2,game.exitCode);
  Phone.press(Phone.SELECT);
  assertEquals("the talk ends in the explanation",3,GameScreen.phase);
  assertNotNull(game.explainBox);
  assertNull("the stage's own explanation, no item",game.bonusSprite);
  // The number of explanation pages is not fixed here, so SELECT repeats until the phase leaves 3.
  while(GameScreen.phase==3)
   Phone.press(Phone.SELECT);
  assertEquals("ready",1,GameScreen.phase);
  // KEY_NUM0 starts play from the ready phase.
  Phone.press(Canvas.KEY_NUM0);
  assertEquals("playing",0,GameScreen.phase);
 }

 @Test
 public void test3WeightedPicksOfPlatformsAndItems() throws Exception
 {
  final GameScreen game=Phone.game();
  // The loop waits meanwhile, so it neither spawns with these weights nor moves the items.
  Phone.between(new Phone.Action(){ public void run() throws Exception {
   byte[] weights=game.actionWeights, items=game.tileData;
   try{
    // A weight of 100 in one of the six slots makes chooseAction return that slot's platform on
    // every call.
    game.actionWeights=new byte[]{100,0,0,0,0,0};
    Sprite s=(Sprite)Phone.call(game,"chooseAction");
    assertEquals("slot 0: a still base platform",0,s.type);
    assertEquals(0,s.state[0]);
    game.actionWeights=new byte[]{0,100,0,0,0,0};
    assertEquals("slot 1: a base platform that bobs",1,((Sprite)Phone.call(game,"chooseAction")).state[0]);
    game.actionWeights=new byte[]{0,0,0,100,0,0};
    assertEquals("slot 3: a conveyor",3,((Sprite)Phone.call(game,"chooseAction")).type);
    game.actionWeights=new byte[]{0,0,0,0,100,0};
    assertEquals("slot 4: a spring",4,((Sprite)Phone.call(game,"chooseAction")).type);
    game.actionWeights=new byte[]{0,0,0,0,0,100};
    assertEquals("slot 5 in the first world: a breaking platform",9,((Sprite)Phone.call(game,"chooseAction")).type);
    // With weights summing to 50, a roll left unmatched returns null; fifty calls that all match
    // are about as likely as 2^-50.
    game.actionWeights=new byte[]{0,0,0,0,0,50};
    boolean unmatched=false;
    for(int i=0; i<50; i++)
     unmatched|=Phone.call(game,"chooseAction")==null;
    assertTrue("weights under 100 leave high rolls unmatched",unmatched);

    Sprite host=game.basePlatform.copy();
    int before=game.coins.length;
    // Byte 0 acts as the drop chance and byte 4 as the weight of kind 4, as the two calls show.
    game.tileData=new byte[]{100,0,0,0,100,0,0,0,0,0,0,0};
    Phone.call(game,"spawnRandomItem",host);
    assertEquals("kind 4 drops the shield",3,game.coins[game.coins.length-1].type);
    game.tileData=new byte[]{0,0,0,0,100,0,0,0,0,0,0,0};
    Phone.call(game,"spawnRandomItem",host);
    // Only the first call added an item, so the count is one above its start.
    assertEquals("a drop chance of 0 drops nothing",before+1,game.coins.length);
   }finally{
    game.actionWeights=weights;
    game.tileData=items;
   }
  }});
 }

 @Test
 public void test4ClimbChargeJumpLandPickUpAndReachGoal() throws Exception
 {
  final GameScreen game=Phone.game();
  final Sprite player=game.player;
  assertEquals("walking on the floor",2,player.state[0]);
  GameCanvas.inst.keyPressed(Phone.SELECT);
  // SELECT held for six frames, before release, builds up charge.
  Phone.frames(6);
  assertTrue("holding select charges",game.charging && game.charge>0);
  GameCanvas.inst.keyReleased(Phone.SELECT);
  Phone.waitUntil("the jump",new Phone.Condition(){ public boolean holds(){ return player.state[0]==3; }});
  assertTrue("rising",player.vy<0);
  Phone.waitUntil("a landing",new Phone.Condition(){ public boolean holds(){
   return player.state[0]==2 && game.contact!=null;
  }});

  // A shield copy placed on the player is picked up on the next update, which sets state[1].
  Phone.between(new Phone.Action(){ public void run() throws Exception {
   Sprite item=game.shield.copy();
   item.setPosition(player.fixedX,player.fixedY);
   Phone.call(game,"addSprite",item);
  }});
  Phone.waitUntil("the pickup",new Phone.Condition(){ public boolean holds(){ return player.state[1]!=0; }});
  Phone.frames(1);
  assertEquals(2,player.state[1]);
  assertEquals(game.bandDrawerD,game.activeHazard);

  // A goal of 0 is met at once. Positions are fixed point with four fraction bits, so <<4 turns
  // pixels into position units.
  game.levelGoal=0;
  Phone.between(new Phone.Action(){ public void run(){ player.setPosition(player.fixedX,(Assets.viewY+10)<<4); }});
  Phone.waitUntil("the last row",new Phone.Condition(){ public boolean holds(){ return game.gameOver; }});
  Phone.frames(1);
  Sprite[] rows=game.platforms;
  Sprite top=rows[rows.length-1];
  assertEquals("the floor closes the stage",game.floorSprite,top);
  // The player walks (state 2) on the closing floor so the stage can end.
  stand(game,top,2);
  Phone.waitUntil("the stage end",new Phone.Condition(){ public boolean holds(){ return GameScreen.phase==2 && game.paused; }});
  Phone.press(Phone.SELECT);
  Phone.waitNewScreen(game);
  assertEquals("the descent follows",2,GameScreen.difficulty);
  assertEquals("saved",2,GameCanvas.getFlag(6));
 }

 @Test
 public void test5DescentWalkFallCeilingDamageAndStageEnd() throws Exception
 {
  final GameScreen game=Phone.game();
  final Sprite player=game.player;
  while(GameScreen.phase==3)
   Phone.press(Phone.SELECT);
  Phone.press(Canvas.KEY_NUM0);
  assertEquals(0,GameScreen.phase);
  GameCanvas.inst.keyPressed(Phone.RIGHT);
  Phone.frames(3);
  assertTrue("right walks",player.vx>0 && player.facing==1 && player.state[0]==2);
  GameCanvas.inst.keyReleased(Phone.RIGHT);
  Phone.waitUntil("a stop",new Phone.Condition(){ public boolean holds(){ return player.vx==0; }});

  final Sprite below=lowestPlain(game);
  Phone.between(new Phone.Action(){ public void run(){
   // Because + binds before <<, the offset is (height+12) pixels. With contact cleared and state
   // 4, the player falls from above the chosen platform.
   player.setPosition(below.fixedX+(4<<4),below.fixedY-(player.height+12<<4));
   game.contact=null;
   player.state[0]=4;
  }});
  Phone.waitUntil("a landing below",new Phone.Condition(){ public boolean holds(){ return game.contact==below; }});
  Phone.frames(1);
  assertEquals("standing",0,player.state[0]);

  // The ceiling's damage shows as health below 10.
  Phone.waitUntil("the ceiling",new Phone.Condition(){ public boolean holds(){ return game.health<10; }});
  Phone.frames(1);
  assertEquals("pushed down off the ceiling",4,player.state[0]);

  stand(game,lowestPlain(game),0);
  // Setting the goal to the current value ends the descent without more play.
  game.levelGoal=game.currentHp;
  Phone.waitUntil("the last row",new Phone.Condition(){ public boolean holds(){ return game.gameOver; }});
  Phone.frames(1);
  Sprite[] rows=game.platforms;
  Sprite last=rows[rows.length-1];
  assertEquals("the floor closes the stage",game.floorSprite,last);
  // The player is placed on the last row only after the scroll has stopped.
  Phone.waitUntil("the scroll to stop",new Phone.Condition(){ public boolean holds(){ return !game.running; }});
  stand(game,last,0);
  Phone.waitUntil("the stage end",new Phone.Condition(){ public boolean holds(){ return GameScreen.phase==2 && game.paused; }});
  Phone.press(Phone.SELECT);
  Phone.waitNewScreen(game);
  assertEquals("the next climb",1,GameScreen.difficulty);
  assertEquals(1,GameScreen.currentStage);
  GameScreen next=Phone.game();
  assertEquals("it brings a new item, explained first",3,GameScreen.phase);
  // The next climb explains its new item, the shield, before play.
  assertEquals(next.shield,next.bonusSprite);
 }

 @Test
 public void test6PauseResumesOrQuits() throws Exception
 {
  GameScreen game=Phone.game();
  while(GameScreen.phase==3)
   Phone.press(Phone.SELECT);
  Phone.press(Canvas.KEY_NUM0);
  // hideNotify is called directly; hiding the canvas pauses the game (mode 1).
  GameCanvas.inst.hideNotify();
  assertEquals("hidden: paused",1,game.mode);
  int hp=game.currentHp;
  Phone.press(Phone.RIGHT_SOFT);
  assertEquals("resumed",0,game.mode);
  // LEFT_SOFT opens the pause menu (mode 2), and RIGHT_SOFT returns to play.
  Phone.press(Phone.LEFT_SOFT);
  assertEquals("the pause menu",2,game.mode);
  Phone.press(Phone.RIGHT_SOFT);
  assertEquals(0,game.mode);
 }

 @Test
 public void test7FallingOffCostsLifeAndLastOneEndsGame() throws Exception
 {
  final GameScreen game=Phone.game();
  final int lives=GameScreen.lives;
  // fall drops the player below the screen, which costs one life and restarts the stage.
  Phone.fall(game);
  Phone.waitUntil("the restart",new Phone.Condition(){ public boolean holds(){ return GameScreen.lives==lives-1; }});
  Phone.frames(1);
  assertEquals("ready again",1,GameScreen.phase);
  Phone.settle();
  assertTrue("the stage is laid anew",game.active);
  Phone.press(Canvas.KEY_NUM0);

  // With no lives left, the next fall ends the game (mode 3).
  GameScreen.lives=0;
  Phone.fall(game);
  Phone.waitUntil("game over",new Phone.Condition(){ public boolean holds(){ return game.mode==3; }});
  Phone.press(Phone.RIGHT_SOFT);
  Phone.waitScreen(OptionsScreen.class);
  // Flag 5 is reset to 0 and flag 7 goes back to 4, the lives count that MenuTest reads as the
  // default.
  assertEquals("the run starts over",0,GameCanvas.getFlag(5));
  assertEquals(4,GameCanvas.getFlag(7));
 }

 /**
  * The lowest plain platform: a random one may drop, break or bounce the player.
  */
 private static Sprite lowestPlain(GameScreen game)
 {
  Sprite[] rows=game.platforms;
  Sprite plain=null;
  // The last type-0 entry wins, so the result is the plain platform nearest the end of the array;
  // it is null if there is none.
  for(int i=0; i<rows.length; i++)
   if(rows[i].type==0)
    plain=rows[i];
  return plain;
 }

 /**
  * Puts the player on a platform, standing (state 0) or walking (state 2).
  */
 private static void stand(final GameScreen game, final Sprite platform, final int state) throws Exception
 {
  Phone.between(new Phone.Action(){ public void run(){
   // The player goes 8 pixels in from the platform's x. Because - binds before <<, the player's y
   // sits height-1 pixels above the platform's y, and setting contact makes the game treat the
   // player as standing there.
   game.player.setPosition(platform.fixedX+(8<<4),platform.fixedY-(game.player.height-1<<4));
   game.contact=platform;
   game.player.state[0]=state;
  }});
 }
}
