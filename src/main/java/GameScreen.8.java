import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Renderable {
    private int yOffset = 0;
    public StringBuffer text = new StringBuffer("");
    public byte mode = 0;
    public static byte phase = 1;
    public static byte difficulty = 0;
    public static byte gameMode = 0;
    public static byte stageVariant;
    public static byte lives = 4;
    public static byte bestStage = 0;
    public static byte characterType;
    public static byte currentStage;
    public static int distance = 0;
    public int currentScore = 0;
    public static byte endingType;
    public int[][] frameCounts;
    public byte animFrame = 0;
    public boolean paused = false;
    public Sprite cursor;
    public Sprite bird;
    public FrameSet birdFrames;
    public Sprite dart;
    public FrameSet bottomPanel;
    public Sprite bottomGauge;
    public FrameSet gaugeFrames;
    public Sprite overlaySprite;
    public Sprite frontSprite;
    public Sprite[] coinSprites;
    public Image hudIcon;
    public Image pauseImage;
    public Image buttonImage2;
    public Image heartImage;
    public Image arrowImage;
    public Image buttonImage;
    public Image buttonBase;
    public int itemCount;
    public int maxCount;
    public Image[] digitImages;
    public Image fontImage;
    public Image buttonHover;
    public Image rightButton;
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
    public Image backdropImage;
    public Image[] frameImages;
    public int frameIndex;
    public Image footerImage;
    public Image dotImage;
    public int[][] dotPositions;
    public Sprite player;
    public Sprite contact;
    public Sprite bonusSprite;
    public Sprite[] platforms;
    public Sprite goal;
    public Sprite[] coins;
    public Image backgroundImage;
    public Image extraImage;
    public int animTick = 0;
    public FrameSet hudFrames;
    public FrameSet digitFont;
    public Image clockImage;
    public byte cursorRow = 0;
    public byte cursorCol = 0;
    public byte chargeLevel;
    public Image backgroundImage2;
    public FrameSet heroFrames;
    public Image ammoImage;
    public FrameSet ammoFont;
    public Image ammoBarImage;
    public int bombCount = 0;
    public FrameSet dialogPanel;
    public FrameSet leftTextPanel;
    public FrameSet itemFrames;
    public FrameSet cornerPanel;
    public int currentHp = 0;
    public int levelGoal = 0;
    public boolean active = true;
    public int charge = 0;
    public boolean charging = false;
    public static boolean ammoEnabled = true;
    public static boolean hintEnabled = true;
    public byte health = 10;
    public BackgroundLayer bgLayerNear;
    public BackgroundLayer bgLayerFar;
    public ScrollPanel explainBox;
    public String[] explainLines;
    public ScrollPanel stageData;
    public boolean loaded;
    public byte doorIndex;
    public byte exitCode;
    public int talkTimer;
    public String[] hints;
    public int delayTicks = 0;

    /**
     * The angle advances by 20 per bombCount step. The velocity is the change in sine between the
     * previous step and this one, doubled. Because these differences add up to a plain sine, the
     * coins bob around their start height and never drift.
     */
    private final void updateScrollingSprites() {
        for (int i = 0; i < coins.length; i++) {
            coins[i].velocityY = (FixedMath.sin(FixedMath.normalizeAngle(20 * bombCount))
                    - FixedMath.sin(FixedMath.normalizeAngle(20 * (bombCount - 1)))) * 2;
            coins[i].setVelocity(0, coins[i].velocityY);
        }
    }

    /**
     * Painting order is back to front, so anything drawn later covers what came before. The mode
     * overlays at the end cover everything, including the phase 3 and phase 4 dialogs.
     */
    public final void paint(Graphics graphics) {
        if (gameMode == 0) {
            // 背景底色
            graphics.setColor(-13231104);
            graphics.fillRect(Util.screenX, Util.screenY, Util.screenWidth, Util.screenHeight);
            // Subtraction binds before >>, so this centers the image. For example, screen width
            // 240 and image width 200 give an offset of 20.
            graphics.drawImage(backdropImage,
                    Util.screenX + (Util.screenWidth - backdropImage.getWidth() >> 1),
                    Util.screenY + yOffset, 20);
            //分数底板
            graphics.drawImage(footerImage,
                    Util.screenX + Util.screenWidth - footerImage.getWidth(),
                    Util.screenY + Util.screenHeight, 36);
            //最佳纪录
            if(endingType==0)
            {
                Util.drawNumber(graphics, digitFont, '0',1,
                        new StringBuffer().append(GameMain.getStat(animFrame)).toString(),
                        Util.screenX + Util.screenWidth - 43,
                        Util.screenY + Util.screenHeight - footerImage.getHeight(),
                        43, footerImage.getHeight(), 3);
            }
            // 绘制角色
            Util.drawRegion(graphics, frameImages[characterType],
                    frameImages[characterType].getWidth() - frameIndex, 0,
                    frameIndex, frameImages[characterType].getHeight(),
                    Util.screenX, Util.screenY);

            // 绘制进度点
            for (int i = 0; i < bestStage; i++) {
                graphics.drawImage(dotImage,
                        Util.screenX + dotPositions[i][0],
                        Util.screenY + dotPositions[i][1], 20);
            }

            // 绘制鸟
            if (bird.modes[0] == 1) { // 动画1
                // The rightmost progress columns are drawn at the left edge, so the image slides
                // in. Once progress passes the full width, it is pinned there and the sprite draws
                // itself whole.
                if(bird.progress[0] >birdFrames.getImage(2).getWidth())
                {
                    bird.progress[0]=birdFrames.getImage(2).getWidth();
                    bird.draw(graphics);
                }
                else
                {
                    Util.drawRegion(graphics, birdFrames.getImage(2),
                            birdFrames.getImage(2).getWidth() - bird.progress[0], 0,
                            bird.progress[0], birdFrames.getImage(2).getHeight(),
                            Util.screenX, Util.screenY + 57 + yOffset);
                }

            } else { // 动画0
                // Progress is floored at 0 because a negative region width cannot be drawn.
                if(bird.progress[0]<0)
                {
                    bird.progress[0]=0;
                }
                // The leftmost progress columns are kept right-aligned to the image's footprint.
                Util.drawRegion(graphics, birdFrames.getImage(1),
                        0, 0, bird.progress[0], birdFrames.getImage(1).getHeight(),
                        Util.screenX + birdFrames.getImage(1).getWidth() - bird.progress[0],
                        Util.screenY + 57 + yOffset);
            }

            if (dart.modes[0] == 1) { // 动画1
                // The bottom progress rows are drawn with their bottom edge fixed, so the panel
                // grows upward. Past full height, the sprite takes over drawing.
                if(dart.progress[0] >bottomPanel.getImage(0).getHeight())
                {
                    dart.progress[0]=bottomPanel.getImage(0).getHeight();
                    dart.draw(graphics);
                }
                else
                {
                    Util.drawRegion(graphics, bottomPanel.getImage(0), 0,
                            bottomPanel.getImage(0).getHeight() - dart.progress[0],
                            bottomPanel.getImage(0).getWidth(), dart.progress[0],
                            Util.screenX + 96,
                            Util.screenY + 26 + yOffset
                            + bottomPanel.getImage(0).getHeight() - dart.progress[0]);
                }
            } else { // 动画0
                if(dart.progress[0]<0)
                {
                    dart.progress[0]=0;
                }
                Util.drawRegion(graphics, bottomPanel.getImage(0), 0,
                        bottomPanel.getImage(0).getHeight() - dart.progress[0],
                        bottomPanel.getImage(0).getWidth(), dart.progress[0],
                        Util.screenX + 96,
                        Util.screenY + 26 + yOffset
                        + bottomPanel.getImage(0).getHeight() - dart.progress[0]);
            }

            if (bottomGauge.modes[0] == 1) { // 动画1
                // The gauge's range is 0..30, and at 30 the sprite draws itself.
                if (bottomGauge.progress[0] > 30) {
                    bottomGauge.progress[0] = 30;
                    bottomGauge.draw(graphics);
                } 
                else 
                {
                    // The visible width is scaled to progress out of 30. For example, a
                    // 60-pixel-wide image at progress 15 shows 30 pixels.
                    Util.drawClipped(graphics,
                            gaugeFrames.getImage(0), Util.screenX + 30,
                            Util.screenY - 4 + yOffset,
                            (gaugeFrames.getImage(0).getWidth() * bottomGauge.progress[0] / 30),
                            30 - bottomGauge.progress[0], 10, 0);
                }
            } 
            else { // 动画0
                if (bottomGauge.progress[0] < 0) {
                    bottomGauge.progress[0] = 0;
                }
                Util.drawClipped(graphics,
                        gaugeFrames.getImage(0), Util.screenX + 30,
                        Util.screenY - 4 + yOffset,
                        (gaugeFrames.getImage(0).getWidth() * bottomGauge.progress[0] / 30),
                        30 - bottomGauge.progress[0], 10, 0);
            }

            overlaySprite.draw(graphics);
            frontSprite.draw(graphics);
            // 绘制硬币精灵（模式0）
            for (int i = 0; i < coinSprites.length; i++) {
                coinSprites[i].draw(graphics);
            }

            // 绘制光标（模式0）
            cursor.draw(graphics);
        }
        else {
            // 背景纵向循环滚动
            if (gameMode == 1||gameMode == 3) { // 模式1
                // Wrapping subtracts the height only once per frame. animTick must therefore grow
                // by less than one image height between frames, or the strip heights below go
                // negative.
                if (animTick >= backgroundImage.getHeight()) {
                    animTick -= backgroundImage.getHeight();
                }
                // The image is drawn in two strips so it scrolls downward. With height 200 and
                // animTick 50, rows 150..199 are drawn at the top and rows 0..149 at y 50.
                Util.drawRegion(graphics, backgroundImage,
                        0, backgroundImage.getHeight() - animTick, backgroundImage.getWidth(),
                        animTick, Util.screenX, Util.screenY); 
                Util.drawRegion(graphics, backgroundImage,
                        0, 0, backgroundImage.getWidth(),
                        backgroundImage.getHeight() - animTick, Util.screenX, Util.screenY + animTick);
            }
            else if (gameMode == 2) { // 模式2
                // In mode 2, each full wrap of the background also restarts delayTicks.
                if (animTick >= backgroundImage.getHeight()) {
                    animTick -= backgroundImage.getHeight();
                    delayTicks = 0;
                }
                // This is the mirror of modes 1 and 3, so the image scrolls upward. With height
                // 200 and animTick 50, rows 50..199 are drawn at the top and rows 0..49 at y 150.
                Util.drawRegion(graphics, backgroundImage,
                        0, animTick, backgroundImage.getWidth(),
                        backgroundImage.getHeight() - animTick, Util.screenX, Util.screenY); 
                Util.drawRegion(graphics, backgroundImage,
                        0, 0, backgroundImage.getWidth(),
                        animTick, Util.screenX, Util.screenY + backgroundImage.getHeight() - animTick);
            }

            if (extraImage != null) {
                graphics.drawImage(extraImage,
                        Util.screenX + (Util.screenWidth - extraImage.getWidth() >> 1) - 20,
                        Util.screenY + 35, 20);
            }

            // 绘制近景背景图层
            bgLayerNear.draw(graphics);

            // 绘制平台（倒序绘制）
            for (int i = platforms.length - 1; i >= 0; i--) {
                platforms[i].draw(graphics);
            }
            // 绘制硬币（倒序绘制）
            for (int i = coins.length - 1; i >= 0; i--) {
                coins[i].draw(graphics);
            }
            // 绘制终点（仅模式2）
            if (gameMode == 2) {
                goal.draw(graphics);
            }

            // 绘制玩家角色
            player.draw(graphics);
            // 绘制远景背景图层
            bgLayerFar.draw(graphics);

            //界面转换
            if (phase != 4) {
                // Phases 1 and 3 hold both panels at their centered rest positions every frame.
                if (phase == 1||phase==3) {
                    itemCount = Util.screenY + (Util.screenHeight - 20 >> 1) - 20;
                    maxCount = Util.screenY + (Util.screenHeight - 18 >> 1);
                }
                else if(phase != 2)
                {
                    if (itemCount > Util.screenY - 20) {
                        itemCount -= 20;
                    } else {
                        buttonHover = null;
                        buttonImage = null;
                        digitImages = null;
                        buttonBase = null;
                        bannerImage = null;
                    }
                    if (maxCount < Util.screenY + Util.screenHeight) {
                        maxCount += 20;
                    } else {
                        fontImage = null;
                    }
                }
                // The same off-screen bound guards drawing, so images released above are not drawn
                // here.
                if (itemCount > Util.screenY - 20) {
                    if(endingType==0)
                    {
                        // The last stage of this character shows buttonHover instead of the stage
                        // number and the right button.
                        if (currentStage != frameCounts[characterType].length - 1) {
                            Util.drawAligned(graphics, buttonImage,
                                    Util.screenX + (Util.screenWidth - 57 - 4 >> 1 ),
                                    itemCount, 61, 20, 0, 6);
                            Util.drawAligned(graphics, digitImages[currentStage],
                                Util.screenX + (Util.screenWidth - 57 - 4 >> 1 ),
                                itemCount, 61, 20, 0, 3);
                            if(gameMode == 1||gameMode == 2){
                                Util.drawAligned(graphics, rightButton,
                                    Util.screenX + (Util.screenWidth + 57 + 4 >> 1 ),
                                        itemCount, 19, 20, 0, 3);
                            }
                        }
                        else
                        {
                            Util.drawAligned(graphics, buttonHover,
                                    Util.screenX + (Util.screenWidth - 57 - 4 >> 1 ),
                                    itemCount, 61, 20, 0, 6);
                        }
                        Util.drawAligned(graphics, buttonBase,
                            Util.screenX + (Util.screenWidth - 57 - 4 >> 1 ),
                            itemCount, 61, 20, 0, 10);
                    }
                    else if(endingType==1)
                    {
                        Util.drawAligned(graphics, bannerImage,
                            Util.screenX + (Util.screenWidth - 57 - 4 >> 1 ),
                            itemCount, 61, 20, 0, 3);
                    }
                }

                if (maxCount < Util.screenY + Util.screenHeight) {

                    Util.drawAligned(graphics, fontImage, Util.screenX + (Util.screenWidth - 47 >> 1),  maxCount, 47, 18, 0, 3);
                    if(endingType==0)
                    {
                        Util.drawNumber(graphics, digitFont,
                            '0', 1, new StringBuffer().append(levelGoal).toString(),
                                Util.screenX + (Util.screenWidth - 47 >> 1),
                                maxCount, 34, 18, 3);
                    }
                    else if(endingType==1)
                    {
                        if(gameMode==1)
                        {
                            Util.drawNumber(graphics, digitFont,
                                '0', 1, new StringBuffer().append(GameMain.getStat(3)).toString(),
                                    Util.screenX + (Util.screenWidth - 47 >> 1),
                                    maxCount, 34, 18, 3);
                        }
                        else if(gameMode==2)
                        {
                            Util.drawNumber(graphics, digitFont,
                                '0', 1, new StringBuffer().append(GameMain.getStat(8)).toString(),
                                    Util.screenX + (Util.screenWidth - 47 >> 1),
                                    maxCount, 34, 18, 3);
                        }
                    }
                }
            }

            if(phase==2)
            {
                // The banner drops 13 per frame until it reaches its rest line. paused is true
                // once it is there.
                hudX+=13;
                if(hudX>=Util.screenY + (Util.screenHeight - 20 >> 1) - 18)
                {
                    paused=true;
                    hudX=Util.screenY + (Util.screenHeight - 20 >> 1) - 18;
                }

                if(endingType==0)
                {
                    if(gameMode == 3)
                    {
                        if(active)
                        {
                            Util.drawAligned(graphics, bannerImage2,
                            Util.screenX + (Util.screenWidth -82 >> 1),
                            hudX, 82, 20, 0, 6);
                            Util.drawAligned(graphics, bannerAltImage,
                            Util.screenX + (Util.screenWidth -82 >> 1),
                            hudX, 82, 20, 0, 10);
                        }
                        else
                        {
                            Util.drawAligned(graphics, bannerAltImage,
                                Util.screenX + (Util.screenWidth -82 >> 1),
                                hudX, 82, 20, 0, 3);
                        }
                        // The arrow appears only when distance exceeds
                        // GameMain.getStat(animFrame). It starts only after the banner has
                        // settled.
                        if(distance >GameMain.getStat(animFrame))
                        {
                        if(hudX == Util.screenY + (Util.screenHeight - 20 >> 1) - 18)
                        {
                            paused=false;
                            // While the arrow slides 15 per frame, paused is cleared. paused is
                            // set again when the arrow reaches the center.
                            groundX+=15;
                            if(groundX>=Util.screenX + (Util.screenWidth - arrowSheet.getWidth()>> 1))
                            {
                                paused=true;
                                groundX=Util.screenX + (Util.screenWidth - arrowSheet.getWidth()>> 1);
                            }
                        Util.drawAligned(graphics, arrowSheet,
                                groundX,
                                Util.screenY + (Util.screenHeight + arrowSheet.getHeight() >> 1) + 5,
                                arrowSheet.getWidth(),
                                24,
                                0,
                                3);
                        }
                        }
                    }
                    else
                    {
                        Util.drawAligned(graphics, buttonImage,
                                Util.screenX + (Util.screenWidth - 57 - 4 >> 1 ),
                                hudX, 61, 20, 0, 6);
                        Util.drawAligned(graphics, digitImages[currentStage],
                                Util.screenX + (Util.screenWidth - 57 - 4 >> 1 ),
                                hudX, 61, 20, 0, 3);
                        Util.drawAligned(graphics, buttonBase,
                                Util.screenX + (Util.screenWidth - 57 - 4 >> 1 ),
                                hudX, 61, 20, 0, 10);
                        if(gameMode == 1||gameMode == 2){
                            Util.drawAligned(graphics, rightButton,
                                Util.screenX + (Util.screenWidth + 57 + 4 >> 1 ),
                                    hudX, 19, 20, 0, 3);
                        }
                    }
                }
                else if(endingType==1)
                {
                    Util.drawAligned(graphics, bannerImage2,
                        Util.screenX + (Util.screenWidth -82 >> 1),
                        hudX, 82, 20, 0, 3);
                    if(hudX == Util.screenY + (Util.screenHeight - 20 >> 1) - 18)
                    {
                        paused=false;
                        groundX+=15;
                        if(groundX>=Util.screenX + (Util.screenWidth - arrowSheet.getWidth()>> 1))
                        {
                            paused=true;
                            groundX=Util.screenX + (Util.screenWidth - arrowSheet.getWidth()>> 1);
                        }
                        Util.drawAligned(graphics, arrowSheet,
                                groundX,
                                Util.screenY + (Util.screenHeight + arrowSheet.getHeight() >> 1) + 5,
                                arrowSheet.getWidth(),
                                24,
                                0,
                                3);
                    }
                }
                // The card rises 15 per frame and is clamped 5 pixels below the vertical center.
                cardY-=15;
                if(cardY<Util.screenY + (Util.screenHeight - cardFrontImage.getHeight() >> 1)+5)
                {
                    cardY=Util.screenY + (Util.screenHeight - cardFrontImage.getHeight() >> 1)+5;
                }
                if(endingType==0)
                {
                    if(gameMode == 3)
                    {
                        Util.drawAligned(graphics, cardBackImage , 
                     Util.screenX + (Util.screenWidth - 80 >> 1), cardY,
                     80, 18, 0, 6);
                    Util.drawAligned(graphics, cardEdgeImage,
                     Util.screenX + (Util.screenWidth -  80 >> 1), cardY,
                     80, 18, 0, 10);
                    Util.drawNumber(graphics, digitFont,
                         '0', 1, new StringBuffer().append(distance).toString(),
                        Util.screenX + (Util.screenWidth -  80 >> 1) + 33, cardY, 52, 18, 3);
                    }
                    else
                    {
                        Util.drawAligned(graphics, cardFrontImage , 
                     Util.screenX + (Util.screenWidth - 80 >> 1), cardY,
                     80, 18, 0, 6);
                    Util.drawAligned(graphics, cardEdgeImage,
                     Util.screenX + (Util.screenWidth -  80 >> 1), cardY,
                     80, 18, 0, 10);
                    Util.drawNumber(graphics, digitFont,
                         '0', 1, new StringBuffer().append(currentScore).toString(),
                        Util.screenX + (Util.screenWidth -  80 >> 1) + 33, cardY, 52, 18, 3);
                    }

                }
                else if(endingType==1)
                {
                    Util.drawAligned(graphics, fontImage, 
                     Util.screenX + (Util.screenWidth - 47 >> 1), cardY,
                     47, 18, 0, 3);
                    Util.drawNumber(graphics, digitFont,
                         '0', 1, new StringBuffer().append(currentHp).toString(),
                        Util.screenX + (Util.screenWidth -  47 >> 1), cardY, 34, 18, 3);
                }
            }

            // In MIDP, anchor 0 is the same as TOP|LEFT.
            graphics.drawImage(backgroundImage2, Util.screenX, Util.screenY, 0);
            //进度条
            if (gameMode == 1||gameMode == 3) { // 模式1
                // charge and health are each drawn as one 4-pixel-spaced icon per unit.
                for(int i = 0;i<charge;i++){
                    graphics.drawImage(ammoImage, Util.screenX + 25+i*4, Util.screenY + 3, 20);
                }
            } else if (gameMode == 2) { // 模式2
                for(int i = 0;i<health;i++){
                    graphics.drawImage(ammoImage, Util.screenX + 25+i*4, Util.screenY + 3, 20);
                }
            }
            // When cursorRow is above 30, the frame is outlined on 4 of every 6 bombCount values
            // (remainders 2..5), which makes it blink.
            if ((gameMode == 1||gameMode == 3) && cursorRow > 30 && bombCount % 6 >= 2) {// 模式1
                // 绘制准备闪烁
                graphics.setColor(255, 255, 255);
                graphics.drawRect(Util.screenX + 25, Util.screenY + 8, 39, 3);
            }
            // cursorCol is the visible width of the clock image in pixels.
            Util.drawRegion(graphics, clockImage, 0, 0, cursorCol, clockImage.getHeight(), Util.screenX + 26, Util.screenY + 9);
            Util.drawNumber(graphics, hudFrames, '0', 1, new StringBuffer().append(currentHp).toString(),
                    Util.screenX + 66, Util.screenY + 4, 23, hudFrames.getHeight(0), 33);
            // Negative lives are shown as 0.
            Util.drawNumber(graphics, hudFrames, '0', 0, new StringBuffer().append(Math.max(lives, 0)).toString(),
                    Util.screenX + 14, Util.screenY + 4, 10, hudFrames.getHeight(0), 33);
            Util.drawNumber(graphics, hudFrames, '0', 1, new StringBuffer().append(distance).toString(),
                    Util.screenX + Util.screenWidth - 33, Util.screenY + 4, 36, hudFrames.getHeight(0), 33);
        }

        //显示充能条 
        if ((gameMode == 1||gameMode == 3) && ammoEnabled && (charging || (contact != null && contact.type == 5))) {
            // Frame 1 marks a full charge of 10, and frame 0 is used for anything less.
            if (charge != 10) {
                ammoFont.draw(graphics, 0,
                        player.x - (ammoFont.getWidth(0) - player.width >> 1),
                        player.y - 9);
            } else {
                ammoFont.draw(graphics, 1,
                        player.x - (ammoFont.getWidth(0) - player.width >> 1),
                        player.y - 9);
            }
            // The bar is 2 pixels per charge unit plus 1. For example, charge 10 gives 21 pixels.
            Util.drawRegion(graphics, ammoBarImage, 0, 0, (charge << 1) + 1, ammoBarImage.getHeight(),
                    player.x - (ammoFont.getWidth(0) - player.width >> 1) + 7,
                    player.y - 8);
        }
        //显示就绪箭头
        if (hintEnabled && chargeLevel > 0) {
            heroFrames.draw(graphics, chargeLevel - 1,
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
            Util.drawAligned(graphics, hudIcon, Util.screenX, Util.screenY, Util.screenWidth, Util.screenHeight, 0, 40);
        } else {
            if(mode == 2)
            {
                Util.drawAligned(graphics, pauseImage, Util.screenX, Util.screenY, Util.screenWidth, Util.screenHeight, 0, 3); 
                Util.drawAligned(graphics, heartImage, Util.screenX, Util.screenY, Util.screenWidth, Util.screenHeight, 0, 36); 
                Util.drawAligned(graphics, arrowImage, Util.screenX, Util.screenY, Util.screenWidth, Util.screenHeight, 0, 40);
            }
            else if(mode == 3)
            {
                Util.drawAligned(graphics, buttonImage2, Util.screenX, Util.screenY, Util.screenWidth, Util.screenHeight, 0, 3); 
                Util.drawAligned(graphics, heartImage, Util.screenX, Util.screenY, Util.screenWidth, Util.screenHeight, 0, 36); 
                Util.drawAligned(graphics, arrowImage, Util.screenX, Util.screenY, Util.screenWidth, Util.screenHeight, 0, 40);
            }
        }
    }

    // sprite positions are fixed-point with 4 fraction bits
    private static void placeSpriteAtTile(Sprite sprite, int x, int y) {
        // Operator precedence makes this (screenX + x) << 4: the screen offset is added before the
        // shift. For example, screenX 0 and x 10 give 160.
        sprite.setPosition(Util.screenX + x << 4, Util.screenY + y << 4);
    }

    /**
     * Each call reallocates and copies the array. The new sprite goes last, and because paint
     * walks this array backwards, it is drawn first, underneath the rest.
     */
    private void addActiveSprite(Sprite sprite) {

        Sprite[] oldSprites = platforms;
        platforms = new Sprite[oldSprites.length + 1];
        System.arraycopy(oldSprites, 0, platforms, 0, oldSprites.length);

        platforms[oldSprites.length] = sprite;
    }

    /**
     * index must be within 0..length-1, and the array must not be empty. The order of the
     * remaining sprites is kept.
     */
    private void removeActiveSprite(int index) {

        Sprite[] oldSprites = platforms;
        platforms = new Sprite[oldSprites.length - 1];
        System.arraycopy(oldSprites, 0, platforms, 0, index);

        // This copies the tail down by one. With old length 5 and index 2, entries 0..1 stay in
        // place and entries 3..4 move to 2..3.
        System.arraycopy(oldSprites, index + 1, platforms, index, platforms.length - index);
    }

    private void addSprite(Sprite sprite) {
        Sprite[] oldSprites = coins;
        coins = new Sprite[oldSprites.length + 1];
        System.arraycopy(oldSprites, 0, coins, 0, oldSprites.length);

        coins[oldSprites.length] = sprite;
    }

    /**
     * Same rules as removeActiveSprite, but applied to coins.
     */
    private void removeSprite(int index) {
        Sprite[] oldSprites = coins;
        coins = new Sprite[oldSprites.length - 1];
        System.arraycopy(oldSprites, 0, coins, 0, index);

        System.arraycopy(oldSprites, index + 1, coins, index, coins.length - index);
    }

    /**
     * A null sprite selects the text by gameMode. Character type 4 overrides any sprite's own
     * type.
     */
    private final void showExplanation(Sprite sprite) {

        bonusSprite = sprite;

        Util.setFont(8);
        // Entry 21 holds the newline-separated dialog titles, indexed by game mode.
        explainLines = Util.splitText(Util.readPak("/explain.pak",21), '\n');

        // The height grows with the screen. For example, a screen height of 208 gives 92 + 48 =
        // 140.
        explainBox = new ScrollPanel(0, 82, 92 + Util.screenHeight - 160, -13953791, 0, -4480662, 0);
        if (bonusSprite == null) {
            if (gameMode == 1) {
                explainBox.setText(getExplainText(-1));
            } else if (gameMode == 2) {
                explainBox.setText(getExplainText(-2));
            } else if (gameMode == 3) {
                explainBox.setText(getExplainText(-3));
            }

        } else if (characterType == 4) {
            explainBox.setText(getExplainText(-4));
        } else {
            explainBox.setText(getExplainText(bonusSprite.type));
        }

        GameMain.loadResources();
    }
//对话框
    private final void drawExplanation(Graphics graphics) {
        int dialogX = Util.screenX + (Util.screenWidth - explainBox.width >> 1);
        // The box is centered in the space below backgroundImage2, with room left for a 25-pixel
        // title band above it.
        int dialogY = Util.screenY + backgroundImage2.getHeight() + (Util.screenHeight - backgroundImage2.getHeight() - explainBox.height + 25 >> 1);

        GameMain.drawDialog(graphics, dialogX, dialogY, explainBox, 25, 8);

        Util.setFont(8);

        if (bonusSprite == null) {
            if (gameMode == 1) {
                Util.drawText(graphics, explainLines[0],
                        -16429824, -10190592,
                        dialogX, dialogY - 25,
                        explainBox.width, 25,
                        '\u0100', 3);
            } else if (gameMode == 2) {
                Util.drawText(graphics, explainLines[1],
                        -16429824, -10190592,
                        dialogX, dialogY - 25,
                        explainBox.width, 25,
                        '\u0100', 3);
            } else {
                Util.drawText(graphics, explainLines[2],
                        -16429824, -10190592,
                        dialogX, dialogY - 25,
                        explainBox.width, 25,
                        '\u0100', 3);
            }
        } else {
            // The sprite is centered in the 25-pixel title band. The shift converts to the
            // sprites' 4-bit fixed point.
            bonusSprite.setPosition(dialogX + (explainBox.width - bonusSprite.width >> 1) << 4,
                    dialogY - 25 + (25 - bonusSprite.height >> 1) << 4);
            bonusSprite.draw(graphics);
        }
    }
//游戏说明
    public static final String getExplainText(int i) {
        if (i == -1) {
           return Util.decodeText(Util.readPak("/explain.pak",2)); 
        }
        if (i == -2) {
            return Util.decodeText(Util.readPak("/explain.pak",3)); 
        }
        if (i == -3) {
            return Util.decodeText(Util.readPak("/explain.pak",4)); 
        }
        if (i == -4) {
            return Util.decodeText(Util.readPak("/explain.pak",5)); 
        }
        return Util.decodeText(Util.readPak("/explain.pak",6+i)); 
    }

    /**
     * Images are loaded while the pak is open and must not be loaded after closePak. The talk
     * lines are read separately by path.
     */
    private final void initWordPanels() {
        Util.openPak("/word.pak");

        leftTextPanel = new FrameSet();
        leftTextPanel.add(Util.loadImage(10));
        leftTextPanel.add(Util.loadImage(11));

        itemFrames = new FrameSet();
        itemFrames.add(Util.loadImage(12));
        itemFrames.add(Util.loadImage(13));

        cornerPanel = new FrameSet();
        cornerPanel.add(Util.loadImage(19));

        dialogPanel = new FrameSet();
        for (int i = 0; i < 2; i++) {
            dialogPanel.add(Util.loadImage(20 + i));
        }

        stageData = new ScrollPanel(1, 116, 40, -1128845, 0, -10797289, 0);

        Util.closePak();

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

        Util.setFont(8);
        stageData.setText(getTalkLine(exitCode));
    }

    private final void releaseWordPanels() {
        leftTextPanel = null;
        itemFrames = null;
        cornerPanel = null;
        dialogPanel = null;
    }

    private final void drawTalkPanel(Graphics graphics) {
        int p1x = Util.screenX;
        int p1y = Util.screenY + Util.screenHeight - dialogPanel.getHeight(1) - leftTextPanel.getHeight(0);

        int p2x = Util.screenX + Util.screenWidth - itemFrames.getWidth(0) - 2;
        int p2y = Util.screenY + Util.screenHeight - dialogPanel.getHeight(1) - itemFrames.getHeight(0);

        leftTextPanel.draw(graphics, 0, p1x, p1y);
        itemFrames.draw(graphics, 0, p2x, p2y);

        // In the first 49 ticks, the speaker mark blinks 2 frames on and 2 off. It only blinks
        // while no overlay mode is active.
        if (mode == 0 && (talkTimer < 49) && GameMain.getFrameCount() % 4 > 1) {
            if (loaded) {
                leftTextPanel.draw(graphics, 1, p1x + 2, p1y + 18);
            } else {
                itemFrames.draw(graphics, 1, p2x + 18, p2y + 22);
            }
        }

        // The last argument is the transform applied to the panel frame, so this copy is drawn
        // mirrored at the right edge.
        dialogPanel.drawTransformed(graphics, 1,
                Util.screenX + Util.screenWidth - dialogPanel.getWidth(1),
                Util.screenY + Util.screenHeight - dialogPanel.getHeight(1), 2);
        dialogPanel.draw(graphics, 0,
                Util.screenX + dialogPanel.getWidth(1),
                Util.screenY + Util.screenHeight - dialogPanel.getHeight(1));
        dialogPanel.draw(graphics, 0,
                Util.screenX + dialogPanel.getWidth(1),
                Util.screenY + Util.screenHeight - dialogPanel.getHeight(0));
        dialogPanel.draw(graphics, 1,
                Util.screenX,
                Util.screenY + Util.screenHeight - dialogPanel.getHeight(1));

        if (loaded) {
            cornerPanel.drawTransformed(graphics, 0, p1x + 38, p1y + 24, 0);
        } else {
            cornerPanel.drawTransformed(graphics, 0, p2x - 44, p2y + 28, 2);
        }

        Util.setFont(8);

        stageData.drawPanel(graphics,
                Util.screenX + dialogPanel.getWidth(1),
                Util.screenY + Util.screenHeight - dialogPanel.getHeight(1) + dialogPanel.getHeight(0));
    }

    private final void loadTalkLines(int areaIndex) {
        // Lines within a pak entry are separated by backquotes.
        hints = Util.splitText(Util.readPak("/talk.pak", 0 + areaIndex), '`');
    }

    /**
     * Returns null for any index at or past the number of lines.
     */
    private final String getTalkLine(int index) {
        if (index < hints.length) {
            return hints[index];
        }
        return null;
    }

    public final void hideNotify() {
        // On interruption, overlay 1 is raised unless overlay 2 or 3 is already showing, so those
        // two are kept.
        if (mode != 2&&mode!=3) {
            mode = 1;

        }
    }

    public final void showNotify() {
    }
}
