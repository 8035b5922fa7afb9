/*
 * Keeps a highlighted choice among eight labels, moved by up or 2 and down or 8 with wrap-around
 * at both ends, and acts on select or 5. The story and endless entries set GameScreen's static
 * fields before requesting GAME_INIT, the score entries prepare HighScoreScreen before requesting
 * its screen, and vibration flips a saved flag. paint centres the whole list in the view every
 * frame.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The main menu: a list moved with up and down and chosen with select or 5.
 */
public final class OptionsScreen implements Renderable
{
 private static final int NEW_STORY=0, CONTINUE=1, ENDLESS_CLIMB=2, ENDLESS_DESCENT=3, CLIMB_SCORES=4,
  DESCENT_SCORES=5, VIBRATION=6, EXIT=7;
 private static final String[] labels={"NEW STORY","CONTINUE","ENDLESS CLIMB","ENDLESS DESCENT","CLIMB SCORES",
  "DESCENT SCORES","VIBRATION","EXIT"};
 private int choice=0;

 public void start()
 {
 }

 public void onStateChange(int event)
 {
 }

 public void update()
 {
  // The keys are checked as an else-if chain, so only one acts per update and up wins. Adding
  // labels.length keeps the result non-negative: from 0 it gives (0+8-1)%8=7, which is EXIT.
  if(GameCanvas.isPressed(GameCanvas.fpUP|GameCanvas.fp2))
   choice=(choice+labels.length-1)%labels.length;
  else if(GameCanvas.isPressed(GameCanvas.fpDOWN|GameCanvas.fp8))
   choice=(choice+1)%labels.length;
  else if(GameCanvas.isPressed(GameCanvas.fpSELECT|GameCanvas.fp5))
   choose();
 }

 private void choose()
 {
  switch(choice)
  {
   case NEW_STORY:
   case CONTINUE:
    GameScreen.endingType=0;
    // Both story entries set endingType 0 and differ only in gameMode, 4 for CONTINUE and 0 for
    // NEW STORY.
    GameScreen.gameMode=(byte)(choice==CONTINUE?4:0);
    GameCanvas.requestScreen(GameCanvas.GAME_INIT);
    break;
   case ENDLESS_CLIMB:
   case ENDLESS_DESCENT:
    GameScreen.endingType=1;
    GameScreen.bgIndex=(byte)(choice==ENDLESS_CLIMB?1:2);
    GameScreen.gameMode=0;
    GameCanvas.requestScreen(GameCanvas.GAME_INIT);
    break;
   case CLIMB_SCORES:
    HighScoreScreen.beginEntry(true,GameCanvas.OPTIONS_INIT,5,GameCanvas.CLIMB_SCORE1,GameCanvas.CLIMB_NAME1,-1,false,true);
    GameCanvas.requestScreen(GameCanvas.HIGHSCORES_INIT);
    break;
   case DESCENT_SCORES:
    HighScoreScreen.beginEntry(true,GameCanvas.OPTIONS_INIT,5,GameCanvas.DESCENT_SCORE1,GameCanvas.DESCENT_NAME1,-1,false,false);
    GameCanvas.requestScreen(GameCanvas.HIGHSCORES_INIT);
    break;
   case VIBRATION:
    // 1-x turns 1 into 0 and 0 into 1, and saving at once keeps the choice across sessions.
    GameCanvas.setFlag(GameCanvas.FLAG_VIBRATION,1-GameCanvas.getFlag(GameCanvas.FLAG_VIBRATION));
    GameCanvas.saveSettings();
    break;
   case EXIT:
    // No screen has id 0, so GameCanvas takes its quit branch.
    GameCanvas.requestScreen(0);
    break;
  }
 }

 public void paint(Graphics g)
 {
  GameCanvas.fillBackground(g,0x203040);
  Assets.setFont(Font.SIZE_SMALL);
  // With a font 12 high, rowHeight is 16 and the eight rows take 128, so a 208-high view starts
  // them at viewY+40.
  int rowHeight=Assets.fontHeight+4, top=Assets.viewY+((Assets.viewHeight-rowHeight*labels.length)>>1);
  for(int i=0; i<labels.length; i++)
  {
   String label=labels[i];
   if(i==VIBRATION)
    label+=GameCanvas.getFlag(GameCanvas.FLAG_VIBRATION)==1?" ON":" OFF";
   if(i==choice)
    Assets.fillRect(g,Assets.viewX+8,top+i*rowHeight,Assets.viewWidth-16,rowHeight,0xFF506070);
   Assets.drawText(g,label,i==choice?0xFFFFFF00:0xFFFFFFFF,0,Assets.viewX,top+i*rowHeight,Assets.viewWidth,rowHeight,0,
    Graphics.VCENTER|Graphics.HCENTER);
  }
 }

 public void hideNotify()
 {
 }

 public void showNotify()
 {
 }
}
