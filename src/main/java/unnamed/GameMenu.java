/*
 * Runs the menu-side screens of a game drawn on a 132x176 MIDP canvas: splash and title pages,
 * language choice, main and options menus, a country-picker grid, a high-score table with name
 * entry, scrolling text pages, yes/no dialogs and a loading bar. setScreen loads the images and
 * text boxes a screen needs and sets screenState. paint draws by that state and also advances
 * timers, blinking and menu animations, so it has to be called every frame. keyPressed routes
 * input by the same state. The chosen language is stored in the record store and picks the string
 * table that fills texts, which most screens index.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class GameMenu implements GameTables {
	
	/**
	 * Indexed by languageIndex and savedLanguage; the order matches loadTexts, where 0 loads
	 * ES.dat, 1 EN.dat, 2 DE.dat and anything else FR.dat.
	 */
	public static final String[] LANGUAGE_PROMPTS = {
		"SELECCIONE IDIOMA:",
		"CHOOSE YOUR LANGUAGE:",
		"WÄHLEN SIE IHRE SPRACHE:",
		"CHOISIR VOTRE LANGUE:"
	};

	/**
	 * Parallel to LANGUAGE_PROMPTS: entry i is the label drawn on row i of the language menu.
	 */
	public static final String[] LANGUAGE_NAMES = {
		"ESPAÑOL", 
		"ENGLISH", 
		"DEUTSCH", 
		"FRENCH"
	};

	/**
	 * Index into COUNTRY_NAMES and COUNTRY_CODES, and the cell drawn on the right of the versus
	 * banner; moves in keyPressed skip index 2, which paint draws as the fixed left-hand side.
	 */
	public int selectedCountry;
	/**
	 * Cells per grid row; set to 8 by setScreen(242) and used as the divisor for all grid row and
	 * column math, so the grid must be entered through setScreen before it is painted.
	 */
	private int gridColumns;

	/**
	 * cursorIndex is the focused cell's position on the visible grid (0..itemCount-1);
	 * scrollOffset is added to a position to get the country index drawn there.
	 */
	private int cursorIndex,
		scrollOffset;
	
	private Image gridImage,
		focusImage,
		versusImage;
	
	/**
	 * Number of grid cells drawn; with 32 countries the whole list fits, so COUNTRY_NAMES.length -
	 * itemCount is 0 and scrollOffset can't leave 0.
	 */
	private int itemCount = 32;

	private int homeFlagY,
		awayFlagY;

	/**
	 * Persisted language choice; -1 means none was loaded, which sends the splash screen to the
	 * language menu instead of the title.
	 */
	private int savedLanguage;
	
	private int languageIndex = 0;

	/**
	 * Pixel origin of the country grid; gridLeft is centred in setScreen(242) and gridTop is
	 * recomputed on every grid paint.
	 */
	public int gridLeft = 7,
		gridTop = 0;
	
    /**
     * 32 display names, parallel to COUNTRY_CODES; the same index also selects the flag cell in
     * drawCell.
     */
    public static final String[] COUNTRY_NAMES = {
		"ARGENTINA",
		"AUSTRALIA",
		"BRAZIL",
		"COSTA RICA",
		"COTE D'IVOIRE",
		"CROATIA",
		"CZECH REPUBLIC",
		"ECUADOR",
		"ENGLAND",
		"FRANCE",
		"GERMANY",
		"GHANA",
		"GREECE",
		"ISRAEL",
		"ITALY",
		"JAPAN",
		"KOREA REPUBLIC",
		"MEXICO",
		"NETHERLANDS",
		"PARAGUAY",
		"POLAND",
		"PORTUGAL",
		"SAUDI ARABIA",
		"SERBIA AND MONTENEGRO",
		"SPAIN",
		"SWEDEN",
		"SWITZERLAND",
		"TOGO",
		"TRINIDAD AND TOBAGO",
		"TUNISIA",
		"UKRAINE",
		"USA"
	};

    /**
     * Three-letter labels drawn beside the flags under the grid, indexed like COUNTRY_NAMES.
     */
    public static final String[] COUNTRY_CODES = {
		"ARG",
		"AUS",
		"BRA",
		"CRC",
		"CIV",
		"CRO",
		"CZE",
		"ECU",
		"ENG",
		"FRA",
		"GER",
		"GHA",
		"GRE",
		"ISR",
		"ITA",
		"JPN",
		"KOR",
		"MEX",
		"NED",
		"PAR",
		"POL",
		"POR",
		"SUA",
		"SCG",
		"ESP",
		"SWE",
		"SUI",
		"TOG",
		"TRI",
		"TUN",
		"UKR",
		"USA"
	};
	
	public MatchCanvas canvas;

	public Utils util;
	
	private int animTimer;

	private Image background;
	
	private boolean ready;

	/**
	 * screenState picks what paint and keyPressed do; nextScreen is the target reached after a
	 * menu hide animation or after the loading bar completes.
	 */
	public int screenState,
		nextScreen;

	private boolean toggleState;

	/**
	 * Menu selection data: selectedItem is clamped to firstItem..itemTotal-1 by moveMenuSelection,
	 * and itemTotal sizes menuLabels, labelX and itemY, whose arrays hold at most 6 entries.
	 */
	private int selectedItem,
		itemTotal,
		firstItem;

	private Image[] menuImages;

	private String[] menuLabels;
	
	private int[] labelX,
		itemY;
	
	/**
	 * animIndex is the last menu row currently drawn; animState is 236 before layout, 237 while
	 * rows appear, 239 when settled and 238 while rows disappear.
	 */
	private int animIndex, 
		animState;

	private TextBox titleFont;

	public TextBox mainFont;

	private TextBox highlightFont;
	
	public int progress,

		splashX,
		splashY;

	/**
	 * Vertical target for the splash image; key presses on screens 13 and 241 raise it to 176 only
	 * once splashY has reached it.
	 */
	private int splashTargetY;
	
	private long screenStartTime;

	/**
	 * blinkOn and blinkCounter are shared by the grid focus frame and the dialog highlight; each
	 * paint counts blinkCounter down and flips blinkOn when it drops below zero.
	 */
	private boolean blinkOn;
	
	private int blinkCounter;

	/**
	 * Which of the two dialog answers is highlighted; left and right keys flip it and fire acts on
	 * it.
	 */
	public boolean firstOptionSelected;

	/**
	 * Text positions of the two dialog answers; the second is right-aligned so it ends at x 110,
	 * the right edge of the 22..110 text box.
	 */
	private int optionX1,
		optionX2,
		optionY1,
		optionY2;
	
	public Image buttonImage;

	private HighScoreTable highScores;

	/**
	 * High-score view state: rows scrollStart..scrollStart+visibleRows-1 are drawn, editingSlot is
	 * the row whose name is being typed (-1 means none), and newScore is the score being entered.
	 */
	private int scrollStart,
		visibleRows,
		editingSlot,
		newScore;

	/**
	 * Name being typed on the high-score screen, six characters, each taken from the 37-character
	 * set used in keyPressed.
	 */
	private char[] nameChars = new char[] {'A', 'A', 'A', 'A', 'A', 'A'};
	/**
	 * charPos is the character being edited (0..5); charIndex is that character's position in the
	 * character set.
	 */
	private int charIndex, charPos;

	/**
	 * Loaded string table of 37 entries; null until loadTexts runs, so screens that read it must
	 * come after a language is known.
	 */
	public String[] texts;
	
	/**
	 * Reads the saved language first so the splash screen can choose between the title and the
	 * language menu; ready stays false until the first setScreen finishes.
	 */
	public GameMenu( MatchCanvas canvas ) {
		this.canvas = canvas;
		savedLanguage = -1;
		loadOptions();
		util = new Utils( this.canvas.midlet);

		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

		labelX = new int[6];
		itemY = new int[6];

		firstOptionSelected = true;

		ready = false;
	}

	/**
	 * Persists savedLanguage as its decimal string in the "streetoptions" store, the form
	 * loadOptions parses back with Integer.parseInt.
	 */
	private void saveOptions()
	{
		StringBuffer sb = new StringBuffer("");

		sb.append(savedLanguage);
		writeRecord("streetoptions", sb.toString());
	}

	/**
	 * Rewrites a store so it ends up with one record holding prefs as a UTF string; failures are
	 * printed and otherwise ignored.
	 */
	private static void writeRecord(String recordStore, String prefs)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(recordStore, true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			
			// Every old record is deleted first, so readRecord, which reads only the first record,
			// always gets the latest value.
			while(re.hasNextElement())
			rs.deleteRecord(re.nextRecordId());
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(prefs);
			byte[] barr = baos.toByteArray();
			rs.addRecord(barr, 0, barr.length);
			dos.close();
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Any failure, including a missing store or a non-numeric record, leaves savedLanguage at -1
	 * so the language menu is shown.
	 */
	private boolean loadOptions()
	{
		try
		{
			DataInputStream is = readRecord("streetoptions");

			if (is != null) {
				savedLanguage = Integer.parseInt(is.readUTF());
				is.close();
				return true;
			}

			return true;
		}
		catch (Exception e)
		{
			savedLanguage = -1;
			return false;
		}
	}

	/**
	 * Returns the first record as an in-memory stream, or null if the store doesn't exist (opened
	 * without create) or has no records, since nextRecord then throws.
	 */
	private static DataInputStream readRecord(String recordStoreName)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(recordStoreName, false);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			
			// The record's bytes are wrapped in a byte-array stream, so the store can be closed
			// before the caller reads the data.
			DataInputStream is = new DataInputStream(new ByteArrayInputStream(re.nextRecord()));
			rs.closeRecordStore();
			return is;
		}
		catch (Exception e)
		{
			return null;
		}
	}

    public final void paint( Graphics g ) {
		// setScreen clears ready while it swaps images and text boxes, so a paint arriving
		// mid-change draws nothing instead of touching half-built state.
		if (!ready) {
			return;
		}

		switch (screenState) {
			case 3:
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(buttonImage, 105, 169, Graphics.TOP | Graphics.LEFT);
				// Centres a title horizontally: a 60-pixel-wide string starts at (132 - 60) >> 1 =
				// 36.
				titleFont.drawSpacedText(g, ((132 - titleFont.measureWidth(texts[5])) >> 1), 38, texts[5], 0);
				mainFont.paint(g);
				break;
			case 4:
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(buttonImage, 105, 169, Graphics.TOP | Graphics.LEFT);
				titleFont.drawSpacedText(g, ((132 - titleFont.measureWidth(texts[6])) >> 1), 38, texts[6], 0);
				mainFont.paintCentered(g);
				break;
			case 5:
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(buttonImage, 105, 169, Graphics.TOP | Graphics.LEFT);
				// The options-menu title sits 20 pixels above the first item, which initMenuLayout
				// places at y 119.
				titleFont.drawSpacedText(g, ((132 - titleFont.measureWidth(texts[4])) >> 1), itemY[0] - 20, texts[4], 0);
				drawMenuList(g);
				break;
			case 6:
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(buttonImage, 105, 169, Graphics.TOP | Graphics.LEFT);
				highScores.load();

				titleFont.drawSpacedText(g, ((132 - titleFont.measureWidth(texts[3])) >> 1), 38, texts[3], 0);

				for (int i = 0; i < visibleRows; i++) {
					int recordIndex = scrollStart + i;
					String playerName = highScores.nameAt(recordIndex);
					String playerScore = Integer.toString(highScores.scoreAt(recordIndex));
					if (i == editingSlot) {
						// Right-aligns rank numbers on the width of a one-digit number: if digits
						// are 5 pixels wide, rank 10 starts at 20 + (5 - 10) = 15 so its last
						// digit lines up with rank 9.
						int nameX = 20 + (mainFont.measureWidth("2") - mainFont.measureWidth(Integer.toString(recordIndex + 1)));
						int lineY = 55 + 11 * i;

						mainFont.drawSpacedText(g, nameX, lineY, Integer.toString(recordIndex + 1) + ". " + String.valueOf(nameChars), 0);

						// Scores are right-aligned 20 pixels from the right edge; rows are 11
						// pixels apart from y 55, so row 3 is at 88.
						mainFont.drawSpacedText(g, 132 - mainFont.measureWidth(Integer.toString(newScore)) - 20, 55 + 11 * i, Integer.toString(newScore), 0);

						// Finds the x of the character under edit by skipping the rank, ". " and
						// the widths of the earlier name characters, then redraws that one
						// character in the highlight font on top.
						int highlightX = nameX + mainFont.measureWidth(Integer.toString(recordIndex + 1)) + mainFont.measureWidth(". ");

						for (int c = 0; c < charPos; c++) {
							highlightX += mainFont.measureWidth(String.valueOf(nameChars[c]));
						}

						highlightFont.drawSpacedText(g, highlightX, lineY, String.valueOf(nameChars[charPos]), 0);
					} else {
						int nameX = 20 + (mainFont.measureWidth("2") - mainFont.measureWidth(Integer.toString(recordIndex + 1)));
						int lineY = 55 + 11 * i;

						mainFont.drawSpacedText(g, nameX, lineY, Integer.toString(recordIndex + 1) + ". " + playerName, 0);
						mainFont.drawSpacedText(g, 132 - mainFont.measureWidth(playerScore) - 20, 55 + 11 * i, playerScore, 0);
					}
				}
				break;
			case 9:
				g.setClip(0,0,132,176);
				g.drawImage(background,0,0,Graphics.TOP | Graphics.LEFT);
				drawMenuList(g);

				break;
			case 7:
				break;
			case 8:
				g.setClip(0,0,132,176);
				g.setColor(0);
				g.fillRoundRect(14,62,104,59,20,20);
				drawConfirmBox(g,22,70,88,35);
				break;
			case 14:
				g.setClip(0,0,132,176);
				g.setColor(0);
				g.fillRect(0,0,132,176);
				drawConfirmBox(g,22,70,88,35);
				break;
			case 242:
				// Centres grid plus banner vertically: with 32 cells in 8 columns the grid is
				// 4*14+4 = 60 high, so gridTop = (176 - 60 - 26 - 2) / 2 = 44.
				gridTop = (176 - ((itemCount / gridColumns) * 14 + 4) - (26) - 2) / 2;

				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(buttonImage, 105, 169, Graphics.TOP | Graphics.LEFT);

				g.setClip(0, 0, 132, 176);
				g.setColor(0xFFFFFF);
				// A white band one pixel larger than the grey panel behind the grid gives it a
				// light border.
				g.fillRect(0, gridTop - 2 - 1, 132, (itemCount / gridColumns) * 14 + 2 + 2);
				g.setColor(0x6E6F73);
				g.fillRect(0, gridTop - 2, 132, (itemCount / gridColumns) * 14 + 2);
				g.setClip(0, 0, 132, 176);

				g.setColor(0xFFFFFF);
				// The banner starts right below the grid panel; with the numbers above, at 44 + 60
				// = 104.
				int bannerTop = gridTop + ((itemCount / gridColumns) * 14 + 4);
				g.fillRect(0, bannerTop, 132, 28);
				g.setColor(0x6E6F73);
				g.fillRect(0, bannerTop + 1, 132, 26);

				g.drawImage(versusImage, 
					((132 - versusImage.getWidth()) >> 1), 
					bannerTop + 1 + ((26 - versusImage.getHeight()) / 2), 
					Graphics.TOP | Graphics.LEFT);

				homeFlagY = bannerTop + 1 + 7;
				awayFlagY = bannerTop + 1 + 7;

				// The left flag is always country 2, placed 28 pixels left of the versus image
				// with its code text further left; the right flag is the current selectedCountry.
				int leftIcon = ((132 - versusImage.getWidth()) >> 1) - 28;
				drawCell(g, leftIcon, homeFlagY, 2);
				int leftLabelX = leftIcon - 2 - titleFont.measureWidth(COUNTRY_CODES[2]);
				titleFont.drawSpacedText(g, leftLabelX, homeFlagY + 1, COUNTRY_CODES[2], 0);

				int rightIcon = ((132 - versusImage.getWidth()) >> 1) + versusImage.getWidth() + 14;
				drawCell(g, rightIcon, awayFlagY, selectedCountry);
				titleFont.drawSpacedText(g, rightIcon + 14 + 2, homeFlagY + 1, COUNTRY_CODES[selectedCountry], 0);

				// Cell i is drawn at column i % gridColumns and row i / gridColumns, 16 by 14
				// pixels apart; with gridLeft 2, cell 10 lands at (34, 58) and shows country 10 +
				// scrollOffset.
				for (int i = 0; i < itemCount; i++) {
					drawCell(
						g,
						gridLeft + (16 * (i % gridColumns)),
						gridTop + (14 * (i / gridColumns)),
						i + scrollOffset
					);
				}

				int focusX = gridLeft + (16 * (cursorIndex % gridColumns));
				int focusY = gridTop + (14 * (cursorIndex / gridColumns));

				// The focus frame is drawn one pixel up and left of the cell so it surrounds it,
				// and only while blinkOn is set.
				if (blinkOn) {
					g.setClip(focusX - 1, focusY - 1, focusImage.getWidth(), focusImage.getHeight());
					g.drawImage(focusImage, focusX - 1, focusY - 1, Graphics.TOP | Graphics.LEFT);
				}

				// The post-decrement test flips blinkOn when the counter goes below zero and
				// resets it to 2, so after the first flip the frame toggles every fourth paint.
				if (blinkCounter-- < 0) {
					blinkCounter = 2;
					blinkOn = !blinkOn;
				}
				break;
			case 15:
				g.setClip(0, 0, 132, 176);
				g.setColor(0);
				g.fillRect(0, 0, 132, 176);
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				// The title stays for 3 seconds before the main menu; keyPressed on this screen
				// skips ahead after 1.5 seconds.
				if (System.currentTimeMillis() - screenStartTime > 3000l) {
					setScreen(9);
				}
				break;
			case 13:
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, 132, 176);
				g.drawImage(background, 132 >> 1, 0, Graphics.TOP | Graphics.HCENTER);
				if (System.currentTimeMillis() - screenStartTime > 3000l) {
					// After the 3-second splash, a stored language loads its texts and shows the
					// title; otherwise the language menu is opened.
					if (savedLanguage != -1) {
						loadTexts();
						setScreen(15);
					} else {
						setScreen(243);
					}
				}
				break;
			case 12:
				break;

			case 11:
				g.setClip(0,156,132,16);
				g.setColor(0x0);
				g.fillRect(0,156,132,16);
				g.setColor(0xffffff);
				g.fillRect(0,157,132,14);
				g.setColor(0x0);
				g.fillRect(0,158,132,12);

				g.setColor(0xff0000);
				// Bar width scales progress to the screen width: 50 gives 66 pixels; values above
				// 100 are cut off by the clip set at the top of this case.
				g.fillRect(0, 159, (132 * progress) / 100, 10);

				// Loading runs one step per painted frame, so the bar advances only while paint is
				// being called.
				updateLoading();	
				break;
			case 241:
				g.setClip(0,0,132,176);				
				g.drawImage(background,0,0,Graphics.TOP | Graphics.LEFT);
				if (System.currentTimeMillis() - screenStartTime > 3000l)
				{
					setScreen(14);
				}
				break;
			case 243:
				drawLanguageMenu(g, languageIndex);
				break;



		}
    }
	
	/**
	 * The highlighted row gets the menu item image behind its label; rows are 17 pixels apart from
	 * y 74, so the four languages sit at 74, 91, 108 and 125.
	 */
	private void drawLanguageMenu(Graphics g, int s) {
		g.setClip(0,0,132,176);
		g.setColor(0);
		g.fillRect(0,0,132,176);

		int y = 74;

		for (int i = 0; i < LANGUAGE_NAMES.length; i++) {
			g.setClip(0,0,132,176);
			mainFont.paintCentered(g);

			if (i == s) {
				g.setClip(0,0,132,176);
				g.drawImage(menuImages[0], 66, y, Graphics.TOP | Graphics.HCENTER);
			}

			int langWidth = mainFont.measureWidthWithSpacing(LANGUAGE_NAMES[i], 0);

			// Label text is centred on x 66 and vertically inside the item image, taking 7 as the
			// glyph height of the small font.
			mainFont.drawSpacedText(g, 66 - (langWidth / 2), y + ((menuImages[0].getHeight() - 7) / 2), LANGUAGE_NAMES[i], 0);

			y += 17;
		}
	}
	
	/**
	 * Each language file is read as 37 strings; any savedLanguage other than 0, 1 or 2 falls to
	 * the French file.
	 */
	private void loadTexts() {
		texts = null;
		// The old table is dropped and a collection requested before the new one is loaded, so
		// both tables need not be held at once.
		System.gc();
		
		switch(savedLanguage) {
			case 0:
				texts = TextLoader.load(canvas.resourceReader.openResource("ES.dat"), 37);
				break;
			case 1:
				texts = TextLoader.load(canvas.resourceReader.openResource("EN.dat"), 37);
				break;
			case 2:
				texts = TextLoader.load(canvas.resourceReader.openResource("DE.dat"), 37);
				break;
			default:
				texts = TextLoader.load(canvas.resourceReader.openResource("FR.dat"), 37);
				break;
		}
	}

	
    /**
     * Key -4 works as a back key on the options, high-score, text and grid screens; digits 2, 4,
     * 6, 8 and 5 mirror the game actions up, left, right, down and fire.
     */
    public final void keyPressed(int key)
    {
		// key is either a keypad digit or a game action code
		switch (screenState)
		{
			case 5:
				// Selection moves before fire is checked, so a single key event is either a move
				// or a choice.
				moveMenuSelection(key);

				if (key == -4) {
					setScreen(9);
					return;
				}

				// Items 0 and 3 go through startMenuScroll, which leaves for nextScreen only after
				// the hide animation, while item 1 switches screens immediately.
				if (key == '5' || key == Canvas.FIRE) {
					switch (selectedItem) {
						case 0:
							nextScreen = 3;
							startMenuScroll();
						break;
						case 1:

							setScreen(243);
							break;
						case 2:
							toggleState = !toggleState;
							menuLabels[2] = toggleState ? texts[10] : texts[11];
							break;
						case 3:
							nextScreen = 9;
							startMenuScroll();
							break;
					}
				}
		break;
		case 6:
			if (key == -4) {
				setScreen(9);
				return;
			}

			if (editingSlot > -1) {
				// The character set is 26 letters, 10 digits and a space, 37 entries; up and down
				// wrap through it, so up from 'A' (index 0) gives the space at index 36.
				int charSetLength = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".length();

				if (key == '2' || key == Canvas.UP) {
					charIndex--;
					if (charIndex < 0) charIndex = charSetLength - 1;

					nameChars[charPos] = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".charAt(charIndex);
				} else if (key == '8' || key == Canvas.DOWN) {
					charIndex++;
					if (charIndex >= charSetLength) charIndex = 0;

					nameChars[charPos] = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".charAt(charIndex);
				} else if (key == '4' || key == Canvas.LEFT) {
					charPos--;
					if (charPos < 0) charPos = 0;

					charIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".indexOf(nameChars[charPos]);
				} else if (key == '6' || key == Canvas.RIGHT) {
					charPos++;
					if (charPos >= nameChars.length) charPos = nameChars.length - 1;

					charIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".indexOf(nameChars[charPos]);
				} else if (key == '5' || key == Canvas.FIRE) {
					// Saves the typed name with newScore and ends editing; editingSlot -1 makes
					// paint draw every row from the table again.
					String name = String.valueOf(nameChars);
					highScores.saveEntry(name, newScore);
					editingSlot = -1;
					newScore = 0;
				}
			}
		break;
		case 7:
		break;
			case 9:
				// MAIN MENU
				moveMenuSelection(key);

				if (key == '5' || key == Canvas.FIRE) {
					switch (selectedItem) {
						case 0:
							nextScreen = 242;
							startMenuScroll();
							break;
						case 1:
							nextScreen = 5;
							startMenuScroll();
							break;
						case 2:
							nextScreen = 6;
							startMenuScroll();
							break;
						case 3:
							nextScreen = 4;
							startMenuScroll();
							break;
						case 4:
							canvas.midlet.destroyApp(false);
							break;
					}
				}
		break;
		case 14:
		{
			// On this dialog left and right swap the highlighted answer, and fire goes to the
			// title screen whichever answer is highlighted.
			if (key == '4' || key == Canvas.LEFT || key == '6' || key == Canvas.RIGHT)
			{
				firstOptionSelected = !firstOptionSelected;
			} else if (key == '5' || key == Canvas.FIRE) {
				//option selection
				setScreen(15);
			}
			break;
			
		}
		case 15:
		{
			if (System.currentTimeMillis()-screenStartTime>1500) {
				setScreen(9);
			}
			break;
		}
		case 13:
		{
			// Once the splash has reached its target, a key press moves the target to 176, the
			// screen height.
			if (splashY < splashTargetY) {
				break;
			}
			splashTargetY = 176;
			break;
		}
		case 11:
			break;
		case 241:
		{
			if (splashY < splashTargetY) {
				break;
			}
			splashTargetY = 176; 
			break;
		}
		case 3:
		{
			if (key == -4){
				//back key
				setScreen(5);
				return;	
			} 
			if (key == '2' || key == Canvas.UP)
			{
				mainFont.scrollUp();
				break;	
			} 
			if (key == '8' || key == Canvas.DOWN)
			{
				mainFont.scrollDown(); 
				break;	
			} 
			break;
		}
		case 4:
		{
			if (key == -4)
			{
				//back key
				setScreen(9);
				return;	
			} 
			if (key == '2' || key == Canvas.UP)
			{
				mainFont.scrollUp();
				break;	
			} 
			if (key == '8' || key == Canvas.DOWN)
			{
				mainFont.scrollDown(); 
				break;	
			}
			break;
		}

		// Grid moves keep selectedCountry and cursorIndex in step and never let either land on
		// index 2, the fixed left-hand flag; up from 5 with 8 columns gives -3, which is below
		// zero, so it returns to 5.
		case 242:
			if (key == Canvas.UP || key == '2') {
				// UP
				selectedCountry = selectedCountry - gridColumns;
				if (selectedCountry == 2)
				{
					selectedCountry = selectedCountry + gridColumns;
				}
				selectedCountry = 
					(selectedCountry < 0) ? selectedCountry + gridColumns:selectedCountry;
				cursorIndex = cursorIndex - gridColumns;
				if (cursorIndex == 2)
				{
					cursorIndex = cursorIndex + gridColumns;
				}
				if (cursorIndex < 0) {
					scrollOffset = scrollOffset - gridColumns;
					cursorIndex = cursorIndex + gridColumns;
					scrollOffset = 
						(scrollOffset < 0) ? scrollOffset + gridColumns:scrollOffset;
				}
				break;
			} else if (key == Canvas.RIGHT || key == '6') {
				// RIGHT
				selectedCountry++;
				if (selectedCountry == 2)
				{
					selectedCountry++;
				}							
				// Right stops at the last country, 31, instead of wrapping; stepping onto 2 moves
				// on to 3.
				selectedCountry = selectedCountry > COUNTRY_NAMES.length - 1?
					COUNTRY_NAMES.length - 1:selectedCountry;
				cursorIndex++;
				if (cursorIndex == 2)
				{
					cursorIndex++;
				}
				// Past the last visible cell the grid scrolls a row, but the scroll clamp to
				// COUNTRY_NAMES.length - itemCount keeps it at 0 with 32 countries.
				if (cursorIndex > itemCount - 1) {
					scrollOffset = scrollOffset + gridColumns;
					selectedCountry = 
						selectedCountry + (gridColumns - 1);
					selectedCountry = 
						selectedCountry > COUNTRY_NAMES.length - 1? COUNTRY_NAMES.length - 1:selectedCountry;
					scrollOffset = 
						scrollOffset > COUNTRY_NAMES.length - itemCount ? COUNTRY_NAMES.length - itemCount:scrollOffset;
					cursorIndex = itemCount - 1;
					break;
				}
				break;
			} else if (key == Canvas.LEFT || key == '4') {
				// LEFT
				selectedCountry--;
				// Left from 3 skips 2 and lands on 1; the clamp keeps the index at 0 or above.
				if (selectedCountry == 2)
				{
					selectedCountry--;
				}
				selectedCountry = 
					selectedCountry < 0 ? 0:selectedCountry;
				cursorIndex--;
				if (cursorIndex == 2)
				{
					cursorIndex--;
				}
				if (cursorIndex < 0) {
					scrollOffset-=gridColumns;
					selectedCountry -= gridColumns - 1;
					selectedCountry = 
						selectedCountry < 0 ? 0:selectedCountry;
					scrollOffset = scrollOffset < 0?0:scrollOffset;
					
					cursorIndex = 0;
					break;
				}
				break;
			} else if (key == Canvas.DOWN || key == '8') {
				// DOWN
				selectedCountry+=gridColumns;
				if (selectedCountry == 2)
				{
					selectedCountry-=gridColumns;
				}
				// Down is undone when it would pass the last country: 26 + 8 = 34 exceeds 31, so
				// the selection goes back to 26.
				selectedCountry = 
					selectedCountry > COUNTRY_NAMES.length - 1?selectedCountry-gridColumns:selectedCountry;

				cursorIndex+=gridColumns;
				if (cursorIndex == 2)
				{
					cursorIndex-=gridColumns;
				}
				if (cursorIndex > itemCount - 1) {
					cursorIndex-=gridColumns;
					scrollOffset+=gridColumns;
					scrollOffset = 
						scrollOffset > COUNTRY_NAMES.length - itemCount?
							scrollOffset - gridColumns : scrollOffset;
				}
				break;
			} else if (key == Canvas.FIRE || key == '5') {
				// Fire goes to state 12, which starts the loading screen for the match.
				System.out.println("SELECTED");
				setScreen(12);
				return;
			} else if (key == -4) {
				setScreen(9);
				return;
			}
		break;
		case 8:
		{
            if(key == '4' || key == Canvas.LEFT || key == '6' || key == Canvas.RIGHT)
            {
				firstOptionSelected = !firstOptionSelected;
            }
            else if(key == '5' || key == Canvas.FIRE )
            {
                if(firstOptionSelected)
                {
					// Screen state is set to 12 before setScreen(9) so setScreen's case 9 starts
					// the loading bar, which reloads the menu resources freed when the match was
					// loaded.
					ready = false;
					canvas.dispose();
					canvas.screenState = 2;
					screenState = 12;
					canvas.score = 0;
					setScreen(9);
                    return;
                }
				else
				{
					// The second answer hands control back to the canvas and resumes it, clearing
					// held keys so an old press doesn't act in the game.
					canvas.screenState = 1;
		    		canvas.clearKeys();
                    canvas.resume();
				}
            }
		break;
		}
		case 243:
			// Up and down wrap through the four languages and show that language's prompt, so the
			// prompt changes while browsing.
			if (key == Canvas.UP || key == '2') {
				// UP
				languageIndex--;
				if (languageIndex < 0) languageIndex = LANGUAGE_PROMPTS.length - 1;

				mainFont.setText(LANGUAGE_PROMPTS[languageIndex], 0, 1, 1);
			} else if (key == Canvas.DOWN || key == '8') {
				// DOWN
				languageIndex++;
				if (languageIndex >= LANGUAGE_PROMPTS.length) languageIndex = 0;

				mainFont.setText(LANGUAGE_PROMPTS[languageIndex], 0, 1, 1);
			} else if (key == Canvas.FIRE || key == '5') {
				//option selection
				savedLanguage = languageIndex;
				loadTexts();
				saveOptions();
				setScreen(15);
			}
		break;
		}
    }


	/**
	 * Drops the menu images and fonts before the match loads; collection runs twice with a 100 ms
	 * pause between to give the collector time.
	 */
	private void releaseResources(){
		background = null;
		menuImages = null;
		focusImage = null;
		versusImage = null;
		titleFont = null;
		mainFont = null;
		highlightFont = null;

		Runtime rt = Runtime.getRuntime();
		rt.gc();
		Utils.sleep( 100 );
		rt.gc();


	}
	/**
	 * Draws rows 0..animIndex, so rows appear and vanish one at a time, and steps the show or hide
	 * animation once per paint.
	 */
	private void drawMenuList(Graphics g) {
		// Centres the highlight image on a 10-pixel text line: a 16-pixel image starts (16 - 10)
		// >> 1 = 3 pixels above the label.
		int heightOffset = (menuImages[0].getHeight() - 10) >> 1;

		for (int i = 0; i <= animIndex; i++) {
			g.setClip(0,0,132,176);
			if (i == selectedItem) {
				g.drawImage(
					menuImages[0],
					((132 - menuImages[0].getWidth()) >> 1),
					itemY[i] - heightOffset,
					Graphics.TOP | Graphics.LEFT
				);
			}
			
			titleFont.drawSpacedText(g, labelX[i], itemY[i], menuLabels[i], 0);
		}

		// The timer test is true every second paint (0 becomes -1, then -1 triggers and resets to
		// 0), so one row is added per two frames until all itemTotal rows show.
		if (animState == 237) {
			if (animTimer-- < 0) {
				animTimer = 0;
				animIndex++;
				if (animIndex >= itemTotal) {
					animIndex = itemTotal - 1;
					animState = 239;
				}
			}
		} else if (animState == 238) {
			if (animTimer-- < 0) {
				animTimer = 0;
				animIndex--;
				// Hiding ends when animIndex drops below firstItem - 1; with firstItem 0 it stops
				// at -1, draws no rows, and only then switches to nextScreen.
				if (animIndex < firstItem - 1) {
					animIndex = firstItem - 1;
					animState = 239;
					setScreen(nextScreen);
				}
			}
		}                     
    }

	/**
	 * Runs only from state 236, placing rows 11 pixels apart from y 119 (five rows at 119 to 163)
	 * and centring each label; it starts the show animation with the first row visible.
	 */
	private void initMenuLayout() {
		if (animState != 236) return;

		animIndex = firstItem;
		animState = 237;
		animTimer = 0;

		for (int i = 0; i < itemTotal; i++) {
			itemY[i] = 119 + 11 * i;
			labelX[i] = ((132 - titleFont.measureWidthWithSpacing(menuLabels[i], 0)) >> 1);
		}
	}

	/**
	 * Ignored unless the menu is settled (239), so fire during the show animation does nothing;
	 * the caller sets nextScreen first, which drawMenuList opens after the hide.
	 */
	private void startMenuScroll() {
		if (animState != 239) return;

		animIndex = itemTotal - 1;
		animState = 238;
		animTimer = 0;
	}

	/**
	 * Selection clamps at the first and last item instead of wrapping.
	 */
	private void moveMenuSelection(int keyCode) {
		if (keyCode == '2' || keyCode == Canvas.UP) {
			selectedItem--;
			if (selectedItem < firstItem) {
				selectedItem = firstItem;
			}
		} else if (keyCode == '8' || keyCode == Canvas.DOWN) {
			selectedItem++;
			if (selectedItem >= itemTotal) {
				selectedItem = itemTotal - 1;
			}
		}
	}
    /**
     * nextScreen is set to the requested state before the switch, so when a case only starts the
     * loading bar, updateLoading still knows which screen to open at the end.
     */
    public final void setScreen( int state) {
		ready = false;

		nextScreen = state;
		switch (state) {
			case 13:

				buttonImage = Utils.loadImage("b.png");
				background = Utils.loadImage("0.png");
			// Centres the splash image: a 100-pixel-wide image gets x (132 - 100) >> 1 = 16.
			splashX = ((132 - background.getWidth()) >> 1);
			splashTargetY = ((176 - background.getHeight()) >> 1);
			splashY = splashTargetY;
			screenStartTime = System.currentTimeMillis();

			screenState = 13;
			break;
		case 15:
			background = Utils.loadImage("t.png");
			splashX = ((132 - background.getWidth()) >> 1);
			splashY = ((176 - background.getHeight()) >> 1);
			screenStartTime = System.currentTimeMillis();
			screenState = 15;
			break;
		case 241:
			background = Utils.loadImage("t.png");
			splashX = ((132 - background.getWidth()) >> 1);
			splashTargetY = ((176 - background.getHeight()) >> 1);
			splashY = splashTargetY;

			screenStartTime = System.currentTimeMillis();
			screenState = 241;
			break;
		case 242:
			scrollOffset = 0;
			gridColumns = 8;
			// Eight 16-pixel columns are 128 pixels wide, leaving gridLeft (132 - 128) >> 1 = 2.
			gridLeft = ((132 - (16 * gridColumns)) >> 1);
			blinkCounter = 0;
			versusImage = Utils.loadImage("vs.png");

			gridImage = Utils.loadImage("f.png");
			focusImage = Utils.loadImage("fr.png");
			screenState = 242;
			break;
			case 243:
				menuImages = new Image[1];
				menuImages[0] = Utils.loadImage("menuitem1.png");

				mainFont = new TextBox(22, 30, 88, 20, 0, 0, 0, 0, 0);

				mainFont.setFontData(charCodes, charWidths, (byte)7, Utils.loadImage("fontSmall.png"));
				mainFont.setText(LANGUAGE_PROMPTS[languageIndex], 0, 1, 1);

				screenState = 243;
				break;
			case 14:
				mainFont = null;
				
				mainFont = new TextBox(22, 70, 88, 35, 0, 0, 0, 0, 0);
				mainFont.setFontData(charCodes, charWidths, (byte)7, Utils.loadImage("fontSmall.png"));
				mainFont.toggleBackground();
				
				mainFont.setText(texts[28], 0, 1, 1);
				
				highlightFont = null;
				highlightFont = new TextBox(charCodes, charWidths, (byte)7, Utils.loadImage("fontSmall_r.png"));
				
				screenState = state;

				optionY2 = 105;
				optionY1 = 105;
				optionX1 = 22;
				// Right-aligns the second answer at x 110, the right edge of the 22..110 text box.
				optionX2 = 110 - highlightFont.measureWidth(texts[30]);

				screenState = state;
			break;
		case 9:
			// Coming from the loading, dialog or title states the menu images and font may not be
			// loaded, so the loading bar builds them; from other menu screens they are still
			// present and the menu is rebuilt at once.
			if ((screenState != 12) && (screenState != 14) && (screenState != 15)) {
				initMainMenu();
				screenState = 9;
			}
			else
			{
				startLoading();
			}
		break;
		case 12:
			startLoading();
		break;
		case 6:
			titleFont = null;
			
			titleFont = new TextBox(charCodes, charHeights, (byte)10, Utils.loadImage("fontBig.png"));
			
			mainFont = null;
			mainFont = new TextBox(charCodes, charWidths, (byte)7, Utils.loadImage("fontSmall.png"));
			
			highlightFont = null;
			highlightFont = new TextBox(charCodes, charWidths, (byte)7, Utils.loadImage("fontSmall_r.png"));

			// Opens the score table and finds the row newScore earns; that row becomes the
			// editable one, and -1 leaves the table read-only.
			highScores = new HighScoreTable("hs", playerNames.length);
			highScores.load();

			visibleRows = 10;

			scrollStart = 0;

			editingSlot = highScores.findSlot(newScore);

			animState = 236;
			screenState = state;
			break;
		case 5:
			selectedItem = 0;
			firstItem = 0;
			animState = 236;
			itemTotal = 2;
			
			menuLabels = new String[itemTotal];
			menuLabels[0] = texts[5];
			menuLabels[1] = texts[36];
			
			screenState = state;
			
			initMenuLayout();
		break;
		case 4:
		{
			mainFont = null;
			
			mainFont = new TextBox(7, 59, 118, 96, 0, 0, 0, 0, 0);
			mainFont.setFontData(charCodes, charHeights, (byte)10, Utils.loadImage("fontBig.png"));
			mainFont.setText(texts[23], 0, 2, 1);
			mainFont.toggleBackground();
			mainFont.toggleScrollbar();

			animState = 236;
        	screenState = state;
		}
		break;
		case 3:
		{
			mainFont = null;
			
			mainFont = new TextBox(7, 59, 118, 96, 0, 0, 0, 0, 0);
			mainFont.setFontData(charCodes, charWidths, (byte)7, Utils.loadImage("fontSmall.png"));
			mainFont.setText(texts[24], 0, 1, 10);
			mainFont.toggleBackground();
			mainFont.toggleScrollbar();

			animState = 236;
        	screenState = state;
		}
		break;
	}

		ready = true;
    }

	/**
	 * Only resets the bar and hands the canvas state 2; the target stays in nextScreen as set by
	 * setScreen.
	 */
	private void startLoading() {
		progress = 0;

		canvas.screenState = 2;
		screenState = 11;
	}

	/**
	 * Accumulates loading progress; updateLoading treats 100 as full and hands over once it passes
	 * 120.
	 */
	public final void addProgress(int amount) {
		progress += amount;
		System.out.println("addProgress: " + progress);
	}

	/**
	 * When progress passes 120 the target screen takes over; a match hands the canvas state 1, any
	 * other target keeps state 2 and, if the canvas left a positive score, moves it into newScore
	 * and opens the high-score screen.
	 */
	private void updateLoading(){
		if (progress > 120) {
			screenState = nextScreen;
			switch (nextScreen) {
				case 12:
					canvas.screenState = 1;
				break;
				default:
					canvas.screenState = 2;
					if (canvas.score > 0) {
						newScore = canvas.score;
						canvas.score = 0;
						setScreen(6);
					}
				break;
			}
		}
		Utils.sleep( 10 );


		// From 100 on, each frame adds 10, so 100 becomes 110, then 120, then 130, and the next
		// frame hands over: the full bar stays for a few frames.
		if (progress >= 100) {
			addProgress(10);
			return;
		}
		switch (nextScreen) {
			case 12:
				// The first match-loading step frees the menu resources and builds the dialog text
				// box with texts[26]; later frames add no progress here and call
				// canvas.loadResources until progress reaches 100.
				if (progress < 10) {
					releaseResources();
					mainFont = null;
					mainFont = new TextBox(22, 70, 88, 35, 0, 0, 0, 0, 0);
					
					mainFont.setFontData(charCodes, charWidths, (byte)7, Utils.loadImage("fontSmall.png"));
					mainFont.setText(texts[26], 0, 1, 1);
					mainFont.toggleBackground();

					highlightFont = null;
					highlightFont = new TextBox(charCodes, charWidths, (byte)7, Utils.loadImage("fontSmall_r.png"));

					optionY2 = 105;
					optionY1 = 105;
					optionX1 = 22;
					optionX2 = 110 - highlightFont.measureWidth(texts[30]);
					
					addProgress(10);
					return;
				}
				canvas.loadResources();
			break;
			case 9:
			// Main-menu loading spreads the work over frames: background at 0, menu image at 20,
			// big font at 40, menu layout at 90, each step raising progress to the next checkpoint
			// and ending at 100.
			if (progress < 10) {
				background = Utils.loadImage("t.png");
				addProgress(20);
				return;
			}
			if (progress == 20) {
				menuImages = new Image[1];
				menuImages[0] = Utils.loadImage("menuitem1.png");
				addProgress(20);
				return;
			}
			if (progress == 40) {
				titleFont = new TextBox(charCodes, charHeights, (byte)10, Utils.loadImage("fontBig.png"));
				addProgress(20);
				return;
			}
			if (progress == 60) {
				addProgress(20);
				return;
			}
			if (progress == 80) {
				addProgress(10);
				return;
			}
			if (progress == 90) {
				initMainMenu();
				addProgress(10);
				return;
			}
			break;
		}
	}


	/**
	 * Sets up the five main-menu labels, whose order matches the item numbers keyPressed handles
	 * on screen 9, and starts the show animation.
	 */
	private void initMainMenu() {
		selectedItem = 0;
		firstItem = 0;
		itemTotal = 5;
		animState = 236;
		
		menuLabels = new String[itemTotal];
		
		menuLabels[0] = texts[1];
		menuLabels[1] = texts[4];
		menuLabels[2] = texts[3];
		menuLabels[3] = texts[6];
		menuLabels[4] = texts[7];
		
		Utils.sleep(100);

		initMenuLayout();
	}
	
	/**
	 * Frames the box 8 pixels out on each side and 24 pixels taller than the text area: for (22,
	 * 70, 88, 35) the frame is (14, 62, 104, 59), the same rectangle state 8 fills in black.
	 */
	public final void drawConfirmBox(Graphics g, int x, int y, int width, int height) {
		g.setClip(0, 0, 132, 176);
		
		g.setColor(0x6E6F73);
		g.fillRoundRect(x - 8, y - 8, width + 16, height + 24, 20, 20);
		g.setColor(0xffffff);
		g.drawRoundRect(x - 8, y - 8, width + 16, height + 24, 20, 20);
		
		mainFont.paintCentered(g);
		mainFont.drawSpacedText(g, optionX1, optionY1, texts[29], 0);
		mainFont.drawSpacedText(g, optionX2, optionY2, texts[30], 0);
		
		// The counter resets to 4 here, so the highlighted answer blinks every sixth paint; it
		// shares blinkCounter with the grid focus frame.
		if (blinkCounter-- < 0) {
			blinkCounter = 4;
			blinkOn = !blinkOn;
		}
		
		if (firstOptionSelected) {
			if (blinkOn) {
				highlightFont.drawSpacedText(g, optionX1, optionY1, texts[29], 0);
			}
		} else {
			if (blinkOn) {
				highlightFont.drawSpacedText(g, optionX2, optionY2, texts[30], 0);
			}
		}
	}

	/**
	 * Builds the dialog text box with message texts[25] and the highlight font, with the answers
	 * placed as in setScreen(14).
	 */
	public final void setupConfirmButtons() {
		mainFont = null;

		mainFont = new TextBox(22, 70, 88, 35, 0, 0, 0, 0, 0);
		mainFont.setFontData(charCodes, charWidths, (byte)7, Utils.loadImage("fontSmall.png"));
		mainFont.toggleBackground();
		mainFont.setText(texts[25], 0, 1, 1);

		highlightFont = null;
		highlightFont = new TextBox(charCodes, charWidths, (byte)7, Utils.loadImage("fontSmall_r.png"));

		optionY1 = 105;
		optionY2 = 105;
		optionX1 = 22;
		optionX2 = 110 - highlightFont.measureWidth(texts[30]);
	}

	/**
	 * Reads cell cellIndex from a sheet of 14x12 cells laid out in rows of width / 14; for a
	 * 112-pixel sheet, 8 per row, cell 10 is at column 2, row 1, offset (28, 12).
	 */
	public final void drawCell(Graphics g, int x, int y, int cellIndex) {
		int imageX = (cellIndex % (gridImage.getWidth() / 14)) * 14;
		int imageY = (cellIndex / (gridImage.getWidth() / 14)) * 12;
		
		// The clip limits drawing to one 14x12 cell, so drawing the whole sheet shifted by the
		// cell's offset shows only that cell.
		g.setClip(x, y, 14, 12);
		g.drawImage(gridImage, x - imageX, y - imageY, Graphics.TOP | Graphics.LEFT);
	}

}
