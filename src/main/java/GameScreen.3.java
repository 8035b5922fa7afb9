import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Renderable {
    public StringBuffer textBuffer = new StringBuffer("");
    public byte mode = 0;
    public static byte phase = 1;
    public static byte gameMode = 0;
    public static byte difficulty = 0;
    public static byte bgIndex;
    public static byte lives = 4;
    public static byte bestStage = 0;
    public static byte characterType;
    public static byte endingType;
    public int[][] frameCounts;
    public byte animFrame = 0;
    public boolean paused = false;
    public Sprite cursor;
    public int[][] levelTable;
    public int scrollX;
    public int scrollY;
    public Image imageG;
    public Image buttonBase;
    public Image[] digitImages;
    public Image fontImage;
    public Image buttonHover;
    public Image sideImage;
    public Image bannerImage;
    public int hudX;
    public int cardY;
    public int groundX;
    public Image bannerImage2;
    public Image bannerAltImage;
    public Image arrowSheet;
    public Image cardBackImage;
    public Image cardFrontImage;
    public Image cardEdgeImage;
    public Sprite player;
    public Sprite contact;
    public Sprite bonusSprite;
    public Sprite[] platforms;
    public Sprite floorSprite;
    public Sprite basePlatform;
    public byte difficultyLevel;
    public Sprite[] coins;
    /**
     * Gaps scale with screen height minus 14, truncated. At screenHeight 174 this gives 3; at 128
     * it gives 2.
     */
    public static final int smallGap = 3 * (Assets.screenHeight - 14) / 160;
    public Image backgroundImage;
    public Image extraImage;
    public int animTick = 0;
    public FrameSet digitFont;
    public byte cursorRow = 0;
    public byte cursorCol = 0;
    public int currentHp = 0;
    public int levelGoal = 0;
    public boolean gameOver = false;
    public boolean running = true;
    public int cameraX;
    public int cameraY;
    public boolean active = true;
    public byte baseSpeed2 = 36;
    public byte fallSpeed = 0;
    public byte accel = 0;
    public byte attackPower = 0;
    public int charge = 0;
    /**
     * At screenHeight 174 this gives 14 pixels between climbing rows; at 128 it gives 9.
     */
    public static final int gapSmall = 14 * (Assets.screenHeight - 14) / 160;
    public byte baseSpeed = 96;
    public byte boostOffset = 0;
    public byte health = 10;
    public byte energy = 0;
    /**
     * Fields initialise in textual order, so restY, declared below, copies the value already set
     * here. Moving restY above currentX would give it 0.
     */
    public int currentX = baseSpacing;
    public int restY = currentX;
    public byte ammo = 10;
    /**
     * At screenHeight 174 this gives 23 pixels between descending rows; at 128 it gives 16.
     */
    public static final int gapLarge = 23 * (Assets.screenHeight - 14) / 160;
    public Layer bgLayerNear;
    public Layer bgLayerFar;
    public FrameSet bandDrawerA;
    public FrameSet bandDrawerB;
    public FrameSet arrowFrames;
    public FrameSet bandDrawerD;
    public FrameSet bandDrawerE;
    public FrameSet bandDrawerF;
    public FrameSet bandDrawerG;
    public FrameSet bandDrawerH;
    public int delayTicks = 0;

    private final void initSpriteSets() {
        bgLayerFar = new Layer();
        bandDrawerB = new FrameSet();
        arrowFrames = new FrameSet();
        bandDrawerD = new FrameSet();
        bandDrawerE = new FrameSet();
        bandDrawerF = new FrameSet();
        bandDrawerG = new FrameSet();
        bandDrawerH = new FrameSet();
        // Builds seven five-frame sets from images 142 to 146: one unchanged and six palette
        // variants.
        for (int idx = 0; idx < 5; ++idx) {
            bandDrawerB.addFrame(Assets.loadImage(142 + idx));
            // Each variant sets chosen bytes of every 3-byte palette entry to 0xFF
            int idx2;
            byte[] bytes = Assets.loadPalette(142 + idx);
            for (idx2 = 0; idx2 < bytes.length; idx2 += 3) {
                bytes[idx2] = -1;
            }
            arrowFrames.addFrame(Assets.loadImageWithPalette(142 + idx, bytes));
            // Reload before each variant so the 0xFF bytes of the previous variant don't carry
            // over.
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

    private final void initAnimations() {
        bgLayerNear = new Layer();
        bandDrawerA = new FrameSet();
        for (int idx = 0; idx < 4; ++idx) {
            bandDrawerA.addFrame(Assets.loadImage(98 + idx));
        }
    }

    private final void loadStageImages() {
        Assets.openPack("/word.pak");
        // Ending type 1 and difficulty 3 use the banner and card set; every other combination uses
        // the button and digit images.
        if (endingType != 1 && difficulty != 3) {
            imageG = Assets.loadImage(30);
            buttonBase = Assets.loadImage(32);
            buttonHover = Assets.loadImage(34);
            digitImages = new Image[4];
            for (int idx = 0; idx < digitImages.length; ++idx) {
                digitImages[idx] = Assets.loadImage(22 + idx);
            }
            if (difficulty == 1) {
                sideImage = Assets.loadImage(38);
            } else if (difficulty == 2) {
                sideImage = Assets.loadImage(31);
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
        // hudX sits 27 pixels above the view top; cardY starts at the view's bottom edge.
        hudX = Assets.viewY - 27;
        cardY = Assets.viewY + Assets.screenHeight;
        // Images can only be loaded between openPack and closePack.
        Assets.closePack();
    }

    private void loadLevel() {
        Assets.openPack("/word.pak");
        if (endingType == 0) {
            imageG = Assets.loadImage(30);
            buttonBase = Assets.loadImage(32);
            buttonHover = Assets.loadImage(34);
            digitImages = new Image[4];
            for (int idx = 0; idx < digitImages.length; ++idx) {
                digitImages[idx] = Assets.loadImage(22 + idx);
            }
            if (difficulty == 1) {
                sideImage = Assets.loadImage(38);
            } else if (difficulty == 2) {
                sideImage = Assets.loadImage(31);
            }
        } else if (endingType == 1) {
            this.bannerImage = Assets.loadImage(33);
        }
        int idx;
        fontImage = Assets.loadImage(28);
        for (idx = 0; idx < 10; ++idx) {
            // digitFont must already exist; it is not created here.
            digitFont.addFrame(Assets.loadImage(0 + idx));
        }
        Assets.closePack();
        animTick = 0;
        delayTicks = 0;
        cursorRow = 0;
        cursorCol = 0;
        active = true;
        // Platforms and coins start empty so the placement below builds the level from scratch.
        platforms = new Sprite[0];
        coins = new Sprite[0];
        gameOver = false;
        running = true;
        // Difficulties 1 and 3 share the climbing setup and 2 the descending one; difficulty 0
        // places no platforms.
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
            restY = currentX;
            ammo = 10;
            placeStartPlatforms();
        }
        // placePlayer reads platforms in difficulty 2, so it must run after the platforms are
        // placed.
        placePlayer();
        // The first platform overlapping the player's start becomes contact; the search stops
        // there.
        for (idx = 0; idx < platforms.length; ++idx) {
            if (!Sprite.collides(player, 0, platforms[idx], 0)) continue;
            contact = platforms[idx];
            return;
        }
    }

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
        // Frame images are numbered by add order: 0-7, 8-15, 16-20, 21, 22-23 and 24-28.
        this.player = new Sprite(frameSet, 0, 70, 6);
        int idx;
        // Frames 2, 3, 6 and 7 of this run get a vertical offset of -2.
        for (idx = 0; idx < 8; ++idx) {
            if (idx == 2 || idx == 3 || idx == 6 || idx == 7) {
                this.player.addFrame(0, -2, idx, 0);
                continue;
            }
            this.player.addFrame(0, 0, idx, 0);
        }
        for (idx = 0; idx < 8; ++idx) {
            if (idx == 2 || idx == 3 || idx == 6 || idx == 7) {
                this.player.addFrame(0, -2, idx, 2);
                continue;
            }
            this.player.addFrame(0, 0, idx, 2);
        }
        for (idx = 8; idx < 16; ++idx) {
            this.player.addFrame(3, 1, idx, 0);
        }
        for (idx = 8; idx < 16; ++idx) {
            this.player.addFrame(3, 1, idx, 2);
        }
        // Frames get ids in the order addFrame is called: the four eight-frame loops give ids
        // 0-31, this loop 32-34, and the single calls 35-63. Inserting a frame shifts every id the
        // sequences below refer to.
        for (idx = 16; idx < 19; ++idx) {
            this.player.addFrame(3, 0, idx, 0);
        }
        this.player.addFrame(2, 0, 19, 0);
        this.player.addFrame(3, -1, 20, 0);
        this.player.addFrame(3, 0, 21, 0);
        this.player.addFrame(2, 0, 23, 0);
        this.player.addFrame(1, 3, 22, 5);
        this.player.addFrame(1, 1, 23, 5);
        this.player.addFrame(4, 0, 22, 3);
        this.player.addFrame(2, 0, 23, 3);
        this.player.addFrame(1, 3, 22, 6);
        this.player.addFrame(1, 1, 23, 6);
        this.player.addFrame(4, 0, 22, 0);
        this.player.addFrame(0, 0, 23, 2);
        this.player.addFrame(1, 3, 22, 4);
        this.player.addFrame(1, 1, 23, 4);
        this.player.addFrame(4, 0, 22, 1);
        this.player.addFrame(2, 0, 23, 1);
        this.player.addFrame(1, 3, 22, 7);
        this.player.addFrame(1, 1, 23, 7);
        this.player.addFrame(4, 0, 22, 2);
        this.player.addFrame(1, 1, 24, 0);
        this.player.addFrame(1, 1, 25, 0);
        this.player.addFrame(3, 1, 26, 0);
        this.player.addFrame(3, 0, 27, 0);
        this.player.addFrame(3, 1, 28, 0);
        this.player.addFrame(1, 1, 24, 2);
        this.player.addFrame(1, 1, 25, 2);
        this.player.addFrame(2, 1, 26, 2);
        this.player.addFrame(2, 0, 27, 2);
        this.player.addFrame(2, 1, 28, 2);
        this.player.addBox(0, 3, 2, this.player.height - 2, this.player.width - 4, 3);
        this.player.addSpan(3, 2, 0, this.player.width - 4, this.player.height);
        this.player.addSpan(3, 2, 2, this.player.width - 4, this.player.height - 6);
        this.player.buildFrames();
        // Sequence 0 holds frame 32 for eleven steps, then cycles 33 and 34.
        this.player.setSequence(0, new byte[]{32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 33, 33, 34, 32, 32, 33, 33, 34});
        this.player.addSequence(new byte[]{35, 36});
        this.player.addSequence(new byte[]{37});
        this.player.addSequence(new byte[]{0, 1, 2, 3, 4, 5, 6, 7});
        this.player.addSequence(new byte[]{8, 9, 10, 11, 12, 13, 14, 15});
        this.player.addSequence(new byte[]{16, 17, 18, 19, 20});
        this.player.addSequence(new byte[]{24, 25, 26, 27, 28});
        this.player.addSequence(new byte[]{20, 21, 22, 23});
        this.player.addSequence(new byte[]{28, 29, 30, 31});
        this.player.addSequence(new byte[]{38, 39, 40, 41, 42, 43, 44, 45});
        this.player.addSequence(new byte[]{46, 47, 48, 49, 50, 51, 52, 53});
        this.player.addSequence(new byte[]{54, 54, 54, 55, 55, 56, 56, 57, 57, 56, 56, 57, 57, 56, 56, 58});
        this.player.addSequence(new byte[]{59, 59, 59, 60, 60, 61, 61, 62, 62, 61, 61, 62, 62, 61, 61, 63});
        // Anchor at half the width, top edge; a 20-pixel-wide player anchors at x 10.
        this.player.setAnchor(this.player.width >> 1, 0);
    }

    private void buildBackgroundStrip() {
        // characterType must be 0 to 4, or both lookup arrays throw.
        byte[] data = Assets.loadData(new int[]{175, 171, 173, 172, 174}[characterType]);
        int idx = 0;
        // The header bytes are read as unsigned, 0 to 255. rows*cols tile indices follow, row by
        // row.
        short cols = (short)(data[idx++] & 0xFF);
        short rows = (short)(data[idx++] & 0xFF);
        short cellW = (short)(data[idx++] & 0xFF);
        short cellH = (short)(data[idx++] & 0xFF);
        FrameSet frameSet = new FrameSet();
        Image image = Assets.loadImage(new byte[]{85, 1, 47, 14, 62}[characterType]);
        // The tile image is cut into 12x12 cells.
        frameSet.addTiles(image, 0, 0, image.getWidth(), image.getHeight(), 12, 12);
        // The strip is always 128 pixels wide whatever cols*cellW is, and every column is drawn 2
        // pixels to the left.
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

    private void placePlayer() {
        player.frameIds = new int[2];
        player.animTimers = new int[1];
        if (difficulty == 1 || difficulty == 3) {
            player.facing = 1;
            player.frameIds[0] = 2;
            player.frameIds[1] = 0;
            player.playAnimation(0);
            player.animTimers[0] = 0;
            // Additive operators bind tighter than shifts, so this is (screenWidth - width) / 2,
            // centring the player.
            placeSpriteAtTile(player, Assets.screenWidth - player.width >> 1, Assets.screenHeight - (basePlatform.height + player.height - 1));
            player.speedLimit = baseSpeed2;
        } else if (difficulty == 2) {
            player.facing = 1;
            player.frameIds[0] = 0;
            player.frameIds[1] = 0;
            player.playAnimation(0);
            player.animTimers[0] = 0;
            // positions are given in 1/16 pixel units
            player.setPosition(Assets.viewX + (Assets.screenWidth - player.width >> 1) << 4, platforms[platforms.length - 2].tileY - player.height + 1 << 4);
            player.speedLimit = 0;
        }
        // The camera starts on the player's position.
        cameraX = player.tileX;
        cameraY = player.tileY;
    }

    private void placeInitialPlatforms() {
        placeSpriteAtTile(floorSprite, 0, Assets.screenHeight - floorSprite.height);
        addActiveSprite(floorSprite);
        // Twelve rows stacked upward, gapSmall apart. With gapSmall 14, row 0 sits at screenHeight
        // - 14 - base height and row 11 at screenHeight - 168 - base height.
        Sprite[] sprites = new Sprite[12];
        for (int idx = 0; idx < sprites.length; ++idx) {
            if (idx == 0) {
                sprites[idx] = basePlatform.copy();
            } else {
                sprites[idx] = this.chooseAction();
            }
            // A kind 5 platform is replaced with a base copy, so the starting rows never contain
            // one.
            if (sprites[idx].kind == 5) {
                sprites[idx] = basePlatform.copy();
            }
            // Columns cycle through quarter width, right edge, left edge and centre, each moved by
            // a random 0 to 15. The -7 roughly centres that jitter.
            switch (idx % 4) {
                case 0: {
                    placeSpriteAtTile(sprites[idx], (Assets.screenWidth >> 2) - 7 + Assets.randomInt(0, 15), Assets.screenHeight - (idx + 1) * gapSmall - basePlatform.height);
                    break;
                }
                case 1: {
                    placeSpriteAtTile(sprites[idx], Assets.screenWidth - sprites[idx].width - Assets.randomInt(0, 15), Assets.screenHeight - (idx + 1) * gapSmall - basePlatform.height);
                    break;
                }
                case 2: {
                    placeSpriteAtTile(sprites[idx], Assets.randomInt(0, 15), Assets.screenHeight - (idx + 1) * gapSmall - basePlatform.height);
                    break;
                }
                case 3: {
                    placeSpriteAtTile(sprites[idx], (Assets.screenWidth >> 1) - 7 + Assets.randomInt(0, 15), Assets.screenHeight - (idx + 1) * gapSmall - basePlatform.height);
                    break;
                }
            }
            addActiveSprite(sprites[idx]);
            if (bonusSprite != null && idx == 0 && characterType != 4) {
                Sprite sprite;
                (sprite = bonusSprite.copy()).setPosition(sprites[idx].tileX + (sprites[idx].width - sprite.width >> 1) << 4, sprites[idx].tileY - sprite.height - smallGap << 4);
                addSprite(sprite);
                // Skips the random item, so the platform holding the bonus gets nothing else.
                continue;
            }
            if (sprites[idx].kind != 5) {
                spawnRandomItem(sprites[idx]);
            }
        }
    }

    private void placeStartPlatforms() {
        // Seven rows going downward, gapLarge apart. With gapLarge 23 they lie at y 23 to 161.
        Sprite[] sprites = new Sprite[7];
        for (int idx = 0; idx < sprites.length; ++idx) {
            // The centred base platform at this index is where placePlayer starts the player.
            if (idx == sprites.length - 2) {
                sprites[idx] = basePlatform.copy();
                placeSpriteAtTile(sprites[idx], Assets.screenWidth - sprites[idx].width >> 1, (idx + 1) * gapLarge);
            } else if (idx == sprites.length - 1) {
                sprites[idx] = basePlatform.copy();
                // The random x keeps the platform's full width on screen.
                placeSpriteAtTile(sprites[idx], Assets.randomInt(0, Assets.screenWidth - sprites[idx].width), (idx + 1) * gapLarge);
            } else {
                sprites[idx] = chooseSafeAction();
                placeSpriteAtTile(sprites[idx], Assets.randomInt(0, Assets.screenWidth - sprites[idx].width), (idx + 1) * gapLarge);
            }
            addActiveSprite(sprites[idx]);
            // Only the last, lowest platform carries the bonus.
            if (bonusSprite == null || idx != sprites.length - 1) continue;
            Sprite sprite;
            (sprite = bonusSprite.copy()).setPosition(sprites[idx].tileX + (sprites[idx].width - sprite.width >> 1) << 4, sprites[idx].tileY - sprite.height - smallGap << 4);
            addSprite(sprite);
        }
    }

    private void spawnPlatformsAbove() {
        int topY = platforms[platforms.length - 1].tileY;
        // Keeps adding rows until the top platform is above the view or the level ends.
        while (!gameOver && topY > Assets.viewY) {
            if (currentHp < levelGoal) {
                Sprite[] sprites = new Sprite[4];
                for (int idx = 0; idx < sprites.length; ++idx) {
                    // A row is created only if it would lie no more than 2 pixels below the view's
                    // bottom edge. Otherwise topY just moves up one gap.
                    if (topY - gapSmall < Assets.viewY + Assets.screenHeight + 2) {
                        sprites[idx] = chooseAction();
                        switch (idx) {
                            case 0: {
                                sprites[idx].setPosition(Assets.viewX + (Assets.screenWidth >> 2) - 7 + Assets.randomInt(0, 15) << 4, topY - gapSmall << 4);
                                break;
                            }
                            case 1: {
                                sprites[idx].setPosition(Assets.viewX + Assets.screenWidth - sprites[idx].width - Assets.randomInt(0, 15) << 4, topY - gapSmall << 4);
                                break;
                            }
                            case 2: {
                                sprites[idx].setPosition(Assets.viewX + Assets.randomInt(0, 15) << 4, topY - gapSmall << 4);
                                break;
                            }
                            case 3: {
                                sprites[idx].setPosition(Assets.viewX + (Assets.screenWidth >> 1) - 7 + Assets.randomInt(0, 15) << 4, topY - gapSmall << 4);
                                break;
                            }
                        }
                        addActiveSprite(sprites[idx]);
                        // topY follows the newest platform so the next row stacks on it.
                        topY = platforms[platforms.length - 1].tileY;
                        if (sprites[idx].kind != 5) {
                            spawnRandomItem(sprites[idx]);
                        }
                        continue;
                    }
                    topY -= gapSmall;
                }
                continue;
            }
            // Goal reached: the floor sprite becomes the last top row. It is placed one gap above
            // the first row that is no more than 12 pixels below the view bottom. Setting gameOver
            // ends the outer loop.
            this.gameOver = true;
            while (topY - gapSmall > Assets.viewY + Assets.screenHeight + 12) {
                topY -= gapSmall;
            }
            floorSprite.setPosition(Assets.viewX << 4, topY - gapSmall << 4);
            addActiveSprite(this.floorSprite);
        }
    }

    private void spawnPlatformBelow() {
        // Descending mode adds at most one platform per call, once the lowest platform's top rises
        // above the view bottom minus 6.
        if (!gameOver && platforms[platforms.length - 1].tileY < Assets.viewY + Assets.screenHeight - 6) {
            if (currentHp < levelGoal) {
                Sprite sprite;
                (sprite = chooseSafeAction()).setPosition(Assets.viewX + Assets.randomInt(0, Assets.screenWidth - sprite.width) << 4, platforms[platforms.length - 1].pixelY + (gapLarge << 4));
                addActiveSprite(sprite);
                if (sprite.kind != 5) {
                    spawnRandomItemExtended(sprite);
                    return;
                }
            } else {
                this.gameOver = true;
                // The floor goes two gaps below the last platform: with gapLarge 23, 736 in 1/16
                // units.
                floorSprite.setPosition(Assets.viewX << 4, platforms[platforms.length - 1].pixelY + (gapLarge << 1 << 4));
                addActiveSprite(this.floorSprite);
            }
        }
    }

    private void removePlatformsBelow() {
        // Starts at length - 2, so the newest, highest platform is never removed here. Walking
        // backwards keeps unvisited indices valid if a removal shifts later entries.
        for (int idx = platforms.length - 2; idx >= 0; --idx) {
            if (platforms[idx].tileY <= Assets.viewY + Assets.screenHeight + 2) continue;
            removeActiveSprite(idx);
        }
    }

    private void removePlatformsAbove() {
        for (int idx = platforms.length - 1; idx >= 0; --idx) {
            // Platforms more than 30 pixels above the view top are dropped, the newest one
            // included.
            if (platforms[idx].tileY >= Assets.viewY - 30) continue;
            removeActiveSprite(idx);
        }
    }

    // kind -1 picks the row by difficultyLevel, other kinds by index
    private final byte[] getPatternWeights(int kind, int index) {
        // Every row has six weights that sum to 100. difficultyLevel and index must be 0 to 4; any
        // other kind returns null. Tables are rebuilt on each call, so callers get their own
        // arrays.
        switch (kind) {
            case -1: {
                byte[][] table = new byte[5][];
                table[0] = new byte[]{50, 0, 0, 20, 20, 10};
                table[1] = new byte[]{30, 10, 10, 20, 20, 10};
                table[2] = new byte[]{10, 20, 20, 20, 20, 10};
                table[3] = new byte[]{0, 30, 30, 10, 10, 20};
                table[4] = new byte[]{0, 20, 40, 15, 5, 20};
                return table[this.difficultyLevel];
            }
            case 0: {
                byte[][] table = new byte[5][];
                table[0] = new byte[]{100, 0, 0, 0, 0, 0};
                table[1] = new byte[]{50, 0, 0, 50, 0, 0};
                table[2] = new byte[]{40, 0, 0, 40, 20, 0};
                table[3] = new byte[]{25, 0, 0, 25, 20, 30};
                // Row 4 of kinds 0 to 4 puts all weight on one slot.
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

}
