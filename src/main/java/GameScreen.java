/*
 * Runs one screen of a vertical platform game on the MIDP lcdui API. Difficulty 0 shows a world
 * selection map; difficulties 1 and 3 play a level that scrolls upward with charged jumps, and
 * difficulty 2 plays one that scrolls downward with left and right walking. The constructor
 * restores or derives the static progress fields, loads images from packs and builds sprite
 * templates; setupStage then picks the spawn and item weight tables, and start lays out the
 * opening platforms from them. Each update call branches on mode and phase, and during play runs a
 * fixed sequence of culling, spawning, scrolling and player physics that shares platforms, coins,
 * contact and the speed fields. paint draws the map or the level with its HUD and the overlay for
 * the current phase, and progress is written to saved flags before another screen is requested.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game screen: world selection menu, camera and background scrolling,
// and the player's jumps, landings and pickups.
public final class GameScreen implements Renderable {
    /**
     * Vertical offset that centres the map backdrop. initSprites sets it to half the spare screen
     * height and every map coordinate adds it; on level screens it stays 0.
     */
    private int yOffset = 0;
    /**
     * Digits typed on the map screen. update clears it on the star key, appends each pressed key
     * while it is shorter than the 13-character code strings, and clears it again after either
     * string matches.
     */
    public StringBuffer text = new StringBuffer("");
    /**
     * Overlay state read by update, paint and hideNotify. 0 is normal play, 1 shows hudIcon until
     * the right soft key, 2 shows the menu whose left soft key opens the options screen, and 3
     * shows the end-of-run menu that checkLevelEnd opens.
     */
    public byte mode = 0;
    /**
     * These statics outlive any one GameScreen. A new screen starts from the values the previous
     * one left unless it reassigns them.
     */
    // 當前流程階段
    public static byte phase = 1;
    /**
     * Start request read by the constructor. 4 restores a saved run from flags, and any other
     * value becomes the difficulty. saveProgress and the menus write 1, 2 or 3 here before
     * requesting the next screen, so this field chains the stages together.
     */
    public static byte gameMode = 0;
    /**
     * 0 runs the map, 1 and 3 the upward level with charged jumps, and 2 the downward level with
     * walking. Templates and images are loaded only for the difficulties that use them, so code
     * that reads them must test the same values.
     */
    public static byte difficulty = 0;
    /**
     * Read only when endingType is 1. A value of 1 picks footer image 37 instead of 35 on the map,
     * and choosing a world copies this value into gameMode.
     */
    public static byte bgIndex;
    /**
     * Lives left. A fall lowers it, and a value below 0 ends the run; the HUD shows
     * Math.max(lives, 0). resetProgress raises it to at least 4.
     */
    public static byte lives = 4;
    /**
     * Highest selectable world, 0..4, from flag 2. The map wraps its selection between 0 and this
     * value, and resetProgress raises it by one when the world just finished equals it.
     */
    public static byte bestWorld = 0;
    /**
     * Number of progress marks drawn on the map, from flag 3. paint reads one wordPositions row
     * per mark, so it must not exceed 5.
     */
    public static byte bestStage = 0;
    /**
     * Current world, 0..4. It indexes the per-world image id arrays, levelTable, targetTable and
     * frameImages, so any other value throws in those lookups.
     */
    public static byte characterType;
    /**
     * Stage within the world. Difficulty 2 runs stages 0..3 and difficulty 3 runs stage 4, which
     * matches the four-row and five-row weight tables.
     */
    public static byte currentStage;
    /**
     * Distance score carried across stages through stat 18. Landings add 2, item pickups add 5,
     * and hangs and launches add 10. resetProgress stores it as the world's best when it is
     * higher.
     */
    public static int distance = 0;
    /**
     * Score of the current attempt. It is shown on the results card outside difficulty 3 and
     * cleared by saveProgress.
     */
    public int currentScore = 0;
    /**
     * 0 plays staged levels with a goal and an end talk. 1 plays with an unreachable goal and the
     * escalating kind -1 tables, and ends in high score entry. Any other value skips the goal
     * set-up.
     */
    public static byte endingType;
    /**
     * Goal height per world (row) and stage (column). It is built only when endingType is 0;
     * saveProgress and paint use its row length of 5 to find the last stage.
     */
    public int[][] targetTable;
    /**
     * Holds the area code 13..17 of the world rather than a frame. paint and resetProgress use it
     * as the stat slot for that world's best distance.
     */
    public byte animFrame = 0;
    /**
     * Set by paint once the results banner, and the arrow where one is drawn, have finished
     * sliding in. update ignores the results keys until it is true.
     */
    public boolean paused = false;
    /**
     * Map cursor. state[0] is 1 while it slides toward the selected world and 0 while it bobs in
     * place.
     */
    public Sprite cursor;
    /**
     * Map coordinates of each world's cursor stop before viewX and viewY are added; the row index
     * is the world.
     */
    public int[][] levelTable;
    // 卷軸位置
    public int scrollX;
    /**
     * scrollX and scrollY hold the cursor's target map point, copied from levelTable. Despite
     * their names they are not a scroll position.
     */
    public int scrollY;
    /**
     * Map decoration for world 0. counters[0] is a reveal width in pixels: handleInput raises it
     * by 3 per tick while world 0 is selected and lowers it by 3 otherwise. paint clamps it and
     * switches to the full animated sprite once it passes the frame width.
     */
    public Sprite cursorSprite;
    public FrameSet cursorFrames;
    /**
     * Same reveal scheme for world 2, but paint reads counters[0] as a height in pixels measured
     * up from the image's bottom.
     */
    public Sprite flameSprite;
    public FrameSet flameFrames;
    /**
     * Same reveal scheme for world 4 in steps of 2. paint reads counters[0] as a share of 30 in
     * its clipped draw.
     */
    public Sprite bottomGauge;
    public FrameSet bottomPanel;
    // --- Sprites & platforms ---
    public Sprite bird;
    /**
     * Map decorations: bird bobs for world 3 and dart hops for world 1. dart.state[0] is 0 while
     * it rests and 1 while it is in flight.
     */
    public Sprite dart;
    public Sprite coinSprite;
    /**
     * Five hopping map coins for world 1. Each keeps its own rest y in state[1] and a wait counter
     * in counters[0].
     */
    public Sprite[] coinSprites;
    // --- Core assets ---
    public Image hudIcon;
    /**
     * Overlay images loaded by the constructor: hudIcon for mode 1, pauseImage for mode 2 and
     * buttonImage2 for mode 3, with heartImage and arrowImage drawn in both modes 2 and 3.
     */
    public Image pauseImage;
    public Image buttonImage2;
    public Image heartImage;
    public Image arrowImage;
    public Image buttonImage;
    public Image buttonBase;
    /**
     * Y of the stage banner. Phases 1 and 3 pin it near the centre, and phase 0 slides it up 20 px
     * per tick and drops the banner images once it is 20 px above the view.
     */
    public int itemCount;
    /**
     * Y of the goal label. Phases 1 and 3 pin it at the centre, and phase 0 slides it down 20 px
     * per tick and drops fontImage once it passes the bottom edge.
     */
    public int maxCount;
    /**
     * Four stage number images indexed by currentStage. paint reads them only for the stages
     * before the last one.
     */
    public Image[] digitImages;
    public Image fontImage;
    public Image buttonHover;
    public Image rightButton;
    public Image bannerImage;
    /**
     * Y of the results banner. loadStageImages starts it 27 px above the view, and paint moves it
     * down 13 px per tick to its rest row.
     */
    public int hudX;
    /**
     * Y of the results score card. It starts at the bottom edge and moves up 15 px per tick.
     */
    public int cardY;
    /**
     * X of the results arrow. It starts 115 px left of the view and moves right 15 px per tick
     * once the banner has settled.
     */
    public int groundX;
    public Image bannerImage2;
    public Image bannerAltImage;
    public Image arrowSheet;
    public Image cardBackImage;
    public Image cardFrontImage;
    public Image cardEdgeImage;
    public Image backdropImage;
    /**
     * One picture per world, revealed from its right edge by frameIndex.
     */
    public Image[] frameImages;
    /**
     * Revealed width of the selected world's picture. Changing world sets it to -10 and the same
     * handleInput call adds 10, so the reveal restarts from 0 and grows 10 px per tick up to the
     * picture width.
     */
    public int frameIndex;
    public Image footerImage;
    public Image wordImage;
    /**
     * Map positions of the progress marks in order; mark i is drawn for each i below bestStage.
     */
    public int[][] wordPositions;
    /**
     * The player. state[0] is the movement state: 0 idle (descending only), 1 hanging, 2 on a
     * platform, 3 rising, 4 falling, 5 plunging (descending only), 6 exiting and 7 knocked out.
     * state[1] is the active power-up, and counters[0] counts the ticks since that power-up began.
     */
    public Sprite player;
    /**
     * Platform the player stands on or hangs from, or null while airborne. Jumps, walk-offs, the
     * ceiling and knock-outs clear it, and springs and crumbling platforms are reset through it
     * when the player leaves them.
     */
    public Sprite contact;
    /**
     * Item shown in the explanation dialog. The opening layout places a copy on a starting
     * platform, so it must be set before start(); closing the dialog clears it.
     */
    public Sprite bonusSprite;
    /**
     * Platforms in spawn order, so the last element is the newest and marks the end of the track
     * for spawning, scrolling and the exit test. Only addActiveSprite and removeActiveSprite
     * change it, and both replace the whole array.
     */
    public Sprite[] platforms;
    /**
     * Closing floor. The upward mode places it at the bottom at the start and appends it again as
     * the newest platform once the goal is reached.
     */
    public Sprite floorSprite;
    /**
     * Plain platform template. It is also used for the start platforms and as the fallback
     * whenever a picked platform is not allowed.
     */
    public Sprite basePlatform;
    public Sprite chargeFactory;
    // Templates that the action pickers copy
    public Sprite warriorHop;
    public Sprite buffFactory;
    /**
     * Spring template. In the upward mode a landing starts its action 1 and a jump its action 2;
     * in the descending mode a landing throws the player up and starts action 3.
     */
    public Sprite incrementFactory;
    /**
     * World 4's turning platform with 32 frames. It is built only for world 4, and the pickers'
     * slot 5 copies it.
     */
    public Sprite bigFrames;
    public Sprite deathFrames;
    public Sprite fleeFactory;
    /**
     * World 0's slot-5 platform. Its frame set is shared with warriorCrouch, which takes the frame
     * this one never shows.
     */
    public Sprite runFrames;
    public Sprite warriorCrouch;
    /**
     * Descending-mode ceiling placed just under the HUD bar. Touching it costs health unless the
     * player is shielded and knocks the player down; springs do not fire while the player touches
     * it.
     */
    public Sprite goal;
    /**
     * Descending-mode debris. A copy replaces each platform the player smashes while plunging, and
     * updatePlatforms hides it after its animation has played once.
     */
    public Sprite bossFrames;
    /**
     * Six slot weights for chooseAction and chooseSafeAction, taken from the pattern or move
     * tables. In endless play a new row is swapped in as difficultyLevel rises.
     */
    public byte[] actionWeights;
    /**
     * Selects the row of the kind -1 move table, so it must be 0..4.
     */
    public byte difficultyLevel;
    /**
     * Selects the row of the kind -1 skill table, so it must be 0..14.
     */
    public byte rankLevel;
    /**
     * Items on the track in spawn order. Only addSprite and removeSprite change it.
     */
    public Sprite[] coins;
    /**
     * Item templates copied by the item spawners. chain, chainBoss, shield, castleBg and bgImg
     * always exist. hintSprite, itemMarker6 and itemMarker7 exist only in difficulties 1 and 3;
     * itemMarker8, 9, 11, 12 and 13 and coinSprite2 exist only in difficulty 2.
     */
    public Sprite chain;
    public Sprite bgImg;
    public Sprite chainBoss;
    public Sprite shield;
    public Sprite castleBg;
    public Sprite hintSprite;
    public Sprite itemMarker6;
    public Sprite itemMarker7;
    public Sprite itemMarker8;
    public Sprite itemMarker9;
    public Sprite coinSprite2;
    public Sprite itemMarker11;
    public Sprite itemMarker12;
    public Sprite itemMarker13;
    /** item drop table: [0] is the drop chance in percent, the rest are weights per item kind. */
    public byte[] tileData;
    /**
     * Layout sizes are scaled from a 160-pixel field to the real field height (screen minus 14).
     * Multiplying before dividing keeps precision: with a 222-pixel screen the field is 208, so
     * pixelStep is 8 * 208 / 160 = 10 (10.4 truncated).
     */
    public static final int pixelStep = 8 * (Assets.screenHeight - 14) / 160;
    /**
     * One of 32 equal steps of a full turn in Trig's angle units. A turning platform's frame
     * number times this value gives its launch direction.
     */
    public static final int angleStep = Trig.toAngle(360) / 32;
    /** gap kept between a spawned item and the sprite it appears on. */
    public static final int smallGap = 3 * (Assets.screenHeight - 14) / 160;
    /**
     * World tile strip built once by buildBackgroundStrip. paint draws it twice to wrap it
     * vertically at offset animTick.
     */
    public Image backgroundImage;
    /**
     * Extra backdrop picture, loaded only for world 4.
     */
    public Image extraImage;
    /**
     * Background scroll offset in pixels. Scrolling adds half the distance moved, and paint wraps
     * it at the strip height.
     */
    public int animTick = 0;
    /**
     * Ten equal frames cut from image 81. They are passed to drawText with '0' as the base
     * character for the HUD numbers.
     */
    public FrameSet hudFrames;
    public FrameSet digitFont;
    /**
     * Meter bar; paint draws its first cursorCol pixels.
     */
    public Image clockImage;
    /**
     * Boost meter. Upward, a full-charge jump adds 8, and once the meter passes 38 the jump
     * doubles and the meter resets; it falls by 1 every 8 ticks. Descending, hanging adds 4 per
     * tick up to 38 and plunging drains it.
     */
    public byte cursorRow = 0;
    /**
     * Meter value on display. easeTowardsTarget moves it a quarter of the way toward cursorRow
     * each tick.
     */
    public byte cursorCol = 0;
    /**
     * Power-up warning level: 0 normally, then 3, 2 and 1 as the power-up runs out. When
     * hintEnabled is set, paint draws heroFrames frame chargeLevel - 1 above the player.
     */
    public byte chargeLevel;
    /**
     * HUD bar image drawn at the top. Its height also sets the ceiling's y and the dialog's top
     * margin.
     */
    public Image backgroundImage2;
    /**
     * Three warning icons, one for each chargeLevel 1..3.
     */
    public FrameSet heroFrames;
    /**
     * Pip drawn once per charge step (upward) or per health point (descending), 4 px apart.
     */
    public Image ammoImage;
    /**
     * Two gauge frames drawn over the player: 0 while charging and 1 at full charge. They are
     * loaded only for difficulties 1 and 3.
     */
    public FrameSet ammoFont;
    public Image ammoBarImage;
    /**
     * Tick counter, raised once per play update in phase 0. It drives the every-3, every-5 and
     * every-8 tick timings and the bobbing. In phase 4 a value of 0 tells update that no play has
     * run on this screen yet.
     */
    public int bombCount = 0;
    /**
     * Talk panel frames, loaded by initWordPanels and dropped by releaseWordPanels.
     */
    public FrameSet dialogPanel;
    public FrameSet leftTextPanel;
    public FrameSet itemFrames;
    public FrameSet cornerPanel;
    /**
     * Height reached: pixels scrolled divided by the field height (upward) or by half the field
     * height (descending). Spawning stops and the floor is placed once it reaches levelGoal.
     */
    public int currentHp = 0;
    /**
     * Height that closes the track. It is 0 until the constructor sets it, and Integer.MAX_VALUE
     * in endless play.
     */
    public int levelGoal = 0;
    /**
     * Field height in pixels, the unit of currentHp in the upward mode.
     */
    public static final int screenPad = Assets.screenHeight - 14;
    /**
     * Total pixels scrolled in this attempt; currentHp is derived from it.
     */
    public int pauseTicks = 0;
    /**
     * Set once the goal is reached and the closing floor appended. Spawning then stops,
     * scrollCamera settles the floor near the bottom, and scrollBack stops at it.
     */
    public boolean gameOver = false;
    /**
     * Descending mode only: true while the track still scrolls. scrollBack clears it once the
     * newest platform's bottom reaches the screen bottom or the player is knocked out.
     */
    public boolean running = true;
    /**
     * Gravity per tick in 1/16 px. On a 222-pixel screen it is 40 (31 * 208 / 160).
     */
    public static final int fallStep = 31 * (Assets.screenHeight - 14) / 160;
    /**
     * Player position taken before this tick's movement. The landing tests compare it with the
     * platform top so that a landing only counts when the player came from above.
     */
    public int cameraX;
    public int cameraY;
    /**
     * False once the player is knocked out. Platform, item and ceiling tests stop, and
     * checkLevelEnd runs the knock-out hop.
     */
    public boolean active = true;
    /**
     * Upward-mode walking speed in 1/16 px per tick. Its sign follows the facing and is flipped at
     * walls and on turning launches.
     */
    public byte baseSpeed2 = 36;
    /**
     * Horizontal speed bonus from the speed items, ±12 upward or ±48 descending. It is flipped
     * together with baseSpeed2 so that it keeps its sense relative to facing.
     */
    public byte fallSpeed = 0;
    /**
     * Conveyor speed from type 3 platforms, ±12 upward and ±36 descending. Its sign comes from the
     * platform's facing, not the player's.
     */
    public byte accel = 0;
    /**
     * Counts how often the charge has hit its cap while the key is held. Reaching 5 (10 with
     * power-up 12) drops the charge to 0.
     */
    public byte attackPower = 0;
    /**
     * Impulse added per charge step in 1/16 px per tick. On a 222-pixel screen it is 40.
     */
    public static final int bounceStep = 31 * (Assets.screenHeight - 14) / 160;
    /**
     * Base jump impulse with no charge, equal to two bounceSteps.
     */
    public final int hitboxFull = bounceStep << 1;
    /**
     * Jump charge, 0..10 (0..7 with power-up 3). Each step adds one bounceStep to a standing jump.
     */
    public int charge = 0;
    /**
     * True while the charge key is held on a platform; paint shows the gauge while it is set.
     */
    public boolean charging = false;
    /**
     * Toggled by the star key in the upward mode; it hides or shows the charge gauge.
     */
    public static boolean ammoEnabled = true;
    /**
     * Toggled by the diamond key; it hides or shows the power-up warning icon.
     */
    public static boolean hintEnabled = true;
    /**
     * Vertical gap between upward-mode platforms. On a 222-pixel screen it is 18.
     */
    public static final int gapSmall = 14 * (Assets.screenHeight - 14) / 160;
    /**
     * Descending-mode walking speed in 1/16 px per tick.
     */
    public byte baseSpeed = 96;
    /**
     * Speed offset from the platform stood on (types 6, 7, 8 and 9). It is cleared when the player
     * leaves that platform.
     */
    public byte boostOffset = 0;
    /**
     * Descending-mode health, 0..10. Hazards take 1 point, items restore points, and 0 knocks the
     * player out.
     */
    public byte health = 10;
    /**
     * Ticks spent in the hurt action while idle; after 3 the idle action resumes.
     */
    public byte energy = 0;
    /**
     * Descending scroll speed for world 0 in 1/16 px per tick. On a 222-pixel screen it is 32,
     * which is 2 px per tick.
     */
    public int baseSpacing = 25 * (Assets.screenHeight - 14) / 160;
    /**
     * Amount added to the scroll speed per world, or per endless level. On a 222-pixel screen it
     * is 7.
     */
    public int spacingStep = 6 * (Assets.screenHeight - 14) / 160;
    /**
     * Scroll speed while plunging. On a 222-pixel screen it is 159, about 10 px per tick.
     */
    public int maxFall = 123 * (Assets.screenHeight - 14) / 160;
    /**
     * Instance initializers run in textual order, so baseSpacing must stay declared above currentX,
     * and currentX above restY. Moving either line up would copy 0 instead of the base
     * value.
     */
    public int currentX = baseSpacing;
    public int restY = currentX;
    /**
     * Platforms left to smash while plunging. During the plunge it is set to a quarter of the
     * meter, and a landing sets it back to 10.
     */
    public byte ammo = 10;
    /**
     * Vertical gap between descending-mode platforms. On a 222-pixel screen it is 29.
     */
    public static final int gapLarge = 23 * (Assets.screenHeight - 14) / 160;
    /**
     * Burst particles, drawn under the platforms.
     */
    public Layer bgLayerNear;
    /**
     * Power-up trail particles, drawn over the player.
     */
    public Layer bgLayerFar;
    /**
     * Frames for the burst particles.
     */
    public FrameSet bandDrawerA;
    // --- Power-up effect frames ---
    public FrameSet bandDrawerB;
    /**
     * bandDrawerB holds the plain trail frames. arrowFrames and bandDrawerD to H are the same
     * frames with some palette bytes forced to 0xFF, one set per power-up.
     */
    public FrameSet arrowFrames;
    public FrameSet bandDrawerD;
    public FrameSet bandDrawerE;
    public FrameSet bandDrawerF;
    public FrameSet bandDrawerG;
    public FrameSet bandDrawerH;
    /**
     * Trail frames for the active power-up, or null when none is active; emitEffect reads it.
     */
    public FrameSet activeHazard;
    /**
     * Explanation dialog. showExplanation builds it and closing phase 3 drops it.
     */
    public ScrollPanel explainBox;
    /**
     * Title lines for the explanation dialog, read from explain.pak entry 21.
     */
    public String[] explainLines;
    /**
     * Talk text panel, built by initWordPanels.
     */
    public ScrollPanel stageData;
    public boolean loaded;
    /**
     * talk.pak entry to read: world * 2 for the opening talk and world * 2 + 1 after the last
     * stage.
     */
    public byte doorIndex;
    public byte exitCode;
    /**
     * Ticks since the talk panel was last advanced with Select; the speaker blinks while it is
     * under 49.
     */
    public int talkTimer;
    /**
     * Talk lines from talk.pak, split on the backquote.
     */
    public String[] hints;
    /**
     * Total descending scroll in 1/16 px, from which scrollBack derives animTick. paint resets it
     * at each wrap.
     */
    public int delayTicks = 0;

    /**
     * Builds the screen from the static progress fields. It restores them from saved flags when
     * gameMode is 4 and loads the map assets and returns early for difficulty 0. Otherwise it
     * loads the level assets, sets the goal, calls setupStage for the tables and phase, and lays
     * out the first platforms through start(). The setLoadAddition calls report progress in steps
     * from 10 to 100.
     */
    public GameScreen() {
        GameCanvas.doLoadLook();
        // gameMode 4 resumes a saved run. Flags 4 to 7 and stat 18 hold world, stage, difficulty,
        // lives and distance, which are the same slots that saveProgress and the menu handlers
        // write.
        if (gameMode == 4) {
            characterType = GameCanvas.getFlag(4);
            currentStage = GameCanvas.getFlag(5);
            difficulty = GameCanvas.getFlag(6);
            lives = GameCanvas.getFlag(7);
            distance = GameCanvas.getStat(18);
        } else {
            // Outside a resume, gameMode itself is the difficulty, so gameMode 0 opens the map.
            difficulty = gameMode;
        }
        // The unlock limits are read on every construction, so anything resetProgress or the map
        // codes wrote is seen by the next screen.
        bestWorld = GameCanvas.getFlag(2);
        bestStage = GameCanvas.getFlag(3);
        // Every loadImage from here to the matching closePack reads from /main.pak.
        Assets.openPack("/main.pak");
        hudIcon = Assets.loadImage(77);
        pauseImage = Assets.loadImage(128);
        buttonImage2 = Assets.loadImage(151);
        heartImage = Assets.loadImage(170);
        arrowImage = Assets.loadImage(119);
        digitFont = new FrameSet();
        GameCanvas.setLoadAddition(10);
        if (difficulty == 0) {
            initSprites();
            // phase 0 is the input phase; with difficulty 0, update routes it to handleInput, the
            // map controller.
            phase = 0;
            Assets.closePack();
            GameCanvas.setLoadAddition(80);
            Assets.openPack("/word.pak");
            wordImage = Assets.loadImage(18);
            // These positions add yOffset, which initSprites has just computed, so this line must
            // stay after that call.
            wordPositions = new int[][]{{2, 65 + yOffset}, {70, 89 + yOffset}, {112, 25 + yOffset}, {33, 62 + yOffset}, {35, 36 + yOffset}};
            // The map's digit font comes from word.pak images 0..9 and shows the selected world's
            // best distance.
            for (int i = 0; i < 10; i++) {
                digitFont.addFrame(Assets.loadImage(i));
            }
            Assets.closePack();
            GameCanvas.setLoadAddition(100);
            // The map needs none of the level assets, so targetTable, player and platforms stay
            // null. update and paint touch them only when difficulty is not 0.
            return;
        }
        // Both indices must be 0..4 or the lookup throws. Character 2 at stage 1 gives a goal of
        // 50. Each character type lowers the track by one spacingStep. Any endingType other than 0
        // or 1 leaves goal at 0 and the track at its base.
        if (endingType == 0) {
            targetTable = new int[][]{{5, 10, 15, 20, 20}, {25, 30, 35, 40, 40}, {45, 50, 55, 60, 60}, {65, 70, 75, 80, 80},
                    {85, 90, 95, 100, 100}};
            levelGoal = targetTable[characterType][currentStage];
            currentX = baseSpacing + characterType * spacingStep;
        } else if (endingType == 1) {
            // With Integer.MAX_VALUE, currentHp never reaches the goal, so the spawners never
            // close the track. Lives and distance restart from 0.
            levelGoal = Integer.MAX_VALUE;
            lives = 0;
            distance = 0;
            currentX = baseSpacing;
        }
        // Area codes run 13..17 for character types 0..4. Any other type leaves animFrame at 0.
        switch (characterType) {
            case 0:
                animFrame = 13;
                break;
            case 1:
                animFrame = 14;
                break;
            case 2:
                animFrame = 15;
                break;
            case 3:
                animFrame = 16;
                break;
            case 4:
                animFrame = 17;
                break;
            default:
                break;
        }
        GameCanvas.setLoadAddition(20);
        // HUD bar image; loadCharacterSprites reads its height to place the ceiling, so it must be
        // loaded first.
        backgroundImage2 = Assets.loadImage(117);
        clockImage = Assets.loadImage(121);
        // Image 81 is cut into ten frames of width/10 each, e.g. a 60-pixel strip gives 6-pixel
        // digits.
        Image image = Assets.loadImage(81);
        hudFrames = new FrameSet();
        // the strip holds ten equally wide frames side by side
        hudFrames.addTiles(image, 0, 0, image.getWidth(), image.getHeight(), image.getWidth() / 10, image.getHeight());
        ammoImage = Assets.loadImage(28);
        heroFrames = new FrameSet();
        // Images 78..80 become the warning icons for chargeLevel 1..3.
        for (int i = 0; i < 3; i++) {
            heroFrames.addFrame(Assets.loadImage(78 + i));
        }
        // Mode frames exist only for difficulties 1 and 3. On other difficulties ammoFont and
        // ammoBarImage stay null.
        if (difficulty == 1 || difficulty == 3) {
            ammoFont = new FrameSet();
            ammoFont.addFrame(Assets.loadImage(133));
            ammoFont.addFrame(Assets.loadImage(134));
            ammoBarImage = Assets.loadImage(132);
        }
        GameCanvas.setLoadAddition(30);
        // The next steps run in this order because later ones read what earlier ones build.
        // loadCharacterSprites reads backgroundImage2, setupStage picks actionWeights and tileData
        // and may set bonusSprite, and start() places platforms and items from those, so
        // setupStage must come before start().
        buildBackgroundStrip();
        GameCanvas.setLoadAddition(40);
        buildPlayerLayout();
        GameCanvas.setLoadAddition(50);
        loadCharacterSprites();
        GameCanvas.setLoadAddition(60);
        loadMarkerSprites();
        initSpriteSets();
        GameCanvas.setLoadAddition(70);
        initAnimations();
        // main.pak is closed before setupStage. showExplanation reads explain.pak by path and
        // initWordPanels opens word.pak itself.
        Assets.closePack();
        setupStage();
        GameCanvas.setLoadAddition(80);
        // start() reaches placePlayer through loadLevel, which needs basePlatform and the player
        // built above.
        start();
        GameCanvas.setLoadAddition(100);
    }

    /**
     * Chooses the spawn and item tables for the stage, sets the phase that follows loading,
     * records the highest rank reached in flag 8 and saves it. endingType 0 reads the per-world
     * rows by currentStage, while endingType 1 reads the kind -1 rows, which follow
     * difficultyLevel and rankLevel.
     */
    private final void setupStage() {
        if (endingType == 0) {
            // Difficulty 2 uses the four-row move and wave tables, so currentStage must be 0..3
            // there. Difficulties 1 and 3 use the five-row pattern and skill tables, which also
            // cover stage 4.
            if (difficulty != 1 && difficulty != 3) {
                actionWeights = getMoveWeights(characterType, currentStage);
                tileData = getWaveTable(characterType, currentStage);
            } else {
                actionWeights = getPatternWeights(characterType, currentStage);
                tileData = getSkillWeights(characterType, currentStage);
            }
            // rankLevel is loaded before the switch so that the raises below compare against the
            // saved value.
            rankLevel = GameCanvas.getFlag(8);
            // Progress in slot 8 only ever rises: each branch raises rankLevel to its own
            // number and never lowers it. Special events take the odd numbers and regular ones the
            // even numbers (area 2 stage 1 is 5 or 6). Character 4 and character 0 stages 0 and 4
            // never change it, and stages without an event fall back to state 1.
            switch (characterType) {
                case 0:
                    switch (currentStage) {
                        case 0:
                        case 4:
                            phase = 3;
                            showExplanation(null);
                            break;
                        case 1:
                            phase = 3;
                            // Difficulty 1 explains one item and difficulties 2 and 3 another. The
                            // sprite passed also becomes bonusSprite, which the opening layout
                            // places on a starting platform.
                            if (difficulty == 1) {
                                showExplanation(shield);
                                if (rankLevel < 1) {
                                    rankLevel = 1;
                                }
                                break;
                            }
                            showExplanation(itemMarker11);
                            if (rankLevel < 2) {
                                rankLevel = 2;
                            }
                            break;
                        case 2:
                            phase = 3;
                            if (difficulty == 1) {
                                showExplanation(chainBoss);
                                if (rankLevel < 3) {
                                    rankLevel = 3;
                                }
                                break;
                            }
                            showExplanation(itemMarker12);
                            if (rankLevel < 4) {
                                rankLevel = 4;
                            }
                            break;
                        default:
                            phase = 1;
                            break;
                    }
                    break;
                case 1:
                    switch (currentStage) {
                        case 0:
                            phase = 3;
                            if (difficulty == 1) {
                                showExplanation(itemMarker6);
                                if (rankLevel < 5) {
                                    rankLevel = 5;
                                }
                                break;
                            }
                            showExplanation(itemMarker9);
                            if (rankLevel < 6) {
                                rankLevel = 6;
                            }
                            break;
                        case 1:
                            phase = 3;
                            if (difficulty == 1) {
                                showExplanation(itemMarker7);
                                if (rankLevel < 7) {
                                    rankLevel = 7;
                                }
                                break;
                            }
                            showExplanation(itemMarker8);
                            if (rankLevel < 8) {
                                rankLevel = 8;
                            }
                            break;
                        default:
                            phase = 1;
                            break;
                    }
                    break;
                case 2:
                    switch (currentStage) {
                        case 0:
                            phase = 3;
                            if (difficulty == 1) {
                                showExplanation(bgImg);
                                if (rankLevel < 9) {
                                    rankLevel = 9;
                                }
                                break;
                            }
                            showExplanation(coinSprite2);
                            if (rankLevel < 10) {
                                rankLevel = 10;
                            }
                            break;
                        case 1:
                            phase = 3;
                            if (difficulty == 1) {
                                showExplanation(chain);
                                if (rankLevel < 11) {
                                    rankLevel = 11;
                                }
                                break;
                            }
                            showExplanation(itemMarker13);
                            if (rankLevel < 12) {
                                rankLevel = 12;
                            }
                            break;
                        default:
                            phase = 1;
                            break;
                    }
                    break;
                case 3:
                    switch (currentStage) {
                        case 0:
                            phase = 3;
                            if (difficulty == 1) {
                                showExplanation(hintSprite);
                                if (rankLevel < 13) {
                                    rankLevel = 13;
                                }
                                break;
                            }
                            showExplanation(castleBg);
                            if (rankLevel < 14) {
                                rankLevel = 14;
                            }
                            break;
                        default:
                            phase = 1;
                            break;
                    }
                    break;
                case 4:
                    // World 4 explains its turning platform only on stage 0 of difficulty 1 and
                    // never changes rankLevel.
                    if (currentStage == 0 && difficulty == 1) {
                        phase = 3;
                        showExplanation(bigFrames);
                        break;
                    }
                    phase = 1;
                    break;
                // A world outside 0..4 keeps whatever phase the previous screen left.
                default:
                    break;
            }
            // Written on every staged start, even when unchanged, so the value read at 326 always
            // reaches the saved settings.
            GameCanvas.setFlag(8, rankLevel);
            GameCanvas.saveSettings();
            // Stage 0 of difficulty 1 opens the talk panel for the world's opening lines
            // (doorIndex world * 2, e.g. 4 for world 2). phase 4 overrides the phase set above;
            // when the talk ends while bombCount is still 0, update switches to phase 3 and shows
            // the explanation already built.
            if (currentStage == 0 && difficulty == 1) {
                doorIndex = (byte) (characterType << 1);
                initWordPanels();
                phase = 4;
                return;
            }
        } else if (endingType == 1) {
            // Endless play starts from the saved rank, and difficultyLevel is still 0, so the
            // first rows of the kind -1 tables apply until the height rises.
            rankLevel = GameCanvas.getFlag(8);
            if (difficulty != 1 && difficulty != 3) {
                actionWeights = getMoveWeights(-1, 0);
                tileData = getWaveTable(-1, 0);
            } else {
                actionWeights = getPatternWeights(-1, 0);
                tileData = getSkillWeights(-1, 0);
            }
            phase = 1;
        }
    }

    /**
     * Does nothing; the argument is ignored.
     */
    public final void onStateChange(int travelTime) {
    }

    /**
     * Lays out the level; the constructor calls it only after setupStage has picked the tables.
     */
    public final void start() {
        loadLevel();
    }

    /**
     * Builds the world selection map: backdrop, footer, the five world pictures and the animated
     * decorations, each placed in map coordinates offset by yOffset. The constructor calls it only
     * for difficulty 0.
     */
    private final void initSprites() {
        this.backdropImage = Assets.loadImage(169);
        // Half the spare height centres the backdrop, e.g. a 222-pixel screen and a 180-pixel
        // backdrop give 21.
        this.yOffset = (Assets.screenHeight - this.backdropImage.getHeight() >> 1);
        // With endingType 0 the map opens on the last world played (flag 4); with endingType 1 it
        // opens on world 0.
        if (endingType == 0) {
            characterType = GameCanvas.getFlag(4);
            this.footerImage = Assets.loadImage(36);
        } else if (endingType == 1) {
            characterType = 0;
            // The footer image depends on bgIndex only for ending 1.
            if (bgIndex == 1) {
                this.footerImage = Assets.loadImage(37);
            } else {
                this.footerImage = Assets.loadImage(35);
            }
        }
        // Images 30..34, one per world.
        this.frameImages = new Image[5];
        for (int i = 0; i < this.frameImages.length; i++)
            this.frameImages[i] = Assets.loadImage(30 + i);
        GameCanvas.setLoadAddition(30);
        FrameSet baseFrames = new FrameSet();
        baseFrames.addFrame(Assets.loadImage(97));
        // The cursor is a one-frame sprite; state[0] starts at 0, so it bobs until a world change
        // makes it slide.
        this.cursor = new Sprite(baseFrames, 0, 1, 1);
        this.cursor.addFramePart(0, 0, 0, 0);
        this.cursor.finishFrames();
        this.cursor.state = new int[]{0};
        // Row index is the world, e.g. world 2 stops the cursor at (100, 59 + yOffset).
        this.levelTable = new int[][]{{2, 15 + this.yOffset}, {20, 71 + this.yOffset}, {100, 59 + this.yOffset}, {70, 47 + this.yOffset}, {60, 3 + this.yOffset}};
        placeSpriteAtTile(this.cursor, this.levelTable[characterType][0], this.levelTable[characterType][1]);
        // The target starts equal to the placed position, so the cursor does not slide on the
        // first tick.
        this.scrollX = this.levelTable[characterType][0];
        this.scrollY = this.levelTable[characterType][1];
        this.cursorFrames = new FrameSet();
        this.cursorFrames.addFrame(Assets.loadImage(82));
        this.cursorFrames.addFrame(Assets.loadImage(83));
        this.cursorFrames.addFrame(Assets.loadImage(84));
        // Three frames at one place, each held for two ticks by the six-entry animation.
        this.cursorSprite = new Sprite(this.cursorFrames, 0, 3, 1);
        this.cursorSprite.addFramePart(0, 0, 0, 0);
        this.cursorSprite.addFramePart(0, -2, 1, 0);
        this.cursorSprite.addFramePart(0, -2, 2, 0);
        this.cursorSprite.finishFrames();
        this.cursorSprite.setAnimation(0, new byte[]{0, 0, 1, 1, 2, 2});
        placeSpriteAtTile(this.cursorSprite, 0, 59 + this.yOffset);
        this.cursorSprite.state = new int[]{0};
        // counters[0] is the reveal width and starts at 0, hidden.
        this.cursorSprite.counters = new int[]{0};
        this.flameFrames = new FrameSet();
        this.flameFrames.addFrame(Assets.loadImage(161));
        this.flameFrames.addFrame(Assets.loadImage(162));
        this.flameFrames.addFrame(Assets.loadImage(163));
        this.flameSprite = new Sprite(this.flameFrames, 0, 3, 1);
        this.flameSprite.addFramePart(0, 0, 0, 0);
        this.flameSprite.addFramePart(0, 0, 1, 0);
        this.flameSprite.addFramePart(0, 0, 2, 0);
        this.flameSprite.finishFrames();
        this.flameSprite.setAnimation(0, new byte[]{0, 0, 1, 1, 2, 2});
        // Placed at (96, 26), the same point paint uses for its partial reveal.
        placeSpriteAtTile(this.flameSprite, 96, 26 + this.yOffset);
        this.flameSprite.state = new int[]{0};
        this.flameSprite.counters = new int[]{0};
        this.bottomPanel = new FrameSet();
        this.bottomPanel.addFrame(Assets.loadImage(147));
        this.bottomPanel.addFrame(Assets.loadImage(148));
        this.bottomGauge = new Sprite(this.bottomPanel, 0, 2, 1);
        this.bottomGauge.addFramePart(0, 0, 0, 0);
        // The second frame is drawn 1 px up and left of the first.
        this.bottomGauge.addFramePart(-1, -1, 1, 0);
        this.bottomGauge.finishFrames();
        this.bottomGauge.setAnimation(0, new byte[]{0, 0, 1, 1});
        placeSpriteAtTile(this.bottomGauge, 30, -4 + this.yOffset);
        this.bottomGauge.state = new int[]{0};
        this.bottomGauge.counters = new int[]{0};
        FrameSet birdFrames = new FrameSet();
        birdFrames.addFrame(Assets.loadImage(114));
        birdFrames.addFrame(Assets.loadImage(115));
        this.bird = new Sprite(birdFrames, 0, 2, 1);
        this.bird.addFramePart(0, 0, 0, 0);
        this.bird.addFramePart(0, 0, 1, 0);
        this.bird.finishFrames();
        // Each of the two frames is held for three ticks.
        this.bird.setAnimation(0, new byte[]{0, 0, 0, 1, 1, 1});
        placeSpriteAtTile(this.bird, 49, 55 + this.yOffset);
        this.bird.state = new int[]{0};
        FrameSet dartFrames = new FrameSet();
        dartFrames.addFrame(Assets.loadImage(29));
        this.dart = new Sprite(dartFrames, 0, 1, 1);
        this.dart.addFramePart(0, 0, 0, 0);
        this.dart.finishFrames();
        // Rest point of the dart; handleInput drops it back to this y after each hop.
        placeSpriteAtTile(this.dart, 44, 81 + this.yOffset);
        this.dart.state = new int[]{0};
        this.dart.counters = new int[]{0};
        FrameSet coinFrames = new FrameSet();
        coinFrames.addFrame(Assets.loadImage(135));
        this.coinSprite = new Sprite(coinFrames, 0, 1, 1);
        this.coinSprite.addFramePart(0, 0, 0, 0);
        this.coinSprite.finishFrames();
        // Each coin is a copy of coinSprite with its own state array of two slots: state[0] for
        // resting or hopping and state[1] for its rest y.
        this.coinSprites = new Sprite[5];
        for (int i = 0; i < this.coinSprites.length; i++) {
            this.coinSprites[i] = this.coinSprite.copy();
            this.coinSprites[i].state = new int[2];
            this.coinSprites[i].state[0] = 0;
            this.coinSprites[i].counters = new int[1];
            // random start phase so the coins do not animate in step
            this.coinSprites[i].counters[0] = Assets.random(0, 6);
        }
        // Each coin keeps its y, including the backdrop offset, in state[1], and placement reads
        // it back so the two stay equal.
        this.coinSprites[0].state[1] = 91 + this.yOffset;
        this.coinSprites[1].state[1] = 98 + this.yOffset;
        this.coinSprites[2].state[1] = 93 + this.yOffset;
        this.coinSprites[3].state[1] = 89 + this.yOffset;
        this.coinSprites[4].state[1] = 96 + this.yOffset;
        // The x positions are fixed per coin; only y moves while hopping.
        placeSpriteAtTile(this.coinSprites[0], 38, this.coinSprites[0].state[1]);
        placeSpriteAtTile(this.coinSprites[1], 40, this.coinSprites[1].state[1]);
        placeSpriteAtTile(this.coinSprites[2], 45, this.coinSprites[2].state[1]);
        placeSpriteAtTile(this.coinSprites[3], 58, this.coinSprites[3].state[1]);
        placeSpriteAtTile(this.coinSprites[4], 60, this.coinSprites[4].state[1]);
    }

    /**
     * Builds the platform templates of the current world from per-world image ids. Each small byte
     * array is indexed by characterType, so the world must be 0..4. When difficulty is 2 it also
     * builds the templates that only the descending mode uses.
     */
    private final void loadCharacterSprites() {
        FrameSet floorFrames = new FrameSet();
        // The floor repeats one platform image four times side by side.
        floorFrames.addFrame(Assets.loadImage((new byte[]{86, 2, 48, 15, 63})[characterType]));
        this.floorSprite = new Sprite(floorFrames, 0, 4, 1);
        // World 4 tiles are drawn 1 px higher and world 2 tiles 2 px higher than the rest;
        // basePlatform below uses the same offsets.
        if (characterType == 4) {
            for (int i = 0; i < 4; i++) {
                this.floorSprite.addFramePart(i * floorFrames.getWidth(0), -1, 0, 0);
            }
        } else if (characterType == 2) {
            for (int i = 0; i < 4; i++) {
                this.floorSprite.addFramePart(i * floorFrames.getWidth(0), -2, 0, 0);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                this.floorSprite.addFramePart(i * floorFrames.getWidth(0), 0, 0, 0);
            }
        }
        // The box spans four tile widths so that the whole floor can be landed on.
        this.floorSprite.setCollisionBox(0, 3, 0, 0, this.floorSprite.width << 2, 1);
        this.floorSprite.setSequence(new byte[]{0, 1, 2, 3});
        this.floorSprite.state = new int[1];
        this.floorSprite.state[0] = 0;
        this.floorSprite.counters = new int[1];
        this.floorSprite.counters[0] = 0;

        FrameSet baseFrames = new FrameSet();
        baseFrames.addFrame(Assets.loadImage((new byte[]{86, 2, 48, 15, 63})[characterType]));
        this.basePlatform = new Sprite(baseFrames, 0, 1, 1);
        if (characterType == 4) {
            this.basePlatform.addFramePart(0, -1, 0, 0);
            // World 4's plain platform is landable only 2 px in from each side.
            this.basePlatform.setCollisionBox(0, 3, 2, 0, this.basePlatform.width - 4, 1);
        } else if (characterType == 2) {
            this.basePlatform.addFramePart(0, -2, 0, 0);
            this.basePlatform.setCollisionBox(0, 3, 0, 0, this.basePlatform.width, 1);
        } else {
            this.basePlatform.addFramePart(0, 0, 0, 0);
            this.basePlatform.setCollisionBox(0, 3, 0, 0, this.basePlatform.width, 1);
        }
        this.basePlatform.finishFrames();
        this.basePlatform.state = new int[1];
        this.basePlatform.state[0] = 0;
        this.basePlatform.counters = new int[1];
        this.basePlatform.counters[0] = 0;

        FrameSet incrementFrames = new FrameSet();
        // World 2's spring has five frames and longer animations; the other worlds use three.
        if (characterType == 2) {
            for (byte b = 0; b < 5; b++) {
                incrementFrames.addFrame(Assets.loadImage((new byte[]{87, 3, 49, 16, 67})[characterType] + b));
            }
            this.incrementFactory = new Sprite(incrementFrames, 8, 5, 1);
            this.incrementFactory.addFramePart(0, 0, 0, 0);
            this.incrementFactory.addFramePart(0, 0, 1, 0);
            this.incrementFactory.addFramePart(-1, -1, 2, 0);
            this.incrementFactory.addFramePart(0, -3, 3, 0);
            this.incrementFactory.addFramePart(2, -5, 4, 0);
            this.incrementFactory.setCollisionBox(0, 3, 0, 0, this.incrementFactory.width, 1);
            this.incrementFactory.finishFrames();
            this.incrementFactory.setAnimation(0, new byte[]{3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2});
            this.incrementFactory.addAnimation(new byte[]{1, 0, 0, 1});
            this.incrementFactory.addAnimation(new byte[]{});
            this.incrementFactory.addAnimation(new byte[]{0, 1, 2, 3, 4, 1, 2, 3, 1, 2, 3, 2, 1, 1, 2, 3, 3, 2, 1, 1, 1, 2, 3, 3, 3, 2, 1, 1, 1, 1, 2, 2, 3, 3, 3, 3, 2, 2, 1, 1, 1, 1, 2, 2, 3, 3, 3, 3, 2, 2});
        } else {
            for (byte b = 0; b < 3; b++) {
                incrementFrames.addFrame(Assets.loadImage((new byte[]{87, 3, 49, 16, 67})[characterType] + b));
            }
            this.incrementFactory = new Sprite(incrementFrames, 4, 3, 1);
            this.incrementFactory.addFramePart(0, 0, 0, 0);
            this.incrementFactory.addFramePart(0, -2, 1, 0);
            this.incrementFactory.addFramePart(0, -4, 2, 0);
            this.incrementFactory.setCollisionBox(0, 3, 0, 0, this.incrementFactory.width, 1);
            this.incrementFactory.finishFrames();
            this.incrementFactory.setAnimation(0, new byte[]{1});
            this.incrementFactory.addAnimation(new byte[1]);
            this.incrementFactory.addAnimation(new byte[]{});
            this.incrementFactory.addAnimation(new byte[]{0, 1, 2, 1});
        }
        this.incrementFactory.state = new int[1];
        this.incrementFactory.state[0] = 0;
        this.incrementFactory.counters = new int[1];
        this.incrementFactory.counters[0] = 0;

        // Two frames, drawn again with transform 2 as parts 2 and 3. Action 1 plays those parts,
        // and the pickers set it when they give facing 1.
        FrameSet buffFrames = new FrameSet();
        for (byte b = 0; b < 2; b++) {
            buffFrames.addFrame(Assets.loadImage((new byte[]{90, 6, 54, 19, 70})[characterType] + b));
        }
        this.buffFactory = new Sprite(buffFrames, 3, 4, 1);
        this.buffFactory.addFramePart(0, 0, 0, 0);
        this.buffFactory.addFramePart(0, 0, 1, 0);
        this.buffFactory.addFramePart(0, 0, 0, 2);
        this.buffFactory.addFramePart(0, 0, 1, 2);
        this.buffFactory.setCollisionBox(0, 3, 1, 0, this.buffFactory.width - 2, 1);
        this.buffFactory.finishFrames();
        this.buffFactory.setAnimation(0, new byte[]{0, 1});
        this.buffFactory.addAnimation(new byte[]{2, 3});
        this.buffFactory.state = new int[1];
        this.buffFactory.state[0] = 0;
        this.buffFactory.facing = 0;
        this.buffFactory.counters = new int[1];
        this.buffFactory.counters[0] = 0;

        // Only the slot-5 template of the current world is built, and the pickers' slot 5 copies
        // exactly that one.
        if (characterType == 4) {
            FrameSet frames = new FrameSet();
            for (byte b = 0; b < 5; b++) {
                frames.addFrame(Assets.loadImage(42 + b));
            }
            // The 32 parts step through five images with offsets and transforms, one part per
            // angleStep. The launch code turns the part number into a direction.
            this.bigFrames = new Sprite(frames, 5, 32, 1);
            this.bigFrames.addFramePart(0, 0, 0, 0);
            this.bigFrames.addFramePart(0, -1, 1, 0);
            this.bigFrames.addFramePart(0, -2, 2, 0);
            this.bigFrames.addFramePart(0, -2, 3, 0);
            this.bigFrames.addFramePart(0, -1, 4, 0);
            this.bigFrames.addFramePart(0, 0, 3, 7);
            this.bigFrames.addFramePart(0, 1, 2, 7);
            this.bigFrames.addFramePart(0, 2, 1, 7);
            this.bigFrames.addFramePart(0, 4, 0, 5);
            this.bigFrames.addFramePart(0, 3, 1, 5);
            this.bigFrames.addFramePart(0, 3, 2, 5);
            this.bigFrames.addFramePart(0, 3, 3, 5);
            this.bigFrames.addFramePart(0, 4, 4, 5);
            this.bigFrames.addFramePart(0, 4, 3, 1);
            this.bigFrames.addFramePart(0, 4, 2, 1);
            this.bigFrames.addFramePart(0, 4, 1, 1);
            this.bigFrames.addFramePart(0, 4, 0, 3);
            this.bigFrames.addFramePart(-3, 4, 1, 3);
            this.bigFrames.addFramePart(-4, 4, 2, 3);
            this.bigFrames.addFramePart(-5, 4, 3, 3);
            this.bigFrames.addFramePart(-6, 4, 4, 3);
            this.bigFrames.addFramePart(-6, 3, 3, 4);
            this.bigFrames.addFramePart(-6, 3, 2, 4);
            this.bigFrames.addFramePart(-5, 3, 1, 4);
            this.bigFrames.addFramePart(-4, 4, 0, 6);
            this.bigFrames.addFramePart(-5, 2, 1, 6);
            this.bigFrames.addFramePart(-6, 1, 2, 6);
            this.bigFrames.addFramePart(-6, 0, 3, 6);
            this.bigFrames.addFramePart(-6, -1, 4, 6);
            this.bigFrames.addFramePart(-5, -2, 3, 2);
            this.bigFrames.addFramePart(-4, -2, 2, 2);
            this.bigFrames.addFramePart(-3, -2, 1, 2);
            this.bigFrames.setCollisionBox(0, 3, 4, 9, 4, 4);
            this.bigFrames.finishFrames();
            this.bigFrames.setAnimation(0, new byte[1]);
            // Action 1 cycles all 32 parts and action 2 runs parts 0 to 16 once. Part 16 is the
            // one updatePlayer2 waits for before launching.
            this.bigFrames.addAnimation(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31});
            this.bigFrames.addAnimation(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16});
            this.bigFrames.state = new int[1];
            this.bigFrames.state[0] = 0;
            this.bigFrames.counters = new int[1];
            this.bigFrames.counters[0] = 0;
        } else if (characterType == 3) {
            FrameSet frames = new FrameSet();
            for (byte b = 0; b < 2; b++) {
                frames.addFrame(Assets.loadImage(149 + b));
            }
            // The collision box covers all but the bottom 4 rows.
            this.deathFrames = new Sprite(frames, 6, 2, 1);
            this.deathFrames.addFramePart(0, -1, 0, 0);
            this.deathFrames.addFramePart(0, -1, 1, 0);
            this.deathFrames.setCollisionBox(0, 3, 0, 0, this.deathFrames.width, this.deathFrames.height - 4);
            this.deathFrames.finishFrames();
            this.deathFrames.setAnimation(0, new byte[]{0, 0, 0, 1, 1, 1});
            this.deathFrames.state = new int[1];
            this.deathFrames.state[0] = 0;
            this.deathFrames.counters = new int[1];
            this.deathFrames.counters[0] = 0;
        } else if (characterType == 1) {
            FrameSet frames = new FrameSet();
            frames.addFrame(Assets.loadImage(105));
            this.fleeFactory = new Sprite(frames, 7, 2, 1);
            this.fleeFactory.addFramePart(0, 0, 0, 0);
            this.fleeFactory.setCollisionBox(0, 3, 0, 0, this.fleeFactory.width, 1);
            this.fleeFactory.finishFrames();
            this.fleeFactory.state = new int[1];
            this.fleeFactory.state[0] = 0;
            this.fleeFactory.counters = new int[1];
            this.fleeFactory.counters[0] = 0;
        } else if (characterType == 0) {
            FrameSet frames = new FrameSet();
            for (byte b = 0; b < 5; b++) {
                frames.addFrame(Assets.loadImage(122 + b));
            }
            // counters has two slots, a movement phase in counters[0] and a second counter in
            // counters[1].
            this.runFrames = new Sprite(frames, 9, 4, 1);
            this.runFrames.addFramePart(0, 0, 0, 0);
            this.runFrames.addFramePart(0, 0, 1, 0);
            this.runFrames.addFramePart(0, 0, 2, 0);
            this.runFrames.addFramePart(0, 0, 3, 0);
            this.runFrames.setCollisionBox(0, 3, 0, 0, this.runFrames.width, 1);
            this.runFrames.finishFrames();
            this.runFrames.setAnimation(0, new byte[]{0, 0, 1, 1, 2, 2});
            this.runFrames.addAnimation(new byte[]{0, 1, 2});
            this.runFrames.addAnimation(new byte[]{3, 3, 3});
            this.runFrames.state = new int[1];
            this.runFrames.state[0] = 0;
            this.runFrames.counters = new int[2];
            this.runFrames.counters[0] = 0;
            this.runFrames.counters[1] = 0;

            // Shares the frame set loaded for the run animation
            this.warriorCrouch = new Sprite(frames, 10, 1, 1);
            // Uses image 4, which the run animations never show.
            this.warriorCrouch.addFramePart(0, 0, 4, 0);
            this.warriorCrouch.finishFrames();
            this.warriorCrouch.setAnimation(0, new byte[1]);
            this.warriorCrouch.setCollisionBox(0, 0, 0, 0, 1, 1);
            this.warriorCrouch.state = new int[1];
            this.warriorCrouch.state[0] = 0;
            this.warriorCrouch.counters = new int[2];
            this.warriorCrouch.counters[0] = 0;
            this.warriorCrouch.counters[1] = 0;
        }

        // These templates exist only for difficulty 2, so code that copies them must run only in
        // the descending mode.
        if (difficulty == 2) {
            FrameSet chargeFrames = new FrameSet();
            if (characterType == 4) {
                for (byte b = 0; b < 3; b++) {
                    chargeFrames.addFrame(Assets.loadImage(64 + b));
                }
                this.chargeFactory = new Sprite(chargeFrames, 1, 3, 1);
                this.chargeFactory.addFramePart(0, -8, 0, 0);
                this.chargeFactory.addFramePart(0, -11, 1, 0);
                this.chargeFactory.addFramePart(0, -12, 2, 0);
                this.chargeFactory.setCollisionBox(0, 3, 0, 0, this.chargeFactory.width, 1);
                this.chargeFactory.finishFrames();
                this.chargeFactory.setAnimation(0, new byte[]{0, 1, 2});
            } else {
                // A four-entry array, read only when characterType is not 4, so the index is 0..3.
                chargeFrames.addFrame(Assets.loadImage((new byte[]{92, 8, 56, 21})[characterType]));
                this.chargeFactory = new Sprite(chargeFrames, 1, 1, 1);
                this.chargeFactory.addFramePart(0, -3, 0, 0);
                this.chargeFactory.setCollisionBox(0, 3, 0, 0, this.chargeFactory.width, 1);
                this.chargeFactory.finishFrames();
            }
            this.chargeFactory.state = new int[1];
            this.chargeFactory.state[0] = 0;
            this.chargeFactory.counters = new int[1];
            this.chargeFactory.counters[0] = 0;

            FrameSet hopFrames = new FrameSet();
            for (byte b = 0; b < 3; b++) {
                hopFrames.addFrame(Assets.loadImage((new byte[]{93, 9, 57, 22, 72})[characterType] + b));
            }
            // Action 1 lowers the platform and raises it again over nine ticks. counters has two
            // slots, as in runFrames.
            this.warriorHop = new Sprite(hopFrames, 2, 4, 1);
            this.warriorHop.addFramePart(0, 0, 0, 0);
            this.warriorHop.addFramePart(0, -1, 1, 0);
            this.warriorHop.addFramePart(0, -1, 1, 1);
            this.warriorHop.addFramePart(0, -3, 2, 0);
            this.warriorHop.setCollisionBox(0, 3, 0, 0, this.warriorHop.width, 1);
            this.warriorHop.finishFrames();
            this.warriorHop.setAnimation(0, new byte[1]);
            this.warriorHop.addAnimation(new byte[]{0, 1, 1, 3, 3, 3, 2, 2, 0});
            this.warriorHop.state = new int[1];
            this.warriorHop.state[0] = 0;
            this.warriorHop.counters = new int[2];
            this.warriorHop.counters[0] = 0;
            this.warriorHop.counters[1] = 0;

            FrameSet bossFrameSet = new FrameSet();
            for (byte b = 0; b < 4; b++) {
                bossFrameSet.addFrame(Assets.loadImage(38 + b));
            }
            // Four debris pieces drawn at rising offsets above the origin.
            this.bossFrames = new Sprite(bossFrameSet, 11, 4, 1);
            this.bossFrames.addFramePart(-2, -2, 0, 0);
            this.bossFrames.addFramePart(-3, -8, 1, 0);
            this.bossFrames.addFramePart(-4, -15, 2, 0);
            this.bossFrames.addFramePart(-1, -22, 3, 0);
            this.bossFrames.setCollisionBox(0, 0, 0, 0, 1, 1);
            this.bossFrames.finishFrames();
            this.bossFrames.setAnimation(0, new byte[]{0, 1, 2, 3, 3});
            this.bossFrames.state = new int[1];
            this.bossFrames.state[0] = 0;
            this.bossFrames.counters = new int[1];
            this.bossFrames.counters[0] = 0;

            FrameSet goalFrames = new FrameSet();
            goalFrames.addFrame(Assets.loadImage((new byte[]{96, 12, 60, 25, 75})[characterType]));
            this.goal = new Sprite(goalFrames, 12, 1, 1);
            this.goal.addFramePart(0, 0, 0, 0);
            this.goal.finishFrames();
            this.goal.setCollisionBox(0, 3, 0, 2, this.goal.width, 1);
            // The ceiling sits right under the HUD bar, since its y is the bar's height.
            placeSpriteAtTile(this.goal, 0, this.backgroundImage2.getHeight());
        }
    }

    // Each marker gets a 6x6 hit box centered on its image
    private final void loadMarkerSprites() {
        // Every marker gets its own one-frame set. Templates for items a difficulty never spawns
        // stay null.
        FrameSet chainFrames = new FrameSet();
        chainFrames.addFrame(Assets.loadImage(116));
        this.chain = new Sprite(chainFrames, 0, 1, 1);
        this.chain.addFramePart(0, 0, 0, 0);
        this.chain.setCollisionBox(0, 3, this.chain.width - 6 >> 1, this.chain.height - 6 >> 1, 6, 6);
        this.chain.finishFrames();

        FrameSet chainBossFrames = new FrameSet();
        chainBossFrames.addFrame(Assets.loadImage(127));
        this.chainBoss = new Sprite(chainBossFrames, 2, 1, 1);
        this.chainBoss.addFramePart(0, 0, 0, 0);
        this.chainBoss.setCollisionBox(0, 3, this.chainBoss.width - 6 >> 1, this.chainBoss.height - 6 >> 1, 6, 6);
        this.chainBoss.finishFrames();

        FrameSet shieldFrames = new FrameSet();
        shieldFrames.addFrame(Assets.loadImage(136));
        this.shield = new Sprite(shieldFrames, 3, 1, 1);
        this.shield.addFramePart(0, 0, 0, 0);
        this.shield.setCollisionBox(0, 3, this.shield.width - 6 >> 1, this.shield.height - 6 >> 1, 6, 6);
        this.shield.finishFrames();

        FrameSet castleFrames = new FrameSet();
        castleFrames.addFrame(Assets.loadImage(0));
        this.castleBg = new Sprite(castleFrames, 4, 1, 1);
        this.castleBg.addFramePart(0, 0, 0, 0);
        this.castleBg.setCollisionBox(0, 3, this.castleBg.width - 6 >> 1, this.castleBg.height - 6 >> 1, 6, 6);
        this.castleBg.finishFrames();

        FrameSet bgFrames = new FrameSet();
        bgFrames.addFrame(Assets.loadImage(152));
        this.bgImg = new Sprite(bgFrames, 1, 1, 1);
        this.bgImg.addFramePart(0, 0, 0, 0);
        this.bgImg.setCollisionBox(0, 3, this.bgImg.width - 6 >> 1, this.bgImg.height - 6 >> 1, 6, 6);
        this.bgImg.finishFrames();

        // Difficulties 1 and 3 draw from the nine-entry skill tables, whose kinds 6..8 copy these
        // three.
        if (difficulty == 1 || difficulty == 3) {
            FrameSet hintFrames = new FrameSet();
            hintFrames.addFrame(Assets.loadImage(131));
            this.hintSprite = new Sprite(hintFrames, 5, 1, 1);
            this.hintSprite.addFramePart(0, 0, 0, 0);
            this.hintSprite.setCollisionBox(0, 3, this.hintSprite.width - 6 >> 1, this.hintSprite.height - 6 >> 1, 6, 6);
            this.hintSprite.finishFrames();

            FrameSet marker7Frames = new FrameSet();
            marker7Frames.addFrame(Assets.loadImage(102));
            this.itemMarker7 = new Sprite(marker7Frames, 7, 1, 1);
            this.itemMarker7.addFramePart(0, 0, 0, 0);
            this.itemMarker7.setCollisionBox(0, 3, this.itemMarker7.width - 6 >> 1, this.itemMarker7.height - 6 >> 1, 6, 6);
            this.itemMarker7.finishFrames();

            FrameSet marker6Frames = new FrameSet();
            marker6Frames.addFrame(Assets.loadImage(61));
            this.itemMarker6 = new Sprite(marker6Frames, 6, 1, 1);
            this.itemMarker6.addFramePart(0, 0, 0, 0);
            this.itemMarker6.setCollisionBox(0, 3, this.itemMarker6.width - 6 >> 1, this.itemMarker6.height - 6 >> 1, 6, 6);
            this.itemMarker6.finishFrames();
        } else if (difficulty == 2) {
            FrameSet marker11Frames = new FrameSet();
            marker11Frames.addFrame(Assets.loadImage(120));
            this.itemMarker11 = new Sprite(marker11Frames, 11, 1, 1);
            this.itemMarker11.addFramePart(0, 0, 0, 0);
            this.itemMarker11.setCollisionBox(0, 3, this.itemMarker11.width - 6 >> 1, this.itemMarker11.height - 6 >> 1, 6, 6);
            this.itemMarker11.finishFrames();

            FrameSet marker12Frames = new FrameSet();
            marker12Frames.addFrame(Assets.loadImage(103));
            this.itemMarker12 = new Sprite(marker12Frames, 12, 1, 1);
            this.itemMarker12.addFramePart(0, 0, 0, 0);
            this.itemMarker12.setCollisionBox(0, 3, this.itemMarker12.width - 6 >> 1, this.itemMarker12.height - 6 >> 1, 6, 6);
            this.itemMarker12.finishFrames();

            FrameSet marker8Frames = new FrameSet();
            marker8Frames.addFrame(Assets.loadImage(13));
            this.itemMarker8 = new Sprite(marker8Frames, 8, 1, 1);
            this.itemMarker8.addFramePart(0, 0, 0, 0);
            this.itemMarker8.setCollisionBox(0, 3, this.itemMarker8.width - 6 >> 1, this.itemMarker8.height - 6 >> 1, 6, 6);
            this.itemMarker8.finishFrames();

            FrameSet marker9Frames = new FrameSet();
            marker9Frames.addFrame(Assets.loadImage(27));
            this.itemMarker9 = new Sprite(marker9Frames, 9, 1, 1);
            this.itemMarker9.addFramePart(0, 0, 0, 0);
            this.itemMarker9.setCollisionBox(0, 3, this.itemMarker9.width - 6 >> 1, this.itemMarker9.height - 6 >> 1, 6, 6);
            this.itemMarker9.finishFrames();

            FrameSet marker13Frames = new FrameSet();
            marker13Frames.addFrame(Assets.loadImage(76));
            this.itemMarker13 = new Sprite(marker13Frames, 13, 1, 1);
            this.itemMarker13.addFramePart(0, 0, 0, 0);
            this.itemMarker13.setCollisionBox(0, 3, this.itemMarker13.width - 6 >> 1, this.itemMarker13.height - 6 >> 1, 6, 6);
            this.itemMarker13.finishFrames();

            FrameSet coin2Frames = new FrameSet();
            coin2Frames.addFrame(Assets.loadImage(26));
            this.coinSprite2 = new Sprite(coin2Frames, 10, 1, 1);
            this.coinSprite2.addFramePart(0, 0, 0, 0);
            this.coinSprite2.setCollisionBox(0, 3, this.coinSprite2.width - 6 >> 1, this.coinSprite2.height - 6 >> 1, 6, 6);
            this.coinSprite2.finishFrames();
        }
    }

    /**
     * Builds the particle frame sets. bandDrawerB holds images 142..146 as loaded. Each image is
     * loaded six more times with its palette reloaded before each variant, so one variant's
     * changes never reach the next; the variants force byte 0, 1, 2, 0 and 1, 1 and 2, and 0 and 2
     * of each entry.
     */
    private final void initSpriteSets() {
        // bgLayerFar is created here and bgLayerNear in initAnimations. Both must exist before
        // update, paint or the scrolling code move them.
        bgLayerFar = new Layer();
        bandDrawerB = new FrameSet();
        arrowFrames = new FrameSet();
        bandDrawerD = new FrameSet();
        bandDrawerE = new FrameSet();
        bandDrawerF = new FrameSet();
        bandDrawerG = new FrameSet();
        bandDrawerH = new FrameSet();
        for (int idx = 0; idx < 5; ++idx) {
            bandDrawerB.addFrame(Assets.loadImage(142 + idx));
            // Each variant sets chosen bytes of every 3-byte palette entry to 0xFF
            int idx2;
            byte[] bytes = Assets.loadPalette(142 + idx);
            for (idx2 = 0; idx2 < bytes.length; idx2 += 3) {
                bytes[idx2] = -1;
            }
            arrowFrames.addFrame(Assets.loadImageWithPalette(142 + idx, bytes));
            bytes = Assets.loadPalette(142 + idx);
            for (idx2 = 0; idx2 < bytes.length; idx2 += 3) {
                bytes[idx2 + 1] = -1;
            }
            bandDrawerD.addFrame(Assets.loadImageWithPalette(142 + idx, bytes));
            bytes = Assets.loadPalette(142 + idx);
            for (idx2 = 0; idx2 < bytes.length; idx2 += 3) {
                bytes[idx2 + 2] = -1;
            }
            bandDrawerE.addFrame(Assets.loadImageWithPalette(142 + idx, bytes));
            bytes = Assets.loadPalette(142 + idx);
            for (idx2 = 0; idx2 < bytes.length; idx2 += 3) {
                bytes[idx2] = -1;
                bytes[idx2 + 1] = -1;
            }
            bandDrawerF.addFrame(Assets.loadImageWithPalette(142 + idx, bytes));
            bytes = Assets.loadPalette(142 + idx);
            for (idx2 = 0; idx2 < bytes.length; idx2 += 3) {
                bytes[idx2 + 1] = -1;
                bytes[idx2 + 2] = -1;
            }
            bandDrawerG.addFrame(Assets.loadImageWithPalette(142 + idx, bytes));
            bytes = Assets.loadPalette(142 + idx);
            for (idx2 = 0; idx2 < bytes.length; idx2 += 3) {
                bytes[idx2] = -1;
                bytes[idx2 + 2] = -1;
            }
            bandDrawerH.addFrame(Assets.loadImageWithPalette(142 + idx, bytes));
        }
    }

    /**
     * Burst particle frames, images 98..101, with the layer that holds the burst particles.
     */
    private final void initAnimations() {
        bgLayerNear = new Layer();
        bandDrawerA = new FrameSet();
        for (int idx = 0; idx < 4; ++idx) {
            bandDrawerA.addFrame(Assets.loadImage(98 + idx));
        }
    }

    /**
     * Loads the results-phase images from /word.pak just before phase 2 and resets their slide
     * positions. hudX starts 27 px above the view, cardY at the bottom edge and groundX 115 px
     * left of the view.
     */
    private final void loadStageImages() {
        Assets.openPack("/word.pak");
        // Staged runs outside difficulty 3 show the stage banner again; endless runs and
        // difficulty 3 show the banner pair, the arrow and the distance card.
        if (endingType != 1 && difficulty != 3) {
            buttonImage = Assets.loadImage(30);
            buttonBase = Assets.loadImage(32);
            buttonHover = Assets.loadImage(34);
            digitImages = new Image[4];
            for (int idx = 0; idx < digitImages.length; ++idx) {
                digitImages[idx] = Assets.loadImage(22 + idx);
            }
            if (difficulty == 1) {
                rightButton = Assets.loadImage(38);
            } else if (difficulty == 2) {
                rightButton = Assets.loadImage(31);
            }
        } else {
            bannerImage2 = Assets.loadImage(29);
            bannerAltImage = Assets.loadImage(35);
            arrowSheet = Assets.loadImage(27);
            cardBackImage = Assets.loadImage(37);
            fontImage = Assets.loadImage(28);
            groundX = Assets.viewX - 115;
        }
        cardFrontImage = Assets.loadImage(36);
        cardEdgeImage = Assets.loadImage(26);
        // These start positions come after the images, so each results phase slides in afresh.
        hudX = Assets.viewY - 27;
        cardY = Assets.viewY + Assets.screenHeight;
        Assets.closePack();
    }

    /**
     * Resets the per-attempt state and lays out the opening track. It reloads the banner images
     * that paint drops once they slide away, clears platforms and items, restores the mode's speed
     * fields, places the platforms and the player, and takes the first platform touching the
     * player as contact.
     */
    private void loadLevel() {
        Assets.openPack("/word.pak");
        if (endingType == 0) {
            buttonImage = Assets.loadImage(30);
            buttonBase = Assets.loadImage(32);
            buttonHover = Assets.loadImage(34);
            digitImages = new Image[4];
            for (int idx = 0; idx < digitImages.length; ++idx) {
                digitImages[idx] = Assets.loadImage(22 + idx);
            }
            if (difficulty == 1) {
                rightButton = Assets.loadImage(38);
            } else if (difficulty == 2) {
                rightButton = Assets.loadImage(31);
            }
        } else if (endingType == 1) {
            this.bannerImage = Assets.loadImage(33);
        }
        int idx;
        // fontImage is the goal label backing and is used in every ending.
        fontImage = Assets.loadImage(28);
        for (idx = 0; idx < 10; ++idx) {
            digitFont.addFrame(Assets.loadImage(idx));
        }
        Assets.closePack();
        animTick = 0;
        delayTicks = 0;
        cursorRow = 0;
        cursorCol = 0;
        active = true;
        // Fresh empty arrays, since the spawners only append.
        platforms = new Sprite[0];
        coins = new Sprite[0];
        gameOver = false;
        running = true;
        if (difficulty == 1 || difficulty == 3) {
            baseSpeed2 = 36;
            fallSpeed = 0;
            accel = 0;
            attackPower = 0;
            charge = 0;
            placeInitialPlatforms();
        } else if (difficulty == 2) {
            baseSpeed = 96;
            boostOffset = 0;
            health = 10;
            energy = 0;
            // Descending scroll speed starts at the world's value, which the constructor set in
            // currentX.
            restY = currentX;
            ammo = 10;
            placeStartPlatforms();
        }
        // The player is placed after the platforms because the descending start reads
        // platforms[length - 2].
        placePlayer();
        // Scans from the oldest platform and stops at the first one the player's box 0 touches. If
        // none touches, contact stays null and the player falls from the start.
        for (idx = 0; idx < platforms.length; ++idx) {
            if (!Sprite.collides(player, 0, platforms[idx], 0)) continue;
            contact = platforms[idx];
            return;
        }
    }

    /**
     * Loads the player's 29 images and builds its 64 frame parts and 13 actions. Actions 3, 5, 7,
     * 9 and 11 are used when facing is 1, and the next even action when facing is 0.
     */
    private void buildPlayerLayout() {
        FrameSet frameSet = new FrameSet();
        for (int idx = 0; idx < 8; ++idx) {
            frameSet.addFrame(Assets.loadImage(153 + idx));
        }
        for (int idx = 0; idx < 8; ++idx) {
            frameSet.addFrame(Assets.loadImage(106 + idx));
        }
        for (int idx = 0; idx < 5; ++idx) {
            frameSet.addFrame(Assets.loadImage(137 + idx));
        }
        frameSet.addFrame(Assets.loadImage(104));
        for (int idx = 0; idx < 2; ++idx) {
            frameSet.addFrame(Assets.loadImage(129 + idx));
        }
        for (int idx = 0; idx < 5; ++idx) {
            frameSet.addFrame(Assets.loadImage(164 + idx));
        }
        this.player = new Sprite(frameSet, 0, 70, 6);
        int idx;
        // Images 2, 3, 6 and 7 are drawn 2 px higher within the walk cycle.
        for (idx = 0; idx < 8; ++idx) {
            if (idx == 2 || idx == 3 || idx == 6 || idx == 7) {
                this.player.addFramePart(0, -2, idx, 0);
                continue;
            }
            this.player.addFramePart(0, 0, idx, 0);
        }
        // Parts 8..15 repeat images 0..7 with transform 2 for the facing-0 walk.
        for (idx = 0; idx < 8; ++idx) {
            if (idx == 2 || idx == 3 || idx == 6 || idx == 7) {
                this.player.addFramePart(0, -2, idx, 2);
                continue;
            }
            this.player.addFramePart(0, 0, idx, 2);
        }
        // Parts 16..23 are images 8..15 and parts 24..31 the same images with transform 2; the
        // jump and fall actions split them.
        for (idx = 8; idx < 16; ++idx) {
            this.player.addFramePart(3, 1, idx, 0);
        }
        for (idx = 8; idx < 16; ++idx) {
            this.player.addFramePart(3, 1, idx, 2);
        }
        // Parts 32..34 are the idle images, 35..36 the pair of action 1 and 37 the hurt image.
        for (idx = 16; idx < 19; ++idx) {
            this.player.addFramePart(3, 0, idx, 0);
        }
        this.player.addFramePart(2, 0, 19, 0);
        this.player.addFramePart(3, -1, 20, 0);
        this.player.addFramePart(3, 0, 21, 0);
        // Parts 38..53 alternate images 23 and 22 under changing transforms; actions 9 and 10 play
        // 38..45 and 46..53.
        this.player.addFramePart(2, 0, 23, 0);
        this.player.addFramePart(1, 3, 22, 5);
        this.player.addFramePart(1, 1, 23, 5);
        this.player.addFramePart(4, 0, 22, 3);
        this.player.addFramePart(2, 0, 23, 3);
        this.player.addFramePart(1, 3, 22, 6);
        this.player.addFramePart(1, 1, 23, 6);
        this.player.addFramePart(4, 0, 22, 0);
        this.player.addFramePart(0, 0, 23, 2);
        this.player.addFramePart(1, 3, 22, 4);
        this.player.addFramePart(1, 1, 23, 4);
        this.player.addFramePart(4, 0, 22, 1);
        this.player.addFramePart(2, 0, 23, 1);
        this.player.addFramePart(1, 3, 22, 7);
        this.player.addFramePart(1, 1, 23, 7);
        this.player.addFramePart(4, 0, 22, 2);
        // Parts 54..58 and 59..63 are the exit images, plain and with transform 2, for actions 11
        // and 12.
        this.player.addFramePart(1, 1, 24, 0);
        this.player.addFramePart(1, 1, 25, 0);
        this.player.addFramePart(3, 1, 26, 0);
        this.player.addFramePart(3, 0, 27, 0);
        this.player.addFramePart(3, 1, 28, 0);
        this.player.addFramePart(1, 1, 24, 2);
        this.player.addFramePart(1, 1, 25, 2);
        this.player.addFramePart(2, 1, 26, 2);
        this.player.addFramePart(2, 0, 27, 2);
        this.player.addFramePart(2, 1, 28, 2);
        // collides is called with box 0 for walk-off tests, box 1 for landing and the ceiling, and
        // box 2 for items and smashing. Box 0 is a 3-pixel strip at the feet, inset 2 px each
        // side.
        this.player.setCollisionBox(0, 3, 2, this.player.height - 2, this.player.width - 4, 3);
        this.player.addSpan(3, 2, 0, this.player.width - 4, this.player.height);
        this.player.addSpan(3, 2, 2, this.player.width - 4, this.player.height - 6);
        this.player.finishFrames();
        // Idle holds part 32 for eleven ticks, then blinks through 33 and 34 twice.
        this.player.setAnimation(0, new byte[]{32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 33, 33, 34, 32, 32, 33, 33, 34});
        this.player.addAnimation(new byte[]{35, 36});
        this.player.addAnimation(new byte[]{37});
        this.player.addAnimation(new byte[]{0, 1, 2, 3, 4, 5, 6, 7});
        this.player.addAnimation(new byte[]{8, 9, 10, 11, 12, 13, 14, 15});
        this.player.addAnimation(new byte[]{16, 17, 18, 19, 20});
        this.player.addAnimation(new byte[]{24, 25, 26, 27, 28});
        this.player.addAnimation(new byte[]{20, 21, 22, 23});
        this.player.addAnimation(new byte[]{28, 29, 30, 31});
        this.player.addAnimation(new byte[]{38, 39, 40, 41, 42, 43, 44, 45});
        this.player.addAnimation(new byte[]{46, 47, 48, 49, 50, 51, 52, 53});
        this.player.addAnimation(new byte[]{54, 54, 54, 55, 55, 56, 56, 57, 57, 56, 56, 57, 57, 56, 56, 58});
        this.player.addAnimation(new byte[]{59, 59, 59, 60, 60, 61, 61, 62, 62, 61, 61, 62, 62, 61, 61, 63});
        // The anchor sits at the top centre of the sprite.
        this.player.setAnchor(this.player.width >> 1, 0);
    }

    /**
     * Renders the world's tile map into one 128-pixel-wide image. The data starts with four
     * unsigned bytes (columns, rows, cell width, cell height) followed by one tile index per cell,
     * row by row. Cells are drawn 2 px left of their grid position, e.g. with 12-pixel cells
     * column 3 starts at x 34.
     */
    private void buildBackgroundStrip() {
        byte[] data = Assets.loadData(new int[]{175, 171, 173, 172, 174}[characterType]);
        int idx = 0;
        // & 0xFF reads the header bytes as 0..255.
        short cols = (short)(data[idx++] & 0xFF);
        short rows = (short)(data[idx++] & 0xFF);
        short cellW = (short)(data[idx++] & 0xFF);
        short cellH = (short)(data[idx++] & 0xFF);
        FrameSet frameSet = new FrameSet();
        Image image = Assets.loadImage(new byte[]{85, 1, 47, 14, 62}[characterType]);
        // The tile sheet is cut into 12x12 frames.
        frameSet.addTiles(image, 0, 0, image.getWidth(), image.getHeight(), 12, 12);
        // The image height is rows times cell height; paint wraps this height as it scrolls.
        this.backgroundImage = Image.createImage(128, rows * cellH);
        Graphics graphics = this.backgroundImage.getGraphics();
        for (int idx2 = 0; idx2 < rows; ++idx2) {
            for (int idx3 = 0; idx3 < cols; ++idx3) {
                frameSet.drawFrame(graphics, data[idx++], idx3 * cellW - 2, idx2 * cellH);
            }
        }
        if (characterType == 4) {
            this.extraImage = Assets.loadImage(118);
        }
    }

    /**
     * Gives the player fresh state and counters and places it for the mode. The camera fields
     * start at the player's position so the first landing test has a valid previous position.
     */
    private void placePlayer() {
        player.state = new int[2];
        player.counters = new int[1];
        if (difficulty == 1 || difficulty == 3) {
            player.facing = 1;
            player.state[0] = 2;
            player.state[1] = 0;
            player.setAction(0);
            player.counters[0] = 0;
            // Horizontally centred, with its feet overlapping the base platform's top row, so
            // loadLevel's scan finds the floor or base as contact.
            placeSpriteAtTile(player, Assets.screenWidth - player.width >> 1, Assets.screenHeight - (basePlatform.height + player.height - 1));
            player.vx = baseSpeed2;
        } else if (difficulty == 2) {
            player.facing = 1;
            player.state[0] = 0;
            player.state[1] = 0;
            player.setAction(0);
            player.counters[0] = 0;
            // positions are given in 1/16 pixel units
            player.setPosition(Assets.viewX + (Assets.screenWidth - player.width >> 1) << 4, platforms[platforms.length - 2].y - player.height + 1 << 4);
            player.vx = 0;
        }
        cameraX = player.x;
        cameraY = player.y;
    }

    /**
     * Lays out the upward opening track: the floor at the bottom, then twelve platforms each
     * gapSmall higher. Positions cycle through four columns (quarter, right edge, left edge,
     * middle) with up to 15 px of random shift, e.g. index 3 with gapSmall 18 sits 72 px plus a
     * platform height above the bottom.
     */
    private void placeInitialPlatforms() {
        placeSpriteAtTile(floorSprite, 0, Assets.screenHeight - floorSprite.height);
        // The floor is added first, so it is platforms[0] and the oldest.
        addActiveSprite(floorSprite);
        Sprite[] sprites = new Sprite[12];
        for (int idx = 0; idx < sprites.length; ++idx) {
            if (idx == 0) {
                sprites[idx] = basePlatform.copy();
            } else {
                sprites[idx] = this.chooseAction();
            }
            // Turning platforms are not allowed at the start, so a slot-5 pick becomes a plain
            // platform.
            if (sprites[idx].type == 5) {
                sprites[idx] = basePlatform.copy();
            }
            switch (idx % 4) {
                case 0: {
                    placeSpriteAtTile(sprites[idx], (Assets.screenWidth >> 2) - 7 + Assets.random(0, 15), Assets.screenHeight - (idx + 1) * gapSmall - basePlatform.height);
                    break;
                }
                case 1: {
                    placeSpriteAtTile(sprites[idx], Assets.screenWidth - sprites[idx].width - Assets.random(0, 15), Assets.screenHeight - (idx + 1) * gapSmall - basePlatform.height);
                    break;
                }
                case 2: {
                    placeSpriteAtTile(sprites[idx], Assets.random(0, 15), Assets.screenHeight - (idx + 1) * gapSmall - basePlatform.height);
                    break;
                }
                case 3: {
                    placeSpriteAtTile(sprites[idx], (Assets.screenWidth >> 1) - 7 + Assets.random(0, 15), Assets.screenHeight - (idx + 1) * gapSmall - basePlatform.height);
                    break;
                }
            }
            addActiveSprite(sprites[idx]);
            // The explained item, when there is one, sits on the first platform for every world
            // except 4; the other platforms roll the drop table.
            if (bonusSprite != null && idx == 0 && characterType != 4) {
                Sprite sprite = bonusSprite.copy();
                sprite.setPosition(sprites[idx].x + (sprites[idx].width - sprite.width >> 1) << 4, sprites[idx].y - sprite.height - smallGap << 4);
                addSprite(sprite);
                continue;
            }
            if (sprites[idx].type != 5) {
                spawnRandomItem(sprites[idx]);
            }
        }
    }

    /**
     * Lays out the descending opening track: seven platforms, each gapLarge lower, starting one
     * gap below the view top (29 px apart on a 222-pixel screen).
     */
    private void placeStartPlatforms() {
        Sprite[] sprites = new Sprite[7];
        for (int idx = 0; idx < sprites.length; ++idx) {
            // Index 5 is a centred plain platform where placePlayer puts the player.
            if (idx == sprites.length - 2) {
                sprites[idx] = basePlatform.copy();
                placeSpriteAtTile(sprites[idx], Assets.screenWidth - sprites[idx].width >> 1, (idx + 1) * gapLarge);
            } else if (idx == sprites.length - 1) {
                sprites[idx] = basePlatform.copy();
                placeSpriteAtTile(sprites[idx], Assets.random(0, Assets.screenWidth - sprites[idx].width), (idx + 1) * gapLarge);
            } else {
                sprites[idx] = chooseSafeAction();
                placeSpriteAtTile(sprites[idx], Assets.random(0, Assets.screenWidth - sprites[idx].width), (idx + 1) * gapLarge);
            }
            addActiveSprite(sprites[idx]);
            if (bonusSprite == null || idx != sprites.length - 1) continue;
            Sprite sprite = bonusSprite.copy();
            sprite.setPosition(sprites[idx].x + (sprites[idx].width - sprite.width >> 1) << 4, sprites[idx].y - sprite.height - smallGap << 4);
            addSprite(sprite);
        }
    }

    /**
     * Fills the space above the newest platform while it is still inside the view. Each round
     * tries four slots (quarter, right edge, left edge, middle), one gapSmall apart. Once the
     * height reaches the goal, it places the floor instead and sets gameOver, which ends the loop.
     */
    private void spawnPlatformsAbove() {
        int topY = platforms[platforms.length - 1].y;
        while (!gameOver && topY > Assets.viewY) {
            if (currentHp < levelGoal) {
                Sprite[] sprites = new Sprite[4];
                for (int idx = 0; idx < sprites.length; ++idx) {
                    // A slot is filled only when its spot is at most 2 px below the screen bottom;
                    // otherwise the spot moves up a gap and the slot is skipped.
                    if (topY - gapSmall < Assets.viewY + Assets.screenHeight + 2) {
                        sprites[idx] = chooseAction();
                        switch (idx) {
                            case 0: {
                                sprites[idx].setPosition(Assets.viewX + (Assets.screenWidth >> 2) - 7 + Assets.random(0, 15) << 4, topY - gapSmall << 4);
                                break;
                            }
                            case 1: {
                                sprites[idx].setPosition(Assets.viewX + Assets.screenWidth - sprites[idx].width - Assets.random(0, 15) << 4, topY - gapSmall << 4);
                                break;
                            }
                            case 2: {
                                sprites[idx].setPosition(Assets.viewX + Assets.random(0, 15) << 4, topY - gapSmall << 4);
                                break;
                            }
                            case 3: {
                                sprites[idx].setPosition(Assets.viewX + (Assets.screenWidth >> 1) - 7 + Assets.random(0, 15) << 4, topY - gapSmall << 4);
                                break;
                            }
                        }
                        addActiveSprite(sprites[idx]);
                        // The top is re-read from the array, since the new platform is now the
                        // newest.
                        topY = platforms[platforms.length - 1].y;
                        if (sprites[idx].type != 5) {
                            spawnRandomItem(sprites[idx]);
                        }
                        continue;
                    }
                    topY -= gapSmall;
                }
                continue;
            }
            this.gameOver = true;
            // The floor goes no further down than 12 px below the screen bottom and one gap above
            // the newest platform.
            while (topY - gapSmall > Assets.viewY + Assets.screenHeight + 12) {
                topY -= gapSmall;
            }
            floorSprite.setPosition(Assets.viewX << 4, topY - gapSmall << 4);
            addActiveSprite(this.floorSprite);
        }
    }

    /**
     * Adds at most one platform per tick, gapLarge below the newest, whenever the newest is more
     * than 6 px above the screen bottom. At the goal it appends the floor two gaps down instead
     * and sets gameOver.
     */
    private void spawnPlatformBelow() {
        if (!gameOver && platforms[platforms.length - 1].y < Assets.viewY + Assets.screenHeight - 6) {
            if (currentHp < levelGoal) {
                Sprite sprite = chooseSafeAction();
                // fixedY is in 1/16 px, so the gap is shifted by 4 before it is added.
                sprite.setPosition(Assets.viewX + Assets.random(0, Assets.screenWidth - sprite.width) << 4, platforms[platforms.length - 1].fixedY + (gapLarge << 4));
                addActiveSprite(sprite);
                if (sprite.type != 5) {
                    spawnRandomItemExtended(sprite);
                    return;
                }
            } else {
                this.gameOver = true;
                floorSprite.setPosition(Assets.viewX << 4, platforms[platforms.length - 1].fixedY + (gapLarge << 1 << 4));
                addActiveSprite(this.floorSprite);
            }
        }
    }

    /**
     * Removes platforms more than 2 px below the view. It starts at length - 2, so the newest
     * platform always survives, and it walks backward so each removal only shifts entries already
     * checked.
     */
    private void removePlatformsBelow() {
        for (int idx = platforms.length - 2; idx >= 0; --idx) {
            if (platforms[idx].y <= Assets.viewY + Assets.screenHeight + 2) continue;
            removeActiveSprite(idx);
        }
    }

    /**
     * Removes platforms more than 30 px above the view, walking backward for the same reason.
     */
    private void removePlatformsAbove() {
        for (int idx = platforms.length - 1; idx >= 0; --idx) {
            if (platforms[idx].y >= Assets.viewY - 30) continue;
            removeActiveSprite(idx);
        }
    }

    // kind -1 picks the row by difficultyLevel, other kinds by index
    private final byte[] getPatternWeights(int kind, int index) {
        // Every row's six weights sum to 100, so each roll 0..99 picks a slot. Row 4 of each world
        // puts all weight on a single slot: slot 5, or slot 4 for world 2.
        switch (kind) {
            case -1: {
                byte[][] table = new byte[5][];
                table[0] = new byte[]{50, 0, 0, 20, 20, 10};
                table[1] = new byte[]{30, 10, 10, 20, 20, 10};
                table[2] = new byte[]{10, 20, 20, 20, 20, 10};
                table[3] = new byte[]{0, 30, 30, 10, 10, 20};
                table[4] = new byte[]{0, 20, 40, 15, 5, 20};
                // difficultyLevel must be 0..4; scrollCamera raises it as the height grows.
                return table[this.difficultyLevel];
            }
            case 0: {
                byte[][] table = new byte[5][];
                table[0] = new byte[]{100, 0, 0, 0, 0, 0};
                table[1] = new byte[]{50, 0, 0, 50, 0, 0};
                table[2] = new byte[]{40, 0, 0, 40, 20, 0};
                table[3] = new byte[]{25, 0, 0, 25, 20, 30};
                table[4] = new byte[]{0, 0, 0, 0, 0, 100};
                return table[index];
            }
            case 1: {
                byte[][] table = new byte[5][];
                table[0] = new byte[]{60, 0, 0, 20, 20, 0};
                table[1] = new byte[]{50, 0, 0, 25, 20, 5};
                table[2] = new byte[]{42, 0, 0, 30, 20, 8};
                table[3] = new byte[]{30, 0, 0, 40, 20, 10};
                table[4] = new byte[]{0, 0, 0, 0, 0, 100};
                return table[index];
            }
            case 2: {
                byte[][] table = new byte[5][];
                table[0] = new byte[]{40, 0, 0, 30, 30, 0};
                table[1] = new byte[]{30, 10, 0, 30, 30, 0};
                table[2] = new byte[]{30, 0, 10, 30, 30, 0};
                table[3] = new byte[]{20, 10, 10, 30, 30, 0};
                table[4] = new byte[]{0, 0, 0, 0, 100, 0};
                return table[index];
            }
            case 3: {
                byte[][] table = new byte[5][];
                table[0] = new byte[]{30, 0, 0, 30, 20, 20};
                table[1] = new byte[]{20, 5, 5, 30, 20, 20};
                table[2] = new byte[]{20, 10, 10, 20, 20, 20};
                table[3] = new byte[]{10, 15, 15, 20, 20, 20};
                table[4] = new byte[]{0, 0, 0, 0, 0, 100};
                return table[index];
            }
            case 4: {
                byte[][] table = new byte[5][];
                table[0] = new byte[]{20, 10, 10, 30, 20, 10};
                table[1] = new byte[]{10, 15, 15, 20, 20, 20};
                table[2] = new byte[]{10, 25, 25, 10, 10, 20};
                table[3] = new byte[]{0, 30, 30, 10, 10, 20};
                table[4] = new byte[]{0, 0, 0, 0, 0, 100};
                return table[index];
            }
        }
        return null;
    }

	/**
	 * Builds actions by a weighted roll over per-kind tables, starting each one from a copy of a
	 * template sprite below.
	 */
	// Each row holds six action weights that sum to 100
	private final byte[] getMoveWeights(int kind, int index) {
		switch (kind) {
		case -1:
			return new byte[][] {
				{40, 5, 5, 20, 20, 10},
				{30, 10, 10, 20, 20, 10},
				{20, 15, 10, 20, 25, 10},
				{10, 20, 10, 20, 30, 10},
				{0, 20, 10, 30, 30, 10}
			}[difficultyLevel];
		// index is currentStage, and only four rows exist.
		case 0:
			return new byte[][] {
				{90, 10, 0, 0, 0, 0},
				{60, 10, 10, 20, 0, 0},
				{30, 10, 10, 20, 20, 10},
				{20, 15, 10, 20, 20, 15}
			}[index];
		case 1:
			return new byte[][] {
				{45, 6, 6, 20, 23, 0},
				{40, 6, 6, 20, 18, 10},
				{35, 10, 6, 19, 17, 13},
				{30, 10, 6, 20, 19, 15}
			}[index];
		// World 2's slot 5 has weight 0 in every row.
		case 2:
			return new byte[][] {
				{30, 10, 10, 30, 20, 0},
				{20, 15, 10, 30, 25, 0},
				{10, 20, 10, 20, 40, 0},
				{0, 20, 10, 20, 50, 0}
			}[index];
		case 3:
			return new byte[][] {
				{20, 10, 10, 30, 20, 10},
				{10, 15, 10, 30, 25, 10},
				{0, 20, 10, 25, 35, 10},
				{0, 30, 10, 20, 30, 10}
			}[index];
		case 4:
			return new byte[][] {
				{20, 10, 10, 30, 20, 10},
				{10, 15, 10, 30, 20, 15},
				{0, 20, 10, 20, 30, 20},
				{0, 30, 10, 10, 30, 20}
			}[index];
		}
		return null;
	}

	/**
	 * Rolls 0..99 and walks the running sum of actionWeights, returning a copy of the first slot
	 * whose sum passes the roll. With {50,0,0,20,20,10} and roll 73, the sums are 50, 50, 50, 70,
	 * 90, so slot 4 returns a spring.
	 */
	private Sprite chooseAction() {
		// Weighted pick: roll 0..99 against the running sum of the weights
		int roll = Assets.random(0, 99);
		int accumulator = 0;

		for (int index = 0; index < actionWeights.length; index++) {
			accumulator += actionWeights[index];
			if (roll < accumulator) {
				Sprite action = null;
				switch (index) {
				case 0:
					// Slots 0..2 use the same template and differ only in state[0].
					action = basePlatform.copy();
					// state[0] selects the motion in updatePlatforms: 0 still, 1 vertical sine, 2
					// horizontal sine.
					action.state[0] = 0;
					break;

				case 1:
					action = basePlatform.copy();
					action.state[0] = 1;
					break;

				case 2:
					action = basePlatform.copy();
					action.state[0] = 2;
					break;

				case 3:
					// Conveyors face either way at random; facing 1 also plays the mirrored action
					// 1.
					action = buffFactory.copy();
					switch (Assets.random(0, 1)) {
					case 0:
						action.facing = 0;
						break;

					case 1:
						action.facing = 1;
						action.setAction(1);
						break;
					}
					break;

				case 4:
					action = incrementFactory.copy();
					break;

				// Slot 5 copies the current world's own template; world 2 gets a horizontally
				// moving plain platform instead.
				case 5:
					switch (characterType) {
					case 0:
						action = runFrames.copy();
						break;

					case 1:
						action = fleeFactory.copy();
						break;

					case 2:
						action = basePlatform.copy();
						action.state[0] = 2;
						break;

					case 3:
						action = deathFrames.copy();
						break;

					case 4:
						action = bigFrames.copy();
						action.setAction(1);
						break;
					}
				}
				return action;
			}
		}
		// Reached only when the weights sum to less than the roll.
		return null;
	}

	/**
	 * The descending-mode picker, with the same weighted roll as chooseAction. Slots 1 and 2 copy
	 * templates that exist only in difficulty 2, and slot 5 for world 2 gives a spring.
	 */
	private Sprite chooseSafeAction() {
		// Weighted pick: roll 0..99 against the running sum of the weights
		int roll = Assets.random(0, 99);
		int accumulator = 0;

		for (int index = 0; index < actionWeights.length; index++) {
			accumulator += actionWeights[index];
			if (roll < accumulator) {
				Sprite action = null;
				switch (index) {
				case 0:
					action = basePlatform.copy();
					break;

				case 1:
					action = warriorHop.copy();
					break;

				case 2:
					action = chargeFactory.copy();
					break;

				case 3:
					action = buffFactory.copy();
					switch (Assets.random(0, 1)) {
					case 0:
						action.facing = 0;
						break;

					case 1:
						action.facing = 1;
						action.setAction(1);
						break;
					}
					break;

				case 4:
					action = incrementFactory.copy();
					break;

				case 5:
					switch (characterType) {
					case 0:
						action = runFrames.copy();
						break;

					case 1:
						action = fleeFactory.copy();
						break;

					case 2:
						action = incrementFactory.copy();
						break;

					case 3:
						action = deathFrames.copy();
						break;

					case 4:
						action = bigFrames.copy();
						break;
					}
				}
				// Near the goal, types 4 and 8 fall back to the base template
				if (currentHp >= levelGoal - 2 && (action.type == 4 || action.type == 8)) {
					action = basePlatform.copy();
				}
				return action;
			}
		}
		return null;
	}

	// Each row holds nine skill weights
	private final byte[] getSkillWeights(int kind, int index) {
		switch (kind) {
		// The row is rankLevel, 0..14. In every row but the all-zero row 0, entries 1..8 sum to
		// 100, so a drop always picks an item. Row 0 has drop chance 0 and spawns nothing.
		case -1:
			return new byte[][] {
				{0, 0, 0, 0, 0, 0, 0, 0, 0},
				{25, 0, 0, 0, 100, 0, 0, 0, 0},
				{25, 0, 0, 0, 100, 0, 0, 0, 0},
				{25, 0, 0, 50, 50, 0, 0, 0, 0},
				{25, 0, 0, 50, 50, 0, 0, 0, 0},
				{25, 0, 0, 30, 30, 0, 0, 0, 40},
				{25, 0, 0, 30, 30, 0, 0, 0, 40},
				{25, 0, 0, 20, 20, 0, 0, 30, 30},
				{25, 0, 0, 20, 20, 0, 0, 30, 30},
				{25, 20, 0, 20, 20, 0, 0, 20, 20},
				{25, 20, 0, 20, 20, 0, 0, 20, 20},
				{25, 20, 0, 20, 20, 0, 0, 20, 20},
				{25, 20, 0, 20, 20, 0, 0, 20, 20},
				{25, 20, 0, 20, 20, 10, 0, 15, 15},
				{25, 15, 0, 14, 14, 14, 14, 14, 15}
			}[rankLevel];
		// Kinds 0..4 take the row by stage. Row 0 of world 0 drops nothing.
		case 0:
			return new byte[][] {
				{0, 0, 0, 0, 0, 0, 0, 0, 0},
				{25, 0, 0, 0, 100, 0, 0, 0, 0},
				{25, 0, 0, 50, 50, 0, 0, 0, 0},
				{25, 0, 0, 50, 50, 0, 0, 0, 0},
				{25, 0, 0, 50, 50, 0, 0, 0, 0}
			}[index];
		case 1:
			return new byte[][] {
				{25, 0, 0, 30, 30, 0, 0, 0, 40},
				{25, 0, 0, 20, 20, 0, 0, 30, 30},
				{25, 0, 0, 20, 20, 0, 0, 30, 30},
				{25, 0, 0, 20, 20, 0, 0, 30, 30},
				{25, 0, 0, 20, 20, 0, 0, 30, 30}
			}[index];
		case 2:
			return new byte[][] {
				{25, 20, 0, 20, 20, 0, 0, 20, 20},
				{25, 19, 1, 20, 20, 0, 0, 20, 20},
				{25, 19, 1, 20, 20, 0, 0, 20, 20},
				{25, 19, 1, 20, 20, 0, 0, 20, 20},
				{25, 19, 1, 20, 20, 0, 0, 20, 20}
			}[index];
		case 3:
			return new byte[][] {
				{25, 19, 1, 20, 20, 0, 10, 15, 15},
				{25, 15, 1, 14, 14, 14, 14, 14, 14},
				{25, 15, 1, 14, 14, 14, 14, 14, 14},
				{25, 15, 1, 14, 14, 14, 14, 14, 14},
				{25, 15, 1, 14, 14, 14, 14, 14, 14}
			}[index];
		case 4:
			return new byte[][] {
				{25, 15, 1, 14, 14, 14, 14, 14, 14},
				{25, 15, 1, 14, 14, 14, 14, 14, 14},
				{25, 15, 1, 14, 14, 14, 14, 14, 14},
				{25, 15, 1, 14, 14, 14, 14, 14, 14},
				{25, 15, 1, 14, 14, 14, 14, 14, 14}
			}[index];
		}
		return null;
	}

    /** Drop table for a stage kind and index; kind -1 picks the row by rankLevel. */
    private final byte[] getWaveTable(int kind, int index) {
        // Index 0 is the drop chance, and entries 1..11 are weights that sum to 100 in every row
        // with a drop chance. Row 0 of kinds -1 and 0 has only ten zeros, which is enough because
        // a drop chance of 0 stops the spawner before it reads further.
        switch (kind) {
            case -1: {
                return new byte[][]{
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {25, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0},
                    {25, 0, 0, 0, 50, 0, 0, 0, 0, 50, 0, 0},
                    {25, 0, 0, 35, 35, 0, 0, 0, 0, 30, 0, 0},
                    {25, 0, 0, 35, 35, 0, 0, 0, 0, 25, 5, 0},
                    {25, 0, 0, 35, 35, 0, 0, 0, 0, 25, 5, 0},
                    {25, 0, 0, 30, 30, 0, 0, 20, 0, 15, 5, 0},
                    {25, 0, 0, 30, 30, 0, 0, 20, 0, 15, 5, 0},
                    {25, 0, 0, 20, 20, 0, 20, 20, 0, 15, 5, 0},
                    {25, 10, 0, 20, 20, 0, 15, 15, 0, 15, 5, 0},
                    {25, 10, 0, 20, 20, 0, 10, 10, 10, 15, 5, 0},
                    {25, 10, 0, 20, 20, 0, 10, 10, 10, 15, 5, 0},
                    {25, 12, 0, 12, 12, 0, 12, 12, 11, 10, 5, 14},
                    {25, 12, 0, 12, 12, 0, 12, 12, 11, 10, 5, 14},
                    {25, 11, 0, 10, 10, 11, 11, 11, 10, 10, 5, 11},
                }[rankLevel];
            }
            // Only four rows, matching difficulty 2's stages 0..3.
            case 0: {
                return new byte[][]{
                    {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                    {25, 0, 0, 0, 50, 0, 0, 0, 0, 50, 0, 0},
                    {25, 0, 0, 35, 35, 0, 0, 0, 0, 25, 5, 0},
                    {25, 0, 0, 35, 35, 0, 0, 0, 0, 25, 5, 0},
                }[index];
            }
            case 1: {
                return new byte[][]{
                    {25, 0, 0, 28, 28, 0, 0, 18, 0, 16, 10, 0},
                    {25, 0, 0, 19, 19, 0, 19, 19, 0, 15, 9, 0},
                    {25, 0, 0, 19, 19, 0, 19, 19, 0, 16, 8, 0},
                    {25, 0, 0, 19, 19, 0, 19, 19, 0, 17, 7, 0},
                }[index];
            }
            case 2: {
                return new byte[][]{
                    {25, 10, 0, 20, 20, 0, 10, 10, 10, 15, 5, 0},
                    {25, 12, 1, 12, 12, 0, 12, 12, 12, 10, 5, 12},
                    {25, 12, 1, 12, 12, 0, 12, 12, 12, 10, 5, 12},
                    {25, 12, 1, 12, 12, 0, 12, 12, 12, 10, 5, 12},
                }[index];
            }
            case 3: {
                return new byte[][]{
                    {25, 11, 1, 11, 10, 11, 10, 10, 10, 10, 5, 11},
                    {25, 11, 1, 11, 10, 11, 10, 10, 10, 10, 5, 11},
                    {25, 11, 1, 11, 10, 11, 10, 10, 10, 10, 5, 11},
                    {25, 11, 1, 11, 10, 11, 10, 10, 10, 10, 5, 11},
                }[index];
            }
            case 4: {
                return new byte[][]{
                    {25, 11, 1, 11, 10, 11, 10, 10, 10, 10, 5, 11},
                    {25, 11, 1, 11, 10, 11, 10, 10, 10, 10, 5, 11},
                    {25, 11, 1, 11, 10, 11, 10, 10, 10, 10, 5, 11},
                    {25, 11, 1, 11, 10, 11, 10, 10, 10, 10, 5, 11},
                }[index];
            }
            default: {
                return null;
            }
        }
    }

    // Rolls the drop table and spawns the chosen item centred above host.
    private final void spawnRandomItem(Sprite host) {
        // First roll: an item appears only when 0..99 falls below the drop chance, e.g. 25 gives
        // about a quarter of platforms an item.
        if (Assets.random(0, 99) >= tileData[0]) {
            return; // no item this time
        }
        // Second roll, walked over the running sum of the weights. With {25,0,0,50,50,...}, a roll
        // of 63 passes 50 at kind 4 and gives a shield.
        int roll = Assets.random(0, 99);
        int acc = 0;
        int kind = 0;
        for (int k = 1; k < tileData.length; k++) {
            acc += tileData[k];
            if (roll < acc) {
                kind = k;
                break;
            }
        }
        Sprite item = null;
        switch (kind) {
            case 1:
                item = bgImg.copy();
                break;
            case 2:
                // With 9 or more lives, or on one roll in three, this kind gives no item.
                if (lives < 9 && Assets.random(0, 99) < 67) {
                    item = chain.copy();
                }
                break;
            case 3:
                item = chainBoss.copy();
                break;
            case 4:
                item = shield.copy();
                break;
            case 5:
                item = castleBg.copy();
                break;
            case 6:
                item = hintSprite.copy();
                break;
            case 7:
                item = itemMarker7.copy();
                break;
            case 8:
                item = itemMarker6.copy();
                break;
            default:
                return; // no item for this roll
        }
        if (item != null) {
            // Centred over the host and smallGap above its top, in 1/16 px.
            item.setPosition(
                (host.x
                        + ((host.width - item.width) >> 1)) <<
                            4,
                (host.y - item.height - smallGap) << 4);
            addSprite(item);
        }
    }

    // Same as spawnRandomItem, with the larger set of item kinds.
    private void spawnRandomItemExtended(Sprite host) {
        // Same two rolls as spawnRandomItem, over the twelve-entry wave tables.
        if (Assets.random(0, 99) >= tileData[0]) {
            return; // no item this time
        }
        int roll = Assets.random(0, 99);
        int acc = 0;
        int kind = 0;
        for (int k = 1; k < tileData.length; k++) {
            acc += tileData[k];
            if (roll < acc) {
                kind = k;
                break;
            }
        }
        Sprite item = null;
        // Kinds 6 to 11 copy templates that exist only in difficulty 2, so only the descending
        // spawner may reach them.
        switch (kind) {
            case 1:
                item = bgImg.copy();
                break;
            case 2:
                if (lives < 9 && Assets.random(0, 99) < 67) {
                    item = chain.copy();
                }
                break;
            case 3:
                item = chainBoss.copy();
                break;
            case 4:
                item = shield.copy();
                break;
            case 5:
                item = castleBg.copy();
                break;
            case 6:
                item = itemMarker8.copy();
                break;
            case 7:
                item = itemMarker9.copy();
                break;
            case 8:
                item = coinSprite2.copy();
                break;
            case 9:
                item = itemMarker11.copy();
                break;
            case 10:
                item = itemMarker12.copy();
                break;
            case 11:
                // hosts of type 0, 1 and 3 give an altar, all others an arrow
                item =
                    host.type == 0
                                || host.type == 3
                                || host.type == 1
                            ? itemMarker13.copy()
                            : bgImg.copy();
                break;
            default:
                return; // no item for this roll
        }
        if (item != null) {
            item.setPosition(
                (host.x
                        + ((host.width - item.width) >> 1)) <<
                            4,
                (host.y - item.height - smallGap) << 4);
            addSprite(item);
        }
    }

    // Drops active sprites that have fallen below the visible area.
    private void removeOffscreenBelow() {
        // Walks backward so that each removeSprite shift only moves entries already checked.
        for (int i = coins.length - 1; i >= 0; i--) {
            if (coins[i].y > Assets.viewY + Assets.screenHeight + 2)
                removeSprite(i);
        }
    }

    // Drops active sprites that have left the top of the visible area.
    private void removeOffscreenAbove() {
        for (int i = coins.length - 1; i >= 0; i--) {
            if (coins[i].y < Assets.viewY - 30)
                removeSprite(i);
        }
    }

    // Every third frame spawns a hazard particle somewhere on the player.
    private void emitEffect() {
        // Runs only while a power-up is active, on ticks where bombCount is a multiple of 3.
        if (activeHazard != null && bombCount % 3 == 0) {
            // The start point is a random pixel inside the player's frame.
            int px = Assets.random(player.x, player.x + player.width), py = Assets.random(player.y, player.y + player.height);
            short[][] dew = {
                { 0x0c00, 0, 16 },
                { 0x0200, 100 },
                { 1, 5 }
            };
            Particle longDew = new Particle();
            // Particle positions are in 1/16 px like sprites.
            longDew.setPosition(px << 4, py << 4);
            longDew.frames = activeHazard;
            longDew.addScript(dew);
            // Added to the far layer, which paint draws over the player.
            bgLayerFar.add(longDew);
        }
    }

    /** Burst of ten particles around host; type 5 sprites aim the burst by their rotation. */
    private void emitParticles(Sprite host) {
        // By default the burst starts 20 px above the host's centre and fans around angle 0.
        int px = host.x + (host.width >> 1);
        int py = host.y - 20;
        int axis = 0;
        if (host.type == 5) {
            px = host.x + 9;
            py = host.y + 15;
            // For a turning platform the fan follows its frame: frame 8 gives 180 - 8 * 11.25 = 90
            // degrees, with the origin at (9, 15) inside it.
            axis = Trig.toAngle(180) - (host.frame) * angleStep;
        }
        short[][] spark = {
            { (short) 0x8400, 0, 3 },
            { 0x0200, 100 },
            { 0x0100, 5 },
            { 1, 5 }
        };
        for (int k = 0; k < 10; k++) {
            Particle p = new Particle();
            // Each particle gets its own angle within 30 degrees of the axis.
            int angle = axis + Trig.toAngle(Assets.random(-30, 30));
            // speed 30 with small random jitter
            int r = 30 + Assets.random(-10, 10);
            p.frames = bandDrawerA;
            // The first row carries the start point shifted to 1/16 px, and the second carries r
            // times the cosine and sine of the angle, both cast to short.
            p.addScript(new short[][] {
                {6, (short) (px << 4), (short) (py << 4) },
                {24, (short) (r * Trig.cos(angle)), (short) (r * Trig.sin(angle)) }
            });
            p.addScript(spark);
            bgLayerNear.add(p);
        }
    }

    /**
     * Runs one tick of screen logic. The soft keys switch mode, and in mode 0 the phase decides
     * what runs: play in phase 0, the start wait in 1, the results keys in 2, the explanation in 3
     * and the talk panel in 4. Modes 1 to 3 only read the soft keys.
     */
    public final void update() {
        if (this.mode == 0) {
            // A soft key consumes the tick, so no play runs on the tick an overlay opens.
            if (GameCanvas.isPressed(GameCanvas.fpRIGHTSOFT)) {
                this.mode = 1;
                return;
            }
            if (GameCanvas.isPressed(GameCanvas.fpLEFTSOFT)) {
                this.mode = 2;
                return;
            }
            if (phase == 0) {
                if (difficulty == 0) {
                    // The digit codes are read on the map only.
                    if (GameCanvas.isPressed(GameCanvas.fpSTAR)) {
                        this.text.setLength(0);
                    } else if (GameCanvas.isPressed(-1) && this.text.length() < ("1286425664864").length()) {
                        this.text.append(GameCanvas.fPressed); // collect typed key digits
                        if (this.text.toString().equals("1286425664864")) {
                            // cheat: unlock all worlds and stages
                            text.setLength(0);
                            bestWorld = 4;
                            bestStage = 5;
                            rankLevel = 14;
                            // The flags are set before saveSettings so the maxima persist; 4 and 5
                            // are the same caps resetProgress uses.
                            GameCanvas.setFlag(8, rankLevel);
                            GameCanvas.setFlag(2, bestWorld);
                            GameCanvas.setFlag(3, bestStage);
                            GameCanvas.saveSettings();
                        } else if (this.text.toString().equals("8642566412864")) {
                            // cheat: reset saved progress
                            text.setLength(0);
                            // Moves the cursor back to world 0 as a world change would, then
                            // zeroes progress and writes flags 2 to 6 and 8.
                            characterType = 0;
                            scrollX = this.levelTable[characterType][0];
                            scrollY = this.levelTable[characterType][1];
                            this.cursor.state[0] = 1;
                            this.frameIndex = -10;
                            bestWorld = 0;
                            bestStage = 0;
                            rankLevel = 0;
                            characterType = 0;
                            currentStage = 0;
                            difficulty = 0;
                            GameCanvas.setFlag(8, rankLevel);
                            GameCanvas.setFlag(2, bestWorld);
                            GameCanvas.setFlag(3, bestStage);
                            GameCanvas.setFlag(4, characterType);
                            GameCanvas.setFlag(5, currentStage);
                            GameCanvas.setFlag(6, difficulty);
                            GameCanvas.saveSettings();
                        }
                    }
                    // The map controller runs on every tick of phase 0, after the code check.
                    this.handleInput();
                } else if (difficulty != 1 && difficulty != 3) {
                    if (difficulty == 2) {
                        // Descending mode has no charge gauge, so only the diamond toggle applies.
                        if (GameCanvas.isPressed(GameCanvas.fpDIAMOND)) {
                            hintEnabled = !hintEnabled;
                        }
                        // The order is fixed. The fall check comes first, culling runs before
                        // spawning so the spawner sees the newest survivor, the platforms move
                        // before the scroll, and the player moves last so its landing tests see
                        // this tick's platform positions.
                        this.checkLevelEnd();
                        this.removePlatformsAbove();
                        this.removeOffscreenAbove();
                        this.spawnPlatformBelow();
                        this.updatePlatforms();
                        this.updateScrollingSprites();
                        this.scrollBack();
                        this.updatePlayer2();
                        this.bgLayerNear.update();
                        this.bgLayerFar.update();
                        this.emitEffect();
                        this.easeTowardsTarget();
                    }
                } else {
                    // Upward mode also toggles the charge gauge with the star key.
                    if (GameCanvas.isPressed(GameCanvas.fpSTAR))
                        ammoEnabled = !ammoEnabled;
                    if (GameCanvas.isPressed(GameCanvas.fpDIAMOND))
                        hintEnabled = !hintEnabled;
                    this.checkLevelEnd();
                    this.updatePlatforms();
                    this.updateScrollingSprites();
                    // The player moves before scrollCamera, so the camera follows this tick's
                    // jump; culling and spawning then run on the scrolled positions.
                    this.updatePlayer();
                    this.scrollCamera();
                    this.removePlatformsBelow();
                    this.removeOffscreenBelow();
                    this.spawnPlatformsAbove();
                    this.bgLayerNear.update();
                    this.bgLayerFar.update();
                    this.emitEffect();
                    this.easeTowardsTarget();
                }
                // Counts only play ticks, so the every-N timings pause in other phases.
                this.bombCount++;
                return;
            }
            if (phase == 1) {
                // Select, 5 or 0 start play from the wait phase.
                if (GameCanvas.isPressed(GameCanvas.fpSELECT | GameCanvas.fp5) || GameCanvas.isPressed(GameCanvas.fp0)) {
                    if (difficulty == 1 || difficulty == 3) {
                        // In the upward mode the player starts walking at once.
                        this.player.setAction(3);
                    }
                    phase = 0;
                    return;
                }
            } else if (phase == 2) {
                // Results keys wait until paint has finished sliding the banner in.
                if (this.paused) {
                    if (endingType == 0) {
                        // Except after stage 3 of difficulty 2, saveProgress handles the keys and
                        // moves to the next stage.
                        if (currentStage != 3 || difficulty != 2) {
                            saveProgress();
                            return;
                        }
                        if (GameCanvas.isPressed(GameCanvas.fpSELECT | GameCanvas.fp5)) {
                            // The results images are dropped before the closing talk loads its
                            // own.
                            buttonImage = null;
                            buttonBase = null;
                            buttonHover = null;
                            digitImages = null;
                            rightButton = null;
                            cardFrontImage = null;
                            cardEdgeImage = null;
                            // Odd entries hold each world's closing lines.
                            this.doorIndex = (byte) ((characterType << 1) + 1);
                            initWordPanels();
                            phase = 4;
                            return;
                        }
                    } else if (endingType == 1 && GameCanvas.isPressed(GameCanvas.fpSELECT | GameCanvas.fp5)) {
                        GameCanvas.requestScreen(GameCanvas.HIGHSCORES_INIT);
                        return;
                    }
                }
            } else if (phase == 3) {
                // Closing the dialog with its own input or with key 0 drops the references before
                // destroyResources, so the explanation assets can be freed.
                if (this.explainBox.handleInput() || GameCanvas.isPressed(GameCanvas.fp0)) {
                    this.bonusSprite = null;
                    this.explainBox = null;
                    this.explainLines = null;
                    // References are cleared before destroyResources so the explanation assets can
                    // be freed.
                    GameCanvas.destroyResources();
                    phase = 1;
                    return;
                }
            } else if (phase == 4) {
                // The blink timer does not advance during screen transitions.
                if (!GameCanvas.isTransitioning())
                    this.talkTimer++;
                if (GameCanvas.isPressed(GameCanvas.fpSELECT | GameCanvas.fp5)) {
                    this.talkTimer = 0;
                }
                // Key 0 skips the talk. Before any play it opens the explanation; after play it
                // hands the key to saveProgress, which reads the same press.
                if (GameCanvas.isPressed(GameCanvas.fp0)) {
                    if (this.bombCount == 0) {
                        releaseWordPanels();
                        phase = 3;
                    } else {
                        saveProgress();
                    }
                }
                // When a line finishes, the line for the next exitCode is shown. Once getTalkLine
                // returns null, the sequence ends the same way as key 0.
                if (this.stageData.handleInput()) {
                    // Each finished line flips the speaker and moves to the next line.
                    this.loaded = !this.loaded;
                    this.exitCode++;
                    if (getTalkLine(this.exitCode) != null) {
                        Assets.playSound(8);
                        this.stageData.setText(getTalkLine(this.exitCode));
                        return;
                    } else if (this.bombCount == 0) {
                        releaseWordPanels();
                        phase = 3;
                        return;
                    } else {
                        saveProgress();
                    }
                }
                // The talk panel consumes the tick.
                return;
            }
        } else if (this.mode == 1) {
            // Mode 1 only waits for the right soft key.
            if (GameCanvas.isPressed(GameCanvas.fpRIGHTSOFT)) {
                this.mode = 0;
                return;
            }
        } else if (this.mode == 2) {
            // In mode 2 the left soft key leaves for the options screen and the right soft key
            // returns to play.
            if (GameCanvas.isPressed(GameCanvas.fpLEFTSOFT)) {
                GameCanvas.requestScreen(GameCanvas.OPTIONS_INIT);
                return;
            }
            if (GameCanvas.isPressed(GameCanvas.fpRIGHTSOFT)) {
                this.mode = 0;
                return;
            }
        } else if (this.mode == 3) {
            if (GameCanvas.isPressed(GameCanvas.fpLEFTSOFT)) {
                // End-of-run menu, left soft key. Endless play resets the run in place; staged
                // play restarts the world at stage 0 with 4 lives.
                if (endingType == 1) {
                    if (difficulty == 1) {
                        this.currentHp = 0;
                        this.pauseTicks = 0;
                        this.difficultyLevel = 0;
                        lives = 0;
                        distance = 0;
                        this.mode = 0;
                        phase = 1;
                        GameCanvas.requestSubScreen(0);
                        return;
                    }
                    if (difficulty == 2) {
                        this.currentHp = 0;
                        this.pauseTicks = 0;
                        this.difficultyLevel = 0;
                        lives = 0;
                        distance = 0;
                        this.mode = 0;
                        phase = 1;
                        GameCanvas.requestSubScreen(0);
                        return;
                    }
                } else if (endingType == 0) {
                    currentStage = 0;
                    lives = 4;
                    gameMode = 1;
                    distance = 0;
                    GameCanvas.setFlag(5, currentStage);
                    // gameMode 1 makes the next screen an upward stage.
                    GameCanvas.setFlag(6, gameMode);
                    GameCanvas.setFlag(7, lives);
                    GameCanvas.setStat(18, distance);
                    GameCanvas.saveSettings();
                    GameCanvas.requestScreen(GameCanvas.GAME_INIT);
                    return;
                }
            } else if (GameCanvas.isPressed(GameCanvas.fpRIGHTSOFT)) {
                // End-of-run menu, right soft key. Endless play records the height and opens score
                // entry; staged play resets the stage and goes to options.
                if (endingType == 1) {
                    if (difficulty == 1) {
                        GameCanvas.setStat(2, currentHp);
                        HighScoreScreen.beginEntry(false, GameCanvas.OPTIONS_INIT, 5, GameCanvas.CLIMB_SCORE1, GameCanvas.CLIMB_NAME1, 2, true, true);
                        GameCanvas.requestScreen(GameCanvas.HIGHSCORES_INIT);
                        return;
                    }
                    if (difficulty == 2) {
                        GameCanvas.setStat(2, currentHp);
                        HighScoreScreen.beginEntry(false, GameCanvas.OPTIONS_INIT, 5, GameCanvas.DESCENT_SCORE1, GameCanvas.DESCENT_NAME1, 2, true, false);
                        GameCanvas.requestScreen(GameCanvas.HIGHSCORES_INIT);
                        return;
                    }
                } else if (endingType == 0) {
                    currentStage = 0;
                    lives = 4;
                    gameMode = 1;
                    distance = 0;
                    GameCanvas.setFlag(5, currentStage);
                    GameCanvas.setFlag(6, gameMode);
                    GameCanvas.setFlag(7, lives);
                    GameCanvas.setStat(18, distance);
                    GameCanvas.saveSettings();
                    GameCanvas.requestScreen(GameCanvas.OPTIONS_INIT);
                }
            }
        }
    }

	/**
	 * Map controller. Select starts the chosen world; the direction keys cycle worlds from 0 to
	 * bestWorld and restart the cursor slide and picture reveal. It then animates the cursor and
	 * whichever decoration belongs to the selected world.
	 */
	private void handleInput() {

		// The choice is saved for a staged run; an endless run takes gameMode from bgIndex
		// instead.
		if (GameCanvas.isPressed(GameCanvas.fpSELECT | GameCanvas.fp5)) {
			if (endingType == 0) {
				gameMode = 1;
				GameCanvas.setFlag(4, characterType);
				GameCanvas.setFlag(5, currentStage);
				GameCanvas.setFlag(6, gameMode);
				GameCanvas.saveSettings();
			} else if (endingType == 1) {
				gameMode = bgIndex;
			}
			currentStage = 0;
			GameCanvas.requestScreen(GameCanvas.GAME_INIT);
		}

		// Moving past either end wraps, e.g. with bestWorld 2, moving back from world 0 selects
		// world 2.
		if (GameCanvas.isPressed(GameCanvas.fpUP | GameCanvas.fpLEFT | GameCanvas.fp2 | GameCanvas.fp4)) {
			characterType--;
			if (characterType < 0) {
				characterType = bestWorld;
			}
			scrollX = levelTable[characterType][0];
			scrollY = levelTable[characterType][1];

			cursor.state[0] = 1;
			frameIndex = -10;
		}

		if (GameCanvas.isPressed(GameCanvas.fpDOWN | GameCanvas.fpRIGHT | GameCanvas.fp8 | GameCanvas.fp6)) {
			characterType++;
			if (characterType > bestWorld) {
				characterType = 0;
			}
			scrollX = levelTable[characterType][0];
			scrollY = levelTable[characterType][1];

			cursor.state[0] = 1;
			frameIndex = -10;
		}

		// Keeps animFrame's stat slot in step with the selection, since paint shows that slot's
		// best distance.
		switch (characterType) {
		case 0:
			animFrame = 13;
			break;
		case 1:
			animFrame = 14;
			break;
		case 2:
			animFrame = 15;
			break;
		case 3:
			animFrame = 16;
			break;
		case 4:
			animFrame = 17;
			break;
		}

		// slide the cursor towards the selected world, then let it bob in place
		if (cursor.state[0] == 1) {
			// The cursor moves a quarter of the remaining gap each tick and stops once the quarter
			// rounds to 0. From 40 px away it moves 10, 7, 5, 4, 3, 2, 2, 1, 1, 1, 1 and stops 3
			// px short; arithmetic shifts keep negative gaps moving until they close.
			int dx = (Assets.viewX + scrollX - cursor.x) >> 2;
			int dy = (Assets.viewY + scrollY - cursor.y) >> 2;
			if (dx == 0 && dy == 0) {
				cursor.state[0] = 0;
			} else {
				cursor.moveBy(dx << 4, dy << 4);
			}
		} else {
			// Adding the change of 2·cos(20·bombCount) each tick makes the position follow that
			// cosine, one cycle every 18 ticks.
			cursor.vy = 2 * (Trig.cos(Trig.toAngle(20 * bombCount)) - Trig.cos(Trig
					.toAngle(20 * (bombCount - 1))));

			cursor.move();
		}

		// The reveal grows 10 px per tick and is clamped to the picture width.
		frameIndex += 10;
		if (frameIndex > frameImages[characterType].getWidth()) {
			frameIndex = frameImages[characterType].getWidth();
		}

		if (characterType == 0) {
			cursorSprite.state[0] = 1;
			// Only the selected world's decoration animates and grows; the others shrink back.
			cursorSprite.playLoop();
			cursorSprite.counters[0] += 3;
		} else {
			cursorSprite.state[0] = 0;
			cursorSprite.counters[0] -= 3;
		}

		if (characterType == 2) {
			flameSprite.state[0] = 1;
			flameSprite.playLoop();
			flameSprite.counters[0] += 3;
		} else {
			flameSprite.state[0] = 0;
			flameSprite.counters[0] -= 3;
		}

		if (characterType == 4) {
			bottomGauge.state[0] = 1;
			bottomGauge.playLoop();
			bottomGauge.counters[0] += 2;
		} else {
			bottomGauge.state[0] = 0;
			bottomGauge.counters[0] -= 2;
		}

		// Bird: in state 0 it rises on frame 3 of its loop, and in state 1 it sinks 2 px per tick.
		if (characterType == 3) {
			if (bird.state[0] == 0) {
				bird.playLoop();
				if (bird.frame == 3) {
					bird.moveBy(0, -32);
				}
			} else {
				bird.moveBy(0, 32);
			}

			// The bird bobs between viewY+35 and viewY+55 (plus yOffset), moving 2 px per tick
			// (32 in 1/16 units).
			if (bird.y < Assets.viewY + 35 + yOffset) {
				bird.state[0] = 1;
				bird.startAction(0, 0);
				bird.setPosition(bird.fixedX, (Assets.viewY + 35 + yOffset) << 4);
			} else if (bird.y > Assets.viewY + 55 + yOffset) {
				bird.state[0] = 0;
				bird.setPosition(bird.fixedX, (Assets.viewY + 55 + yOffset) << 4);
			}
		}

		if (characterType == 1 && dart.state[0] == 0) {
			// The dart waits 5 ticks on the ground, then launches at -80 with gravity of 32 per
			// tick until it lands back at viewY+81.
			if (dart.counters[0] == 5) {
				dart.counters[0] = 0;
				dart.vy = -80;
				dart.state[0] = 1;
			} else {
				dart.counters[0]++;
			}
		} else if (dart.state[0] == 1) {
			// The dart keeps flying after the selection leaves world 1, because only the launch
			// requires world 1.
			dart.move();
			dart.vy += 32;

			if (dart.y > (Assets.viewY + 81 + yOffset)) {
				dart.state[0] = 0;
				dart.setPosition(dart.fixedX, (Assets.viewY + 81 + yOffset) << 4);
			}
		}

		// Coins hop only for world 1, each waiting a random 1..6 ticks (rerolled every tick)
		// before a hop at -48 with gravity 32 per tick.
		for (int idx = 0; idx < coinSprites.length; idx++) {

			if (characterType == 1 && coinSprites[idx].state[0] == 0) {
				if (coinSprites[idx].counters[0] >= Assets.random(1, 6)) {
					coinSprites[idx].counters[0] = 0;
					coinSprites[idx].vy = -48;
					coinSprites[idx].state[0] = 1;
				} else {
					coinSprites[idx].counters[0]++;
				}
			} else if (coinSprites[idx].state[0] == 1) {
				coinSprites[idx].move();
				coinSprites[idx].vy += 32;

				// A coin lands back at its own rest y kept in state[1].
				if (coinSprites[idx].y > (Assets.viewY + coinSprites[idx].state[1])) {
					coinSprites[idx].state[0] = 0;
					coinSprites[idx].setPosition(coinSprites[idx].fixedX,
							(Assets.viewY + coinSprites[idx].state[1]) << 4);
				}
			}
		}
	}

	/**
	 * Upward-mode camera. Once the goal is reached and the player stands at the newest platform's
	 * level, everything is pulled down up to 5 px per tick until that platform sits one platform
	 * height above the bottom. Otherwise, whenever the player rises above the top quarter,
	 * everything shifts down so the player stays on that line.
	 */
	private void scrollCamera() {
		if (player.y + player.height - 2 <= platforms[platforms.length - 1].y && gameOver) {
			if (platforms[platforms.length - 1].y < Assets.viewY + Assets.screenHeight - basePlatform.height) {
				// For example, 12 px of remaining gap moves everything 5 px this tick.
				int pullDown = Math.min(5, Assets.viewY + (Assets.screenHeight)
						- platforms[platforms.length - 1].y - basePlatform.height);
				// The background moves half as far, e.g. 5 px of scroll adds 2.
				animTick += pullDown >> 1;

				for (int idx = 0; idx < platforms.length; idx++) {
					platforms[idx].moveBy(0, pullDown << 4);
				}
				for (int idx = 0; idx < coins.length; idx++) {
					coins[idx].moveBy(0, pullDown << 4);
				}

				bgLayerNear.moveBy(0, pullDown << 4);
				bgLayerFar.moveBy(0, pullDown << 4);
				player.moveBy(0, pullDown << 4);
			}
		} else if (player.y < Assets.viewY + (Assets.screenHeight >> 2)) {
			// The shift is how far the player is above the quarter line, e.g. 7 px.
			int scrollTo = Assets.viewY + (Assets.screenHeight >> 2) - player.y;

			pauseTicks += scrollTo;
			// Height in field heights, e.g. 416 px scrolled on a 208-pixel field is 2.
			currentHp = pauseTicks / screenPad;

			if (endingType == 1) {
				// Takes the highest level whose threshold the height exceeds, e.g. height 45 gives
				// 2, and only ever raises difficultyLevel; height 0 matches no level.
				for (byte diffIndex = 4; diffIndex >= 0; diffIndex--) {
					if (currentHp > diffIndex * 20) {
						if (difficultyLevel < diffIndex) {
							difficultyLevel = diffIndex;
							actionWeights = getPatternWeights(-1, 0);
						}
						break;
					}
				}
			}

			animTick += scrollTo >> 1;
			for (int idx = 0; idx < platforms.length; idx++) {
				platforms[idx].moveBy(0, scrollTo << 4);
			}
			for (int idx = 0; idx < coins.length; idx++) {
				coins[idx].moveBy(0, scrollTo << 4);
			}

			bgLayerNear.moveBy(0, scrollTo << 4);
			bgLayerFar.moveBy(0, scrollTo << 4);
			player.moveBy(0, scrollTo << 4);
		}
	}

	/**
	 * Descending-mode scroll. It moves the track up by restY (1/16 px per tick) while the newest
	 * platform is still below the view and the player is active; otherwise it stops and clears
	 * running. A plunging player is not moved, so it stays still on screen while the track rushes
	 * past.
	 */
	private void scrollBack() {
		if (!active
				|| platforms[platforms.length - 1].y + basePlatform.height <= Assets.viewY
						+ (Assets.screenHeight)) {
			running = false;
			if (player.state[0] == 5) {
				// Once the track has stopped, a plunging player falls by restY itself.
				player.moveBy(0, restY);
			}
		} else {
			int step = restY;
			if (gameOver) {
				// After the goal the step is capped so the floor stops exactly at the bottom edge,
				// e.g. 3 px to go allows 48.
				step = Math.min(restY,
						(platforms[platforms.length - 1].y + basePlatform.height
								- (Assets.viewY) - (Assets.screenHeight)) << 4);
			}

			pauseTicks += step >> 4;
			// Height in half fields, e.g. 208 px scrolled on a 208-pixel field is 2.
			currentHp = pauseTicks / (screenPad >> 1);

			if (endingType == 1) {
				for (byte diffIndex = 4; diffIndex >= 0; diffIndex--) {
					// Levels here start at height >= 0, so difficultyLevel follows the height from
					// the first tick.
					if (currentHp >= diffIndex * 20) {
						if (difficultyLevel < diffIndex) {
							difficultyLevel = diffIndex;
							actionWeights = getMoveWeights(-1, 0);

							// Each level also speeds the scroll, e.g. level 2 on a 222-pixel
							// screen gives 32 + 2 * 7 = 46, and restY never drops below it.
							currentX = baseSpacing + diffIndex
								* spacingStep;
							if (restY < currentX) {
								restY = currentX;
							}
						}
						break;
					}
				}
			}

			delayTicks += step;
			// The background moves half as far, in pixels: delayTicks / 32.
			animTick = (delayTicks >> 4) >> 1;

			for (int idx = 0; idx < platforms.length; idx++) {
				platforms[idx].moveBy(0, -step);
			}
			for (int idx = 0; idx < coins.length; idx++) {
				coins[idx].moveBy(0, -step);
			}

			if (player.state[0] != 5) {
				player.moveBy(0, -step);
			}

			bgLayerNear.moveBy(0, -step);
			bgLayerFar.moveBy(0, -step);
		}
	}

	private final void easeTowardsTarget() {
		// Moves cursorCol a quarter of the gap and snaps once the quarter rounds to 0. From 0
		// toward 38 it shows 9, 16, 21, 25, 28, 30, 32, 33, 34, 35, 36, 37, 38.
		int diff = cursorRow - cursorCol >> 2;
		if (diff == 0) {
			cursorCol = cursorRow;
		} else {
			cursorCol += diff;
		}
	}

	/**
	 * Upward-mode player step. Holding Select charges a jump and releasing it launches from a
	 * standing or hanging position. It then applies gravity by movement state, tests landings on
	 * the newest-first platform list, collects one item, runs the power-up timer, bounces off the
	 * side walls, and starts the exit once the player stands at the newest platform's level.
	 */
	private final void updatePlayer() {
		// holding the key charges the jump
		if (GameCanvas.isHeld(GameCanvas.fpSELECT | GameCanvas.fp5)) {
			charging = false;

			if (player.state[0] == 2
					|| player.state[0] == 1) {
				charging = true;

				// Charge grows 1 per tick, or 2 with power-up 12, up to a cap of 10, or 7 with
				// power-up 3. Each tick past the cap counts in attackPower; at 5 (10 with power-up
				// 12) the charge collapses. With cap 10 the charge is full on tick 10 and drops to
				// 0 on tick 15.
				if (player.state[1] == 12) {
					charge += 2;
				} else {
					charge++;
				}

				int maxCharge = 10;
				if (player.state[1] == 3) {
					maxCharge = 7;
				}

				if (charge > maxCharge) {
					attackPower++;

					int maxBounces = 5;
					if (player.state[1] == 12) {
						maxBounces = 10;
					}
					if (attackPower < maxBounces) {
						charge = maxCharge;
					} else {
						charge = 0;
						attackPower = 0;
					}
				}
			} else {
				// Holding while airborne keeps no charge.
				charge = 0;
				attackPower = 0;
			}
		}

		// releasing the key jumps off the current platform
		if (GameCanvas.isReleased(GameCanvas.fpSELECT | GameCanvas.fp5)) {
			charging = false;
			if (player.state[0] == 2) {
				accel = 0;
				boostOffset = 0;

				// The jump adds the platform's own vertical speed. With charge 10 on a 222-pixel
				// screen, -80 - 400 = -480 before any bonus.
				player.vy = -hitboxFull - bounceStep * charge
						+ player.vy;
				// Power-up 4 and type 4 platforms each add half again; type 8 platforms add a
				// quarter.
				if (player.state[1] == 4) {
					player.vy += player.vy >> 1;
				}

				if (contact != null) {
					if (contact.type == 4) {
						contact.startAction(2, 0);
						player.vy += player.vy >> 1;
					}
					if (contact.type == 8) {
						contact.startAction(2, 0);
						player.vy += player.vy >> 2;
					}
				}

				if (contact != null) {
					if (contact.type == 9 && contact.action != 2) {
						contact.startAction(0, 0);
					}
				}

				// A full charge adds 8 to the meter; once it passes 38, e.g. 32 + 8 = 40, this
				// jump doubles, bursts particles and empties the meter.
				if (charge == 10) {
					cursorRow += 8;
				}
				if (cursorRow > 38) {
					emitParticles(player);
					player.vy <<= 1;
					cursorRow = 0;
				}

				// contact is cleared only after the spring checks above have used it.
				player.state[0] = 3;
				contact = null;

				if (charge == 10) {
					if (player.facing == 1) {
						player.startAction(9, 0);
					} else {
						player.startAction(10, 0);
					}
				} else {
					if (player.facing == 1) {
						player.startAction(5, 0);
					} else {
						player.startAction(6, 0);
					}
				}
			} else if (player.state[0] == 1) {

				// Launching from a hanging platform scores 10 and bursts particles from it.
				currentScore += 10;
				distance += 10;
				Score.total += 10;

				emitParticles(contact);

				accel = 0;
				boostOffset = 0;

				// launch along the angle of the platform the player hangs on
				player.vx = ((208 + charge * 52) * Trig
						.cos(Trig.toAngle(180)
								- (contact.frame * angleStep))) >> 4;
				// Speed is 208 + 52 per charge step, e.g. 728 at full charge, along 180 degrees
				// minus the platform's frame times angleStep.
				player.vy = ((208 + charge * 52) * Trig
						.sin(Trig.toAngle(180)
								- (contact.frame * angleStep))) >> 4;

				if (charge == 10) {
					cursorRow += 8;
				}
				if (cursorRow > 38) {
					player.vx = player.vx << 1;
					player.vy = player.vy << 1;
					cursorRow = 0;
				}

				if (player.vy < 0) {
					player.state[0] = 3;

					// A launch counts as strong when it rises at least as fast as a full-charge
					// standing jump.
					if (player.vy <= -hitboxFull - bounceStep * 10) {
						if (player.vx >= 0) {
							player.setAction(9);
						} else {
							player.setAction(10);
						}
					} else {
						if (player.vx >= 0) {
							player.setAction(5);
						} else {
							player.setAction(6);
						}
					}
				} else {
					player.state[0] = 4;

					if (player.vx >= 0) {
						player.setAction(7);
					} else {
						player.setAction(8);
					}
				}

				// A launch that reverses the direction turns the player and flips the speed fields
				// so later walking keeps the new direction.
				if (player.facing == 1 && player.vx < 0) {
					player.facing = 0;
					baseSpeed2 = (byte) (-baseSpeed2);
					fallSpeed = (byte) (-fallSpeed);
				}
				if (player.facing == 0 && player.vx >= 0) {
					player.facing = 1;
					baseSpeed2 = (byte) (-baseSpeed2);
					fallSpeed = (byte) (-fallSpeed);
				}

				player.airborne = true;

				contact = null;
			}

			charge = 0;
			attackPower = 0;
		}

		// The position before this tick's movement is kept for the landing tests.
		cameraX = player.x;
		cameraY = player.y;

		switch (player.state[0]) {

		case 2:
			if (contact != null) {
				// Standing rides the platform's vertical motion; type 6 also moves the player down
				// 5/16 px per tick.
				player.vy = contact.vy;

				if (contact.type == 6) {
					player.moveBy(0, 5);
				}
			}
			player.move();
			player.playLoop();

			// the player walked off the platform
			if (!Sprite.collides(player, 0, contact, 0)) {

				// Leaving a spring resets it, as does leaving a type 9 platform that has not
				// reached action 2.
				if ((contact.type == 4 || contact.type == 8 || (contact.type == 9 && contact.action != 2))) {
					contact.startAction(0, 0);
				}

				contact = null;

				accel = 0;
				boostOffset = 0;
				player.vy = 0;

				player.state[0] = 4;

				charge = 0;
				attackPower = 0;

				if (player.facing == 1) {
					player.startAction(7, 0);
				} else {
					player.startAction(8, 0);
				}
			}
			break;

		case 3:

			// Rising uses 1.5 times gravity with power-up 10.
			if (player.state[1] == 10) {
				player.vy += fallStep + (fallStep >> 1);
			} else {
				player.vy += fallStep;
			}

			// More than a screen above the view, the rise stops.
			if (player.y < Assets.viewY - (Assets.screenHeight)) {
				player.vy = 0;
			}

			player.move();

			if (player.action != 10
					&& player.action != 9) {
				player.playOnce();
			} else {
				player.playLoop();
			}

			// At the apex the player switches to falling; action 2 is not replaced.
			if (player.vy >= 0) {
				player.state[0] = 4;

				if (player.action != 2) {
					if (player.facing == 1) {
						player.startAction(7, 0);
					} else {
						player.startAction(8, 0);
					}
				}
			}
			break;

		case 4:

			if (player.state[1] == 10) {
				player.vy += fallStep + (fallStep >> 1);
			} else {
				player.vy += fallStep;
			}
			// The fall speed is capped at the height of the player's box 1 per tick.
			if (player.vy > (player.frameInfo[1].height << 4)) {
				player.vy = (player.frameInfo[1].height << 4);
			}

			player.move();
			player.playOnce();

			break;

		case 6:
			// The exit animation plays once, then the results phase begins.
			if (player.playOnce()) {
				loadStageImages();
				phase = 2;
			}
			break;

		case 10:
			player.playLoop();
			break;
		}

		if (active) {
			// Tests from the newest platform down and handles only the first hit.
			for (int idx = platforms.length - 1; idx >= 0; idx--) {
				if (Sprite.collides(player, 1, platforms[idx], 0)) {
					// Touching a turning platform grabs it unless the player is already hanging.
					// The player is snapped to the platform's origin with no horizontal speed.
					if (player.state[0] != 1
						&& platforms[idx].type == 5) {

							contact = platforms[idx];

							distance += 2;
							currentScore += 2;
							Score.total += 2;

							player.vx = 0;
							player.airborne = false;
							player.state[0] = 1;
							player.setPosition(contact.fixedX, contact.fixedY);

						break;
					}
					// if the player is falling and was above the platform at the last frame -> land on it
					if (contact == null
							&& (cameraY + player.height) - 1 <= (platforms[idx].y - (platforms[idx].vy >> 4))
							&& ((player.facing == 0 && cameraX <= platforms[idx].x + platforms[idx].frameInfo[0].width) ||
								(player.facing == 1 && cameraX + player.width >= platforms[idx].x))
						) {

						// The player's feet are snapped to the platform's top row.
						player.setPosition(player.fixedX, ((platforms[idx].y - player.height) + 1) << 4);

						contact = platforms[idx];

						distance += 2;
						currentScore += 2;
						Score.total += 2;
						switch (contact.type) {

						// Walking speed on landing is the base plus any item bonus; conveyors add
						// ±12 by their own facing, types 6 and 7 ±20 and types 8 and 9 ±10 against
						// or with the facing.
						case 0:
							player.vx = baseSpeed2 + fallSpeed;
							player.state[0] = 2;
							break;

						case 3:
							if (platforms[idx].facing == 0) {
								accel = -12;
							} else {
								accel = 12;
							}
							player.vx = baseSpeed2 + fallSpeed + accel;
							player.state[0] = 2;
							break;

						case 4:
							player.vx = baseSpeed2 + fallSpeed + boostOffset;
							contact.startAction(1, 0);
							player.state[0] = 2;
							break;

						case 6:
							if (player.facing == 1) {
								boostOffset = -20;
							} else {
								boostOffset = 20;
							}
							player.vx = baseSpeed2 + fallSpeed + boostOffset;
							player.state[0] = 2;
							break;

						case 7:
							if (player.facing == 1) {
								boostOffset = 20;
							} else {
								boostOffset = -20;
							}
							player.vx = baseSpeed2 + fallSpeed + boostOffset;
							player.state[0] = 2;
							break;

						case 8:
							if (player.facing == 1) {
								boostOffset = -10;
							} else {
								boostOffset = 10;
							}
							player.vx = baseSpeed2 + fallSpeed + boostOffset;
							contact.startAction(1, 0);
							player.state[0] = 2;
							break;

						case 9:
							if (player.facing == 1) {
								boostOffset = -10;
							} else {
								boostOffset = 10;
							}
							if (platforms[idx].action != 2) {
								platforms[idx].setAction(1);
							}
							player.vx = baseSpeed2 + fallSpeed + boostOffset;
							player.state[0] = 2;
							break;
						}

						if (player.facing == 1) {
							player.startAction(3, 0);
						} else {
							player.startAction(4, 0);
						}

						break;
					}
				}
			}
		}

		// pickups
		int hitWall = 0;
		if (active) {
		// Only the first item hit each tick is collected, scanning from the newest.
		for (int idx = coins.length - 1; idx >= 0; idx--) {
			if (Sprite.collides(player, 2, coins[idx], 0)) {
				switch (coins[idx].type) {
				// Item effects by type: 0 adds a life, 1 turns the player around through the wall
				// code, 2 and 3 speed up or slow down, and 4 to 7 set power-ups 10, 4, 12 and 3
				// with their trail frames.
				case 0:
					lives++;
					break;
				case 1:
					hitWall = 1;
					break;
				case 2:
					if (player.facing == 1) {
						fallSpeed = 12;
					} else {
						fallSpeed = -12;
					}
					// Speed is recomputed from all parts so the new bonus applies at once.
					player.vx = baseSpeed2 + fallSpeed
							+ accel + boostOffset;
					player.state[1] = 1;
					this.activeHazard = bandDrawerE;
					player.counters[0] = 0;
					break;
				case 3:
					if (player.facing == 1) {
						fallSpeed = -12;
					} else {
						fallSpeed = 12;
					}
					player.vx = baseSpeed2 + fallSpeed
							+ accel + boostOffset;
					player.state[1] = 2;
					this.activeHazard = bandDrawerD;
					player.counters[0] = 0;
					break;
				case 4:
					player.state[1] = 10;
					fallSpeed = 0;
					player.vx = baseSpeed2 + fallSpeed
							+ accel + boostOffset;
					player.counters[0] = 0;
					this.activeHazard = bandDrawerB;
					break;

				case 5:
					player.state[1] = 4;
					fallSpeed = 0;
					player.vx = baseSpeed2 + fallSpeed
							+ accel + boostOffset;
					player.counters[0] = 0;
					this.activeHazard = bandDrawerG;
					break;

				case 6:
					player.state[1] = 12;
					fallSpeed = 0;
					player.vx = baseSpeed2 + fallSpeed
							+ accel + boostOffset;
					player.counters[0] = 0;
					this.activeHazard = arrowFrames;
					break;

				case 7:
					player.state[1] = 3;
					fallSpeed = 0;
					player.vx = baseSpeed2 + fallSpeed
							+ accel + boostOffset;
					player.counters[0] = 0;
					this.activeHazard = bandDrawerH;
					break;

				}

				// Every item scores 5.
				distance += 5;
				currentScore += 5;
				Score.total += 5;

				removeSprite(idx);

				break;
			}
		}
		}

		// power-up timeout; chargeLevel drives the blinking before it ends
		if (player.state[1] != 0) {
			// player.counters[0] is reset on each pickup and grows by one per tick at the end of this
			// method. The power-up lasts 100 ticks, and chargeLevel steps 3, 2, 1 across ticks
			// 56-70, 71-85 and 86-100.
			if (player.counters[0] > 100) {
				chargeLevel = 0;
				player.state[1] = 0;
				this.activeHazard = null;
				fallSpeed = 0;
				player.vx = baseSpeed2 + fallSpeed
						+ accel + boostOffset;
				player.counters[0] = 0;
			} else if (player.counters[0] > 85) {
				chargeLevel = 1;
			} else if (player.counters[0] > 70) {
				chargeLevel = 2;
			} else if (player.counters[0] > 55) {
				chargeLevel = 3;
			} else {
				chargeLevel = 0;
			}
		} else {
			chargeLevel = 0;
		}

		// Hit Walls
		if (hitWall != 0 || player.x <= Assets.viewX
				|| player.x >= Assets.viewX + Assets.screenWidth
						- player.width) {
			// At the walls the player is pushed back inside, its speed parts are flipped and the
			// facing and action are mirrored. Item type 1 takes the same path without touching a
			// wall.
			if (player.x < Assets.viewX) {
				player.setPosition(Assets.viewX << 4, player.fixedY);
			}
			if (player.x > Assets.viewX + Assets.screenWidth
					- player.width) {
				player.setPosition(
						(Assets.viewX + Assets.screenWidth
								- player.width) << 4,
						player.fixedY);
			}

			// accel is not negated because it follows the platform's facing, not the
			// player's.
			baseSpeed2 = (byte) (-baseSpeed2);
			fallSpeed = (byte) (-fallSpeed);
			boostOffset = (byte) (-boostOffset);

			// On a conveyor, vx is rebuilt because accel keeps its sign; elsewhere vx is negated.
			if (contact != null
					&& contact.type == 3) {
				player.vx = baseSpeed2 + fallSpeed
						+ accel;
			} else {
				player.vx = -player.vx;
			}

			player.facing = (player.facing == 1) ? 0
					: 1;

			// mirror the current animation
			switch (player.action) {
			// Each action swaps with its mirrored twin.
			case 3:
				player.setAction(4);
				break;
			case 4:
				player.setAction(3);
				break;

			case 5:
				player.setAction(6);
				break;
			case 6:
				player.setAction(5);
				break;

			case 7:
				player.setAction(8);
				break;
			case 8:
				player.setAction(7);
				break;

			case 9:
				player.setAction(10);
				break;
			case 10:
				player.setAction(9);
				break;
			}
		}

		// standing on a platform above the last one: drop out
		if (active && player.state[0] != 6
				&& player.y
						+ player.height - 1 <= platforms[platforms.length - 1].y && contact != null) {

			player.state[0] = 6;
			player.state[1] = 0;
			this.activeHazard = null;
			player.counters[0] = 0;

			if (player.facing == 1) {
				player.startAction(11, 0);
			} else {
				player.startAction(12, 0);
			}
		}

		// The meter drains by 1 every 8 ticks and stops at 0.
		if (bombCount % 8 == 0) {
			cursorRow--;
			if (cursorRow < 0) {
				cursorRow = 0;
			}
		}

		// Advances the power-up timer that the checks above read.
		player.counters[0]++;
	}

    /**
     * Descending-mode player step. Left and right walk (swapped by power-up 6) unless the player
     * is hurt while standing, hanging or exiting. It then moves by state, follows the platform
     * stood on, tests platforms for hanging, landing or smashing, collects one item, times
     * power-ups, handles the crumbling type 2 and the ceiling, and starts the exit at the floor.
     */
    private final void updatePlayer2() {
        if (active && (player.action != 2 || contact == null) && player.state[0] != 1 && player.state[0] != 6) {
            if ((player.state[1] != 6 && GameCanvas.isHeld(GameCanvas.fpLEFT | GameCanvas.fp4))
                    || (player.state[1] == 6 && GameCanvas.isHeld(GameCanvas.fpRIGHT | GameCanvas.fp6))) {
                // Power-ups 1 and 2 add ±48; platform types 6, 7 and 9 add their own offset.
                switch (player.state[1]) {
                    case 1:
                        fallSpeed = -48;
                        break;
                    case 2:
                        fallSpeed = 48;
                        break;
                    default:
                        fallSpeed = 0;
                        break;
                }
                if (contact != null) {
                    switch (contact.type) {
                        case 6:
                            boostOffset = 40;
                            break;
                        case 7:
                            boostOffset = -40;
                            break;
                        case 9:
                            boostOffset = 20;
                            break;
                        default:
                            boostOffset = 0;
                            break;
                    }
                }
                // For example, walking left with power-up 1 on a plain platform gives -96 + 0 - 48
                // + 0 = -144.
                player.vx = -baseSpeed + accel + fallSpeed + boostOffset;
                player.facing = 0;
                // On a platform the walk action runs; in the air only the facing of the rise, fall
                // or plunge action changes.
                if (contact != null) {
                    player.setAction(4);
                    player.state[0] = 2;
                } else {
                    if (player.action == 7) {
                         player.setAction(8);
                    } else if (player.action == 5) {
                         player.setAction(6);
                    } else if (player.action == 9) {
                         player.setAction(10);
                    }
                }
            }
            // If both directions are held, this block runs second, so its vx and facing win.
            if ((player.state[1] != 6 && GameCanvas.isHeld(GameCanvas.fpRIGHT | GameCanvas.fp6))
                    || (player.state[1] == 6 && GameCanvas.isHeld(GameCanvas.fpLEFT | GameCanvas.fp4))) {
                switch (player.state[1]) {
                    case 1:
                        fallSpeed = 48;
                        break;
                    case 2:
                        fallSpeed = -48;
                        break;
                    default:
                        fallSpeed = 0;
                        break;
                }
                if (contact != null) {
                    switch (contact.type) {
                        case 6:
                            boostOffset = -40;
                            break;
                        case 7:
                            boostOffset = 40;
                            break;
                        case 9:
                            boostOffset = -20;
                            break;
                        default:
                            boostOffset = 0;
                            break;
                    }
                }
                player.vx = baseSpeed + accel + fallSpeed + boostOffset;
                player.facing = 1;
                if (contact != null) {
                    player.setAction(3);
                    player.state[0] = 2;
                } else {
                    if (player.action == 8) {
                         player.setAction(7);
                    } else if (player.action == 6) {
                         player.setAction(5);
                    } else if (player.action == 10) {
                         player.setAction(9);
                    }
                }
            }
            // Releasing stops the walk; on a conveyor the player still drifts at its speed.
            if (GameCanvas.isReleased(GameCanvas.fpLEFT | GameCanvas.fpRIGHT | GameCanvas.fp4 | GameCanvas.fp6)) {
                player.vx = 0;
                if (contact != null) {
                     player.setAction(0);
                    player.state[0] = 0;
                    if (contact.type == 3) {
                        player.vx = accel;
                    }

                }
            }
            if (GameCanvas.isPressed(GameCanvas.fpLEFT | GameCanvas.fpRIGHT | GameCanvas.fp4 | GameCanvas.fp6)) {
                // Each press during power-up 11 advances its timer by 8 ticks, so tapping ends it
                // sooner.
                if (player.state[1] == 11) {
                    player.counters[0] += 8;
                }
            }
        }
        // Power-up 11 holds the player in place.
        if (player.state[1] == 11) {
            player.vx = 0;
        }
        cameraX = player.x;
        cameraY = player.y;
        int moveState = player.state[0];
        switch (moveState) {
            default:
                break;
            case 0:
                // Idle near the top of the screen shows action 1, otherwise action 0.
                if (player.action != 2) {
                    if (player.y < Assets.viewY + (Assets.screenHeight >> 2) + (player.height >> 1)) {
                         player.setAction(1);
                    } else {
                         player.setAction(0);
                    }
                    break;
                }
                // After three hurt ticks the idle action returns.
                energy++;
                if (energy > 2) {
                     player.setAction(0);
                    energy = 0;
                }
                break;
            case 1:
                // Hanging fills the meter by 4 per tick up to 38.
                cursorRow += 4;
                if (cursorRow > 38) {
                    cursorRow = 38;
                }
                if (player.y <= Assets.viewY + (Assets.screenHeight >> 2) || !running) {
                    // Only frame 16 of the launcher launches the player into state 5, with restY set to maxFall as
                    // the fall speed. Any other frame sets restY to 0.
                    if (contact.frame == 16) {
                        currentScore += 10;
                        distance += 10;
                        Score.total += 10;
                        emitParticles(contact);
                        player.visible = true;
                        player.state[0] = 5;
                        player.vy = 0;
                        restY = maxFall;
                        contact = null;
                    } else {
                        // restY 0 stops the scroll while the player waits on any other frame.
                        restY = 0;
                    }
                    if (player.facing == 1) {
                         player.setAction(9);
                        break;
                    }
                     player.setAction(10);
                    break;
                }
                break;
            case 2:
                break;
            case 3:
                player.vy += fallStep;
                player.move();
                clampPlayerToScreen();
                player.playOnce();
                if (player.vy >= 0) {
                    player.state[0] = 4;
                    if (player.action != 2) {
                        if (player.facing == 1) {
                             player.startAction(7, 0);
                        } else {
                             player.startAction(8, 0);
                        }

                    }
                }
                break;
            case 4:
                // Falling gravity depends on the power-up: a quarter with 8, double with 10, and
                // with 9 the speed equals the scroll speed.
                if (player.state[1] == 8) {
                    player.vy += fallStep >> 2;
                } else if (player.state[1] == 9) {
                    player.vy = restY;
                } else if (player.state[1] == 10) {
                    player.vy += fallStep << 1;
                } else {
                    player.vy += fallStep;
                }
                // Capped at the height of the player's box 1 per tick.
                if (player.vy > player.frameInfo[1].height << 4) {
                    player.vy = player.frameInfo[1].height << 4;
                }
                player.move();
                clampPlayerToScreen();
                player.playOnce();
                break;
            case 5:
                if (bombCount % 5 == 0) {
                    cursorRow--;
                    if (cursorRow < 0) {
                        cursorRow = 0;
                    }
                    // Every 5 ticks the meter drops by 1 and the smash count follows it, e.g. a
                    // meter of 38 allows 9.
                    ammo = (byte) (cursorRow / 4);
                }
                player.move();
                clampPlayerToScreen();
                player.playLoop();
                break;
            case 6:
                if (player.playOnce()) {
                    loadStageImages();
                    phase = 2;
                }
                break;
        }
        // standing or walking: follow the platform the player stands on
        if (moveState == 0 || moveState == 2) {
            if (contact != null) {
                player.vy = contact.vy;
                // A type 6 platform also moves the player down 5/16 px per tick.
                if (contact.type == 6) {
                    player.moveBy(0, 5);
                }

            }
            player.move();
            clampPlayerToScreen();
            player.playLoop();
            // Hanging on a turning platform has no walk-off test.
            if (contact != null && contact.type != 5) {
                if (!Sprite.collides(player, 0, contact, 0)) {

                    if (contact != null) {
                        if (contact.type == 4 || contact.type == 8) {
                            contact.startAction(0, 0);
                        } else if (contact.type == 9) {
                            if (contact.action != 2) {
                                contact.startAction(0, 0);
                            }
                        }
                    }
                    contact = null;
                    accel = 0;
                    boostOffset = 0;
                    player.vy = 0;
                    player.state[0] = 4;
                    if (player.vx >= 0) {
                        player.facing = 1;
                        player.startAction(7, 0);
                    } else {
                        player.facing = 0;
                        player.startAction(8, 0);
                    }
                }
            }
        }
        if (active) {
            // only the first platform touched in this frame is handled
            for (int i = platforms.length - 1; i >= 0; --i) {
                // Idle and plunging states skip this branch; a plunge uses box 2 in the branch
                // below.
                if (player.state[0] != 0 && player.state[0] != 5 && Sprite.collides(player, 1, platforms[i], 0)) {
                    // Grabbing hides the player below the platform and starts the platform's
                    // action 2, whose last frame triggers the launch.
                    if (player.state[0] != 1 && platforms[i].type == 5) {
                        contact = platforms[i];
                        accel = 0;
                        boostOffset = 0;
                        distance += 2;
                        currentScore += 2;
                        Score.total += 2;
                        contact.startAction(2, 0);
                        player.vx = 0;
                        player.visible = false;
                        player.state[0] = 1;
                        player.setPosition(contact.fixedX, contact.y + contact.height << 4);
                        break;

                    }
                    // A landing needs the falling state, feet at or above the platform top before
                    // this tick's move, and overlap on the facing side.
                    if (player.state[0] == 4 && cameraY + player.height - 1 <= platforms[i].y && ((player.facing == 0 && cameraX <= platforms[i].x + platforms[i].frameInfo[0].width) || player.facing == 1 && cameraX + player.width >= platforms[i].x)) {
                        player.setPosition(player.fixedX, platforms[i].fixedY - (player.height - 1 << 4));
                        contact = platforms[i];
                        distance += 2;
                        currentScore += 2;
                        Score.total += 2;
                        switch (contact.type) {
                            case 0:
                                player.state[0] = 0;
                                player.vx = 0;
                                player.setAction(0);
                                break;
                            // Type 1 hurts on landing unless power-up 7 shields the player.
                            case 1:
                                player.state[0] = 0;
                                player.vx = 0;
                                if (player.state[1] != 7) {
                                     player.setAction(2);
                                    health--;
                                    if (GameCanvas.getFlag(GameCanvas.FLAG_VIBRATION) == 1) {
                                        Assets.vibrate(50);
                                    }
                                } else {
                                     player.setAction(0);
                                }
                                break;
                            case 2:
                                player.state[0] = 0;
                                player.vx = 0;
                                player.setAction(0);
                                break;
                            // Conveyors carry the standing player at ±36 by their own facing.
                            case 3:
                                if (contact.facing == 0) {
                                    accel = -36;
                                } else {
                                    accel = 36;
                                }
                                player.state[0] = 0;
                                player.vx = accel;
                                player.setAction(0);
                                break;
                            case 4:
                            case 8:
                                // Springs throw the player up (-145 for type 4, -120 for type 8)
                                // unless the player also touches the ceiling.
                                if (!Sprite.collides(player, 1, goal, 0)) {
                                    player.state[0] = 3;
                                    if (contact.type == 4) {
                                        player.vy = -145;
                                    } else {
                                        player.vy = -120;
                                    }
                                    player.vx = 0;
                                    if (player.facing == 1) {
                                        player.startAction(5, 0);
                                    } else {
                                        player.startAction(6, 0);
                                    }
                                    contact.startAction(3, 0);
                                    contact = null;
                                }
                                break;
                            case 6:
                                player.state[0] = 0;
                                player.vx = 0;
                                player.setAction(0);
                                break;
                            case 7:
                                player.state[0] = 0;
                                player.vx = 0;
                                player.setAction(0);
                                break;
                            case 9:
                                player.state[0] = 0;
                                player.vx = 0;
                                player.setAction(0);
                                // Type 9 starts crumbling on landing; updatePlatforms finishes it.
                                if (platforms[i].action != 2) {
                                    platforms[i].setAction(1);
                                }
                                break;
                        }
                        break;
                    }
                } else if (player.state[0] == 5 && platforms[i].type != 5 && Sprite.collides(player, 2, platforms[i], 0)) {
                    distance += 2;
                    currentScore += 2;
                    Score.total += 2;
                    if (ammo > 0 && (running || player.y + player.height - 1 < platforms[platforms.length - 1].y)) {
                        Sprite replacement = bossFrames.copy();
                        replacement.setPosition(platforms[i].fixedX, platforms[i].fixedY);
                        // The debris copy takes the platform's slot, keeping the array order.
                        platforms[i] = replacement;
                        cursorRow -= 4;
                        if (cursorRow < 0) {
                            cursorRow = 0;
                        }
                    } else {
                        cursorRow = 0;
                        ammo = 10;
                        restY = currentX;
                        player.setPosition(player.fixedX, platforms[i].fixedY - (player.height - 1 << 4));
                        contact = platforms[i];
                        switch (contact.type) {
                            case 0:
                                player.state[0] = 0;
                                player.vx = 0;
                                player.setAction(0);
                                break;
                            case 1:
                                player.state[0] = 0;
                                player.vx = 0;
                                if (player.state[1] != 7) {
                                     player.setAction(2);
                                    health--;
                                    if (GameCanvas.getFlag(GameCanvas.FLAG_VIBRATION) == 1) {
                                        Assets.vibrate(50);
                                    }
                                } else {
                                     player.setAction(0);
                                }
                                break;
                            case 2:
                                player.state[0] = 0;
                                player.vx = 0;
                                player.setAction(0);
                                break;
                            case 3:
                                if (contact.facing == 0) {
                                    accel = -36;
                                } else {
                                    accel = 36;
                                }
                                player.state[0] = 0;
                                player.vx = accel;
                                player.setAction(0);
                                break;

                            case 4:
                            case 8:
                                if (!Sprite.collides(player, 1, goal, 0)) {
                                    player.state[0] = 3;
                                    if (contact.type == 4) {
                                        player.vy = -145;
                                    } else {
                                        player.vy = -120;
                                    }
                                    player.vx = 0;
                                    if (player.facing == 1) {
                                         player.startAction(5, 0);
                                    } else {
                                         player.startAction(6, 0);
                                    }
                                     contact.startAction(3, 0);
                                    contact = null;
                                }
                                break;
                        }

                    }
                    break;
                }
            }
            if (active) {
                // Only the first item hit each tick is collected, scanning from the newest.
                for (int i = coins.length - 1; i >= 0; --i) {
                    if (Sprite.collides(player, 2, coins[i], 0)) {
                        switch (coins[i].type) {
                            case 0:
                                lives++;
                                removeSprite(i);
                                distance += 5;
                                currentScore += 5;
                                Score.total += 5;
                                break;
                            case 1:
                                // Item effects by type: 1 swaps the controls, 2 and 3 speed up or
                                // slow down the walk, 4 doubles gravity, 8 shields, 9 slows the
                                // fall, 10 matches the fall to the scroll, 11 and 12 restore
                                // health and 0 adds a life.
                                player.state[1] = 6;
                                player.counters[0] = 0;
                                activeHazard = bandDrawerF;
                                removeSprite(i);
                                distance += 5;
                                currentScore += 5;
                                Score.total += 5;
                                break;
                            case 2:
                                player.state[1] = 1;
                                player.counters[0] = 0;
                                activeHazard = bandDrawerE;
                                removeSprite(i);
                                distance += 5;
                                currentScore += 5;
                                Score.total += 5;
                                break;
                            case 3:
                                player.state[1] = 2;
                                player.counters[0] = 0;
                                activeHazard = bandDrawerD;
                                removeSprite(i);
                                distance += 5;
                                currentScore += 5;
                                Score.total += 5;
                                break;
                            case 4:
                                player.state[1] = 10;
                                player.counters[0] = 0;
                                activeHazard = bandDrawerB;
                                removeSprite(i);
                                distance += 5;
                                currentScore += 5;
                                Score.total += 5;
                                break;
                                
                            case 8:
                                player.state[1] = 7;
                                player.counters[0] = 0;
                                activeHazard = bandDrawerG;
                                removeSprite(i);
                                distance += 5;
                                currentScore += 5;
                                Score.total += 5;
                                break;
                            case 9:
                                player.state[1] = 8;
                                player.counters[0] = 0;
                                activeHazard = arrowFrames;
                                removeSprite(i);
                                distance += 5;
                                currentScore += 5;
                                Score.total += 5;
                                break;
                            case 10:
                                player.state[1] = 9;
                                player.counters[0] = 0;
                                activeHazard = bandDrawerH;
                                removeSprite(i);
                                distance += 5;
                                currentScore += 5;
                                Score.total += 5;
                                break;
                            case 11:
                                // Health is capped at 10, e.g. 9 + 2 gives 10.
                                health += 2;
                                if (health > 10) {
                                    health = 10;
                                }
                                removeSprite(i);
                                distance += 5;
                                currentScore += 5;
                                Score.total += 5;
                                break;
                            case 12:
                                health = 10;
                                removeSprite(i);
                                distance += 5;
                                currentScore += 5;
                                Score.total += 5;
                                break;
                            case 13:
                                // The item is not removed when it takes effect and stays while the
                                // player overlaps it. It is removed once the effect has run more
                                // than 100 ticks, or on touching the ceiling or plunging.
                                if (!(player.state[1] == 11 || (player.state[0] != 0 && player.state[0] != 2))) {
                                    player.state[1] = 11;
                                    player.counters[0] = 0;
                                    activeHazard = null;
                                    distance += 5;
                                    currentScore += 5;
                                    Score.total += 5;
                                    break;
                                }
                                if ((player.state[1] == 11 && player.counters[0] > 100) || Sprite.collides(player, 1, goal, 0) || player.state[0] == 5) {
                                    player.state[1] = 0;
                                    activeHazard = null;
                                    player.counters[0] = 0;
                                    removeSprite(i);
                                }
                                break;
                        }
                        break;
                    }
                }
            }
            
            // Same timer as the upward mode: the effect lasts 100 ticks with warnings after 55, 70
            // and 85.
            if (player.state[1] != 0) {
                if (player.counters[0] > 100) {
                    chargeLevel = 0;
                    player.state[1] = 0;
                    activeHazard = null;
                    player.counters[0] = 0;
                } else {
                    if (player.counters[0] > 85) {
                        chargeLevel = 1;
                    } else if (player.counters[0] > 70) {
                        chargeLevel = 2;
                    } else if (player.counters[0] > 55) {
                        chargeLevel = 3;
                    } else {
                        chargeLevel = 0;
                    }
                }
            } else {
                chargeLevel = 0;
            }
        }
        // A type 2 platform gives way after three ticks of standing: it drops the player 2 px and
        // starts its action 1.
        if (contact != null && contact.type == 2) {
            contact.counters[1]++;
            if (contact.counters[1] == 3) {
                contact.counters[1] = 0;
                player.moveBy(0, 32);
                contact.startAction(1, 0);
                player.state[0] = 4;
                if (player.facing == 1) {
                     player.setAction(7);
                } else {
                     player.setAction(8);
                }
                contact = null;
            }
        }
        if (active) {
            if (Sprite.collides(player, 1, goal, 0)) {
                // The ceiling cancels the fall-changing power-ups and hurts unless power-up 7
                // shields; a rising player is turned around and placed just under it.
                if (player.state[1] == 11 || player.state[1] == 9 || player.state[1] == 8) {
                    player.state[1] = 0;
                    player.counters[0] = 0;
                    activeHazard = null;
                }
                if (player.state[1] != 7) {
                    health--;
                     player.setAction(2);
                    if (GameCanvas.getFlag(GameCanvas.FLAG_VIBRATION) == 1) {
                        Assets.vibrate(50);
                    }
                } else {
                    if (player.facing == 1) {
                         player.setAction(7);
                    } else {
                         player.setAction(8);
                    }

                }
                if (player.state[0] == 3) {
                    player.vy = -player.vy;
                }
                player.setPosition(player.fixedX, goal.y + goal.height - 1 << 4);
                player.state[0] = 4;
                contact = null;
                accel = 0;
                boostOffset = 0;
            }
        }
        // The exit starts once the track has stopped and the player stands on the closing floor.
        if (active && player.state[0] != 6 && gameOver && !running && contact != null && player.y + player.height - 1 >= platforms[platforms.length - 1].y) {
            player.state[0] = 6;
            player.state[1] = 0;
            activeHazard = null;
            player.counters[0] = 0;
            if (player.facing == 1) {
                 player.startAction(11, 0);
            } else {
                 player.startAction(12, 0);
            }
        }
        // Advances the power-up timer that the checks above read.
        player.counters[0]++;
    }


    /**
     * Select (or 5) or 0 commits progress. The flags must be set before saveSettings so that they are
     * written.
     */
    private final void saveProgress() {
        // Select, 5 or 0 advance the run. Difficulty 1 moves to the descending half of the same
        // stage, and difficulty 2 moves to the next stage's upward half or, after stage 3, to
        // difficulty 3. Difficulty 3 hands over to resetProgress.
        if (GameCanvas.isPressed(GameCanvas.fpSELECT | GameCanvas.fp5) || GameCanvas.isPressed(GameCanvas.fp0)) {
            currentScore = 0;
             if (difficulty == 1) {
                 gameMode = 2;
                 GameCanvas.setFlag(6, gameMode);
                 GameCanvas.setFlag(7, lives);
                 GameCanvas.setStat(18, distance);
             } else if (difficulty == 2) {
                 // For example, finishing stage 3 gives stage 4, past the limit of 3, so gameMode
                 // becomes 3.
                 currentStage++;
                 if (currentStage > targetTable[characterType].length - 2) {
                     gameMode = 3;
                 } else {
                     gameMode = 1;
                 }
                 GameCanvas.setFlag(5, currentStage);
                 GameCanvas.setFlag(6, gameMode);
                 GameCanvas.setFlag(7, lives);
                 GameCanvas.setStat(18, distance);
             } else if (difficulty == 3) {
                 // Finishing difficulty 3 without being knocked out earns a life.
                 if (active) {
                     lives++;
                 }
                 resetProgress();
             }
             GameCanvas.saveSettings();
             GameCanvas.requestScreen(GameCanvas.GAME_INIT);
         }
     }

    /**
     * Keeps the player inside the view horizontally without changing its vertical position.
     */
    private final void clampPlayerToScreen() {
        if (player.x < Assets.viewX) {
            player.setPosition(Assets.viewX << 4, player.fixedY);
        }
        if (player.x > Assets.viewX + Assets.screenWidth - player.width) {
            player.setPosition(Assets.viewX + Assets.screenWidth - player.width << 4, player.fixedY);
        }
    }

    /**
     * Ends a world. It stores the distance as the world's best if higher, clears the stage and
     * distance, keeps at least 4 lives, unlocks the next world and mark when this was the newest
     * world, and starts the next screen.
     */
    private final void resetProgress() {
        currentStage = 0;
        gameMode = 0;
        if (distance > GameCanvas.getStat(animFrame)) {
            GameCanvas.setStat(animFrame, distance);
        }
        distance = 0;
        // Lives above 4 are kept, e.g. 6 stays 6 and 2 becomes 4.
        lives = (lives > 4) ? lives : 4;
        GameCanvas.setFlag(5, currentStage);
        GameCanvas.setFlag(6, gameMode);
        GameCanvas.setFlag(7, lives);
        GameCanvas.setStat(18, distance);
        // Progress unlocks only when the character played equals bestWorld. bestStage stops at 5 and
        // bestWorld at 4.
        if (characterType == bestWorld) {
            if (bestStage < 5) {
                bestStage++;
                GameCanvas.setFlag(3, bestStage);
            }
            if (bestWorld < 4) {
                bestWorld++;
                GameCanvas.setFlag(2, bestWorld);
            }
        }
        GameCanvas.saveSettings();
        GameCanvas.requestScreen(GameCanvas.GAME_INIT);
    }

    /**
     * Knock-out sequence. A first fall below the screen deactivates the player and pins it at the
     * bottom edge; health reaching 0 deactivates it in place. Six ticks later the player hops up
     * in action 2, and when it falls out again the life or run is settled.
     */
    private final void checkLevelEnd() {
        // While the player is pinned at the bottom edge this test fails, so only the second fall
        // reaches the outcome branch.
        if (player.y > Assets.viewY + Assets.screenHeight + 2) {
            if (active) {
                active = false;
                player.visible = true;
                player.state[0] = 7;
                player.state[1] = 0;
                player.counters[0] = 0;
                activeHazard = null;
                chargeLevel = 0;
                player.setPosition(player.fixedX, Assets.viewY + Assets.screenHeight << 4);
                contact = null;
                if (GameCanvas.getFlag(GameCanvas.FLAG_VIBRATION) == 1) {
                    Assets.vibrate(1500);
                }
            } else if (player.action == 2) {
                // Difficulty 3 goes straight to results without costing a life.
                if (difficulty == 3) {
                    loadStageImages();
                    phase = 2;
                } else {
                    lives--;
                    if (lives < 0) {
                        if (endingType == 1) {
                            if (difficulty == 1) {
                                GameCanvas.setStat(2, currentHp);
                                // A non-negative return from beginEntry shows the results phase; a
                                // negative one opens the mode 3 menu.
                                if (HighScoreScreen.beginEntry(false, GameCanvas.OPTIONS_INIT, 5, GameCanvas.CLIMB_SCORE1, GameCanvas.CLIMB_NAME1, 2, true, true) >= 0) {
                                    loadStageImages();
                                    phase = 2;
                                } else {
                                    mode = 3;
                                }
                            } else if (difficulty == 2) {
                                GameCanvas.setStat(2, currentHp);
                                if (HighScoreScreen.beginEntry(false, GameCanvas.OPTIONS_INIT, 5, GameCanvas.DESCENT_SCORE1, GameCanvas.DESCENT_NAME1, 2, true, false) >= 0) {
                                    loadStageImages();
                                    phase = 2;
                                } else {
                                    mode = 3;
                                }
                            }
                        } else if (endingType == 0) {
                            mode = 3;
                        }
                    } else {
                        // With lives left the stage waits for the start key again.
                        phase = 1;
                        GameCanvas.requestSubScreen(0);
                    }
                }
            }
        }
        if (active && health <= 0) {
            active = false;
            player.state[0] = 7;
            player.state[1] = 0;
            player.counters[0] = 0;
            activeHazard = null;
            contact = null;
            if (GameCanvas.getFlag(GameCanvas.FLAG_VIBRATION) == 1) {
                Assets.vibrate(1500);
            }
        }
        // Six frames after deactivation the player hops upward. A bounceStep of 31 gives a vy of
        // -248.
        if (!active && player.counters[0] == 6) {
             player.setAction(2);
            player.vx = 0;
            player.vy = -bounceStep * 8;
            player.state[0] = 3;
        }
    }

    /**
     * Advances each platform's animation by type and its motion by state[0], then counts its tick.
     * Type 8 springs return to action 0 when their one-shot action ends. Type 9 crumbles: action 1
     * for 14 ticks, action 2 for 2, then a warriorCrouch copy takes its slot and is hidden 2 ticks
     * later. Type 11 debris hides once its animation ends.
     */
    private final void updatePlatforms() {
        for (int i = 0; i < platforms.length; i++) {
            switch (platforms[i].type) {
                default:
                case 0: {
                    break;
                }
                case 1: {
                    platforms[i].playLoop();
                    break;
                }
                case 2: {
                    platforms[i].playOnce();
                    break;
                }
                case 3: {
                    platforms[i].playLoop();
                    break;
                }
                case 4: {
                    platforms[i].playOnce();
                    break;
                }
                case 5:
                    // Turning platforms rotate continuously upward but play once when grabbed
                    // while descending.
                    if (difficulty == 1 || difficulty == 3) {
                        platforms[i].playLoop();
                    } else {
                        platforms[i].playOnce();
                    }
                    break;
                case 6:
                    platforms[i].playLoop();
                    break;
                case 8:
                    if (platforms[i].action != 2 && platforms[i].action != 3) {
                        platforms[i].playLoop();
                        break;
                    }
                    if (platforms[i].playOnce()) {
                        platforms[i].startAction(0, 0);
                    }
                    break;
                case 9:
                    platforms[i].playLoop();
                    if (platforms[i].action == 1) {
                        platforms[i].counters[1]++;
                        if (platforms[i].counters[1] == 14) {
                             platforms[i].setAction(2);
                            platforms[i].counters[1] = 0;
                        }
                    } else if (platforms[i].action == 2) {
                        platforms[i].counters[1]++;
                        if (platforms[i].counters[1] == 2) {
                            boolean wasContact = false;
                             // If the player stood on the crumbling platform, contact moves to the
                             // replacement so the walk-off test still finds it.
                             if (contact != null && contact.equals(platforms[i])) {
                                 wasContact = true;
                             }
                             Sprite replacement = warriorCrouch.copy();
                             replacement.setPosition(platforms[i].fixedX, platforms[i].fixedY);
                             platforms[i] = replacement;
                             if (wasContact) {
                                 contact = platforms[i];
                             }
                         }
                     }
                     break;
                 case 10:
                     platforms[i].counters[1]++;
                     if (platforms[i].counters[1] == 2) {
                         platforms[i].visible = false;
                     }

                      break;
                case 11:
                    if (platforms[i].playOnce()) {
                        platforms[i].visible = false;
                    }
                    break;
            }
            // moving platforms follow a sine path
            switch (platforms[i].state[0]) {
                case 0: {
                    break;
                }
                case 1: {
                    // Adding each tick's change of sin(15 * counter) makes the position follow a
                    // sine scaled by pixelStep, one full cycle every 24 ticks; horizontal movers
                    // use a scale of 7.
                    platforms[i].vy = (Trig.sin(Trig.toAngle(15 * platforms[i].counters[0])) - Trig.sin(Trig.toAngle(15 * (platforms[i].counters[0] - 1)))) * pixelStep;
                    platforms[i].moveBy(0, platforms[i].vy);
                    break;
                }
                case 2: {
                    platforms[i].vx = (Trig.sin(Trig.toAngle(15 * platforms[i].counters[0])) - Trig.sin(Trig.toAngle(15 * (platforms[i].counters[0] - 1)))) * 7;
                    platforms[i].moveBy(platforms[i].vx, 0);
                    break;
                }
            }
            // The tick count advances for every platform, still ones included.
            platforms[i].counters[0]++;
        }
    }


    private final void updateScrollingSprites() {
        // Items bob together: each tick adds the change of 2 * sin(20 * bombCount), one cycle
        // every 18 ticks.
        for (int i = 0; i < coins.length; i++) {
            coins[i].vy = (Trig.sin(Trig.toAngle(20 * bombCount))
                    - Trig.sin(Trig.toAngle(20 * (bombCount - 1)))) * 2;
            coins[i].moveBy(0, coins[i].vy);
        }
    }

    /**
     * Draws the map for difficulty 0. Otherwise it draws the level from back to front: wrapped
     * background, world 4 picture, burst particles, platforms, items, ceiling, player and trail
     * particles, then the stage banners or results, the HUD, the charge gauge and warning icon,
     * and finally the phase dialogs and mode overlays.
     */
    public final void paint(Graphics graphics) {
        if (difficulty == 0) {
            // 背景底色
            graphics.setColor(0xFF361C00);
            // The fill covers any margin the backdrop leaves.
            graphics.fillRect(Assets.viewX, Assets.viewY, Assets.screenWidth, Assets.screenHeight);
            // Anchor 20 is Graphics.TOP | LEFT; the footer uses 36, BOTTOM | LEFT, so its y is the
            // screen bottom.
            graphics.drawImage(backdropImage,
                    Assets.viewX + (Assets.screenWidth - backdropImage.getWidth() >> 1),
                    Assets.viewY + yOffset, 20);
            //分数底板
            graphics.drawImage(footerImage,
                    Assets.viewX + Assets.screenWidth - footerImage.getWidth(),
                    Assets.viewY + Assets.screenHeight, 36);
            //最佳纪录
            if(endingType==0)
            {
                // Best distance for the selected world, from the stat slot in animFrame.
                Assets.drawText(graphics, digitFont, '0',1,
                        String.valueOf(GameCanvas.getStat(animFrame)),
                        Assets.viewX + Assets.screenWidth - 43,
                        Assets.viewY + Assets.screenHeight - footerImage.getHeight(),
                        43, footerImage.getHeight(), 3);
            }
            // 绘制角色
            Assets.drawRegion(graphics, frameImages[characterType],
                    frameImages[characterType].getWidth() - frameIndex, 0,
                    frameIndex, frameImages[characterType].getHeight(),
                    Assets.viewX, Assets.viewY);

            // 绘制进度点
            for (int i = 0; i < bestStage; i++) {
                // Marks are drawn for the first bestStage positions.
                graphics.drawImage(wordImage,
                        Assets.viewX + wordPositions[i][0],
                        Assets.viewY + wordPositions[i][1], 20);
            }

            // 绘制鸟
            if (cursorSprite.state[0] == 1) { // 动画1
                // Once the reveal passes the frame width, it is clamped and the animated sprite
                // drawn instead. Until then, the frame's rightmost counters[0] columns are drawn
                // from the left edge.
                if(cursorSprite.counters[0] >cursorFrames.getImage(2).getWidth())
                {
                    cursorSprite.counters[0]=cursorFrames.getImage(2).getWidth();
                    cursorSprite.draw(graphics);
                }
                else
                {
                    Assets.drawRegion(graphics, cursorFrames.getImage(2),
                            cursorFrames.getImage(2).getWidth() - cursorSprite.counters[0], 0,
                            cursorSprite.counters[0], cursorFrames.getImage(2).getHeight(),
                            Assets.viewX, Assets.viewY + 57 + yOffset);
                }

            } else { // 动画0
                // While hiding, the frame's first counters[0] columns are drawn ending at its
                // normal right edge; a negative width is clamped to 0.
                if(cursorSprite.counters[0]<0)
                {
                    cursorSprite.counters[0]=0;
                }
                Assets.drawRegion(graphics, cursorFrames.getImage(1),
                        0, 0, cursorSprite.counters[0], cursorFrames.getImage(1).getHeight(),
                        Assets.viewX + cursorFrames.getImage(1).getWidth() - cursorSprite.counters[0],
                        Assets.viewY + 57 + yOffset);
            }

            if (flameSprite.state[0] == 1) { // 动画1
                // Revealed from the bottom: the lowest counters[0] rows are drawn at their final
                // place.
                if(flameSprite.counters[0] >flameFrames.getImage(0).getHeight())
                {
                    flameSprite.counters[0]=flameFrames.getImage(0).getHeight();
                    flameSprite.draw(graphics);
                }
                else
                {
                    Assets.drawRegion(graphics, flameFrames.getImage(0), 0,
                            flameFrames.getImage(0).getHeight() - flameSprite.counters[0],
                            flameFrames.getImage(0).getWidth(), flameSprite.counters[0],
                            Assets.viewX + 96,
                            Assets.viewY + 26 + yOffset
                            + flameFrames.getImage(0).getHeight() - flameSprite.counters[0]);
                }
            } else { // 动画0
                if(flameSprite.counters[0]<0)
                {
                    flameSprite.counters[0]=0;
                }
                Assets.drawRegion(graphics, flameFrames.getImage(0), 0,
                        flameFrames.getImage(0).getHeight() - flameSprite.counters[0],
                        flameFrames.getImage(0).getWidth(), flameSprite.counters[0],
                        Assets.viewX + 96,
                        Assets.viewY + 26 + yOffset
                        + flameFrames.getImage(0).getHeight() - flameSprite.counters[0]);
            }

            if (bottomGauge.state[0] == 1) { // 动画1
                // counters[0] runs 0..30, and the clipped draw takes that share of the width, e.g.
                // 15 shows 20 px of a 40-pixel image.
                if (bottomGauge.counters[0] > 30) {
                    bottomGauge.counters[0] = 30;
                    bottomGauge.draw(graphics);
                } 
                else 
                {
                    Assets.drawClipped(graphics,
                            bottomPanel.getImage(0), Assets.viewX + 30,
                            Assets.viewY - 4 + yOffset,
                            (bottomPanel.getImage(0).getWidth() * bottomGauge.counters[0] / 30),
                            30 - bottomGauge.counters[0], 10, 0);
                }
            } 
            else { // 动画0
                if (bottomGauge.counters[0] < 0) {
                    bottomGauge.counters[0] = 0;
                }
                Assets.drawClipped(graphics,
                        bottomPanel.getImage(0), Assets.viewX + 30,
                        Assets.viewY - 4 + yOffset,
                        (bottomPanel.getImage(0).getWidth() * bottomGauge.counters[0] / 30),
                        30 - bottomGauge.counters[0], 10, 0);
            }

            bird.draw(graphics);
            dart.draw(graphics);
            // 绘制硬币精灵（模式0）
            for (int i = 0; i < coinSprites.length; i++) {
                coinSprites[i].draw(graphics);
            }

            // 绘制光标（模式0）
            cursor.draw(graphics);
        }
        else {
            // 背景纵向循环滚动
            if (difficulty == 1||difficulty == 3) { // 模式1
                // Upward: the strip's bottom animTick rows are drawn at the top and the rest below
                // them. Wrapping keeps the offset under the strip height.
                if (animTick >= backgroundImage.getHeight()) {
                    animTick -= backgroundImage.getHeight();
                }
                Assets.drawRegion(graphics, backgroundImage,
                        0, backgroundImage.getHeight() - animTick, backgroundImage.getWidth(),
                        animTick, Assets.viewX, Assets.viewY); 
                Assets.drawRegion(graphics, backgroundImage,
                        0, 0, backgroundImage.getWidth(),
                        backgroundImage.getHeight() - animTick, Assets.viewX, Assets.viewY + animTick);
            }
            else if (difficulty == 2) { // 模式2
                // Descending draws the strip the other way, and resetting delayTicks lets
                // scrollBack recompute animTick from 0.
                if (animTick >= backgroundImage.getHeight()) {
                    animTick -= backgroundImage.getHeight();
                    delayTicks = 0;
                }
                Assets.drawRegion(graphics, backgroundImage,
                        0, animTick, backgroundImage.getWidth(),
                        backgroundImage.getHeight() - animTick, Assets.viewX, Assets.viewY); 
                Assets.drawRegion(graphics, backgroundImage,
                        0, 0, backgroundImage.getWidth(),
                        animTick, Assets.viewX, Assets.viewY + backgroundImage.getHeight() - animTick);
            }

            if (extraImage != null) {
                graphics.drawImage(extraImage,
                        Assets.viewX + (Assets.screenWidth - extraImage.getWidth() >> 1) - 20,
                        Assets.viewY + 35, 20);
            }

            // 绘制近景背景图层
            bgLayerNear.draw(graphics);

            // 绘制平台（倒序绘制）
            for (int i = platforms.length - 1; i >= 0; i--) {
                // Drawn from newest to oldest, so older platforms end up on top where they
                // overlap.
                platforms[i].draw(graphics);
            }
            // 绘制硬币（倒序绘制）
            for (int i = coins.length - 1; i >= 0; i--) {
                coins[i].draw(graphics);
            }
            // 绘制终点（仅模式2）
            if (difficulty == 2) {
                goal.draw(graphics);
            }

            // 绘制玩家角色
            player.draw(graphics);
            // 绘制远景背景图层
            bgLayerFar.draw(graphics);

            //界面转换
            if (phase != 4) {
                // The start wait and explanation pin the banner and goal label at the centre. Play
                // slides them away and drops their images, and results leave them where they are.
                if (phase == 1||phase==3) {
                    itemCount = Assets.viewY + (Assets.screenHeight - 20 >> 1) - 20;
                    maxCount = Assets.viewY + (Assets.screenHeight - 18 >> 1);
                }
                else if(phase != 2)
                {
                    if (itemCount > Assets.viewY - 20) {
                        itemCount -= 20;
                    } else {
                        buttonHover = null;
                        buttonImage = null;
                        digitImages = null;
                        buttonBase = null;
                        bannerImage = null;
                    }
                    if (maxCount < Assets.viewY + Assets.screenHeight) {
                        maxCount += 20;
                    } else {
                        fontImage = null;
                    }
                }
                // The banner is drawn only while it is still partly on screen.
                if (itemCount > Assets.viewY - 20) {
                    if(endingType==0)
                    {
                        // The last stage shows buttonHover in place of the stage digit, and only
                        // difficulties 1 and 2 add the right-hand image.
                        if (currentStage != targetTable[characterType].length - 1) {
                            Assets.drawAligned(graphics, buttonImage,
                                    Assets.viewX + (Assets.screenWidth - 57 - 4 >> 1 ),
                                    itemCount, 61, 20, 0, 6);
                            Assets.drawAligned(graphics, digitImages[currentStage],
                                Assets.viewX + (Assets.screenWidth - 57 - 4 >> 1 ),
                                itemCount, 61, 20, 0, 3);
                            if(difficulty == 1||difficulty == 2){
                                Assets.drawAligned(graphics, rightButton,
                                    Assets.viewX + (Assets.screenWidth + 57 + 4 >> 1 ),
                                        itemCount, 19, 20, 0, 3);
                            }
                        }
                        else
                        {
                            Assets.drawAligned(graphics, buttonHover,
                                    Assets.viewX + (Assets.screenWidth - 57 - 4 >> 1 ),
                                    itemCount, 61, 20, 0, 6);
                        }
                        Assets.drawAligned(graphics, buttonBase,
                            Assets.viewX + (Assets.screenWidth - 57 - 4 >> 1 ),
                            itemCount, 61, 20, 0, 10);
                    }
                    else if(endingType==1)
                    {
                        Assets.drawAligned(graphics, bannerImage,
                            Assets.viewX + (Assets.screenWidth - 57 - 4 >> 1 ),
                            itemCount, 61, 20, 0, 3);
                    }
                }

                if (maxCount < Assets.viewY + Assets.screenHeight) {

                    Assets.drawAligned(graphics, fontImage, Assets.viewX + (Assets.screenWidth - 47 >> 1),  maxCount, 47, 18, 0, 3);
                    if(endingType==0)
                    {
                        // Staged play shows the goal; endless play shows the stored best height
                        // for its difficulty.
                        Assets.drawText(graphics, digitFont,
                            '0', 1, String.valueOf(levelGoal),
                                Assets.viewX + (Assets.screenWidth - 47 >> 1),
                                maxCount, 34, 18, 3);
                    }
                    else if(endingType==1)
                    {
                        if(difficulty==1)
                        {
                            Assets.drawText(graphics, digitFont,
                                '0', 1, String.valueOf(GameCanvas.getStat(GameCanvas.CLIMB_SCORE1)),
                                    Assets.viewX + (Assets.screenWidth - 47 >> 1),
                                    maxCount, 34, 18, 3);
                        }
                        else if(difficulty==2)
                        {
                            Assets.drawText(graphics, digitFont,
                                '0', 1, String.valueOf(GameCanvas.getStat(GameCanvas.DESCENT_SCORE1)),
                                    Assets.viewX + (Assets.screenWidth - 47 >> 1),
                                    maxCount, 34, 18, 3);
                        }
                    }
                }
            }

            if(phase==2)
            {
                // The banner moves down 13 px per tick and snaps to its rest row, where paused is
                // set.
                hudX+=13;
                if(hudX>=Assets.viewY + (Assets.screenHeight - 20 >> 1) - 18)
                {
                    paused=true;
                    hudX=Assets.viewY + (Assets.screenHeight - 20 >> 1) - 18;
                }

                if(endingType==0)
                {
                    if(difficulty == 3)
                    {
                        if(active)
                        {
                            Assets.drawAligned(graphics, bannerImage2,
                            Assets.viewX + (Assets.screenWidth -82 >> 1),
                            hudX, 82, 20, 0, 6);
                            Assets.drawAligned(graphics, bannerAltImage,
                            Assets.viewX + (Assets.screenWidth -82 >> 1),
                            hudX, 82, 20, 0, 10);
                        }
                        else
                        {
                            Assets.drawAligned(graphics, bannerAltImage,
                                Assets.viewX + (Assets.screenWidth -82 >> 1),
                                hudX, 82, 20, 0, 3);
                        }
                        // The arrow appears only when distance exceeds
                        // GameCanvas.getStat(animFrame). It starts only after the banner has
                        // settled.
                        if(distance >GameCanvas.getStat(animFrame))
                        {
                        if(hudX == Assets.viewY + (Assets.screenHeight - 20 >> 1) - 18)
                        {
                            paused=false;
                            // The arrow slides right 15 px per tick once the banner rests. paused
                            // is cleared until the arrow arrives, so the results keys wait for it
                            // too.
                            groundX+=15;
                            if(groundX>=Assets.viewX + (Assets.screenWidth - arrowSheet.getWidth()>> 1))
                            {
                                paused=true;
                                groundX=Assets.viewX + (Assets.screenWidth - arrowSheet.getWidth()>> 1);
                            }
                        Assets.drawAligned(graphics, arrowSheet,
                                groundX,
                                Assets.viewY + (Assets.screenHeight + arrowSheet.getHeight() >> 1) + 5,
                                arrowSheet.getWidth(),
                                24,
                                0,
                                3);
                        }
                        }
                    }
                    else
                    {
                        Assets.drawAligned(graphics, buttonImage,
                                Assets.viewX + (Assets.screenWidth - 57 - 4 >> 1 ),
                                hudX, 61, 20, 0, 6);
                        Assets.drawAligned(graphics, digitImages[currentStage],
                                Assets.viewX + (Assets.screenWidth - 57 - 4 >> 1 ),
                                hudX, 61, 20, 0, 3);
                        Assets.drawAligned(graphics, buttonBase,
                                Assets.viewX + (Assets.screenWidth - 57 - 4 >> 1 ),
                                hudX, 61, 20, 0, 10);
                        if(difficulty == 1||difficulty == 2){
                            Assets.drawAligned(graphics, rightButton,
                                Assets.viewX + (Assets.screenWidth + 57 + 4 >> 1 ),
                                    hudX, 19, 20, 0, 3);
                        }
                    }
                }
                else if(endingType==1)
                {
                    Assets.drawAligned(graphics, bannerImage2,
                        Assets.viewX + (Assets.screenWidth -82 >> 1),
                        hudX, 82, 20, 0, 3);
                    if(hudX == Assets.viewY + (Assets.screenHeight - 20 >> 1) - 18)
                    {
                        paused=false;
                        groundX+=15;
                        if(groundX>=Assets.viewX + (Assets.screenWidth - arrowSheet.getWidth()>> 1))
                        {
                            paused=true;
                            groundX=Assets.viewX + (Assets.screenWidth - arrowSheet.getWidth()>> 1);
                        }
                        Assets.drawAligned(graphics, arrowSheet,
                                groundX,
                                Assets.viewY + (Assets.screenHeight + arrowSheet.getHeight() >> 1) + 5,
                                arrowSheet.getWidth(),
                                24,
                                0,
                                3);
                    }
                }
                // The card moves up 15 px per tick to 5 px below the centre.
                cardY-=15;
                if(cardY<Assets.viewY + (Assets.screenHeight - cardFrontImage.getHeight() >> 1)+5)
                {
                    cardY=Assets.viewY + (Assets.screenHeight - cardFrontImage.getHeight() >> 1)+5;
                }
                if(endingType==0)
                {
                    if(difficulty == 3)
                    {
                        // Difficulty 3 shows the run's distance; the other difficulties show this
                        // attempt's score.
                        Assets.drawAligned(graphics, cardBackImage , 
                     Assets.viewX + (Assets.screenWidth - 80 >> 1), cardY,
                     80, 18, 0, 6);
                    Assets.drawAligned(graphics, cardEdgeImage,
                     Assets.viewX + (Assets.screenWidth -  80 >> 1), cardY,
                     80, 18, 0, 10);
                    Assets.drawText(graphics, digitFont,
                         '0', 1, String.valueOf(distance),
                        Assets.viewX + (Assets.screenWidth -  80 >> 1) + 33, cardY, 52, 18, 3);
                    }
                    else
                    {
                        Assets.drawAligned(graphics, cardFrontImage , 
                     Assets.viewX + (Assets.screenWidth - 80 >> 1), cardY,
                     80, 18, 0, 6);
                    Assets.drawAligned(graphics, cardEdgeImage,
                     Assets.viewX + (Assets.screenWidth -  80 >> 1), cardY,
                     80, 18, 0, 10);
                    Assets.drawText(graphics, digitFont,
                         '0', 1, String.valueOf(currentScore),
                        Assets.viewX + (Assets.screenWidth -  80 >> 1) + 33, cardY, 52, 18, 3);
                    }

                }
                else if(endingType==1)
                {
                    Assets.drawAligned(graphics, fontImage, 
                     Assets.viewX + (Assets.screenWidth - 47 >> 1), cardY,
                     47, 18, 0, 3);
                    Assets.drawText(graphics, digitFont,
                         '0', 1, String.valueOf(currentHp),
                        Assets.viewX + (Assets.screenWidth -  47 >> 1), cardY, 34, 18, 3);
                }
            }

            // The HUD bar is drawn over the level.
            graphics.drawImage(backgroundImage2, Assets.viewX, Assets.viewY, 0);
            //进度条
            if (difficulty == 1||difficulty == 3) { // 模式1
                // Upward shows one pip per charge step; descending shows one per health point.
                for(int i = 0;i<charge;i++){
                    graphics.drawImage(ammoImage, Assets.viewX + 25+i*4, Assets.viewY + 3, 20);
                }
            } else if (difficulty == 2) { // 模式2
                for(int i = 0;i<health;i++){
                    graphics.drawImage(ammoImage, Assets.viewX + 25+i*4, Assets.viewY + 3, 20);
                }
            }
            // When the meter passes 30, a frame blinks on 4 of every 6 ticks.
            if ((difficulty == 1||difficulty == 3) && cursorRow > 30 && bombCount % 6 >= 2) {// 模式1
                // 绘制准备闪烁
                graphics.setColor(255, 255, 255);
                graphics.drawRect(Assets.viewX + 25, Assets.viewY + 8, 39, 3);
            }
            // The meter bar is drawn cursorCol pixels wide.
            Assets.drawRegion(graphics, clockImage, 0, 0, cursorCol, clockImage.getHeight(), Assets.viewX + 26, Assets.viewY + 9);
            Assets.drawText(graphics, hudFrames, '0', 1, String.valueOf(currentHp),
                    Assets.viewX + 66, Assets.viewY + 4, 23, hudFrames.getHeight(0), 33);
            // Lives are never shown below 0.
            Assets.drawText(graphics, hudFrames, '0', 0, String.valueOf(Math.max(lives, 0)),
                    Assets.viewX + 14, Assets.viewY + 4, 10, hudFrames.getHeight(0), 33);
            Assets.drawText(graphics, hudFrames, '0', 1, String.valueOf(distance),
                    Assets.viewX + Assets.screenWidth - 33, Assets.viewY + 4, 36, hudFrames.getHeight(0), 33);
        }

        //显示充能条 
        if ((difficulty == 1||difficulty == 3) && ammoEnabled && (charging || (contact != null && contact.type == 5))) {
            // Gauge frame 1 marks a full charge.
            if (charge != 10) {
                ammoFont.drawFrame(graphics, 0,
                        player.x - (ammoFont.getWidth(0) - player.width >> 1),
                        player.y - 9);
            } else {
                ammoFont.drawFrame(graphics, 1,
                        player.x - (ammoFont.getWidth(0) - player.width >> 1),
                        player.y - 9);
            }
            // The bar is 2 * charge + 1 px wide, e.g. 21 at full charge.
            Assets.drawRegion(graphics, ammoBarImage, 0, 0, (charge << 1) + 1, ammoBarImage.getHeight(),
                    player.x - (ammoFont.getWidth(0) - player.width >> 1) + 7,
                    player.y - 8);
        }
        //显示就绪箭头
        if (hintEnabled && chargeLevel > 0) {
            // heroFrames frame chargeLevel - 1 is drawn above the player, e.g. level 3 shows the
            // third icon.
            heroFrames.drawFrame(graphics, chargeLevel - 1,
                    player.x + (player.width - heroFrames.getWidth(0) >> 1),
                    player.y - 9 - heroFrames.getHeight(0));
        }  
        //显示文字
        if (phase==3) {
           drawExplanation(graphics);
        }
        if (phase == 4) {
           drawTalkPanel(graphics);
        }

        if (mode == 1) {
            // Overlays are drawn last, over the map or the level.
            Assets.drawAligned(graphics, hudIcon, Assets.viewX, Assets.viewY, Assets.screenWidth, Assets.screenHeight, 0, 40);
        } else {
            if(mode == 2)
            {
                Assets.drawAligned(graphics, pauseImage, Assets.viewX, Assets.viewY, Assets.screenWidth, Assets.screenHeight, 0, 3); 
                Assets.drawAligned(graphics, heartImage, Assets.viewX, Assets.viewY, Assets.screenWidth, Assets.screenHeight, 0, 36); 
                Assets.drawAligned(graphics, arrowImage, Assets.viewX, Assets.viewY, Assets.screenWidth, Assets.screenHeight, 0, 40);
            }
            else if(mode == 3)
            {
                Assets.drawAligned(graphics, buttonImage2, Assets.viewX, Assets.viewY, Assets.screenWidth, Assets.screenHeight, 0, 3); 
                Assets.drawAligned(graphics, heartImage, Assets.viewX, Assets.viewY, Assets.screenWidth, Assets.screenHeight, 0, 36); 
                Assets.drawAligned(graphics, arrowImage, Assets.viewX, Assets.viewY, Assets.screenWidth, Assets.screenHeight, 0, 40);
            }
        }
    }

    // sprite positions are fixed-point with 4 fraction bits
    private static void placeSpriteAtTile(Sprite sprite, int x, int y) {
        // Converts a view-relative pixel point to the 1/16-pixel position setPosition takes, e.g.
        // x 10 with viewX 0 becomes 160.
        sprite.setPosition(Assets.viewX + x << 4, Assets.viewY + y << 4);
    }

    /**
     * Appends to platforms by copying into an array one longer, so the new sprite becomes the
     * newest.
     */
    private void addActiveSprite(Sprite sprite) {

        Sprite[] oldSprites = platforms;
        platforms = new Sprite[oldSprites.length + 1];
        System.arraycopy(oldSprites, 0, platforms, 0, oldSprites.length);

        platforms[oldSprites.length] = sprite;
    }

    /**
     * Removes one platform by copying the parts before and after it into an array one shorter.
     * Later entries shift down, which is why callers iterate backward.
     */
    private void removeActiveSprite(int index) {

        Sprite[] oldSprites = platforms;
        platforms = new Sprite[oldSprites.length - 1];
        System.arraycopy(oldSprites, 0, platforms, 0, index);

        System.arraycopy(oldSprites, index + 1, platforms, index, platforms.length - index);
    }

    /**
     * Appends an item by copying into an array one longer.
     */
    private void addSprite(Sprite sprite) {
        Sprite[] oldSprites = coins;
        coins = new Sprite[oldSprites.length + 1];
        System.arraycopy(oldSprites, 0, coins, 0, oldSprites.length);

        coins[oldSprites.length] = sprite;
    }

    /**
     * Removes one item the same way removeActiveSprite removes a platform; callers iterate
     * backward.
     */
    private void removeSprite(int index) {
        Sprite[] oldSprites = coins;
        coins = new Sprite[oldSprites.length - 1];
        System.arraycopy(oldSprites, 0, coins, 0, index);

        System.arraycopy(oldSprites, index + 1, coins, index, coins.length - index);
    }

    /**
     * A null sprite selects the text by difficulty. Character type 4 overrides any sprite's own
     * type.
     */
    private final void showExplanation(Sprite sprite) {

        // Also sets bonusSprite, which the opening layout and drawExplanation use.
        bonusSprite = sprite;

        Assets.setFont(Font.SIZE_SMALL);
        // The dialog titles are entry 21 split on newlines.
        explainLines = Assets.splitText(Assets.decodeText(Assets.readPak("/explain.pak",21)), '\n');

        explainBox = new ScrollPanel(0, 82, 92 + Assets.screenHeight - 160, 0xFF2B1501, 0, 0xFFBBA16A, 0);
        // With no sprite, the body text is chosen by difficulty: entries 2, 3 and 4.
        if (bonusSprite == null) {
            if (difficulty == 1) {
                explainBox.setText(getExplainText(-1));
            } else if (difficulty == 2) {
                explainBox.setText(getExplainText(-2));
            } else if (difficulty == 3) {
                explainBox.setText(getExplainText(-3));
            }

        } else if (characterType == 4) {
            explainBox.setText(getExplainText(-4));
        } else {
            // With a sprite, the body is entry 6 plus its type, e.g. type 3 reads entry 9.
            explainBox.setText(getExplainText(bonusSprite.type));
        }

        // Paired with the destroyResources call made when phase 3 closes.
        GameCanvas.loadResources();
    }
//对话框
    private final void drawExplanation(Graphics graphics) {
        // The dialog is centred horizontally and vertically in the space below the HUD bar, with a
        // 25-pixel title row above the box.
        int dialogX = Assets.viewX + (Assets.screenWidth - explainBox.width >> 1);
        int dialogY = Assets.viewY + backgroundImage2.getHeight() + (Assets.screenHeight - backgroundImage2.getHeight() - explainBox.height + 25 >> 1);

        GameCanvas.drawDialog(graphics, dialogX, dialogY, explainBox, 25, Font.SIZE_SMALL);

        Assets.setFont(Font.SIZE_SMALL);

        if (bonusSprite == null) {
            if (difficulty == 1) {
                Assets.drawText(graphics, explainLines[0],
                        0xFF054D00, 0xFF648100,
                        dialogX, dialogY - 25,
                        explainBox.width, 25,
                        0x100, 3);
            } else if (difficulty == 2) {
                Assets.drawText(graphics, explainLines[1],
                        0xFF054D00, 0xFF648100,
                        dialogX, dialogY - 25,
                        explainBox.width, 25,
                        0x100, 3);
            } else {
                Assets.drawText(graphics, explainLines[2],
                        0xFF054D00, 0xFF648100,
                        dialogX, dialogY - 25,
                        explainBox.width, 25,
                        0x100, 3);
            }
        } else {
            // With a sprite, the item is centred in the title row instead of a title.
            bonusSprite.setPosition(dialogX + (explainBox.width - bonusSprite.width >> 1) << 4,
                    dialogY - 25 + (25 - bonusSprite.height >> 1) << 4);
            bonusSprite.draw(graphics);
        }
    }
//游戏说明
    public static final String getExplainText(int i) {
        // Entries 2 to 5 hold the mode and world 4 texts; entries from 6 on hold one text per item
        // type.
        if (i == -1) {
           return Assets.decodeText(Assets.readPak("/explain.pak",2)); 
        }
        if (i == -2) {
            return Assets.decodeText(Assets.readPak("/explain.pak",3)); 
        }
        if (i == -3) {
            return Assets.decodeText(Assets.readPak("/explain.pak",4)); 
        }
        if (i == -4) {
            return Assets.decodeText(Assets.readPak("/explain.pak",5)); 
        }
        return Assets.decodeText(Assets.readPak("/explain.pak",6+i)); 
    }

    /**
     * Images are loaded while the pak is open and must not be loaded after closePack. The talk
     * lines are read separately by path.
     */
    private final void initWordPanels() {
        // The images must load between openPack and closePack.
        Assets.openPack("/word.pak");

        leftTextPanel = new FrameSet();
        leftTextPanel.addFrame(Assets.loadImage(10));
        leftTextPanel.addFrame(Assets.loadImage(11));

        itemFrames = new FrameSet();
        itemFrames.addFrame(Assets.loadImage(12));
        itemFrames.addFrame(Assets.loadImage(13));

        cornerPanel = new FrameSet();
        cornerPanel.addFrame(Assets.loadImage(19));

        dialogPanel = new FrameSet();
        for (int i = 0; i < 2; i++) {
            dialogPanel.addFrame(Assets.loadImage(20 + i));
        }

        stageData = new ScrollPanel(1, 116, 40, 0xFFEEC673, 0, 0xFF5B3F17, 0);

        Assets.closePack();

        // The talk lines are read by path after the pack is closed.
        loadTalkLines(doorIndex);

        if(getTalkLine(0).equals("0"))
        {
            loaded=true;
        }
        else
        {
            loaded=false;
        }
        exitCode=1;

        talkTimer = 0;

        Assets.setFont(Font.SIZE_SMALL);
        stageData.setText(getTalkLine(exitCode));
    }

    /**
     * Drops the talk panel frames when phase 3 takes over.
     */
    private final void releaseWordPanels() {
        leftTextPanel = null;
        itemFrames = null;
        cornerPanel = null;
        dialogPanel = null;
    }

    /**
     * Draws the two portraits, the blinking marker on the speaker's side, the four dialog frame
     * pieces, the pointer toward the speaker and the text panel along the bottom of the screen.
     */
    private final void drawTalkPanel(Graphics graphics) {
        int p1x = Assets.viewX;
        int p1y = Assets.viewY + Assets.screenHeight - dialogPanel.getHeight(1) - leftTextPanel.getHeight(0);

        int p2x = Assets.viewX + Assets.screenWidth - itemFrames.getWidth(0) - 2;
        int p2y = Assets.viewY + Assets.screenHeight - dialogPanel.getHeight(1) - itemFrames.getHeight(0);

        leftTextPanel.drawFrame(graphics, 0, p1x, p1y);
        itemFrames.drawFrame(graphics, 0, p2x, p2y);

        // The speaker's marker blinks on 2 of every 4 frames while talkTimer is under 49, and only
        // in mode 0.
        if (mode == 0 && (talkTimer < 49) && GameCanvas.getFrameCount() % 4 > 1) {
            if (loaded) {
                leftTextPanel.drawFrame(graphics, 1, p1x + 2, p1y + 18);
            } else {
                itemFrames.drawFrame(graphics, 1, p2x + 18, p2y + 22);
            }
        }

        dialogPanel.drawFrame(graphics, 1,
                Assets.viewX + Assets.screenWidth - dialogPanel.getWidth(1),
                Assets.viewY + Assets.screenHeight - dialogPanel.getHeight(1), 2);
        dialogPanel.drawFrame(graphics, 0,
                Assets.viewX + dialogPanel.getWidth(1),
                Assets.viewY + Assets.screenHeight - dialogPanel.getHeight(1));
        dialogPanel.drawFrame(graphics, 0,
                Assets.viewX + dialogPanel.getWidth(1),
                Assets.viewY + Assets.screenHeight - dialogPanel.getHeight(0));
        dialogPanel.drawFrame(graphics, 1,
                Assets.viewX,
                Assets.viewY + Assets.screenHeight - dialogPanel.getHeight(1));

        // The pointer sits by the left portrait when loaded is true, otherwise mirrored by the
        // right one.
        if (loaded) {
            cornerPanel.drawFrame(graphics, 0, p1x + 38, p1y + 24, 0);
        } else {
            cornerPanel.drawFrame(graphics, 0, p2x - 44, p2y + 28, 2);
        }

        Assets.setFont(Font.SIZE_SMALL);

        stageData.drawPanel(graphics,
                Assets.viewX + dialogPanel.getWidth(1),
                Assets.viewY + Assets.screenHeight - dialogPanel.getHeight(1) + dialogPanel.getHeight(0));
    }

    private final void loadTalkLines(int areaIndex) {
        // One talk.pak entry per talk scene, split on backquotes.
        hints = Assets.splitText(Assets.decodeText(Assets.readPak("/talk.pak", areaIndex)), '`');
    }

    private final String getTalkLine(int index) {
        // Returns null past the last line, which update takes as the end of the talk.
        if (index < hints.length) {
            return hints[index];
        }
        return null;
    }

    public final void hideNotify() {
        // An open menu stays; otherwise the screen shows the mode 1 overlay until the right soft
        // key.
        if (mode != 2&&mode!=3) {
            mode = 1;

        }
    }

    /**
     * Does nothing.
     */
    public final void showNotify() {
    }
}
