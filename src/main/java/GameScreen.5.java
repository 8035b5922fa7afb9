import javax.microedition.lcdui.Image;

public final class GameScreen implements Renderable {
    public StringBuffer text = new StringBuffer("");
    public byte mode = 0;
    public static byte phase = 1;
    public static byte gameMode = 0;
    public static byte difficulty = 0;
    public static byte bgIndex;
    public static byte lives = 4;
    public static byte bestWorld = 0;
    public static byte bestStage = 0;
    public static byte characterType;
    public static byte currentStage;
    public static int distance = 0;
    public static byte endingType;
    public byte animFrame = 0;
    public boolean paused = false;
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
    public Image buttonImage;
    public Image arrowImage;
    public Image heartImage;
    public Image buttonImage2;
    public Image buttonBase;
    public Image[] digitImages;
    public Image buttonHover;
    public Image panelImage;
    public Image cardFrontImage;
    public Image cardEdgeImage;
    public int frameIndex;
    public Sprite player;
    public Sprite bonusSprite;
    public byte difficultyLevel;
    public byte rankLevel;
    public Sprite[] activeSprites;
    public Sprite chestSprite;
    public Sprite arrowSprite;
    public Sprite gateSprite;
    public Sprite checkSprite;
    public Sprite crossSprite;
    public Sprite hintSprite;
    public Sprite tipSprite;
    public Sprite bridgeSprite;
    public Sprite caveSprite;
    public Sprite gemSprite;
    public Sprite coinSprite2;
    public Sprite keySprite;
    public Sprite flagSprite;
    public Sprite altarSprite;
    /** item drop table: [0] is the drop chance in percent, the rest are weights per item kind. */
    public byte[] tileData;
    public static final int angleStep = Trig.toAngle(360) / 32;
    /** gap kept between a spawned item and the sprite it appears on. */
    public static final int smallGap = 3 * (Assets.screenHeight - 14) / 160;
    public int bombCount = 0;
    public int currentHp = 0;
    public int pauseTicks = 0;
    public boolean gameOver = false;
    public static boolean ammoEnabled = true;
    public static boolean hintEnabled = true;
    public Layer bgLayerNear;
    public Layer bgLayerFar;
    public FrameSet bandDrawerA;
    public FrameSet activeHazard;
    public ScrollPanel explainBox;
    public String[] explainLines;
    public ScrollPanel stageData;
    public boolean loaded;
    public byte doorIndex;
    public byte exitCode;
    public int talkTimer;

    /** Drop table for a stage kind and index; kind -1 picks the row by rankLevel. */
    private final byte[] getWaveTable(int kind, int index) {
        // Each non-empty row holds the drop chance and then eleven kind weights that add up to
        // 100, so a roll of 0 to 99 always lands in some kind. For example, rankLevel 3 gives 35,
        // 35 and 30 to kinds 3, 4 and 9.
        switch (kind) {
            case -1: {
                // Indexed by rankLevel, valid from 0 to 14. Row 0 has a drop chance of zero, so
                // nothing spawns at the lowest rank.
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
            // For kinds 0 to 4, index must be 0 to 3 or the array access throws.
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
            // Any other kind returns null, and tileData must not hold that when an item is
            // spawned, since both spawn methods read tileData[0].
            default: {
                return null;
            }
        }
    }

    // Rolls the drop table and spawns the chosen item centred above host.
    private final void spawnRandomItem(Sprite host) {
        // A tileData[0] of 25 lets about a quarter of calls continue, and 0 stops every call here.
        if (Assets.random(0, 99) >= tileData[0]) {
            return; // no item this time
        }
        int roll = Assets.random(0, 99);
        int acc = 0;
        int kind = 0;
        // Cumulative weights: with 35, 35 and 30 on kinds 3, 4 and 9, a roll of 50 is not below 35
        // but is below 70, so it picks kind 4.
        for (int k = 1; k < tileData.length; k++) {
            acc += tileData[k];
            if (roll < acc) {
                kind = k;
                break;
            }
        }
        Sprite item = null;
        // Only kinds 1 to 8 make an item here, so weight given to kinds 9 to 11 ends as no drop in
        // this method.
        switch (kind) {
            case 1:
                item = arrowSprite.copy();
                break;
            case 2:
                // Kind 2 is cut further: no chest once lives reach 9, and only about two rolls in
                // three below that. Otherwise item stays null and nothing spawns.
                if (lives < 9 && Assets.random(0, 99) < 67) {
                    item = chestSprite.copy();
                }
                break;
            case 3:
                item = gateSprite.copy();
                break;
            case 4:
                item = checkSprite.copy();
                break;
            case 5:
                item = crossSprite.copy();
                break;
            case 6:
                item = hintSprite.copy();
                break;
            case 7:
                item = bridgeSprite.copy();
                break;
            case 8:
                item = tipSprite.copy();
                break;
            default:
                return; // no item for this roll
        }
        if (item != null) {
            // Coordinates are in sixteenths of a pixel. A host at x 40 with width 30 and an item
            // of width 10 gives (40 + 10) << 4 = 800. The item sits smallGap pixels above the
            // host's top edge.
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
        // Kinds 1 to 5 match spawnRandomItem, and kinds 6 to 11 map to the extended set.
        switch (kind) {
            case 1:
                item = arrowSprite.copy();
                break;
            case 2:
                if (lives < 9 && Assets.random(0, 99) < 67) {
                    item = chestSprite.copy();
                }
                break;
            case 3:
                item = gateSprite.copy();
                break;
            case 4:
                item = checkSprite.copy();
                break;
            case 5:
                item = crossSprite.copy();
                break;
            case 6:
                item = caveSprite.copy();
                break;
            case 7:
                item = gemSprite.copy();
                break;
            case 8:
                item = coinSprite2.copy();
                break;
            case 9:
                item = keySprite.copy();
                break;
            case 10:
                item = flagSprite.copy();
                break;
            case 11:
                // hosts of type 0, 1 and 3 give an altar, all others an arrow
                item =
                    host.type == 0
                                || host.type == 3
                                || host.type == 1
                            ? altarSprite.copy()
                            : arrowSprite.copy();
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
        // Counting down means a removal at i can only move entries that were already checked.
        for (int i = activeSprites.length - 1; i >= 0; i--) {
            // A sprite must be more than 2 pixels below the screen before it counts as gone.
            if (activeSprites[i].y > Assets.viewY + Assets.screenHeight + 2)
                removeSprite(i);
        }
    }

    // Drops active sprites that have left the top of the visible area.
    private void removeOffscreenAbove() {
        for (int i = activeSprites.length - 1; i >= 0; i--) {
            // Sprites get 30 pixels above the view before removal, more slack than the 2 allowed
            // below.
            if (activeSprites[i].y < Assets.viewY - 30)
                removeSprite(i);
        }
    }

    // Every third frame spawns a hazard particle somewhere on the player.
    private void emitEffect() {
        // bombCount rises once per phase-0 update, so this fires when it is 0, 3, 6 and so on.
        // Nothing happens while activeHazard is null.
        if (activeHazard != null && bombCount % 3 == 0) {
            // A random point inside the player's box, shifted into sixteenths of a pixel below.
            int minX = Assets.random(player.x, player.x + player.width), maxY = Assets.random(player.y, player.y + player.height);
            short[][] dew = {
                { 0x0c00, 0, 16 },
                { 0x0200, 100 },
                { 1, 5 }
            };
            Particle longDew;
            (longDew = new Particle()).setPosition(minX << 4, maxY << 4);
            longDew.frames = activeHazard;
            longDew.addScript(dew);
            // Goes to the far layer, while emitParticles uses the near one.
            bgLayerFar.add(longDew);
        }
    }

    /** Burst of ten particles around host; type 5 sprites aim the burst by their rotation. */
    private void emitParticles(Sprite host) {
        int px = host.x + (host.width >> 1);
        int py = host.y - 20;
        int axis = 0;
        // A type 5 host launches from the fixed point (9, 15) inside it, aimed by its rotation in
        // 32 steps per turn. Other hosts spray from 20 pixels above their centre with axis 0.
        if (host.type == 5) {
            px = host.x + 9;
            py = host.y + 15;
            // Rotation 8 is a quarter turn, giving an axis of 180 - 90 = 90 degrees.
            axis = Trig.toAngle(180) - (host.rotation) * angleStep;
        }
        short[][] spark = {
            { (short) 0x8400, 0, 3 },
            { 0x0200, 100 },
            { 0x0100, 5 },
            { 1, 5 }
        };
        for (int k = 0; k < 10; k++) {
            Particle p = new Particle();
            // Each particle leaves within 30 degrees either side of the axis, at a speed of 20 to
            // 40.
            int angle = axis + Trig.toAngle(Assets.random(-30, 30));
            // speed 30 with small random jitter
            int r = 30 + Assets.random(-10, 10);
            p.frames = bandDrawerA;
            p.addScript(new short[][] {
                {6, (short) (px << 4), (short) (py << 4) },
                {24, (short) (r * Trig.cos(angle)), (short) (r * Trig.sin(angle)) }
            });
            p.addScript(spark);
            bgLayerNear.add(p);
        }
    }

    /**
     * Mode 0 runs the phase machine. Modes 1 and 2 only wait for the keys that leave them, and
     * mode 3 handles the end-of-run choices.
     */
    public final void update() {
        if (this.mode == 0) {
            if (GameCanvas.isPressed(131072)) {
                this.mode = 1;
                return;
            }
            if (GameCanvas.isPressed(65536)) {
                this.mode = 2;
                return;
            }
            if (phase == 0) {
                if (difficulty == 0) {
                    if (GameCanvas.isPressed(2048)) {
                        this.text.setLength(0);
                    } else if (GameCanvas.isPressed(-1) && this.text.length() < ("1286425664864").length()) {
                        this.text.append(GameCanvas.framePressed); // collect typed key digits
                        // The buffer is cleared first so the next key starts a fresh sequence.
                        if (this.text.toString().equals("1286425664864")) {
                            // cheat: unlock all worlds and stages
                            text.setLength(0);
                            bestWorld = 4;
                            bestStage = 5;
                            // 14 selects the last row of the rank table in getWaveTable.
                            rankLevel = 14;
                            GameCanvas.setFlag(8, rankLevel);
                            GameCanvas.setFlag(2, bestWorld);
                            GameCanvas.setFlag(3, bestStage);
                            // The flags are written before saveSettings so the unlock persists.
                            GameCanvas.saveSettings();
                        } else if (this.text.toString().equals("8642566412864")) {
                            // cheat: reset saved progress
                            text.setLength(0);
                            characterType = 0;
                            // characterType is zeroed before levelTable is read, so the scroll
                            // position comes from character 0's row.
                            scrollX = this.levelTable[characterType][0];
                            scrollY = this.levelTable[characterType][1];
                            this.cursor.flags[0] = 1;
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
                    this.updateMenu();
                } else if (difficulty != 1 && difficulty != 3) {
                    if (difficulty == 2) {
                        if (GameCanvas.isPressed(1024)) {
                            hintEnabled = !hintEnabled;
                        }
                        this.checkLevelEnd();
                        // In this branch culling happens before the player and camera move, so it
                        // uses the previous frame's view.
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
                    if (GameCanvas.isPressed(2048))
                        ammoEnabled = !ammoEnabled;
                    if (GameCanvas.isPressed(1024))
                        hintEnabled = !hintEnabled;
                    // Here the player and camera move first, so the culling and spawning below
                    // work against this frame's view.
                    this.checkLevelEnd();
                    this.updatePlatforms();
                    this.updateScrollingSprites();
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
                // Counts every phase-0 frame, menu included. emitEffect and phase 4 both read it.
                this.bombCount++;
                return;
            }
            if (phase == 1) {
                if (GameCanvas.isPressed(262176) || GameCanvas.isPressed(1)) {
                    if (difficulty == 1 || difficulty == 3) {
                        // Difficulties 1 and 3 put the player into action 3 before play begins.
                        this.player.setAction(3);
                    }
                    phase = 0;
                    return;
                }
            } else if (phase == 2) {
                if (this.paused) {
                    if (endingType == 0) {
                        // Every ending except stage 3 on difficulty 2 saves straight away. That
                        // one waits for a key and then runs the talk sequence.
                        if (currentStage != 3 || difficulty != 2) {
                            saveProgress();
                            return;
                        }
                        if (GameCanvas.isPressed(262176)) {
                            // These images are dropped before the talk panels are built, so they
                            // can be reclaimed.
                            buttonImage2 = null;
                            buttonBase = null;
                            buttonHover = null;
                            digitImages = null;
                            panelImage = null;
                            cardFrontImage = null;
                            cardEdgeImage = null;
                            // Two doors per character, taking the odd one: character 2 gives door
                            // 5.
                            this.doorIndex = (byte) ((characterType << 1) + 1);
                            initWordPanels();
                            phase = 4;
                            return;
                        }
                    } else if (endingType == 1 && GameCanvas.isPressed(262176)) {
                        GameCanvas.requestScreen(4);
                        return;
                    }
                }
            } else if (phase == 3) {
                if (this.explainBox.isDone() || GameCanvas.isPressed(1)) {
                    this.bonusSprite = null;
                    this.explainBox = null;
                    this.explainLines = null;
                    // References are cleared before releaseResources so the explanation assets can
                    // be freed.
                    GameCanvas.releaseResources();
                    phase = 1;
                    return;
                }
            } else if (phase == 4) {
                // The timer does not advance during a screen transition.
                if (!GameCanvas.isTransitioning())
                    this.talkTimer++;
                if (GameCanvas.isPressed(262176)) {
                    this.talkTimer = 0;
                }
                if (GameCanvas.isPressed(1)) {
                    // A zero bombCount returns to phase 3, and any other value saves progress
                    // instead.
                    if (this.bombCount == 0) {
                        releaseWordPanels();
                        phase = 3;
                    } else {
                        saveProgress();
                    }
                }
                // When a line finishes, the line for the next exitCode is shown. Once getTalkLine
                // returns null, the sequence ends the same way as key 1.
                if (this.stageData.isDone()) {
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
                return;
            }
        } else if (this.mode == 1) {
            if (GameCanvas.isPressed(131072)) {
                this.mode = 0;
                return;
            }
        } else if (this.mode == 2) {
            if (GameCanvas.isPressed(65536)) {
                GameCanvas.requestScreen(2);
                return;
            }
            if (GameCanvas.isPressed(131072)) {
                this.mode = 0;
                return;
            }
        } else if (this.mode == 3) {
            if (GameCanvas.isPressed(65536)) {
                // Only difficulties 1 and 2 react here. Other difficulties ignore this key when
                // endingType is 1.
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
                    // Starts a fresh run and saves it before leaving for screen 6.
                    currentStage = 0;
                    lives = 4;
                    gameMode = 1;
                    distance = 0;
                    GameCanvas.setFlag(5, currentStage);
                    GameCanvas.setFlag(6, gameMode);
                    GameCanvas.setFlag(7, lives);
                    GameCanvas.setStat(18, distance);
                    GameCanvas.saveSettings();
                    GameCanvas.requestScreen(6);
                    return;
                }
            } else if (GameCanvas.isPressed(131072)) {
                if (endingType == 1) {
                    if (difficulty == 1) {
                        // currentHp is stored as stat 2 before the high-score entry opens.
                        GameCanvas.setStat(2, currentHp);
                        HighScoreScreen.beginEntry(false, 2, 5, 3, 0, 2, true, true);
                        GameCanvas.requestScreen(4);
                        return;
                    }
                    if (difficulty == 2) {
                        GameCanvas.setStat(2, currentHp);
                        HighScoreScreen.beginEntry(false, 2, 5, 8, 5, 2, true, false);
                        GameCanvas.requestScreen(4);
                        return;
                    }
                } else if (endingType == 0) {
                    // Same reset as the other key, but this one leads to screen 2.
                    currentStage = 0;
                    lives = 4;
                    gameMode = 1;
                    distance = 0;
                    GameCanvas.setFlag(5, currentStage);
                    GameCanvas.setFlag(6, gameMode);
                    GameCanvas.setFlag(7, lives);
                    GameCanvas.setStat(18, distance);
                    GameCanvas.saveSettings();
                    GameCanvas.requestScreen(2);
                }
            }
        }
    }

}
