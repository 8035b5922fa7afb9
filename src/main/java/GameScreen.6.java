import javax.microedition.lcdui.Image;

// Game screen: world selection menu, camera and background scrolling,
// and the player's jumps, landings and pickups.
public final class GameScreen implements Renderable {

	private int yOffset = 0;

	public StringBuffer text = new StringBuffer("");

	public byte mode = 0;

	public static byte phase = 1;

	public static byte gameMode = 0;

	public static byte menuState = 0;

	public static byte bgIndex;

	public static byte lives = 4;
	public static byte bestWorld = 0;
	public static byte bestStage = 0;

	public static byte characterType;
	public static byte currentStage;

	public static int totalScore = 0;
	public int currentScore = 0;

	public static byte endingType;

	public byte animFrame = 0;

	public Sprite cursor;

	public int[][] levelTable;
	public int scrollX;
	public int scrollY;

	public Sprite cursorSprite;
	public Sprite flameSprite;
	public FrameSet menuFrames;
	public Sprite bottomGauge;
	public FrameSet gaugeFrames;
	public Sprite bird;
	public Sprite dart;
	public Sprite[] coinSprites;

	public Image menuImage;
	public Image frameImage;
	public Image[] frameImages;
	public int frameIndex;

	public Sprite player;
	public Sprite contact;
	public Sprite[] platforms;
	public Sprite basePlatform;

	public byte[] actionWeights;
	public byte difficultyLevel;

	public Sprite[] coins;

	/**
	 * One thirty-second of a full turn.
	 */
	public static final int angleStep = Trig.toAngle(360) / 32;

	public int animTick = 0;

	public byte cursorRow = 0;
	public byte cursorCol = 0;

	public byte chargeLevel;

	public int bombCount = 0;

	public int currentHp = 0;

	public static final int screenPad = (Assets.screenHeight - 14);

	public int pauseTicks = 0;
	public boolean gameOver = false;

	public boolean running = true;

	/**
	 * Scales 31 per 160 px of playfield height (screenHeight - 14).
	 */
	public static final int fallStep = 31 * (Assets.screenHeight - 14) / 160;

	public int cameraX;
	public int cameraY;

	public boolean active = true;

	public byte baseSpeed2 = 36;
	public byte fallSpeed = 0;
	public byte tiltOffset = 0;
	public byte attackPower = 0;

	public static final int bounceStep = 31 * (Assets.screenHeight - 14) / 160;

	public final int hitboxFull = 2 * bounceStep;

	public int charge = 0;
	public boolean charging = false;

	public byte boostOffset = 0;

	public int baseSpacing = 25 * (Assets.screenHeight - 14) / 160;
	public int spacingStep = 6 * (Assets.screenHeight - 14) / 160;
	public int currentX = baseSpacing;
	public int restY = currentX;

	public ScrollLayer bgLayerNear;
	public ScrollLayer bgLayerFar;

	public FrameSet bandDrawerB;
	public FrameSet bandDrawerH;
	public FrameSet bandDrawerD;
	public FrameSet bandDrawerE;
	public FrameSet bandDrawerG;
	public FrameSet arrowFrames;
	public FrameSet activeHazard;

	public int delayTicks = 0;

	private void handleInput() {

		if (GameCanvas.isPressed(262176)) {
			if (endingType == 0) {
				gameMode = 1;
				GameCanvas.setStat(4, characterType);
				GameCanvas.setStat(5, currentStage);
				GameCanvas.setStat(6, gameMode);
				GameCanvas.saveSettings();
			} else if (endingType == 1) {
				gameMode = bgIndex;
			}
			currentStage = 0;
			GameCanvas.requestScreen(6);
		}

		if (GameCanvas.isPressed(20500)) {
			characterType--;
			// characterType wraps within 0..bestWorld, so levelTable and frameImages need at least
			// bestWorld + 1 entries.
			if (characterType < 0) {
				characterType = bestWorld;
			}
			scrollX = levelTable[characterType][0];
			scrollY = levelTable[characterType][1];

			cursor.state[0] = 1;
			// Starting at -10 makes the += 10 below yield 0 on this tick. The reveal then grows 10
			// px per tick up to the image width.
			frameIndex = -10;
		}

		if (GameCanvas.isPressed(41280)) {
			characterType++;
			if (characterType > bestWorld) {
				characterType = 0;
			}
			scrollX = levelTable[characterType][0];
			scrollY = levelTable[characterType][1];

			cursor.state[0] = 1;
			frameIndex = -10;
		}

		// Values outside 0..4 leave animFrame unchanged.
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
			// Each tick closes a quarter of the gap, e.g. 40 px away moves 10 px. The arithmetic
			// shift means a positive gap under 4 px ends the slide, while a negative gap keeps
			// stepping by -1 until it reaches 0.
			int dx = (Assets.originX + scrollX - cursor.x) >> 2;
			int dy = (Assets.originY + scrollY - cursor.y) >> 2;
			if (dx == 0 && dy == 0) {
				cursor.state[0] = 0;
			} else {
				cursor.moveBy(dx << 4, dy << 4);
			}
		} else {
			// Velocity is twice the change in cosine between steps bombCount-1 and bombCount, so
			// the cursor's offset follows 2·cos(20·bombCount degrees) as bombCount advances.
			cursor.vy = 2 * (Trig.cos(Trig.toAngle(20 * bombCount)) - Trig.cos(Trig
					.toAngle(20 * (bombCount - 1))));

			cursor.move();
		}

		frameIndex += 10;
		if (frameIndex > frameImages[characterType].getWidth()) {
			frameIndex = frameImages[characterType].getWidth();
		}

		if (characterType == 0) {
			cursorSprite.state[0] = 1;
			cursorSprite.animate();
			cursorSprite.timer[0] += 3;
		} else {
			cursorSprite.state[0] = 0;
			cursorSprite.timer[0] -= 3;
		}

		if (characterType == 2) {
			flameSprite.state[0] = 1;
			flameSprite.animate();
			flameSprite.timer[0] += 3;
		} else {
			flameSprite.state[0] = 0;
			flameSprite.timer[0] -= 3;
		}

		if (characterType == 4) {
			bottomGauge.state[0] = 1;
			bottomGauge.animate();
			bottomGauge.timer[0] += 2;
		} else {
			bottomGauge.state[0] = 0;
			bottomGauge.timer[0] -= 2;
		}

		if (characterType == 3) {
			if (bird.state[0] == 0) {
				bird.animate();
				if (bird.frame == 3) {
					bird.moveBy(0, -32);
				}
			} else {
				bird.moveBy(0, 32);
			}

			// The bird bobs between originY+35 and originY+55 (plus yOffset), moving 2 px per tick
			// (32 in 1/16 units).
			if (bird.y < Assets.originY + 35 + yOffset) {
				bird.state[0] = 1;
				bird.setAnimation(0, 0);
				bird.setFixedPosition(bird.fixedX, (Assets.originY + 35 + yOffset) << 4);
			} else if (bird.y > Assets.originY + 55 + yOffset) {
				bird.state[0] = 0;
				bird.setFixedPosition(bird.fixedX, (Assets.originY + 55 + yOffset) << 4);
			}
		}

		if (characterType == 1 && dart.state[0] == 0) {
			// The dart waits 5 ticks on the ground, then launches at -80 with gravity of 32 per
			// tick until it lands back at originY+81.
			if (dart.timer[0] == 5) {
				dart.timer[0] = 0;
				dart.vy = -80;
				dart.state[0] = 1;
			} else {
				dart.timer[0]++;
			}
		} else if (dart.state[0] == 1) {
			dart.move();
			dart.vy += 32;

			if (dart.y > (Assets.originY + 81 + yOffset)) {
				dart.state[0] = 0;
				dart.setFixedPosition(dart.fixedX, (Assets.originY + 81 + yOffset) << 4);
			}
		}

		for (int idx = 0; idx < coinSprites.length; idx++) {

			if (characterType == 1 && coinSprites[idx].state[0] == 0) {
				// The threshold is re-rolled every tick. state[1] holds each coin's own resting
				// height.
				if (coinSprites[idx].timer[0] >= Assets.random(1, 6)) {
					coinSprites[idx].timer[0] = 0;
					coinSprites[idx].vy = -48;
					coinSprites[idx].state[0] = 1;
				} else {
					coinSprites[idx].timer[0]++;
				}
			} else if (coinSprites[idx].state[0] == 1) {
				coinSprites[idx].move();
				coinSprites[idx].vy += 32;

				if (coinSprites[idx].y > (Assets.originY + coinSprites[idx].state[1])) {
					coinSprites[idx].state[0] = 0;
					coinSprites[idx].setFixedPosition(coinSprites[idx].fixedX,
							(Assets.originY + coinSprites[idx].state[1]) << 4);
				}
			}
		}
	}

	private void scrollCamera() {
		if (player.y + player.height - 2 <= platforms[platforms.length - 1].y && gameOver) {
			// After gameOver, the scene is pulled down at most 5 px per tick until the last
			// platform sits basePlatform.height above the screen bottom.
			if (platforms[platforms.length - 1].y < Assets.originY + Assets.screenHeight - basePlatform.height) {
				int fbScroll = Math.min(5, Assets.originY + (Assets.screenHeight)
						- platforms[platforms.length - 1].y - basePlatform.height);
				animTick += fbScroll >> 1;

				for (int idx = 0; idx < platforms.length; idx++) {
					platforms[idx].moveBy(0, fbScroll << 4);
				}
				for (int idx = 0; idx < coins.length; idx++) {
					coins[idx].moveBy(0, fbScroll << 4);
				}

				bgLayerNear.moveBy(0, fbScroll << 4);
				bgLayerFar.moveBy(0, fbScroll << 4);
				player.moveBy(0, fbScroll << 4);
			}
		} else if (player.y < Assets.originY + (Assets.screenHeight >> 2)) {
			// The gap is scrolled in one tick, so the player sits at a quarter of the screen
			// height. pauseTicks sums scrolled pixels and currentHp is pixels per screenPad.
			int scrollTo = Assets.originY + (Assets.screenHeight >> 2) - player.y;

			pauseTicks += scrollTo;
			currentHp = pauseTicks / screenPad;

			if (endingType == 1) {
				// Difficulty only rises. It becomes the highest index whose threshold is exceeded,
				// e.g. currentHp 45 gives 2 because 45 > 40.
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

	private void scrollBack() {
		if (!active
				|| platforms[platforms.length - 1].y + basePlatform.height <= Assets.originY
						+ (Assets.screenHeight)) {
			running = false;
			// A player in state 5 is not carried by the scroll. Instead it moves by restY on each
			// tick the scroll is stopped.
			if (player.state[0] == 5) {
				player.moveBy(0, restY);
			}
		} else {
			// restY and step are in 1/16 pixels, so pauseTicks and delayTicks need the >> 4 to
			// count pixels.
			int step = restY;
			if (gameOver) {
				// When gameOver is set, the last step stops exactly where the last platform's
				// bottom meets the screen bottom.
				step = Math.min(restY,
						(platforms[platforms.length - 1].y + basePlatform.height
								- (Assets.originY) - (Assets.screenHeight)) << 4);
			}

			pauseTicks += step >> 4;
			// Halving screenPad makes currentHp grow twice as fast here as in scrollCamera.
			currentHp = pauseTicks / (screenPad >> 1);

			if (endingType == 1) {
				for (byte diffIndex = 4; diffIndex >= 0; diffIndex--) {
					if (currentHp >= diffIndex * 20) {
						if (difficultyLevel < diffIndex) {
							difficultyLevel = diffIndex;
							actionWeights = getMoveWeights(-1, 0);

							// The auto-scroll speed only grows, e.g. with screenHeight 174: 25 +
							// 3·6 = 43 at difficulty 3.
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
		int diff;
		// Subtraction binds tighter than the shift, so this is a quarter of the gap. cursorCol
		// snaps to cursorRow once that quarter rounds to 0.
		if ((diff = cursorRow - cursorCol >> 2) == 0) {
			cursorCol = cursorRow;
		} else {
			cursorCol += diff;
		}
	}

	private final void updatePlayer() {
		// holding the key charges the jump
		if (GameCanvas.isHeld(262176)) {
			charging = false;

			if (player.state[0] == 2
					|| player.state[0] == 1) {
				charging = true;

				if (player.state[1] == 12) {
					charge += 2;
				} else {
					charge++;
				}

				int maxCharge = 10;
				if (player.state[1] == 3) {
					maxCharge = 7;
				}

				// attackPower counts ticks held past the cap. After maxBounces such ticks the
				// whole charge is lost: normally 11 ticks reach the cap, 4 more hold it, and the
				// 5th resets it to 0.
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
				charge = 0;
				attackPower = 0;
			}
		}

		// releasing the key jumps off the current platform
		if (GameCanvas.isReleased(262176)) {
			charging = false;
			if (player.state[0] == 2) {
				tiltOffset = 0;
				boostOffset = 0;

				// The platform's current vy is kept and the charge is added on top. With
				// bounceStep 31, a full charge of 10 gives -62 - 310 = -372 plus the platform's
				// vy.
				player.vy = -hitboxFull - bounceStep * charge
						+ player.vy;
				if (player.state[1] == 4) {
					player.vy += player.vy >> 1;
				}

				if (contact != null) {
					if (contact.type == 4) {
						contact.setAnimation(2, 0);
						player.vy += player.vy >> 1;
					}
					if (contact.type == 8) {
						contact.setAnimation(2, 0);
						player.vy += player.vy >> 2;
					}
				}

				if (contact != null) {
					if (contact.type == 9 && contact.animation != 2) {
						contact.setAnimation(0, 0);
					}
				}

				// Each full-charge jump adds 8. Five of them without decay reach 40, which passes
				// 38 and doubles the jump.
				if (charge == 10) {
					cursorRow += 8;
				}
				if (cursorRow > 38) {
					emitParticles(player);
					player.vy <<= 1;
					cursorRow = 0;
				}

				player.state[0] = 3;
				contact = null;

				if (charge == 10) {
					if (player.facing == 1) {
						player.setAnimation(9, 0);
					} else {
						player.setAnimation(10, 0);
					}
				} else {
					if (player.facing == 1) {
						player.setAnimation(5, 0);
					} else {
						player.setAnimation(6, 0);
					}
				}
			} else if (player.state[0] == 1) {

				currentScore += 10;
				totalScore += 10;
				Score.points += 10;

				emitParticles(contact);

				tiltOffset = 0;
				boostOffset = 0;

				// launch along the angle of the platform the player hangs on
				player.vx = ((208 + charge * 52) * Trig
						.cos(Trig.toAngle(180)
								- (contact.frame * angleStep))) >> 4;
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

					// This threshold equals a full-charge jump from a standing platform, so only
					// launches at least that fast get the big-jump animation.
					if (player.vy <= -hitboxFull - bounceStep * 10) {
						if (player.vx >= 0) {
							player.switchAnimation(9);
						} else {
							player.switchAnimation(10);
						}
					} else {
						if (player.vx >= 0) {
							player.switchAnimation(5);
						} else {
							player.switchAnimation(6);
						}
					}
				} else {
					player.state[0] = 4;

					if (player.vx >= 0) {
						player.switchAnimation(7);
					} else {
						player.switchAnimation(8);
					}
				}

				// baseSpeed2 and fallSpeed are kept relative to facing, so both flip sign whenever
				// facing flips.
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

		cameraX = player.x;
		cameraY = player.y;

		switch (player.state[0]) {

		case 2:
			if (contact != null) {
				player.vy = contact.vy;

				if (contact.type == 6) {
					player.moveBy(0, 5);
				}
			}
			player.move();
			player.animate();

			// the player walked off the platform
			if (!Sprite.collides(player, 0, contact, 0)) {

				if ((contact.type == 4 || contact.type == 8 || (contact.type == 9 && contact.animation != 2))) {
					contact.setAnimation(0, 0);
				}

				contact = null;

				tiltOffset = 0;
				boostOffset = 0;
				player.vy = 0;

				player.state[0] = 4;

				charge = 0;
				attackPower = 0;

				if (player.facing == 1) {
					player.setAnimation(7, 0);
				} else {
					player.setAnimation(8, 0);
				}
			}
			break;

		case 3:

			if (player.state[1] == 10) {
				// Gravity is 1.5 times stronger while state[1] is 10. With screenHeight 174,
				// fallStep is 31.
				player.vy += fallStep + (fallStep >> 1);
			} else {
				player.vy += fallStep;
			}

			// vy is zeroed while the player is more than a screen height above the top, so it
			// stops rising there.
			if (player.y < Assets.originY - (Assets.screenHeight)) {
				player.vy = 0;
			}

			player.move();

			if (player.animation != 10
					&& player.animation != 9) {
				player.playOnce();
			} else {
				player.animate();
			}

			if (player.vy >= 0) {
				player.state[0] = 4;

				if (player.animation != 2) {
					if (player.facing == 1) {
						player.setAnimation(7, 0);
					} else {
						player.setAnimation(8, 0);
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
			// Falling speed is capped at one frame height in pixels per tick.
			if (player.vy > (player.frames[1].height << 4)) {
				player.vy = (player.frames[1].height << 4);
			}

			player.move();
			player.playOnce();

			break;

		case 6:
			if (player.playOnce()) {
				loadStageImages();
				phase = 2;
			}
			break;

		case 10:
			player.animate();
			break;
		}

		if (active) {
			for (int idx = platforms.length - 1; idx >= 0; idx--) {
				// Scanning runs from the last platform down, and the first hit wins. A type 5
				// platform grabs the player into state 1 even while another platform is the
				// contact.
				if (Sprite.collides(player, 1, platforms[idx], 0)) {
					if (player.state[0] != 1
						&& platforms[idx].type == 5) {

							contact = platforms[idx];

							totalScore += 2;
							currentScore += 2;
							Score.points += 2;

							player.vx = 0;
							player.airborne = false;
							player.state[0] = 1;
							player.setFixedPosition(contact.fixedX, contact.fixedY);

						break;
					}
					// if the player is falling and was above the platform at the last frame -> land on it
					if (contact == null
							&& (cameraY + player.height) - 1 <= (platforms[idx].y - (platforms[idx].vy >> 4))
							&& ((player.facing == 0 && cameraX <= platforms[idx].x + platforms[idx].frames[0].width) ||
								(player.facing == 1 && cameraX + player.width >= platforms[idx].x))
						) {

						// Puts the player's bottom row on the platform's top row (y - height + 1),
						// in 1/16-pixel units.
						player.setFixedPosition(player.fixedX, ((platforms[idx].y - player.height) + 1) << 4);

						contact = platforms[idx];

						totalScore += 2;
						currentScore += 2;
						Score.points += 2;
						switch (contact.type) {

						case 0:
							player.vx = baseSpeed2 + fallSpeed;
							player.state[0] = 2;
							break;

						case 3:
							if (platforms[idx].facing == 0) {
								tiltOffset = -12;
							} else {
								tiltOffset = 12;
							}
							player.vx = baseSpeed2 + fallSpeed + tiltOffset;
							player.state[0] = 2;
							break;

						case 4:
							player.vx = baseSpeed2 + fallSpeed + boostOffset;
							contact.setAnimation(1, 0);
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
							contact.setAnimation(1, 0);
							player.state[0] = 2;
							break;

						case 9:
							if (player.facing == 1) {
								boostOffset = -10;
							} else {
								boostOffset = 10;
							}
							if (platforms[idx].animation != 2) {
								platforms[idx].switchAnimation(1);
							}
							player.vx = baseSpeed2 + fallSpeed + boostOffset;
							player.state[0] = 2;
							break;
						}

						if (player.facing == 1) {
							player.setAnimation(3, 0);
						} else {
							player.setAnimation(4, 0);
						}

						break;
					}
				}
			}
		}

		// pickups
		int hitWall = 0;
		if (active) {
		// Counts down because removeSprite(idx) may shift later entries. The break means at most
		// one pickup is taken per tick.
		for (int idx = coins.length - 1; idx >= 0; idx--) {
			if (Sprite.collides(player, 2, coins[idx], 0)) {
				switch (coins[idx].type) {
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
					player.vx = baseSpeed2 + fallSpeed
							+ tiltOffset + boostOffset;
					player.state[1] = 1;
					this.activeHazard = bandDrawerE;
					player.timer[0] = 0;
					break;
				case 3:
					if (player.facing == 1) {
						fallSpeed = -12;
					} else {
						fallSpeed = 12;
					}
					player.vx = baseSpeed2 + fallSpeed
							+ tiltOffset + boostOffset;
					player.state[1] = 2;
					this.activeHazard = bandDrawerD;
					player.timer[0] = 0;
					break;
				case 4:
					player.state[1] = 10;
					fallSpeed = 0;
					player.vx = baseSpeed2 + fallSpeed
							+ tiltOffset + boostOffset;
					player.timer[0] = 0;
					this.activeHazard = bandDrawerB;
					break;

				case 5:
					player.state[1] = 4;
					fallSpeed = 0;
					player.vx = baseSpeed2 + fallSpeed
							+ tiltOffset + boostOffset;
					player.timer[0] = 0;
					this.activeHazard = bandDrawerG;
					break;

				case 6:
					player.state[1] = 12;
					fallSpeed = 0;
					player.vx = baseSpeed2 + fallSpeed
							+ tiltOffset + boostOffset;
					player.timer[0] = 0;
					this.activeHazard = bandDrawerH;
					break;

				case 7:
					player.state[1] = 3;
					fallSpeed = 0;
					player.vx = baseSpeed2 + fallSpeed
							+ tiltOffset + boostOffset;
					player.timer[0] = 0;
					this.activeHazard = arrowFrames;
					break;

				}

				totalScore += 5;
				currentScore += 5;
				Score.points += 5;

				removeSprite(idx);

				break;
			}
		}
		}

		// power-up timeout; chargeLevel drives the blinking before it ends
		if (player.state[1] != 0) {
			// player.timer[0] is reset on each pickup and grows by one per tick at the end of this
			// method. The power-up lasts 100 ticks, and chargeLevel steps 3, 2, 1 across ticks
			// 56-70, 71-85 and 86-100.
			if (player.timer[0] > 100) {
				chargeLevel = 0;
				player.state[1] = 0;
				this.activeHazard = null;
				fallSpeed = 0;
				player.vx = baseSpeed2 + fallSpeed
						+ tiltOffset + boostOffset;
				player.timer[0] = 0;
			} else if (player.timer[0] > 85) {
				chargeLevel = 1;
			} else if (player.timer[0] > 70) {
				chargeLevel = 2;
			} else if (player.timer[0] > 55) {
				chargeLevel = 3;
			} else {
				chargeLevel = 0;
			}
		} else {
			chargeLevel = 0;
		}

		// Hit Walls
		if (hitWall != 0 || player.x <= Assets.originX
				|| player.x >= Assets.originX + Assets.screenWidth
						- player.width) {
			if (player.x < Assets.originX) {
				player.setFixedPosition(Assets.originX << 4, player.fixedY);
			}
			if (player.x > Assets.originX + Assets.screenWidth
					- player.width) {
				player.setFixedPosition(
						(Assets.originX + Assets.screenWidth
								- player.width) << 4,
						player.fixedY);
			}

			// tiltOffset is not negated because it follows the platform's facing, not the
			// player's.
			baseSpeed2 = (byte) (-baseSpeed2);
			fallSpeed = (byte) (-fallSpeed);
			boostOffset = (byte) (-boostOffset);

			// On a type 3 platform vx is rebuilt so the tilt keeps its sign; elsewhere the whole
			// velocity just reverses.
			if (contact != null
					&& contact.type == 3) {
				player.vx = baseSpeed2 + fallSpeed
						+ tiltOffset;
			} else {
				player.vx = -player.vx;
			}

			player.facing = (player.facing == 1) ? (byte) 0
					: (byte) 1;

			// mirror the current animation
			switch (player.animation) {
			// Animations come in facing pairs: 3/4, 5/6, 7/8 and 9/10.
			case 3:
				player.switchAnimation(4);
				break;
			case 4:
				player.switchAnimation(3);
				break;

			case 5:
				player.switchAnimation(6);
				break;
			case 6:
				player.switchAnimation(5);
				break;

			case 7:
				player.switchAnimation(8);
				break;
			case 8:
				player.switchAnimation(7);
				break;

			case 9:
				player.switchAnimation(10);
				break;
			case 10:
				player.switchAnimation(9);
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
			player.timer[0] = 0;

			if (player.facing == 1) {
				player.setAnimation(11, 0);
			} else {
				player.setAnimation(12, 0);
			}
		}

		// cursorRow decays by one each time bombCount is a multiple of 8, and never goes below 0.
		if (bombCount % 8 == 0) {
			cursorRow--;
			if (cursorRow < 0) {
				cursorRow = 0;
			}
		}

		player.timer[0]++;
	}

}
