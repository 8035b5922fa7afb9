import javax.microedition.lcdui.Image;

public final class GameScreen implements Renderable {
    private int yOffset = 0;
    public StringBuffer textBuffer = new StringBuffer("");
    public byte subState = 0;
    /**
     * These statics outlive any one GameScreen. A new screen starts from the values the previous
     * one left unless it reassigns them.
     */
    public static byte state = 1;
    public static byte menuChoice = 0;
    public static byte difficulty = 0;
    public static byte gameMode;
    public static byte stockCount = 4;
    public static byte soundSetting = 0;
    public static byte vibrationSetting = 0;
    public static byte characterType;
    public static byte stageIndex;
    public static int distance = 0;
    public int counter = 0;
    public static byte endingType;
    public int[][] targetTable;
    public byte areaCode = 0;
    public boolean finished = false;
    public Sprite cursor;
    public int[][] levelTable;
    public int scrollX;
    public int scrollY;
    public Sprite cursorSprite;
    public FrameSet cursorFrames;
    public Sprite flameSprite;
    public FrameSet flameFrames;
    public Sprite bottomGauge;
    public FrameSet bottomPanel;
    public Sprite bird;
    public Sprite dart;
    public Sprite coinSprite;
    public Sprite[] coinSprites;
    public Image panelImage;
    public Image frameImage;
    public Image iconImage;
    public Image titleImage;
    public Image markerImage;
    public Image bannerImage;
    public Image overlayImage;
    public int panelX;
    public int panelY;
    public Image[] effectImages;
    public Image arrowImage;
    public Image buttonImage;
    public Image boxImage;
    public Image cornerImage;
    public int animFrame;
    public int animTimer;
    public int animStep;
    public Image groundImage;
    public Image skyImage;
    public Image cloudImage;
    public Image treeImage;
    public Image houseImage;
    public Image roadImage;
    public Image backdropImage;
    public Image[] frameImages;
    public int frameIndex;
    public Image footerImage;
    public Image wordImage;
    public int[][] wordPositions;
    public Sprite heroSprite;
    public Sprite shadowSprite;
    public Sprite effectSprite;
    public Sprite[] enemySprites;
    public Sprite itemSprite;
    public Sprite bombSprite;
    public Sprite starSprite;
    public Sprite heartSprite;
    public Sprite arrowSprite;
    public Sprite signSprite;
    public Sprite specialEventArea5Stage1;
    public Sprite goalSprite;
    public Sprite flagSprite;
    public Sprite smokeSprite;
    public Sprite sparkSprite;
    public Sprite dustSprite;
    public Sprite hitSprite;
    public byte[] stageRates;
    public byte rateIndex;
    public byte unlockedLevel;
    public Sprite[] helperSprites;
    public Sprite specialEventArea3Stage2;
    public Sprite specialEventArea3Stage1;
    public Sprite specialEventArea1Stage3;
    public Sprite specialEventArea1Stage2;
    public Sprite regularEventArea4Stage1;
    public Sprite specialEventArea4Stage1;
    public Sprite specialEventArea2Stage1;
    public Sprite specialEventArea2Stage2;
    public Sprite regularEventArea2Stage2;
    public Sprite regularEventArea2Stage1;
    public Sprite regularEventArea3Stage1;
    public Sprite regularEventArea1Stage2;
    public Sprite regularEventArea1Stage3;
    public Sprite regularEventArea3Stage2;
    public byte[] stageLimits;
    /**
     * Layout sizes are scaled from a 160-pixel field to the real field height (screen minus 14).
     * Multiplying before dividing keeps precision: with a 222-pixel screen the field is 208, so
     * ROW_GAP is 8 * 208 / 160 = 10 (10.4 truncated).
     */
    public static final int ROW_GAP = 8 * (Assets.screenHeight - 14) / 160;
    public static final int ANGLE_STEP = MathUtil.cos(360) / 32;
    public static final int SMALL_GAP = 3 * (Assets.screenHeight - 14) / 160;
    public Image gaugeImage;
    public Image gaugeFillImage;
    public int gaugeValue = 0;
    public FrameSet digitFrames;
    public FrameSet wordFrames;
    public Image labelImage;
    public byte blinkTimer = 0;
    public byte blinkState = 0;
    public byte selection;
    public Image headerImage;
    public FrameSet iconFrames;
    public Image iconBackImage;
    public FrameSet modeFrames;
    public Image modeImage;
    public int timer = 0;
    public FrameSet effectFrames;
    public FrameSet popupFrames;
    public FrameSet bonusFrames;
    public FrameSet warningFrames;
    public int score = 0;
    public int goal = 0;
    public static final int FIELD_HEIGHT = Assets.screenHeight - 14;
    public int elapsed = 0;
    public boolean started = false;
    public boolean firstFrame = true;
    public static final int BAR_HEIGHT = 31 * (Assets.screenHeight - 14) / 160;
    public int barX;
    public int barY;
    public boolean canMove = true;
    public byte speed = 36;
    public byte speedStep = 0;
    public byte accel = 0;
    public byte brake = 0;
    public static final int BAR_OFFSET = 31 * (Assets.screenHeight - 14) / 160;
    /**
     * Twice the bar offset.
     */
    public final int barSpan = BAR_OFFSET << 1;
    public int travel = 0;
    public boolean boosting = false;
    public static boolean showHints = true;
    public static boolean showTutorial = true;
    public static final int LANE_HEIGHT = 14 * (Assets.screenHeight - 14) / 160;
    public byte fuel = 96;
    public byte fuelUsed = 0;
    public byte fuelRate = 10;
    public byte fuelTick = 0;
    /**
     * Track positions use the same 160-pixel scaling as the constants above.
     */
    public int baseTrackY = 25 * (Assets.screenHeight - 14) / 160;
    public int trackStep = 6 * (Assets.screenHeight - 14) / 160;
    public int trackBottom = 123 * (Assets.screenHeight - 14) / 160;
    /**
     * Instance initializers run in textual order, so baseTrackY must stay declared above trackY,
     * and trackY above currentTrackY. Moving either line up would copy 0 instead of the base
     * value.
     */
    public int trackY = baseTrackY;
    public int currentTrackY = trackY;
    public byte delay = 10;
    public static final int TRACK_MARGIN = 23 * (Assets.screenHeight - 14) / 160;
    public Widget leftWidget;
    public Widget rightWidget;
    public FrameSet runFrames;
    public FrameSet jumpFrames;
    public FrameSet fallFrames;
    public FrameSet hitFrames;
    public FrameSet winFrames;
    public FrameSet loseFrames;
    public FrameSet itemFrames;
    public FrameSet dustFrames;
    public FrameSet sparkFrames;
    public TextPanel messagePanel;
    public String[] messageLines;
    public TextPanel dialogPanel;
    public boolean dialogOpen;
    public byte storyIndex;
    public byte storyPage;
    public int storyTimer;
    public String[] storyLines;
    public int storyLine = 0;

    public GameScreen() {
        GameCanvas.loadSettings();
        // Choice 4 restores a saved run from settings slots 4 to 7 and 18. Any other choice is
        // used directly as the difficulty, so menu order and difficulty numbers must stay aligned.
        if (menuChoice == 4) {
            characterType = GameCanvas.getByte(4);
            stageIndex = GameCanvas.getByte(5);
            difficulty = GameCanvas.getByte(6);
            stockCount = GameCanvas.getByte(7);
            distance = GameCanvas.getInt(18);
        } else {
            difficulty = menuChoice;
        }
        soundSetting = GameCanvas.getByte(2);
        vibrationSetting = GameCanvas.getByte(3);
        Assets.openPack("/main.pak");
        panelImage = Assets.loadImage(77);
        frameImage = Assets.loadImage(128);
        iconImage = Assets.loadImage(151);
        titleImage = Assets.loadImage(170);
        markerImage = Assets.loadImage(119);
        wordFrames = new FrameSet();
        GameCanvas.setProgress(10);
        // Difficulty 0 builds only the selection screen and returns early, so targets, stage
        // tables and game sprites are never loaded on this path.
        if (difficulty == 0) {
            initSprites();
            state = 0;
            // Image indices refer to whichever pack is currently open, so the main pack is closed
            // before the word pack is opened and indices 18 and 0..9 are read from the word pack.
            Assets.closePack();
            GameCanvas.setProgress(80);
            Assets.openPack("/word.pak");
            wordImage = Assets.loadImage(18);
            // These y values add yOffset, which initSprites set above. Calling initSprites after
            // this line would leave every word at its unshifted position.
            wordPositions = new int[][]{{2, 65 + yOffset}, {70, 89 + yOffset}, {112, 25 + yOffset}, {33, 62 + yOffset}, {35, 36 + yOffset}};
            for (int i = 0; i < 10; i++) {
                wordFrames.add(Assets.loadImage(0 + i));
            }
            Assets.closePack();
            GameCanvas.setProgress(100);
            return;
        }
        // Both indices must be 0..4 or the lookup throws. Character 2 at stage 1 gives a goal of
        // 50. Each character type lowers the track by one trackStep. Any endingType other than 0
        // or 1 leaves goal at 0 and the track at its base.
        if (endingType == 0) {
            targetTable = new int[][]{{5, 10, 15, 20, 20}, {25, 30, 35, 40, 40}, {45, 50, 55, 60, 60}, {65, 70, 75, 80, 80},
                    {85, 90, 95, 100, 100}};
            goal = targetTable[characterType][stageIndex];
            trackY = baseTrackY + characterType * trackStep;
        } else if (endingType == 1) {
            // A goal of Integer.MAX_VALUE makes this mode run with no reachable target, and stock
            // and distance restart from zero.
            goal = Integer.MAX_VALUE;
            stockCount = 0;
            distance = 0;
            trackY = baseTrackY;
        }
        // Area codes run 13..17 for character types 0..4. Any other type leaves areaCode at 0.
        switch (characterType) {
            case 0:
                areaCode = 13;
                break;
            case 1:
                areaCode = 14;
                break;
            case 2:
                areaCode = 15;
                break;
            case 3:
                areaCode = 16;
                break;
            case 4:
                areaCode = 17;
                break;
            default:
                break;
        }
        GameCanvas.setProgress(20);
        headerImage = Assets.loadImage(117);
        labelImage = Assets.loadImage(121);
        Image image = Assets.loadImage(81);
        digitFrames = new FrameSet();
        // the strip holds ten equally wide frames side by side
        digitFrames.addRegion(image, 0, 0, image.getWidth(), image.getHeight(), image.getWidth() / 10, image.getHeight());
        iconBackImage = Assets.loadImage(28);
        iconFrames = new FrameSet();
        for (int i = 0; i < 3; i++) {
            iconFrames.add(Assets.loadImage(78 + i));
        }
        // Mode frames exist only for difficulties 1 and 3. On other difficulties modeFrames and
        // modeImage stay null.
        if (difficulty == 1 || difficulty == 3) {
            modeFrames = new FrameSet();
            modeFrames.add(Assets.loadImage(133));
            modeFrames.add(Assets.loadImage(134));
            modeImage = Assets.loadImage(132);
        }
        GameCanvas.setProgress(30);
        // All loaders read from the main pack, so they must finish before closePack below.
        loadMapSprites();
        GameCanvas.setProgress(40);
        loadPlayerSprites();
        GameCanvas.setProgress(50);
        loadEnemySprites();
        GameCanvas.setProgress(60);
        loadItemSprites();
        loadEffectSprites();
        GameCanvas.setProgress(70);
        loadStorySprites();
        Assets.closePack();
        // Stage setup loads no images, so it can run after the pack is closed. It sets state, and
        // start() loads the level afterwards.
        setupStage();
        GameCanvas.setProgress(80);
        start();
        GameCanvas.setProgress(100);
    }

    private final void setupStage() {
        if (endingType == 0) {
            // Difficulty 3 takes the special rate tables but the regular events below, because the
            // event choice tests difficulty == 1 only.
            if (difficulty != 1 && difficulty != 3) {
                stageRates = stageRatesNormal(characterType, stageIndex);
                stageLimits = stageLimitsNormal(characterType, stageIndex);
            } else {
                stageRates = stageRatesSpecial(characterType, stageIndex);
                stageLimits = stageLimitsSpecial(characterType, stageIndex);
            }
            unlockedLevel = GameCanvas.getByte(8);
            // Progress in slot 8 only ever rises: each branch raises unlockedLevel to its own
            // number and never lowers it. Special events take the odd numbers and regular ones the
            // even numbers (area 2 stage 1 is 5 or 6). Character 4 and character 0 stages 0 and 4
            // never change it, and stages without an event fall back to state 1.
            switch (characterType) {
                case 0:
                    switch (stageIndex) {
                        case 0:
                        case 4:
                            state = 3;
                            startEvent(null);
                            break;
                        case 1:
                            state = 3;
                            if (difficulty == 1) {
                                startEvent(specialEventArea1Stage2);
                                if (unlockedLevel < 1) {
                                    unlockedLevel = 1;
                                }
                                break;
                            }
                            startEvent(regularEventArea1Stage2);
                            if (unlockedLevel < 2) {
                                unlockedLevel = 2;
                            }
                            break;
                        case 2:
                            state = 3;
                            if (difficulty == 1) {
                                startEvent(specialEventArea1Stage3);
                                if (unlockedLevel < 3) {
                                    unlockedLevel = 3;
                                }
                                break;
                            }
                            startEvent(regularEventArea1Stage3);
                            if (unlockedLevel < 4) {
                                unlockedLevel = 4;
                            }
                            break;
                        default:
                            state = 1;
                            break;
                    }
                    break;
                case 1:
                    switch (stageIndex) {
                        case 0:
                            state = 3;
                            if (difficulty == 1) {
                                startEvent(specialEventArea2Stage1);
                                if (unlockedLevel < 5) {
                                    unlockedLevel = 5;
                                }
                                break;
                            }
                            startEvent(regularEventArea2Stage1);
                            if (unlockedLevel < 6) {
                                unlockedLevel = 6;
                            }
                            break;
                        case 1:
                            state = 3;
                            if (difficulty == 1) {
                                startEvent(specialEventArea2Stage2);
                                if (unlockedLevel < 7) {
                                    unlockedLevel = 7;
                                }
                                break;
                            }
                            startEvent(regularEventArea2Stage2);
                            if (unlockedLevel < 8) {
                                unlockedLevel = 8;
                            }
                            break;
                        default:
                            state = 1;
                            break;
                    }
                    break;
                case 2:
                    switch (stageIndex) {
                        case 0:
                            state = 3;
                            if (difficulty == 1) {
                                startEvent(specialEventArea3Stage1);
                                if (unlockedLevel < 9) {
                                    unlockedLevel = 9;
                                }
                                break;
                            }
                            startEvent(regularEventArea3Stage1);
                            if (unlockedLevel < 10) {
                                unlockedLevel = 10;
                            }
                            break;
                        case 1:
                            state = 3;
                            if (difficulty == 1) {
                                startEvent(specialEventArea3Stage2);
                                if (unlockedLevel < 11) {
                                    unlockedLevel = 11;
                                }
                                break;
                            }
                            startEvent(regularEventArea3Stage2);
                            if (unlockedLevel < 12) {
                                unlockedLevel = 12;
                            }
                            break;
                        default:
                            state = 1;
                            break;
                    }
                    break;
                case 3:
                    switch (stageIndex) {
                        case 0:
                            state = 3;
                            if (difficulty == 1) {
                                startEvent(specialEventArea4Stage1);
                                if (unlockedLevel < 13) {
                                    unlockedLevel = 13;
                                }
                                break;
                            }
                            startEvent(regularEventArea4Stage1);
                            if (unlockedLevel < 14) {
                                unlockedLevel = 14;
                            }
                            break;
                        default:
                            state = 1;
                            break;
                    }
                    break;
                case 4:
                    if (stageIndex == 0 && difficulty == 1) {
                        state = 3;
                        startEvent(specialEventArea5Stage1);
                        break;
                    }
                    state = 1;
                    break;
                default:
                    break;
            }
            // Written and saved on every endingType 0 setup, even when the level did not change.
            GameCanvas.putByte(8, unlockedLevel);
            GameCanvas.saveSettings();
            // Runs after the switch, so it overrides state 3 with 4 for stage 0 on difficulty 1.
            // The story index is twice the character type, so type 3 gives 6.
            if (stageIndex == 0 && difficulty == 1) {
                storyIndex = (byte) (characterType << 1);
                startStory();
                state = 4;
                return;
            }
        } else if (endingType == 1) {
            // The -1 character index requests the rate and limit tables that belong to no
            // character stage.
            unlockedLevel = GameCanvas.getByte(8);
            if (difficulty != 1 && difficulty != 3) {
                stageRates = stageRatesNormal(-1, 0);
                stageLimits = stageLimitsNormal(-1, 0);
            } else {
                stageRates = stageRatesSpecial(-1, 0);
                stageLimits = stageLimitsSpecial(-1, 0);
            }
            state = 1;
        }
    }

    public final void onStateChange(int travelTime) {
    }

    public final void start() {
        loadLevel();
    }

    private final void initSprites() {
        this.backdropImage = Assets.loadImage(169);
        // Centers the backdrop vertically, and every later y in this method adds this offset. A
        // 208-pixel screen with a 160-pixel backdrop gives 24. A taller backdrop gives a negative
        // offset, and the shift rounds it down (-5 >> 1 is -3).
        this.yOffset = (Assets.screenHeight - this.backdropImage.getHeight() >> 1);
        if (endingType == 0) {
            // On the story path the character is always reread from slot 4, replacing any value
            // set earlier. The other ending forces character 0.
            characterType = GameCanvas.getByte(4);
            this.footerImage = Assets.loadImage(36);
        } else if (endingType == 1) {
            characterType = 0;
            // The footer image depends on gameMode only for ending 1.
            if (gameMode == 1) {
                this.footerImage = Assets.loadImage(37);
            } else {
                this.footerImage = Assets.loadImage(35);
            }
        }
        this.frameImages = new Image[5];
        for (int i = 0; i < this.frameImages.length; i++)
            this.frameImages[i] = Assets.loadImage(30 + i);
        GameCanvas.setProgress(30);
        FrameSet baseFrames = new FrameSet();
        baseFrames.add(Assets.loadImage(97));
        this.cursor = new Sprite(baseFrames, 0, 1, 1);
        this.cursor.addFrame(0, 0, 0, 0);
        this.cursor.build();
        this.cursor.values = new int[]{0};
        // Indexed by characterType, which must be 0..4. The cursor and the initial scroll both
        // take the same entry, so the view starts on the cursor.
        this.levelTable = new int[][]{{2, 15 + this.yOffset}, {20, 71 + this.yOffset}, {100, 59 + this.yOffset}, {70, 47 + this.yOffset}, {60, 3 + this.yOffset}};
        placeSpriteAtTile(this.cursor, (this.levelTable[characterType])[0], (this.levelTable[characterType])[1]);
        this.scrollX = (this.levelTable[characterType])[0];
        this.scrollY = (this.levelTable[characterType])[1];
        this.cursorFrames = new FrameSet();
        this.cursorFrames.add(Assets.loadImage(82));
        this.cursorFrames.add(Assets.loadImage(83));
        this.cursorFrames.add(Assets.loadImage(84));
        // As with every sprite here, the frame count passed in matches the number of addFrame
        // calls made before build().
        this.cursorSprite = new Sprite(this.cursorFrames, 0, 3, 1);
        this.cursorSprite.addFrame(0, 0, 0, 0);
        this.cursorSprite.addFrame(0, -2, 1, 0);
        this.cursorSprite.addFrame(0, -2, 2, 0);
        this.cursorSprite.build();
        // Each frame appears twice in the sequence, so it holds for two steps. The bird below
        // holds each frame for three.
        this.cursorSprite.setSequence(0, new byte[]{0, 0, 1, 1, 2, 2});
        placeSpriteAtTile(this.cursorSprite, 0, 59 + this.yOffset);
        this.cursorSprite.values = new int[]{0};
        this.cursorSprite.ticks = new int[]{0};
        this.flameFrames = new FrameSet();
        this.flameFrames.add(Assets.loadImage(161));
        this.flameFrames.add(Assets.loadImage(162));
        this.flameFrames.add(Assets.loadImage(163));
        this.flameSprite = new Sprite(this.flameFrames, 0, 3, 1);
        this.flameSprite.addFrame(0, 0, 0, 0);
        this.flameSprite.addFrame(0, 0, 1, 0);
        this.flameSprite.addFrame(0, 0, 2, 0);
        this.flameSprite.build();
        this.flameSprite.setSequence(0, new byte[]{0, 0, 1, 1, 2, 2});
        placeSpriteAtTile(this.flameSprite, 96, 26 + this.yOffset);
        this.flameSprite.values = new int[]{0};
        this.flameSprite.ticks = new int[]{0};
        this.bottomPanel = new FrameSet();
        this.bottomPanel.add(Assets.loadImage(147));
        this.bottomPanel.add(Assets.loadImage(148));
        this.bottomGauge = new Sprite(this.bottomPanel, 0, 2, 1);
        this.bottomGauge.addFrame(0, 0, 0, 0);
        this.bottomGauge.addFrame(-1, -1, 1, 0);
        this.bottomGauge.build();
        this.bottomGauge.setSequence(0, new byte[]{0, 0, 1, 1});
        placeSpriteAtTile(this.bottomGauge, 30, -4 + this.yOffset);
        this.bottomGauge.values = new int[]{0};
        this.bottomGauge.ticks = new int[]{0};
        FrameSet birdFrames = new FrameSet();
        birdFrames.add(Assets.loadImage(114));
        birdFrames.add(Assets.loadImage(115));
        this.bird = new Sprite(birdFrames, 0, 2, 1);
        this.bird.addFrame(0, 0, 0, 0);
        this.bird.addFrame(0, 0, 1, 0);
        this.bird.build();
        this.bird.setSequence(0, new byte[]{0, 0, 0, 1, 1, 1});
        placeSpriteAtTile(this.bird, 49, 55 + this.yOffset);
        this.bird.values = new int[]{0};
        FrameSet dartFrames = new FrameSet();
        dartFrames.add(Assets.loadImage(29));
        this.dart = new Sprite(dartFrames, 0, 1, 1);
        this.dart.addFrame(0, 0, 0, 0);
        this.dart.build();
        placeSpriteAtTile(this.dart, 44, 81 + this.yOffset);
        this.dart.values = new int[]{0};
        this.dart.ticks = new int[]{0};
        FrameSet coinFrames = new FrameSet();
        coinFrames.add(Assets.loadImage(135));
        this.coinSprite = new Sprite(coinFrames, 0, 1, 1);
        this.coinSprite.addFrame(0, 0, 0, 0);
        this.coinSprite.build();
        // Each coin is a separate copy of the base coin sprite, so the coins keep their own values
        // and ticks.
        this.coinSprites = new Sprite[5];
        for (int i = 0; i < this.coinSprites.length; i++) {
            this.coinSprites[i] = this.coinSprite.copy();
            this.coinSprites[i].values = new int[2];
            (this.coinSprites[i]).values[0] = 0;
            this.coinSprites[i].ticks = new int[1];
            // random start phase so the coins do not animate in step
            (this.coinSprites[i]).ticks[0] = Assets.random(0, 6);
        }
        // Each coin keeps its y, including the backdrop offset, in values[1], and placement reads
        // it back so the two stay equal.
        this.coinSprites[0].values[1] = 91 + this.yOffset;
        this.coinSprites[1].values[1] = 98 + this.yOffset;
        this.coinSprites[2].values[1] = 93 + this.yOffset;
        this.coinSprites[3].values[1] = 89 + this.yOffset;
        this.coinSprites[4].values[1] = 96 + this.yOffset;
        placeSpriteAtTile(this.coinSprites[0], 38, this.coinSprites[0].values[1]);
        placeSpriteAtTile(this.coinSprites[1], 40, this.coinSprites[1].values[1]);
        placeSpriteAtTile(this.coinSprites[2], 45, this.coinSprites[2].values[1]);
        placeSpriteAtTile(this.coinSprites[3], 58, this.coinSprites[3].values[1]);
        placeSpriteAtTile(this.coinSprites[4], 60, this.coinSprites[4].values[1]);
    }
}
