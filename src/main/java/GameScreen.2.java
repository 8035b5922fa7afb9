import javax.microedition.lcdui.Image;

public final class GameScreen implements Renderable {
    public StringBuffer textBuffer = new StringBuffer("");
    public static byte gameMode = 0;
    public static byte difficulty = 0;
    public static byte backgroundIndex;
    public static byte characterType;
    public static byte gameStatus;
    public Sprite floorSprite;
    public Sprite basePlatform;
    public Sprite chargeFactory;
    public Sprite warriorHop;
    public Sprite buffFactory;
    public Sprite incrementFactory;
    public Sprite bigFrames;
    public Sprite deathFrames;
    public Sprite fleeFactory;
    public Sprite runFrames;
    public Sprite warriorCrouch;
    public Sprite goal;
    public Sprite bossFrames;
    public Sprite chain;
    public Sprite bgImg;
    public Sprite chainBoss;
    public Sprite shield;
    public Sprite castleBg;
    public Sprite coinSprite;
    public Sprite itemMarker6;
    public Sprite itemMarker7;
    public Sprite itemMarker8;
    public Sprite itemMarker9;
    public Sprite coinSprite2;
    public Sprite itemMarker11;
    public Sprite itemMarker12;
    public Sprite itemMarker13;
    public Image backgroundImage2;
    public boolean paused = false;

    private final void loadCharacterSprites() {
        FrameSet floorFrames = new FrameSet();
        floorFrames.addImage(Assets.loadImage((new byte[]{})[characterType]));
        this.floorSprite = new Sprite(floorFrames, 0, 4, 1);
        if (characterType == 4) {
            for (int i = 0; i < 4; i++) {
                this.floorSprite.addFramePart(i * floorFrames.imageWidth(0), 0xFFFFFFFF, 0, 0);
            }
        } else if (characterType == 2) {
            for (int i = 0; i < 4; i++) {
                this.floorSprite.addFramePart(i * floorFrames.imageWidth(0), 0xFFFFFFFE, 0, 0);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                this.floorSprite.addFramePart(i * floorFrames.imageWidth(0), 0, 0, 0);
            }
        }
        this.floorSprite.setCollisionBox(0, 3, 0, 0, this.floorSprite.width << 2, 1);
        this.floorSprite.setSequence(new byte[]{0, 1, 2, 3});
        this.floorSprite.frameIndices = new int[1];
        this.floorSprite.frameIndices[0] = 0;
        this.floorSprite.frameTimers = new int[1];
        this.floorSprite.frameTimers[0] = 0;

        FrameSet baseFrames = new FrameSet();
        baseFrames.addImage(Assets.loadImage((new byte[]{})[characterType]));
        this.basePlatform = new Sprite(baseFrames, 0, 1, 1);
        if (characterType == 4) {
            this.basePlatform.addFramePart(0, 0xFFFFFFFF, 0, 0);
            this.basePlatform.setCollisionBox(0, 3, 2, 0, this.basePlatform.width - 4, 1);
        } else if (characterType == 2) {
            this.basePlatform.addFramePart(0, 0xFFFFFFFE, 0, 0);
            this.basePlatform.setCollisionBox(0, 3, 0, 0, this.basePlatform.width, 1);
        } else {
            this.basePlatform.addFramePart(0, 0, 0, 0);
            this.basePlatform.setCollisionBox(0, 3, 0, 0, this.basePlatform.width, 1);
        }
        this.basePlatform.finishFrames();
        this.basePlatform.frameIndices = new int[1];
        this.basePlatform.frameIndices[0] = 0;
        this.basePlatform.frameTimers = new int[1];
        this.basePlatform.frameTimers[0] = 0;

        FrameSet incrementFrames = new FrameSet();
        if (characterType == 2) {
            for (byte b = 0; b < 5; b++) {
                incrementFrames.addImage(Assets.loadImage((new byte[]{})[characterType]));
            }
            this.incrementFactory = new Sprite(incrementFrames, 8, 5, 1);
            this.incrementFactory.addFramePart(0, 0, 0, 0);
            this.incrementFactory.addFramePart(0, 0, 1, 0);
            this.incrementFactory.addFramePart(0xFFFFFFFF, 0xFFFFFFFF, 2, 0);
            this.incrementFactory.addFramePart(0, 0xFFFFFFFD, 3, 0);
            this.incrementFactory.addFramePart(2, 0xFFFFFFFB, 4, 0);
            this.incrementFactory.setCollisionBox(0, 3, 0, 0, this.incrementFactory.width, 1);
            this.incrementFactory.finishFrames();
            this.incrementFactory.setAnimation(0, new byte[]{3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2});
            this.incrementFactory.addAnimation(new byte[]{1, 0, 0, 1});
            this.incrementFactory.addAnimation(new byte[]{});
            this.incrementFactory.addAnimation(new byte[]{0, 1, 2, 3, 4, 1, 2, 3, 1, 2, 3, 2, 1, 1, 2, 3, 3, 2, 1, 1, 1, 2, 3, 3, 3, 2, 1, 1, 1, 1, 2, 2, 3, 3, 3, 3, 2, 2, 1, 1, 1, 1, 2, 2, 3, 3, 3, 3, 2, 2});
        } else {
            for (byte b = 0; b < 3; b++) {
                incrementFrames.addImage(Assets.loadImage((new byte[]{})[characterType]));
            }
            this.incrementFactory = new Sprite(incrementFrames, 4, 3, 1);
            this.incrementFactory.addFramePart(0, 0, 0, 0);
            this.incrementFactory.addFramePart(0, 0xFFFFFFFE, 1, 0);
            this.incrementFactory.addFramePart(0, 0xFFFFFFFC, 2, 0);
            this.incrementFactory.setCollisionBox(0, 3, 0, 0, this.incrementFactory.width, 1);
            this.incrementFactory.finishFrames();
            this.incrementFactory.setAnimation(0, new byte[]{1});
            this.incrementFactory.addAnimation(new byte[1]);
            this.incrementFactory.addAnimation(new byte[]{});
            this.incrementFactory.addAnimation(new byte[]{0, 1, 2, 1});
        }
        this.incrementFactory.frameIndices = new int[1];
        this.incrementFactory.frameIndices[0] = 0;
        this.incrementFactory.frameTimers = new int[1];
        this.incrementFactory.frameTimers[0] = 0;

        FrameSet buffFrames = new FrameSet();
        for (byte b = 0; b < 2; b++) {
            buffFrames.addImage(Assets.loadImage((new byte[]{})[characterType]));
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
        this.buffFactory.frameIndices = new int[1];
        this.buffFactory.frameIndices[0] = 0;
        this.buffFactory.animationState = 0;
        this.buffFactory.frameTimers = new int[1];
        this.buffFactory.frameTimers[0] = 0;

        if (characterType == 4) {
            FrameSet frames = new FrameSet();
            for (byte b = 0; b < 5; b++) {
                frames.addImage(Assets.loadImage(42 + b));
            }
            this.bigFrames = new Sprite(frames, 5, 32, 1);
            this.bigFrames.addFramePart(0, 0, 0, 0);
            this.bigFrames.addFramePart(0, 0xFFFFFFFF, 1, 0);
            this.bigFrames.addFramePart(0, 0xFFFFFFFE, 2, 0);
            this.bigFrames.addFramePart(0, 0xFFFFFFFE, 3, 0);
            this.bigFrames.addFramePart(0, 0xFFFFFFFF, 4, 0);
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
            this.bigFrames.addFramePart(0xFFFFFFFD, 4, 1, 3);
            this.bigFrames.addFramePart(0xFFFFFFFC, 4, 2, 3);
            this.bigFrames.addFramePart(0xFFFFFFFB, 4, 3, 3);
            this.bigFrames.addFramePart(0xFFFFFFFA, 4, 4, 3);
            this.bigFrames.addFramePart(0xFFFFFFFA, 3, 3, 4);
            this.bigFrames.addFramePart(0xFFFFFFFA, 3, 2, 4);
            this.bigFrames.addFramePart(0xFFFFFFFB, 3, 1, 4);
            this.bigFrames.addFramePart(0xFFFFFFFC, 4, 0, 6);
            this.bigFrames.addFramePart(0xFFFFFFFB, 2, 1, 6);
            this.bigFrames.addFramePart(0xFFFFFFFA, 1, 2, 6);
            this.bigFrames.addFramePart(0xFFFFFFFA, 0, 3, 6);
            this.bigFrames.addFramePart(0xFFFFFFFA, 0xFFFFFFFF, 4, 6);
            this.bigFrames.addFramePart(0xFFFFFFFB, 0xFFFFFFFE, 3, 2);
            this.bigFrames.addFramePart(0xFFFFFFFC, 0xFFFFFFFE, 2, 2);
            this.bigFrames.addFramePart(0xFFFFFFFD, 0xFFFFFFFE, 1, 2);
            this.bigFrames.setCollisionBox(0, 3, 4, 9, 4, 4);
            this.bigFrames.finishFrames();
            this.bigFrames.setAnimation(0, new byte[1]);
            this.bigFrames.addAnimation(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31});
            this.bigFrames.addAnimation(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16});
            this.bigFrames.frameIndices = new int[1];
            this.bigFrames.frameIndices[0] = 0;
            this.bigFrames.frameTimers = new int[1];
            this.bigFrames.frameTimers[0] = 0;
        } else if (characterType == 3) {
            FrameSet frames = new FrameSet();
            for (byte b = 0; b < 2; b++) {
                frames.addImage(Assets.loadImage(149 + b));
            }
            this.deathFrames = new Sprite(frames, 6, 2, 1);
            this.deathFrames.addFramePart(0, 0xFFFFFFFF, 0, 0);
            this.deathFrames.addFramePart(0, 0xFFFFFFFF, 1, 0);
            this.deathFrames.setCollisionBox(0, 3, 0, 0, this.deathFrames.width, this.deathFrames.height - 4);
            this.deathFrames.finishFrames();
            this.deathFrames.setAnimation(0, new byte[]{0, 0, 0, 1, 1, 1});
            this.deathFrames.frameIndices = new int[1];
            this.deathFrames.frameIndices[0] = 0;
            this.deathFrames.frameTimers = new int[1];
            this.deathFrames.frameTimers[0] = 0;
        } else if (characterType == 1) {
            FrameSet frames = new FrameSet();
            frames.addImage(Assets.loadImage(105));
            this.fleeFactory = new Sprite(frames, 7, 2, 1);
            this.fleeFactory.addFramePart(0, 0, 0, 0);
            this.fleeFactory.setCollisionBox(0, 3, 0, 0, this.fleeFactory.width, 1);
            this.fleeFactory.finishFrames();
            this.fleeFactory.frameIndices = new int[1];
            this.fleeFactory.frameIndices[0] = 0;
            this.fleeFactory.frameTimers = new int[1];
            this.fleeFactory.frameTimers[0] = 0;
        } else if (characterType == 0) {
            FrameSet frames = new FrameSet();
            for (byte b = 0; b < 5; b++) {
                frames.addImage(Assets.loadImage(122 + b));
            }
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
            this.runFrames.frameIndices = new int[1];
            this.runFrames.frameIndices[0] = 0;
            this.runFrames.frameTimers = new int[2];
            this.runFrames.frameTimers[0] = 0;
            this.runFrames.frameTimers[1] = 0;

            // Shares the frame set loaded for the run animation
            this.warriorCrouch = new Sprite(frames, 10, 1, 1);
            this.warriorCrouch.addFramePart(0, 0, 4, 0);
            this.warriorCrouch.finishFrames();
            this.warriorCrouch.setAnimation(0, new byte[1]);
            this.warriorCrouch.setCollisionBox(0, 0, 0, 0, 1, 1);
            this.warriorCrouch.frameIndices = new int[1];
            this.warriorCrouch.frameIndices[0] = 0;
            this.warriorCrouch.frameTimers = new int[2];
            this.warriorCrouch.frameTimers[0] = 0;
            this.warriorCrouch.frameTimers[1] = 0;
        }

        if (difficulty == 2) {
            FrameSet chargeFrames = new FrameSet();
            if (characterType == 4) {
                for (byte b = 0; b < 3; b++) {
                    chargeFrames.addImage(Assets.loadImage(64 + b));
                }
                this.chargeFactory = new Sprite(chargeFrames, 1, 3, 1);
                this.chargeFactory.addFramePart(0, 0xFFFFFFF8, 0, 0);
                this.chargeFactory.addFramePart(0, 0xFFFFFFF5, 1, 0);
                this.chargeFactory.addFramePart(0, 0xFFFFFFF4, 2, 0);
                this.chargeFactory.setCollisionBox(0, 3, 0, 0, this.chargeFactory.width, 1);
                this.chargeFactory.finishFrames();
                this.chargeFactory.setAnimation(0, new byte[]{0, 1, 2});
            } else {
                chargeFrames.addImage(Assets.loadImage((new byte[]{})[characterType]));
                this.chargeFactory = new Sprite(chargeFrames, 1, 1, 1);
                this.chargeFactory.addFramePart(0, 0xFFFFFFFD, 0, 0);
                this.chargeFactory.setCollisionBox(0, 3, 0, 0, this.chargeFactory.width, 1);
                this.chargeFactory.finishFrames();
            }
            this.chargeFactory.frameIndices = new int[1];
            this.chargeFactory.frameIndices[0] = 0;
            this.chargeFactory.frameTimers = new int[1];
            this.chargeFactory.frameTimers[0] = 0;

            FrameSet hopFrames = new FrameSet();
            for (byte b = 0; b < 3; b++) {
                hopFrames.addImage(Assets.loadImage((new byte[]{})[characterType]));
            }
            this.warriorHop = new Sprite(hopFrames, 2, 4, 1);
            this.warriorHop.addFramePart(0, 0, 0, 0);
            this.warriorHop.addFramePart(0, 0xFFFFFFFF, 1, 0);
            this.warriorHop.addFramePart(0, 0xFFFFFFFF, 1, 1);
            this.warriorHop.addFramePart(0, 0xFFFFFFFD, 2, 0);
            this.warriorHop.setCollisionBox(0, 3, 0, 0, this.warriorHop.width, 1);
            this.warriorHop.finishFrames();
            this.warriorHop.setAnimation(0, new byte[1]);
            this.warriorHop.addAnimation(new byte[]{0, 1, 1, 3, 3, 3, 2, 2, 0});
            this.warriorHop.frameIndices = new int[1];
            this.warriorHop.frameIndices[0] = 0;
            this.warriorHop.frameTimers = new int[2];
            this.warriorHop.frameTimers[0] = 0;
            this.warriorHop.frameTimers[1] = 0;

            FrameSet bossFrameSet = new FrameSet();
            for (byte b = 0; b < 4; b++) {
                bossFrameSet.addImage(Assets.loadImage(38 + b));
            }
            this.bossFrames = new Sprite(bossFrameSet, 11, 4, 1);
            this.bossFrames.addFramePart(0xFFFFFFFE, 0xFFFFFFFE, 0, 0);
            this.bossFrames.addFramePart(0xFFFFFFFD, 0xFFFFFFF8, 1, 0);
            this.bossFrames.addFramePart(0xFFFFFFFC, 0xFFFFFFF1, 2, 0);
            this.bossFrames.addFramePart(0xFFFFFFFF, 0xFFFFFFEA, 3, 0);
            this.bossFrames.setCollisionBox(0, 0, 0, 0, 1, 1);
            this.bossFrames.finishFrames();
            this.bossFrames.setAnimation(0, new byte[]{0, 1, 2, 3, 3});
            this.bossFrames.frameIndices = new int[1];
            this.bossFrames.frameIndices[0] = 0;
            this.bossFrames.frameTimers = new int[1];
            this.bossFrames.frameTimers[0] = 0;

            FrameSet goalFrames = new FrameSet();
            goalFrames.addImage(Assets.loadImage((new byte[]{})[characterType]));
            this.goal = new Sprite(goalFrames, 12, 1, 1);
            this.goal.addFramePart(0, 0, 0, 0);
            this.goal.finishFrames();
            this.goal.setCollisionBox(0, 3, 0, 2, this.goal.width, 1);
            placeSpriteAtTile(this.goal, 0, this.backgroundImage2.getHeight());
        }
    }

    // Each marker gets a 6x6 hit box centered on its image
    private final void loadMarkerSprites() {
        FrameSet chainFrames = new FrameSet();
        chainFrames.addImage(Assets.loadImage(116));
        this.chain = new Sprite(chainFrames, 0, 1, 1);
        this.chain.addFramePart(0, 0, 0, 0);
        this.chain.setCollisionBox(0, 3, this.chain.width - 6 >> 1, this.chain.height - 6 >> 1, 6, 6);
        this.chain.finishFrames();

        FrameSet chainBossFrames = new FrameSet();
        chainBossFrames.addImage(Assets.loadImage(127));
        this.chainBoss = new Sprite(chainBossFrames, 2, 1, 1);
        this.chainBoss.addFramePart(0, 0, 0, 0);
        this.chainBoss.setCollisionBox(0, 3, this.chainBoss.width - 6 >> 1, this.chainBoss.height - 6 >> 1, 6, 6);
        this.chainBoss.finishFrames();

        FrameSet shieldFrames = new FrameSet();
        shieldFrames.addImage(Assets.loadImage(136));
        this.shield = new Sprite(shieldFrames, 3, 1, 1);
        this.shield.addFramePart(0, 0, 0, 0);
        this.shield.setCollisionBox(0, 3, this.shield.width - 6 >> 1, this.shield.height - 6 >> 1, 6, 6);
        this.shield.finishFrames();

        FrameSet castleFrames = new FrameSet();
        castleFrames.addImage(Assets.loadImage(0));
        this.castleBg = new Sprite(castleFrames, 4, 1, 1);
        this.castleBg.addFramePart(0, 0, 0, 0);
        this.castleBg.setCollisionBox(0, 3, this.castleBg.width - 6 >> 1, this.castleBg.height - 6 >> 1, 6, 6);
        this.castleBg.finishFrames();

        FrameSet bgFrames = new FrameSet();
        bgFrames.addImage(Assets.loadImage(152));
        this.bgImg = new Sprite(bgFrames, 1, 1, 1);
        this.bgImg.addFramePart(0, 0, 0, 0);
        this.bgImg.setCollisionBox(0, 3, this.bgImg.width - 6 >> 1, this.bgImg.height - 6 >> 1, 6, 6);
        this.bgImg.finishFrames();

        if (difficulty == 1 || difficulty == 3) {
            FrameSet coinFrames = new FrameSet();
            coinFrames.addImage(Assets.loadImage(131));
            this.coinSprite = new Sprite(coinFrames, 5, 1, 1);
            this.coinSprite.addFramePart(0, 0, 0, 0);
            this.coinSprite.setCollisionBox(0, 3, this.coinSprite.width - 6 >> 1, this.coinSprite.height - 6 >> 1, 6, 6);
            this.coinSprite.finishFrames();

            FrameSet marker7Frames = new FrameSet();
            marker7Frames.addImage(Assets.loadImage(102));
            this.itemMarker7 = new Sprite(marker7Frames, 7, 1, 1);
            this.itemMarker7.addFramePart(0, 0, 0, 0);
            this.itemMarker7.setCollisionBox(0, 3, this.itemMarker7.width - 6 >> 1, this.itemMarker7.height - 6 >> 1, 6, 6);
            this.itemMarker7.finishFrames();

            FrameSet marker6Frames = new FrameSet();
            marker6Frames.addImage(Assets.loadImage(61));
            this.itemMarker6 = new Sprite(marker6Frames, 6, 1, 1);
            this.itemMarker6.addFramePart(0, 0, 0, 0);
            this.itemMarker6.setCollisionBox(0, 3, this.itemMarker6.width - 6 >> 1, this.itemMarker6.height - 6 >> 1, 6, 6);
            this.itemMarker6.finishFrames();
        } else if (difficulty == 2) {
            FrameSet marker11Frames = new FrameSet();
            marker11Frames.addImage(Assets.loadImage(120));
            this.itemMarker11 = new Sprite(marker11Frames, 11, 1, 1);
            this.itemMarker11.addFramePart(0, 0, 0, 0);
            this.itemMarker11.setCollisionBox(0, 3, this.itemMarker11.width - 6 >> 1, this.itemMarker11.height - 6 >> 1, 6, 6);
            this.itemMarker11.finishFrames();

            FrameSet marker12Frames = new FrameSet();
            marker12Frames.addImage(Assets.loadImage(103));
            this.itemMarker12 = new Sprite(marker12Frames, 12, 1, 1);
            this.itemMarker12.addFramePart(0, 0, 0, 0);
            this.itemMarker12.setCollisionBox(0, 3, this.itemMarker12.width - 6 >> 1, this.itemMarker12.height - 6 >> 1, 6, 6);
            this.itemMarker12.finishFrames();

            FrameSet marker8Frames = new FrameSet();
            marker8Frames.addImage(Assets.loadImage(13));
            this.itemMarker8 = new Sprite(marker8Frames, 8, 1, 1);
            this.itemMarker8.addFramePart(0, 0, 0, 0);
            this.itemMarker8.setCollisionBox(0, 3, this.itemMarker8.width - 6 >> 1, this.itemMarker8.height - 6 >> 1, 6, 6);
            this.itemMarker8.finishFrames();

            FrameSet marker9Frames = new FrameSet();
            marker9Frames.addImage(Assets.loadImage(27));
            this.itemMarker9 = new Sprite(marker9Frames, 9, 1, 1);
            this.itemMarker9.addFramePart(0, 0, 0, 0);
            this.itemMarker9.setCollisionBox(0, 3, this.itemMarker9.width - 6 >> 1, this.itemMarker9.height - 6 >> 1, 6, 6);
            this.itemMarker9.finishFrames();

            FrameSet marker13Frames = new FrameSet();
            marker13Frames.addImage(Assets.loadImage(76));
            this.itemMarker13 = new Sprite(marker13Frames, 13, 1, 1);
            this.itemMarker13.addFramePart(0, 0, 0, 0);
            this.itemMarker13.setCollisionBox(0, 3, this.itemMarker13.width - 6 >> 1, this.itemMarker13.height - 6 >> 1, 6, 6);
            this.itemMarker13.finishFrames();

            FrameSet coin2Frames = new FrameSet();
            coin2Frames.addImage(Assets.loadImage(26));
            this.coinSprite2 = new Sprite(coin2Frames, 10, 1, 1);
            this.coinSprite2.addFramePart(0, 0, 0, 0);
            this.coinSprite2.setCollisionBox(0, 3, this.coinSprite2.width - 6 >> 1, this.coinSprite2.height - 6 >> 1, 6, 6);
            this.coinSprite2.finishFrames();
        }
    }
}
