/*
 * Shows a high score table and, when a finished score ranks, a letter grid for typing a name into
 * the new slot. beginEntry stores the table layout and the score's stat index in static fields and
 * finds the rank. The constructor, or a later start, reads that shared state to build an
 * off-screen buffer for either name entry (state 1) or the plain list (state 0). update moves a
 * cursor over the grid and builds the name; on confirm it writes the label, saves and requests
 * another screen, while the list only waits for the right soft key. paint copies the prepared
 * buffer each frame and layers the moving parts on top, and beginEntry has to run before start
 * because start reads the statics it sets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HighScoreScreen implements Renderable {
	private static final int panelWidth = Assets.screenWidth;
	private static final int inputWidth = Assets.screenWidth;
	/**
	 * Four rows of letter cells share the height left after the 18 px above the score line, the 20
	 * px score line and the 25 px name band at the bottom; a 208 px tall screen gives (208 - 63) /
	 * 4 = 36 px cells starting at y 38.
	 */
	private static final int cellHeight = (Assets.screenHeight - 25 - 18 - 20) / 4;
	/**
	 * Centres the grid: seven 15 px columns take 105 px, so a 176 px wide screen puts the left
	 * edge at 35.
	 */
	private static final int gridLeft = (Assets.screenWidth - 105) >> 1;
	private static final int bottomY = Assets.screenHeight - 25;
	private static final int leftArrowX = Assets.screenWidth - 20;
	private static final int leftArrowHeight = Assets.screenHeight;
	private static final int rightArrowX = Assets.screenWidth - 20;
	private static final int rightArrowHeight = Assets.screenHeight;
	private static final int titleWidth = Assets.screenWidth;
	private static final int rowWidth = Assets.screenWidth - 2;
	/**
	 * Below a 30 px title band, five rows split the rest; a 208 px tall screen gives 178 / 5 = 35
	 * px rows.
	 */
	private static final int rowHeight = (Assets.screenHeight - 30) / 5;
	/**
	 * One colour per list row, alternating dark and light, picked by the row number when start
	 * draws the list.
	 */
	private static final int[] rowColors = new int[] { 0xFF7D6B44, 0xFFAB976A, 0xFF7D6B44, 0xFFAB976A, 0xFF7D6B44 };
	/**
	 * Names get three fifths of the row and the number column starts right after them; with
	 * rowWidth 174, letterWidth is 104, numberX is 105 and numberWidth is 174 - 22 - 104 = 48.
	 */
	private static final int letterWidth = (rowWidth * 3) / 5;
	private static final int letterHeight = rowHeight;
	private static final int numberX = 1 + 20 + letterWidth - 20;
	private static final int numberWidth = rowWidth - 1 - 20 - letterWidth - 1;
	private static final int numberHeight = letterHeight;
	private static final int frameWidth = Assets.screenWidth;
	private static final int frameHeight = Assets.screenHeight;
	private static boolean fromMenu;
	private static int returnState;
	/**
	 * These statics are set by beginEntry and are shared by every instance; start, update and
	 * paint all read them.
	 */
	private static int entryCount;
	private static int valueBase;
	private static int nameBase;
	private static int selectedIndex;
	private static boolean saveEnabled;
	/**
	 * Only beginEntry assigns this, always to false, so scores are drawn with String.valueOf
	 * rather than formatNumber.
	 */
	private static boolean useImageDigits;
	private static boolean isNewRecord;
	/**
	 * -1 means the score reached no rank; paint and start test it before touching the
	 * table.
	 */
	private static int newEntryIndex = -1;
	/**
	 * 1 is name entry and 0 is the plain list; any other value makes start, update and paint do
	 * nothing.
	 */
	private static int state = 1;
	/**
	 * Cursor position in the 7 by 4 letter grid; only construction resets it, so a later start
	 * keeps the last position.
	 */
	private int cursorColumn = 0;
	private int cursorRow = 0;
	/**
	 * Screen-sized image that start draws the static layout into and paint copies to the screen
	 * each frame.
	 */
	private Image buffer = Image.createImage(Assets.screenWidth, Assets.screenHeight);
	private Graphics bufferGraphics = buffer.getGraphics();
	private StringBuffer nameInput;
	private FrameSet rankLabels;
	private FrameSet headerPanel;
	private FrameSet letterSet;
	private FrameSet digitSet;
	private FrameSet buttonSet;
	private FrameSet cornerSet;
	private FrameSet selectorSet;
	private FrameSet footerSet;
	/**
	 * Counts update calls in entry mode; paint turns it into the cursor frame, and values below 1
	 * draw no cursor.
	 */
	public int blinkCounter = -1;
	
	/**
	 * Each openPack is paired with closePack, and image numbers refer to whichever pack is open at
	 * that moment.
	 */
	private void loadEditAssets() {
		Assets.openPack("/high.pak");
		this.headerPanel = new FrameSet();
		for (byte b = 0; b < 5; b++) { this.headerPanel.addFrame(Assets.loadImage(27 + b)); }
		this.letterSet = new FrameSet();
		for (byte b = 0; b < 26; b++) { this.letterSet.addFrame(Assets.loadImage(1 + b)); }
		this.rankLabels = new FrameSet();
		this.rankLabels.addFrame(Assets.loadImage(33));
		this.cornerSet = new FrameSet();
		this.cornerSet.addFrame(Assets.loadImage(35));
		this.selectorSet = new FrameSet();
		this.buttonSet = new FrameSet();
		this.buttonSet.addFrame(Assets.loadImage(36));
		this.buttonSet.addFrame(Assets.loadImage(0));
		this.buttonSet.addFrame(Assets.loadImage(34));
		Assets.closePack();
		Assets.openPack("/word.pak");
		this.digitSet = new FrameSet();
		for (byte b = 0; b < 10; b++) { this.digitSet.addFrame(Assets.loadImage(b)); }
		// The selector image depends on isNewRecord, so beginEntry must have set that flag first.
		if (isNewRecord) { this.selectorSet.addFrame(Assets.loadImage(38)); }
		else { this.selectorSet.addFrame(Assets.loadImage(31)); }
		Assets.closePack();
	}
	
	/**
	 * The list needs a different title frame (32 instead of 33), the footer marker and an arrow
	 * loaded by path, but no cursor frames or grid buttons.
	 */
	private void loadListAssets() {
		Assets.openPack("/high.pak");
		this.letterSet = new FrameSet();
		for (byte b = 0; b < 26; b++) { this.letterSet.addFrame(Assets.loadImage(1 + b)); }
		this.rankLabels = new FrameSet();
		this.rankLabels.addFrame(Assets.loadImage(32));
		this.cornerSet = new FrameSet();
		this.cornerSet.addFrame(Assets.loadImage(35));
		Assets.closePack();
		Assets.openPack("/word.pak");
		this.selectorSet = new FrameSet();
		if (isNewRecord) { this.selectorSet.addFrame(Assets.loadImage(38)); }
		else { this.selectorSet.addFrame(Assets.loadImage(31)); }
		this.digitSet = new FrameSet();
		for (byte b = 0; b < 10; b++) { this.digitSet.addFrame(Assets.loadImage(b)); }
		this.footerSet = new FrameSet();
		this.footerSet.addFrame(Assets.loadImage(18));
		this.buttonSet = new FrameSet();
		this.buttonSet.addFrame(Assets.loadImage("/downarrow.png"));
		Assets.closePack();
	}
	
	// Returns the rank the selected score reaches in the table, or -1 if it does not qualify.
	public static int beginEntry(boolean fromMenu, int returnState, int entryCount, int valueBase,
			int nameBase, int selectedIndex, boolean saveEnabled, boolean isNewRecord) {
		// Back to entry mode; start falls through to the list when no rank was found.
		state = 1;
		HighScoreScreen.fromMenu = fromMenu;
		HighScoreScreen.returnState = returnState;
		HighScoreScreen.entryCount = entryCount;
		HighScoreScreen.valueBase = valueBase;
		HighScoreScreen.nameBase = nameBase;
		HighScoreScreen.selectedIndex = selectedIndex;
		HighScoreScreen.saveEnabled = saveEnabled;
		useImageDigits = false;
		HighScoreScreen.isNewRecord = isNewRecord;
		newEntryIndex = -1;
		// A negative selectedIndex skips the search and leaves the result -1.
		if (selectedIndex >= 0) {
			// The table is scanned from the top and the first entry strictly below the score is
			// taken, so a tie ranks under the existing entry; with 900, 700, 500 and a score of
			// 700 the rank is 2.
			for (int i = 0; i < entryCount; i++) {
				if (GameCanvas.getStat(selectedIndex) > GameCanvas.getStat(valueBase + i)) {
					newEntryIndex = i;
					break;
				}
			}
		}
		return newEntryIndex;
	}
	
	/**
	 * Builds the buffer at once from whatever beginEntry last stored.
	 */
	public HighScoreScreen() {
		start();
	}
	
	/**
	 * Only changes the state; start is needed before the buffer matches it.
	 */
	public final void onStateChange(int newState) {
		state = newState;
	}
	
	public final void start() {
		switch (state) {
			
			case 1:
				GameCanvas.doLoadLook();
				if (newEntryIndex >= 0) {
					// Shift lower entries down to make room for the new score
					for (int idx = entryCount - 1; idx > newEntryIndex; idx--) {
						GameCanvas.setStat(valueBase + idx, 
								GameCanvas.getStat(valueBase + idx - 1));
						GameCanvas.setLabel(nameBase + idx, 
								GameCanvas.getLabel(nameBase + idx - 1));
					}
					// Only the score goes in now; update writes the name label for this slot when
					// the player confirms.
					GameCanvas.setStat(valueBase + newEntryIndex, 
							GameCanvas.getStat(selectedIndex));
					
					// An empty name makes paint show the placeholder frame instead of letters.
					this.nameInput = new StringBuffer("");
					
					GameCanvas.setLoadAddition(10);
					loadEditAssets();
					
					GameCanvas.setLoadAddition(30);
					this.buffer = Image.createImage(Assets.screenWidth, Assets.screenHeight);
					this.bufferGraphics = this.buffer.getGraphics();
					
					this.bufferGraphics.setColor(0xFF1E1305);
					this.bufferGraphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
					
					this.bufferGraphics.fillRect(1, 30 + rowHeight * newEntryIndex, rowWidth, rowHeight);
					
					this.bufferGraphics.setColor(0xAB976A);
					this.bufferGraphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
					
					this.cornerSet.drawFrame(this.bufferGraphics, 0, 0, 0, 5);
					this.cornerSet.drawFrame(this.bufferGraphics, 0, 0, this.buffer.getHeight() - this.cornerSet.getHeight(0), 0);
					this.cornerSet.drawFrame(this.bufferGraphics, 0, 0, this.buffer.getHeight() - this.cornerSet.getWidth(0), 6);
					this.cornerSet.drawFrame(this.bufferGraphics, 0, this.buffer.getWidth() - this.cornerSet.getWidth(0), this.buffer.getHeight() - this.cornerSet.getHeight(0), 3);
					
					GameCanvas.setLoadAddition(50);
					this.rankLabels.drawFrame(this.bufferGraphics, 0, 0, 0, panelWidth, 30, 0, 20);
					String text = useImageDigits ? 
							Assets.formatNumber(GameCanvas.getStat(selectedIndex)) : 
							String.valueOf(GameCanvas.getStat(selectedIndex));
					// The score being entered goes in the 20 px line at y 18, directly above the
					// grid.
					Assets.drawText(this.bufferGraphics, this.digitSet, '0', 1, text, 0, 18, inputWidth, 20, 3);
					
					GameCanvas.setLoadAddition(60);
					// Letter grid: 7 columns by 4 rows
					for (int row = 0; row < 7; row++) {
						for (int col = 0; col < 4; col++) {
							int index = col * 7 + row; if (index < this.letterSet.size())
								this.letterSet.drawFrame(this.bufferGraphics, 
										index, 
										gridLeft + row * 15, 
										38 + col * cellHeight, 
										15, 
										cellHeight, 
										0, 
										3);
						}
					}
					
					GameCanvas.setLoadAddition(90);
					this.buttonSet.drawFrame(this.bufferGraphics, 0, 5, -5, leftArrowX, leftArrowHeight, 0, 36);
					this.buttonSet.drawFrame(this.bufferGraphics, 1, 15, -5, rightArrowX, rightArrowHeight, 0, 40);
					this.selectorSet.drawFrame(this.bufferGraphics, 0, 80, 5);
					
					GameCanvas.setLoadAddition(100);
					
					return;
				} 
				// With no rank, state stays 0 and control runs on into the list case, so later
				// update and paint calls use the list too.
				state = 0;
			case 0:
				GameCanvas.doLoadLook();
				// With saving on, the selected stat is reset to zero each time the list is built,
				// so a later beginEntry on that index compares zero against the table.
				if (saveEnabled) {
					GameCanvas.setStat(selectedIndex, 0);
				}
				loadListAssets();
				GameCanvas.setLoadAddition(30);
				this.buffer = Image.createImage(Assets.screenWidth, Assets.screenHeight);
				this.bufferGraphics = this.buffer.getGraphics();
				this.bufferGraphics.setColor(0xFF1E1305);
				this.bufferGraphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
				this.bufferGraphics.setColor(0xAB976A);
				this.bufferGraphics.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
				GameCanvas.setLoadAddition(40);
				this.cornerSet.drawFrame(this.bufferGraphics, 0, 0, 0, 5);
				this.rankLabels.drawFrame(this.bufferGraphics, 0, 0, 0, titleWidth, 30, 0, 20);
				for (int i = 0; i < entryCount; i++) {
					this.bufferGraphics.setColor(rowColors[i]);
					this.bufferGraphics.fillRect(1, 30 + rowHeight * i, rowWidth, rowHeight);
					Assets.drawText(this.bufferGraphics, this.letterSet, 'A', 1, 
							GameCanvas.getLabel(nameBase + i), 20 + 1, 30 + letterHeight * i, letterWidth, 
							letterHeight, 6);
					GameCanvas.setLoadAddition(70);
					String text = useImageDigits ? 
							Assets.formatNumber(GameCanvas.getStat(valueBase + i)) : 
							String.valueOf(GameCanvas.getStat(valueBase + i));
					Assets.drawText(this.bufferGraphics, this.digitSet, '0', 1, text, numberX, 30 + numberHeight * i, 
							numberWidth, numberHeight, 10);
				}
				this.selectorSet.drawFrame(this.bufferGraphics, 0, 100, 5);
				GameCanvas.setLoadAddition(100);
				break;
			default:
				break;
		} 
	}
	
	public final void update() {
		switch (state) {
			case 0:
				// Only the right soft key acts here, sending the game to the stored return state.
				if (GameCanvas.isPressed(GameCanvas.fpRIGHTSOFT))
					GameCanvas.requestScreen(returnState);  
				break;
			case 1:
				// Each move sets this back to 0, so the cursor animation restarts from its first
				// frame.
				blinkCounter++;
				if (GameCanvas.isPressed(GameCanvas.fpLEFT | GameCanvas.fp4)) {
					this.blinkCounter = 0;
					this.cursorColumn--;
					// Moves wrap around the grid: left from column 0 goes to 6, and up from row 0
					// goes to 3.
					if (this.cursorColumn < 0) this.cursorColumn = 6;
				} else if (GameCanvas.isPressed(GameCanvas.fpRIGHT | GameCanvas.fp6)) {
					this.blinkCounter = 0;
					this.cursorColumn++;
					if (this.cursorColumn >= 7) this.cursorColumn = 0;
				} else if (GameCanvas.isPressed(GameCanvas.fpUP | GameCanvas.fp2)) {
					this.blinkCounter = 0;
					this.cursorRow--;
					if (this.cursorRow < 0) this.cursorRow = 3;
				} else if (GameCanvas.isPressed(GameCanvas.fpDOWN | GameCanvas.fp8)) {
					this.blinkCounter = 0;
					this.cursorRow++;
					if (this.cursorRow >= 4) this.cursorRow = 0;
				} else if (GameCanvas.isPressed(GameCanvas.fpSELECT | GameCanvas.fp5 | GameCanvas.fpPOWER)) {
					// Column 3 on row 2 gives index 17, which appends 'R' (65 + 17); columns 5 and
					// 6 on the last line give 26 and 27 and are ignored, as is any pick once six
					// letters are typed.
					int index = this.cursorColumn + this.cursorRow * 7;
					if (this.nameInput.length() < 6 && index < 26)
						this.nameInput.append((char)(65 + index)); 
				} else if (GameCanvas.isPressed(GameCanvas.fpCLEAR | GameCanvas.fpRIGHTSOFT)) {
					// On an empty name, delete fills in the default name SOTODO instead of
					// removing a letter.
					if (this.nameInput.length() == 0) {
						this.nameInput.append("SOTODO"); break;
					}
					this.nameInput.setLength(this.nameInput.length() - 1);
				} else if (GameCanvas.isPressed(GameCanvas.fpLEFTSOFT)) {
					// Confirming an empty name only fills in the default; a second press is needed
					// to store it.
					if (this.nameInput.length() == 0) {
						this.nameInput.append("SOTODO");
						return;
					}
					// The label goes into the slot opened by start, then everything is
					// persisted before leaving.
					GameCanvas.setLabel(nameBase + newEntryIndex, this.nameInput.toString());
					GameCanvas.saveSettings();
					// fromMenu picks the target: the stored return state, or sub-screen 0.
					if (fromMenu) {
						GameCanvas.requestScreen(returnState);
					} else {
						GameCanvas.requestSubScreen(0);
					} 
				} 
				return;
			default:
				break;
		} 
	}
	
	public final void paint(Graphics context) {
		switch (state) {
			case 0:
				// The bounds check keeps the highlight off when no rank was found or the rank lies
				// past the table.
				if (newEntryIndex >= 0 && newEntryIndex < entryCount) {
					// Pulse the highlight of the new entry's row
					int phase = (GameCanvas.getFrameCount() / 4 % 2 == 0) ? (GameCanvas.getFrameCount() % 4) : (3 - GameCanvas.getFrameCount() % 4);
					this.bufferGraphics.setColor(94 + 53 * phase / 3, 76 + 52 * phase / 3, 39 + 47 * phase / 3);
					this.bufferGraphics.fillRect(1, 30 + rowHeight * newEntryIndex, rowWidth, rowHeight);
					// The fresh fill covers the name and score that start drew, so the marker,
					// name and score of that row are drawn again on top.
					this.footerSet.drawFrame(this.bufferGraphics, 0, 6, 30 + letterHeight * newEntryIndex + (letterHeight - this.footerSet.getHeight(0) >> 1));
					Assets.drawText(this.bufferGraphics, this.letterSet, 'A', 1, 
							GameCanvas.getLabel(nameBase + newEntryIndex), 20 + 1, 30 + letterHeight * newEntryIndex, letterWidth, 
							letterHeight, 6);
					String text = useImageDigits ? 
							Assets.formatNumber(GameCanvas.getStat(valueBase + newEntryIndex)) : 
							String.valueOf(GameCanvas.getStat(valueBase + newEntryIndex));
					Assets.drawText(this.bufferGraphics, this.digitSet, '0', 1, text, numberX, 30 + numberHeight * newEntryIndex, 
							numberWidth, numberHeight, 10);
				}
				this.cornerSet.drawFrame(this.bufferGraphics, 0, 0, this.buffer.getHeight() - this.cornerSet.getHeight(0), 0);
				this.cornerSet.drawFrame(this.bufferGraphics, 0, 0, this.buffer.getHeight() - this.cornerSet.getWidth(0), 6);
				this.cornerSet.drawFrame(this.bufferGraphics, 0, this.buffer.getWidth() - this.cornerSet.getWidth(0), this.buffer.getHeight() - this.cornerSet.getHeight(0), 3);
				// Anchor 20 is Graphics.TOP | Graphics.LEFT, so the buffer's top-left corner lands
				// at the view origin.
				context.drawImage(this.buffer, Assets.viewX, Assets.viewY, 20);
				
				// The arrow goes straight to the screen, not the buffer, with its y shifted by a
				// scaled sine of the frame count so it bobs.
				this.buttonSet.drawFrame(context, 0, Assets.viewX + 5, Assets.viewY + 5 + (Trig.sin(GameCanvas.getFrameCount() * 30 << 4) * 3 >> 4), frameWidth - 10, frameHeight - 10, 0, 40);
				break;
			case 1:
				context.drawImage(this.buffer, Assets.viewX, Assets.viewY, 20);
				Assets.drawText(context, this.letterSet, 'A', 1, this.nameInput.toString(), Assets.viewX, Assets.viewY + bottomY, inputWidth, 20, 3);
				// An empty name shows button frame 2 in the name band instead of letters.
				if (this.nameInput.length() <= 0) {
					this.buttonSet.drawFrame(context, 2, Assets.viewX, Assets.viewY + bottomY, inputWidth, 20, 0, 3);
				} else {
					Assets.drawText(context, this.letterSet, 'A', 1, this.nameInput.toString(), Assets.viewX, Assets.viewY + bottomY, inputWidth, 20, 3);
				}
				// The cursor frame is blinkCounter - 1, held at the last frame: a counter of 0
				// draws nothing, 1 draws frame 0, and with five frames loaded, 5 and above hold
				// frame 4.
				int x = this.blinkCounter - 1;
				if (x >= this.headerPanel.size())
					x = this.headerPanel.size() - 1; 
				if (x >= 0) {
					this.headerPanel.drawFrame(context, x, Assets.viewX + gridLeft + this.cursorColumn * 15, Assets.viewY + 38 + this.cursorRow * cellHeight, 15, cellHeight, 0, 3);
				}
				break;
			default:
				break;
		} 
	}
	
	/**
	 * Nothing is released when hidden; the buffer and frame sets stay held until start rebuilds
	 * them.
	 */
	public final void hideNotify() {}
	
	public final void showNotify() {}
}
