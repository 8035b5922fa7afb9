/**
 * Builds actions by a weighted roll over per-phase tables, starting each one from a copy of a
 * template sprite below.
 */
public final class GameScreen implements Renderable {

	// 當前流程階段
	public static byte phase = 1;

	/**
	 * Selects the row of the phase -1 skill table, so it must be 0..14.
	 */
	public byte difficultyLevel;

	public static byte bgIndex = 0;
	public static byte characterType;
	public static byte currentStage;

	public int currentHp = 0;
	public boolean gameOver = false;
	public byte endingType = 0;

	public int levelGoal = 0;
	/**
	 * Selects the row of the phase -1 move table, so it must be 0..4.
	 */
	public byte rankLevel;
	/**
	 * Both pickers read this. If its weights sum to less than 100, high rolls match no slot and
	 * the picker returns null.
	 */
	public byte[] actionWeights;

	// 卷軸位置
	public int scrollX, scrollY;

	// Templates that the action pickers copy
	public Sprite guardFactory;
	public Sprite deathFrames;
	public Sprite bigFrames;
	public Sprite attackFrames;
	public Sprite basePlatform;
	public Sprite chargeFactory;
	public Sprite runFrames;
	public Sprite fleeFactory;
	public Sprite buffFactory;

	// Each row holds six action weights that sum to 100
	private final byte[] getMoveWeights(int phase, int param) {
		switch (phase) {
		case -1:
			return new byte[][] {
				{40, 5, 5, 20, 20, 10},
				{30, 10, 10, 20, 20, 10},
				{20, 15, 10, 20, 25, 10},
				{10, 20, 10, 20, 30, 10},
				{0, 20, 10, 30, 30, 10}
			}[rankLevel];
		case 0:
			return new byte[][] {
				{90, 10, 0, 0, 0, 0},
				{60, 10, 10, 20, 0, 0},
				{30, 10, 10, 20, 20, 10},
				{20, 15, 10, 20, 20, 15}
			}[param];
		case 1:
			return new byte[][] {
				{45, 6, 6, 20, 23, 0},
				{40, 6, 6, 20, 18, 10},
				{35, 10, 6, 19, 17, 13},
				{30, 10, 6, 20, 19, 15}
			}[param];
		case 2:
			return new byte[][] {
				{30, 10, 10, 30, 20, 0},
				{20, 15, 10, 30, 25, 0},
				{10, 20, 10, 20, 40, 0},
				{0, 20, 10, 20, 50, 0}
			}[param];
		case 3:
			return new byte[][] {
				{20, 10, 10, 30, 20, 10},
				{10, 15, 10, 30, 25, 10},
				{0, 20, 10, 25, 35, 10},
				{0, 30, 10, 20, 30, 10}
			}[param];
		case 4:
			return new byte[][] {
				{20, 10, 10, 30, 20, 10},
				{10, 15, 10, 30, 20, 15},
				{0, 20, 10, 20, 30, 20},
				{0, 30, 10, 10, 30, 20}
			}[param];
		}
		return null;
	}

	private Sprite chooseAction() {
		byte[] output = this.actionWeights;
		// Weighted pick: roll 0..99 against the running sum of the weights
		int roll = Assets.randomBetween(0, 99);
		int accumulator = 0;

		for (int index = 0; index < output.length; index++) {
			accumulator += output[index];
			if (roll < accumulator) {
				Sprite action = null;
				switch (index) {
				case 0:
					// Slots 0..2 use the same template and differ only in values[0].
					action = basePlatform.copy();
					action.values[0] = 0;
					break;

				case 1:
					action = basePlatform.copy();
					action.values[0] = 1;
					break;

				case 2:
					action = basePlatform.copy();
					action.values[0] = 2;
					break;

				case 3:
					action = buffFactory.copy();
					switch (Assets.randomBetween(0, 1)) {
					case 0:
						action.direction = 0;
						break;

					case 1:
						// Direction 1 always comes with frame 1 here, while direction 0 keeps the
						// template's frame.
						action.direction = 1;
						action.setFrame(1);
						break;
					}
					break;

				case 4:
					action = attackFrames.copy();
					break;

				case 5:
					// A characterType outside 0..4 leaves action null, and that null is returned.
					switch (characterType) {
					case 0:
						action = runFrames.copy();
						break;

					case 1:
						action = fleeFactory.copy();
						break;

					case 2:
						action = basePlatform.copy();
						action.values[0] = 2;
						break;

					case 3:
						action = deathFrames.copy();
						break;

					case 4:
						action = bigFrames.copy();
						action.setFrame(1);
						break;
					}
				}
				return action;
			}
		}
		return null;
	}

	/**
	 * This uses the same roll as chooseAction, but slots 1 and 2 use the guard and charge
	 * templates, and character 2 gets the attack template in slot 5.
	 */
	private Sprite chooseSafeAction() {
		byte[] output = this.actionWeights;
		// Weighted pick: roll 0..99 against the running sum of the weights
		int roll = Assets.randomBetween(0, 99);
		int accumulator = 0;

		for (int index = 0; index < output.length; index++) {
			accumulator += output[index];
			if (roll < accumulator) {
				Sprite action = null;
				switch (index) {
				case 0:
					action = basePlatform.copy();
					break;

				case 1:
					action = guardFactory.copy();
					break;

				case 2:
					action = chargeFactory.copy();
					break;

				case 3:
					action = buffFactory.copy();
					switch (Assets.randomBetween(0, 1)) {
					case 0:
						action.direction = 0;
						break;

					case 1:
						action.direction = 1;
						action.setFrame(1);
						break;
					}
					break;

				case 4:
					action = attackFrames.copy();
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
						action = attackFrames.copy();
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
	private final byte[] getSkillWeights(int phase, int param) {
		switch (phase) {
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
			}[difficultyLevel];
		case 0:
			return new byte[][] {
				{0, 0, 0, 0, 0, 0, 0, 0, 0},
				{25, 0, 0, 0, 100, 0, 0, 0, 0},
				{25, 0, 0, 50, 50, 0, 0, 0, 0},
				{25, 0, 0, 50, 50, 0, 0, 0, 0},
				{25, 0, 0, 50, 50, 0, 0, 0, 0}
			}[param];
		case 1:
			return new byte[][] {
				{25, 0, 0, 30, 30, 0, 0, 0, 40},
				{25, 0, 0, 20, 20, 0, 0, 30, 30},
				{25, 0, 0, 20, 20, 0, 0, 30, 30},
				{25, 0, 0, 20, 20, 0, 0, 30, 30},
				{25, 0, 0, 20, 20, 0, 0, 30, 30}
			}[param];
		case 2:
			return new byte[][] {
				{25, 20, 0, 20, 20, 0, 0, 20, 20},
				{25, 19, 1, 20, 20, 0, 0, 20, 20},
				{25, 19, 1, 20, 20, 0, 0, 20, 20},
				{25, 19, 1, 20, 20, 0, 0, 20, 20},
				{25, 19, 1, 20, 20, 0, 0, 20, 20}
			}[param];
		case 3:
			return new byte[][] {
				{25, 19, 1, 20, 20, 0, 10, 15, 15},
				{25, 15, 1, 14, 14, 14, 14, 14, 14},
				{25, 15, 1, 14, 14, 14, 14, 14, 14},
				{25, 15, 1, 14, 14, 14, 14, 14, 14},
				{25, 15, 1, 14, 14, 14, 14, 14, 14}
			}[param];
		case 4:
			return new byte[][] {
				{25, 15, 1, 14, 14, 14, 14, 14, 14},
				{25, 15, 1, 14, 14, 14, 14, 14, 14},
				{25, 15, 1, 14, 14, 14, 14, 14, 14},
				{25, 15, 1, 14, 14, 14, 14, 14, 14},
				{25, 15, 1, 14, 14, 14, 14, 14, 14}
			}[param];
		}
		return null;
	}
}
