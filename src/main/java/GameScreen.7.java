import javax.microedition.lcdui.Image;

public final class GameScreen implements Renderable {

    public StringBuffer text = new StringBuffer("");

    public byte mode = 0;

    public static byte phase = 1;
    public static byte gameMode = 0;
    public static byte playMode = 0;
    public static byte bgIndex;
    public static byte lives = 4;
    public static byte newWorld = 0;
    public static byte newStage = 0;
    public static byte characterType;
    public static byte currentStage;
    public static int distance = 0;
    public int currentScore = 0;
    public static byte endingType;

    public int[][] frameCounts;
    public byte id = 0;

    // --- Sprites & platforms ---
    public Sprite bird, dart, bottomGauge, topGauge;
    public Sprite[] customLevelItems;

    // --- Core assets ---
    public Image imageG;
    public Image buttonImage;
    public Image arrowImage;
    public Image hudIcon;

    public Sprite player;
    public Sprite contact;
    public Sprite[] platforms;
    public Sprite crouchFrames;
    public Sprite goal;
    public Sprite bossFrames;
    public Sprite[] coins;

    /**
     * Scales a design value written for a 160-pixel play height, with 14 pixels removed from the
     * screen height. The multiplication comes before the integer division: a screenHeight of 174
     * gives 8, and 334 gives 16.
     */
    public static final int pixelStep = 8 * (Assets.screenHeight - 14) / 160;
    public byte cursorRow = 0;
    public byte chargeLevel;
    public int bombCount = 0;
    public int currentHp = 0;
    public boolean gameOver = false;
    public boolean running = true;
    /**
     * Same scaling as pixelStep: a screenHeight of 174 gives 31, and 334 gives 62.
     */
    public static final int fallStep = 31 * (Assets.screenHeight - 14) / 160;
    public int cameraX;
    public int cameraY;
    public boolean active = true;
    public byte fallSpeed = 0;
    public byte accel = 0;
    public static final int bounceStep = 31 * (Assets.screenHeight - 14) / 160;
    public byte baseSpeed = 96;
    public byte boostOffset = 0;
    public byte health = 10;
    public byte energy = 0;
    /**
     * A screenHeight of 174 gives 123.
     */
    public int maxFall = 123 * (Assets.screenHeight - 14) / 160;
    public int currentX = baseSpacing;
    public int restY = currentX;
    public byte ammo = 10;

    // --- Power-up effect frames ---
    public FrameSet bandDrawerB;
    public FrameSet arrowFrames;
    public FrameSet bandDrawerD;
    public FrameSet bandDrawerE;
    public FrameSet bandDrawerF;
    public FrameSet bandDrawerG;
    public FrameSet bandDrawerH;
    public FrameSet activeHazard;

    private final void updatePlayer2() {
        if (active && (player.action != 2 || contact == null) && player.state[0] != 1 && player.state[0] != 6) {
            // While state[1] is 6, the two key masks swap roles, which reverses left and right.
            if ((player.state[1] != 6 && GameCanvas.isHeld(16400))
                    || (player.state[1] == 6 && GameCanvas.isHeld(32832))) {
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
                // boostOffset is only refreshed while standing on something. In the air it keeps
                // the last value until it is cleared when the contact is lost.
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
                // For example, a baseSpeed of 96 with state[1] 1 gives -144, and with state[1] 2
                // it gives -48. A type 6 contact makes it -56 (slower), and a type 7 contact makes
                // it -136 (faster).
                player.velX = -baseSpeed + accel + fallSpeed + boostOffset;
                player.facing = 0;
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
            // If both directions are held, this block runs second, so its velX and facing win.
            if ((player.state[1] != 6 && GameCanvas.isHeld(32832))
                    || (player.state[1] == 6 && GameCanvas.isHeld(16400))) {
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
                player.velX = baseSpeed + accel + fallSpeed + boostOffset;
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
            // Letting go of either direction stops the player, except on a type 3 platform, which
            // keeps its drift speed.
            if (GameCanvas.isReleased(49232)) {
                player.velX = 0;
                if (contact != null) {
                     player.setAction(0);
                    player.state[0] = 0;
                    if (contact.type == 3) {
                        player.velX = accel;
                    }

                }
            }
            // Each press during state[1] 11 moves the 100-frame timer on by 8 frames, which ends
            // the effect sooner.
            if (GameCanvas.isPressed(49232)) {
                if (player.state[1] == 11) {
                    player.counters[0] += 8;
                }
            }
        }
        // state[1] 11 overrides all horizontal input.
        if (player.state[1] == 11) {
            player.velX = 0;
        }
        // These hold the position from before this frame's move. The landing test below compares
        // the previous bottom edge with the platform top, so it must not be changed after move().
        cameraX = player.x;
        cameraY = player.y;
        int moveState = player.state[0];
        switch (moveState) {
            default:
                break;
            case 0:
                if (player.action != 2) {
                    // The stand action depends on whether the player is in the top quarter of the
                    // screen, measured at the middle of the sprite.
                    if (player.y < Assets.screenTop + (Assets.screenHeight >> 2) + (player.height >> 1)) {
                         player.setAction(1);
                    } else {
                         player.setAction(0);
                    }
                    break;
                }
                // Action 2 is held for 3 frames and then goes back to action 0.
                energy++;
                if (energy > 2) {
                     player.setAction(0);
                    energy = 0;
                }
                break;
            case 1:
                cursorRow += 4;
                if (cursorRow > 38) {
                    cursorRow = 38;
                }
                // This branch relies on contact still being the type 5 platform set on entry to
                // state 1. It is the only contact kept by the walk-off check below.
                if (player.y <= Assets.screenTop + (Assets.screenHeight >> 2) || !running) {
                    // Only kind 16 launches the player into state 5, with restY set to maxFall as
                    // the fall speed. Any other kind sets restY to 0.
                    if (contact.kind == 16) {
                        currentScore += 10;
                        distance += 10;
                        Score.total += 10;
                        emitParticles(contact);
                        player.visible = true;
                        player.state[0] = 5;
                        player.velY = 0;
                        restY = maxFall;
                        contact = null;
                    } else {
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
                player.velY += fallStep;
                player.move();
                clampPlayerToScreen();
                player.playOnce();
                // Once upward speed is used up, the player switches to falling (state 4).
                if (player.velY >= 0) {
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
                // state[1] 8 falls at a quarter of the gravity, 9 falls at the constant speed
                // restY, and 10 falls at double gravity.
                if (player.state[1] == 8) {
                    player.velY += fallStep >> 2;
                } else if (player.state[1] == 9) {
                    player.velY = restY;
                } else if (player.state[1] == 10) {
                    player.velY += fallStep << 1;
                } else {
                    player.velY += fallStep;
                }
                // Downward speed is capped at 16 times the height of frame 1 in fixed point. For
                // example, a height of 20 gives 320.
                if (player.velY > player.frameInfo[1].height << 4) {
                    player.velY = player.frameInfo[1].height << 4;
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
                    // ammo follows cursorRow in steps of 4. The cap of 38 gives at most 9.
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
                player.velY = contact.velY;
                if (contact.type == 6) {
                    player.moveBy(0, 5);
                }

            }
            player.move();
            clampPlayerToScreen();
            player.playLoop();
            // A type 5 contact is never dropped here, because the player sits hidden inside it.
            if (contact != null && contact.type != 5) {
                if (!Sprite.collides(player, 0, contact, 0)) {

                    if (contact != null) {
                        if (contact.type == 4 || contact.type == 8) {
                            // A type 9 platform that has already reached action 2 keeps its break
                            // animation.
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
                    player.velY = 0;
                    player.state[0] = 4;
                    if (player.velX >= 0) {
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
                // States 0 and 5 never land here. State 5 takes the smash path below instead.
                if (player.state[0] != 0 && player.state[0] != 5 && Sprite.collides(player, 1, platforms[i], 0)) {
                    if (player.state[0] != 1 && platforms[i].type == 5) {
                        contact = platforms[i];
                        accel = 0;
                        boostOffset = 0;
                        distance += 2;
                        currentScore += 2;
                        Score.total += 2;
                        contact.startAction(2, 0);
                        player.velX = 0;
                        player.visible = false;
                        player.state[0] = 1;
                        // Operator precedence makes this (contact.y + contact.height) << 4, so the
                        // pixel coordinate under the platform is turned into the 4-bit fixed-point
                        // position that setPosition takes.
                        player.setPosition(contact.fixedX, contact.y + contact.height << 4);
                        break;

                    }
                    // A landing counts only while falling (state 4), when last frame's bottom row
                    // was at or above the platform top and the player overlaps the platform on the
                    // side it faces.
                    if (player.state[0] == 4 && cameraY + player.height - 1 <= platforms[i].y && ((player.facing == 0 && cameraX <= platforms[i].x + platforms[i].frameInfo[0].width) || player.facing == 1 && cameraX + player.width >= platforms[i].x)) {
                        // The shift applies to (player.height - 1), so the feet land on the
                        // platform's top row in fixed-point units. For example, a height of 20
                        // subtracts 19 << 4 = 304.
                        player.setPosition(player.fixedX, platforms[i].fixedY - (player.height - 1 << 4));
                        contact = platforms[i];
                        distance += 2;
                        currentScore += 2;
                        Score.total += 2;
                        switch (contact.type) {
                            case 0:
                                player.state[0] = 0;
                                player.velX = 0;
                                player.setAction(0);
                                break;
                            case 1:
                                player.state[0] = 0;
                                player.velX = 0;
                                if (player.state[1] != 7) {
                                     player.setAction(2);
                                    health--;
                                    if (GameCanvas.getFlag(1) == 1) {
                                        Assets.vibrate(50);
                                    }
                                } else {
                                     player.setAction(0);
                                }
                                break;
                            case 2:
                                player.state[0] = 0;
                                player.velX = 0;
                                player.setAction(0);
                                break;
                            case 3:
                                if (contact.facing == 0) {
                                    accel = -36;
                                } else {
                                    accel = 36;
                                }
                                player.state[0] = 0;
                                player.velX = accel;
                                player.setAction(0);
                                break;
                            case 4:
                            case 8:
                                // There is no bounce while overlapping goal. The player then stays
                                // on the platform with contact still set.
                                if (!Sprite.collides(player, 1, goal, 0)) {
                                    player.state[0] = 3;
                                    if (contact.type == 4) {
                                        player.velY = -145;
                                    } else {
                                        player.velY = -120;
                                    }
                                    player.velX = 0;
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
                                player.velX = 0;
                                player.setAction(0);
                                break;
                            case 7:
                                player.state[0] = 0;
                                player.velX = 0;
                                player.setAction(0);
                                break;
                            case 9:
                                player.state[0] = 0;
                                player.velX = 0;
                                player.setAction(0);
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
                    // When running is false, smashing stops at the last platform in the array, and
                    // the player lands on it.
                    if (ammo > 0 && (running || player.y + player.height - 1 < platforms[platforms.length - 1].y)) {
                        Sprite replacement = bossFrames.copy();
                        replacement.setPosition(platforms[i].fixedX, platforms[i].fixedY);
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
                                player.velX = 0;
                                player.setAction(0);
                                break;
                            case 1:
                                player.state[0] = 0;
                                player.velX = 0;
                                if (player.state[1] != 7) {
                                     player.setAction(2);
                                    health--;
                                    if (GameCanvas.getFlag(1) == 1) {
                                        Assets.vibrate(50);
                                    }
                                } else {
                                     player.setAction(0);
                                }
                                break;
                            case 2:
                                player.state[0] = 0;
                                player.velX = 0;
                                player.setAction(0);
                                break;
                            case 3:
                                if (contact.facing == 0) {
                                    accel = -36;
                                } else {
                                    accel = 36;
                                }
                                player.state[0] = 0;
                                player.velX = accel;
                                player.setAction(0);
                                break;

                            case 4:
                            case 8:
                                if (!Sprite.collides(player, 1, goal, 0)) {
                                    player.state[0] = 3;
                                    if (contact.type == 4) {
                                        player.velY = -145;
                                    } else {
                                        player.velY = -120;
                                    }
                                    player.velX = 0;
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
                                // The first touch of a type 13 item while grounded (state 0 or 2)
                                // starts state[1] 11 and scores, but leaves the item in place. It
                                // is removed only when the effect times out, goal is touched or
                                // state 5 is reached.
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
            
            // Effects last 100 frames. chargeLevel counts down 3, 2, 1 over frames 56-70, 71-85
            // and 86-100, and is 0 otherwise.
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
        // A type 2 platform holds the player for 3 frames and then drops them 32 units, and its
        // own action 1 starts.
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
                // Hitting goal ends states 11, 9 and 8. Only state[1] 7 prevents the damage.
                if (player.state[1] == 11 || player.state[1] == 9 || player.state[1] == 8) {
                    player.state[1] = 0;
                    player.counters[0] = 0;
                    activeHazard = null;
                }
                if (player.state[1] != 7) {
                    health--;
                     player.setAction(2);
                    if (GameCanvas.getFlag(1) == 1) {
                        Assets.vibrate(50);
                    }
                } else {
                    if (player.facing == 1) {
                         player.setAction(7);
                    } else {
                         player.setAction(8);
                    }

                }
                // If the player was rising, the upward speed is turned into an equal downward
                // speed.
                if (player.state[0] == 3) {
                    player.velY = -player.velY;
                }
                // This parses as (goal.y + goal.height - 1) << 4, which puts the player's top on
                // the goal's last pixel row so that it is pushed out below the goal.
                player.setPosition(player.fixedX, goal.y + goal.height - 1 << 4);
                player.state[0] = 4;
                contact = null;
                accel = 0;
                boostOffset = 0;
            }
        }
        // The ending sequence starts only once the player stands at or below the top of the last
        // platform after the run has stopped.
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
        // counters[0] counts frames. The 100-frame effect timers and the 6-frame check in
        // checkLevelEnd depend on this increment.
        player.counters[0]++;
    }


    /**
     * Keys 262176 or 1 commit progress. The flags must be set before saveSettings so that they are
     * written.
     */
    private final void saveProgress() {
        if (GameCanvas.isPressed(262176) || GameCanvas.isPressed(1)) {
            currentScore = 0;
             if (playMode == 1) {
                 gameMode = 2;
                 GameCanvas.setFlag(6, gameMode);
                 GameCanvas.setFlag(7, lives);
                 GameCanvas.setStat(18, distance);
             } else if (playMode == 2) {
                 currentStage++;
                 // The stage is past the last one when it exceeds length - 2. For example, with 7
                 // entries, stage 6 ends the sequence with gameMode 3.
                 if (currentStage > frameCounts[characterType].length - 2) {
                     gameMode = 3;
                 } else {
                     gameMode = 1;
                 }
                 GameCanvas.setFlag(5, currentStage);
                 GameCanvas.setFlag(6, gameMode);
                 GameCanvas.setFlag(7, lives);
                 GameCanvas.setStat(18, distance);
             } else if (playMode == 3) {
                 if (active) {
                     lives++;
                 }
                 // resetProgress saves and requests screen 6 itself.
                 resetProgress();
             }
             GameCanvas.saveSettings();
             GameCanvas.requestScreen(6);
         }
     }

    /**
     * Only horizontal position is clamped. The right limit keeps the whole sprite width inside the
     * screen.
     */
    private final void clampPlayerToScreen() {
        if (player.x < Assets.screenLeft) {
            player.setPosition(Assets.screenLeft << 4, player.fixedY);
        }
        if (player.x > Assets.screenLeft + Assets.screenWidth - player.width) {
            player.setPosition(Assets.screenLeft + Assets.screenWidth - player.width << 4, player.fixedY);
        }
    }

    /**
     * Clears the run. It stores distance in stat id only when it beats the stored value, and never
     * leaves fewer than 4 lives.
     */
    private final void resetProgress() {
        currentStage = 0;
        gameMode = 0;
        if (distance > GameCanvas.getStat(id)) {
            GameCanvas.setStat(id, distance);
        }
        distance = 0;
        lives = (byte) ((lives > 4) ? lives : 4);
        GameCanvas.setFlag(5, currentStage);
        GameCanvas.setFlag(6, gameMode);
        GameCanvas.setFlag(7, lives);
        GameCanvas.setStat(18, distance);
        // Progress unlocks only when the character played equals newWorld. newStage stops at 5 and
        // newWorld at 4.
        if (characterType == newWorld) {
            if (newStage < 5) {
                newStage++;
                GameCanvas.setFlag(3, newStage);
            }
            if (newWorld < 4) {
                newWorld++;
                GameCanvas.setFlag(2, newWorld);
            }
        }
        GameCanvas.saveSettings();
        GameCanvas.requestScreen(6);
    }

    /**
     * Handles falling off the screen and running out of health.
     */
    private final void checkLevelEnd() {
        // On the first frame below the screen, the player is only deactivated. The outcome is
        // decided on a later frame, once action 2 is showing.
        if (player.y > Assets.screenTop + Assets.screenHeight + 2) {
            if (active) {
                active = false;
                player.visible = true;
                player.state[0] = 7;
                player.state[1] = 0;
                player.counters[0] = 0;
                activeHazard = null;
                chargeLevel = 0;
                player.setPosition(player.fixedX, Assets.screenTop + Assets.screenHeight << 4);
                contact = null;
                if (GameCanvas.getFlag(1) == 1) {
                    Assets.vibrate(1500);
                }
            } else if (player.action == 2) {
                if (playMode == 3) {
                    loadStageImages();
                    phase = 2;
                } else {
                    lives--;
                    // lives is a byte, so this triggers on the step from 0 to -1. A non-negative
                    // result from beginEntry continues the game, and anything else sets mode 3.
                    if (lives < 0) {
                        if (endingType == 1) {
                            if (playMode == 1) {
                                GameCanvas.setStat(2, currentHp);
                                if (HighScoreScreen.beginEntry(false, 0x2, 5, 0x3, 0x0, 2, true, true) >= 0) {
                                    loadStageImages();
                                    phase = 2;
                                } else {
                                    mode = 3;
                                }
                            } else if (playMode == 2) {
                                GameCanvas.setStat(2, currentHp);
                                if (HighScoreScreen.beginEntry(false, 2, 5, 8, 5, 2, true, false) >= 0) {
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
            if (GameCanvas.getFlag(1) == 1) {
                Assets.vibrate(1500);
            }
        }
        // Six frames after deactivation the player hops upward. A bounceStep of 31 gives a velY of
        // -248.
        if (!active && player.counters[0] == 6) {
             player.setAction(2);
            player.velX = 0;
            player.velY = -bounceStep * 8;
            player.state[0] = 3;
        }
    }

    /**
     * Advances each platform's animation and motion once per frame.
     */
    private final void updatePlatforms() {
        int patrolSteps = 0;

        for (patrolSteps = 0; patrolSteps < platforms.length; patrolSteps++) {
            switch (platforms[patrolSteps].type) {
                default:
                case 0: {
                    break;
                }
                case 1: {
                    platforms[patrolSteps].playLoop();
                    break;
                }
                case 2: {
                    platforms[patrolSteps].playOnce();
                    break;
                }
                case 3: {
                    platforms[patrolSteps].playLoop();
                    break;
                }
                case 4: {
                    platforms[patrolSteps].playOnce();
                    break;
                }
                case 5:
                    // In play modes 1 and 3, type 5 platforms loop. Otherwise they play once and
                    // stop.
                    if (playMode == 1 || playMode == 3) {
                        platforms[patrolSteps].playLoop();
                    } else {
                        platforms[patrolSteps].playOnce();
                    }
                    break;
                case 6:
                    platforms[patrolSteps].playLoop();
                    break;
                case 8:
                    // Type 8 loops until a bounce starts action 2 or 3, then plays that once and
                    // returns to action 0.
                    if (platforms[patrolSteps].action != 2 && platforms[patrolSteps].action != 3) {
                        platforms[patrolSteps].playLoop();
                        break;
                    }
                    if (platforms[patrolSteps].playOnce()) {
                        platforms[patrolSteps].startAction(0, 0);
                    }
                    break;
                case 9:
                    platforms[patrolSteps].playLoop();
                    if (platforms[patrolSteps].action == 1) {
                        platforms[patrolSteps].counters[1]++;
                        // Type 9 waits 14 frames in action 1, then 2 frames in action 2, and is
                        // then replaced.
                        if (platforms[patrolSteps].counters[1] == 14) {
                             platforms[patrolSteps].setAction(2);
                            platforms[patrolSteps].counters[1] = 0;
                        }
                    } else if (platforms[patrolSteps].action == 2) {
                        platforms[patrolSteps].counters[1]++;
                        if (platforms[patrolSteps].counters[1] == 2) {
                            boolean wasContact = false;
                             // contact is rebound to the replacement so that a player standing on
                             // the old platform stays attached to the new object.
                             if (contact != null && contact.equals(platforms[patrolSteps])) {
                                 wasContact = true;
                             }
                             Sprite replacement = crouchFrames.copy();
                             replacement.setPosition(platforms[patrolSteps].fixedX, platforms[patrolSteps].fixedY);
                             platforms[patrolSteps] = replacement;
                             if (wasContact) {
                                 contact = platforms[patrolSteps];
                             }
                         }
                     }
                     break;
                 case 10:
                     // Type 10 disappears on its second frame.
                     platforms[patrolSteps].counters[1]++;
                     if (platforms[patrolSteps].counters[1] == 2) {
                         platforms[patrolSteps].visible = false;
                     }

                      break;
                case 11:
                    // Type 11 disappears when its animation finishes.
                    if (platforms[patrolSteps].playOnce()) {
                        platforms[patrolSteps].visible = false;
                    }
                    break;
            }
            // moving platforms follow a sine path
            switch (platforms[patrolSteps].motion[0]) {
                case 0: {
                    break;
                }
                case 1: {
                    // Each frame moves by the difference between two consecutive sine samples 15
                    // angle units apart. Over time the steps add up to sin(15·n) scaled by
                    // pixelStep, so the platform swings around its start point and does not drift,
                    // provided counters[0] only advances at the end of this loop.
                    platforms[patrolSteps].velY = (Trig.sin(Trig.wrapAngle(15 * platforms[patrolSteps].counters[0])) - Trig.sin(Trig.wrapAngle(15 * (platforms[patrolSteps].counters[0] - 1)))) * pixelStep;
                    platforms[patrolSteps].moveBy(0, platforms[patrolSteps].velY);
                    break;
                }
                case 2: {
                    // The horizontal swing uses a fixed factor of 7 instead of pixelStep, so its
                    // amplitude does not follow the screen height.
                    platforms[patrolSteps].velX = (Trig.sin(Trig.wrapAngle(15 * platforms[patrolSteps].counters[0])) - Trig.sin(Trig.wrapAngle(15 * (platforms[patrolSteps].counters[0] - 1)))) * 7;
                    platforms[patrolSteps].moveBy(platforms[patrolSteps].velX, 0);
                    break;
                }
            }
            platforms[patrolSteps].counters[0]++;
        }
    }

}
