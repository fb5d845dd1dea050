/*
 * Draws the game's screens on a full-screen Nokia canvas and turns key presses into movement and
 * action fields that the game reads. The game calls refresh, which sets the draw flag and forces a
 * synchronous paint. paint keeps the Graphics in g only while drawFrame runs, so the drawing
 * helpers here work only inside that call. drawFrame applies queued work in a fixed order: a
 * background fill set by initPhase, a loading image shown once, text set by showText, the
 * phase-dependent drawing in drawGameState, then the game's overlay. Images, sounds and kit tables
 * are loaded and released in groups for menus and matches, with garbage collection between steps.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas
{
	//Text alignment flags
	private static final int H_RALIGN = 1;
	/**
	 * Bit flags that processStrings tests separately, so they combine with |; for example
	 * TEXT_SHADOW | H_CENTER gives centred text with a shadow.
	 */
	private static final int H_CENTER = 2;
	private static final int V_BOTTOM = 4;
	private static final int V_CENTER = 8;
	private static final int TEXT_SHADOW = 0x1000;
	
	/**
	 * Every image and string here is positioned by its top-left corner.
	 */
	private static final int ANCHOR = Graphics.TOP | Graphics.LEFT;

	public Game game;
	
	//Redraw the current screen once
	public boolean dirty = false;
	
	//Swap the away kits when its keeper colours contrast better with the home kit
	public boolean swapSides = false;
	
	//Loaded fonts
	public Font font[];
	
	//Loaded data files
	public static int shirts[][][], stripes[][][], heads[][][];
	/**
	 * Per-glyph pixel widths for the bitmap font, indexed as in drawSmallText.
	 */
	public static byte fontWidths[];
	
	//Graphics context
	public Graphics g;

	//Key states
	public int keyAction, offsetX, offsetY, digit, keyPressed;

	//Reload assets on the next refresh after being shown
	public boolean onShow = false;
	
	//Queued text parameters
	public String nText;
	/**
	 * Set by showText and consumed once by drawFrame when outputText is true.
	 */
	public int textX, textY, textColor, textAlignment;
	public int textFont;
	public boolean outputText = false;
	/**
	 * The text box starts 10 px in from the x passed to processStrings and is 20 px narrower than
	 * the screen. vPadding is the height used for vertical alignment, and initScreen resets it to
	 * the screen height.
	 */
	public int wIndent = 10, rWidth = getWidth() - 20, topIndent = 0, vPadding = getHeight();
	/**
	 * Cached screen size that every clip and layout uses; initScreen reads it again after the
	 * first paint.
	 */
	public int _w = getWidth(), _h = getHeight();
	
	//Pending background fill
	public int bgColor;
	/**
	 * When true, drawFrame fills the screen with bgColor before drawing anything else, then clears
	 * the flag.
	 */
	public boolean fillPending = false;
	
	//Loading screen
	public Image loadImg;
	/**
	 * Gate for paint: only a paint requested through refresh draws, so other repaints the system
	 * sends are ignored.
	 */
	public boolean draw = false;
	
	//Sound objects
	public Sound sounds[];
	
	//Game-loop resources
	public Image playerImg, playerBlackImg, headImg, ballImg, flagsImg, clockImage, upGoalImg, downGoalImg, numbersImg, patternImg, cupImg, fontImg;
	/**
	 * pCoo and led are raw byte buffers filled by game.loadFile; led holds bit-packed LED frames
	 * read by isLedPixelOn.
	 */
	public byte pCoo[], led[];
	/**
	 * When true, drawLedFrame lights the pixels whose bits are clear instead of set.
	 */
	public boolean ledInverted = false;
	
	//Camera offset
	public int cameraX, cameraY;
	/**
	 * Counts LED animation steps; each phase 48, 50 or 52 draw advances it by one.
	 */
	public int frame = 0;
	
	/**
	 * Height of one small-font row plus 2 px, used to place the bottom button labels one row above
	 * the screen edge.
	 */
	public int gridHeight;


	public GameScreen(Game game)
	{
		this.game = game;
	}
	

	//Parse data files
	public final void loadData()
	{
		// Each table is filled from a flat byte file in row-major order, so the file's byte order
		// must match the index formula.
		int i;
		
		//Load team shirts
		byte shirtData[] = game.readResource("/shirts.dat");
		
		shirts = new int[6][2][8];
		// i/16 picks one of 6 frames, i/8%2 the straight or diagonal table, and i%8 the value; for
		// example byte 25 goes to shirts[1][1][1].
		for (i = 0; i < 96; ++i)
			shirts[i / 16][i / 8 % 2][i % 8] = shirtData[i];
		
		
		//Load team stripes
		byte stripeData[] = game.readResource("/stripes.dat");
		
		stripes = new int[6][2][8];
		for (i = 0; i < 96; ++i)
			stripes[i / 16][i / 8 % 2][i % 8] = stripeData[i];
		
		
		//Load team head offsets
		byte headData[] = game.readResource("/heads.dat");
		
		heads = new int[6][2][2];
		// Head offsets are stored as 6 frames × 2 tables × an (x, y) pair, so byte 4*i + 2*j + k;
		// for example frame 2, table 1, y is byte 11.
		for (i = 0; i < 6; ++i)
		for (int j = 0; j < 2; ++j)
		for (int k = 0; k < 2; ++k)
			heads[i][j][k] = headData[4 * i + 2 * j + k];
				
			
		//Load font widths
		byte fontData[] = game.readResource("/font.dat");
		
		fontWidths = new byte[48];
		for (i = 0; i < 48; ++i)
			fontWidths[i] = fontData[i];
		
		// Asks the VM to collect the byte arrays returned by readResource, which are no longer
		// referenced once copied.
		System.gc();
	}
	
	//Canvas: paint onto given Graphics
	public final void paint(Graphics g)
	{
		if (!draw)
			return;

			
		try
		{
			// Turns the backlight to full on every drawn frame; the IllegalArgumentException some
			// devices throw is swallowed so drawing goes on.
			DeviceControl.setLights(0, 100);
		}
		catch (IllegalArgumentException e) { }
		
		// Clearing the flag first means a second system repaint that arrives before the next
		// refresh draws nothing.
		draw = false;
		// g is valid only for this call; clearing it afterwards keeps later code from drawing on a
		// stale context.
		this.g = g;
		drawFrame();
		this.g = null;
	}
	
	//Flip screen buffers and serviceRepaints
	public final void refresh()
	{
		if (onShow)
		{
			// Asset reload runs once, on the first refresh after showNotify, and before this frame
			// is drawn.
			onShow = false;
			game.reloadAssets();
		}
		
		// repaint plus serviceRepaints blocks until paint has run, so the frame is on screen when
		// refresh returns.
		draw = true;
		repaint();
		serviceRepaints();	
	}
	
	//Canvas: process keypress event
	public final void keyPressed(int keyCode)
	{
		// Every press first clears the previous state, so only the latest key is reported.
		keyAction = 0;
		offsetX = 0;
		offsetY = 0;
		digit = 0;
		keyPressed = keyCode;
		
		// Game actions are mapped first; the raw key-code switch below can then override or add to
		// them, so a number key sets both a digit and a direction.
		switch(getGameAction(keyCode))
		{
			case UP:
				offsetY = -1;
			break;
		
			case LEFT:
				offsetX = -1;
			break;
			
			case RIGHT:
				offsetX = 1;
			break;
			
			case DOWN:
				offsetY = 1;
			break;
			
			case FIRE:
				keyAction = 2;
			break;
		}
		
		//Handle soft-keys
		switch(keyCode)
		{
			//Left
			case -6:
				
				// Left soft key reports -1, right soft key 1, and fire or key 5 reports 2.
				keyAction = -1;
				
			break;
			
			//Right
			case -7:
				
				keyAction = 1;
				
			break;
			
			//Confirm
			case KEY_NUM5:
				
				keyAction = 2;
				digit = 5;
				
			break;
			
			case KEY_POUND:
			
				digit = KEY_POUND;
				
			break;
			
			case KEY_STAR:
			
				digit = KEY_STAR;
						
			break;
			
			case KEY_NUM8:
						
				digit = 8;
				offsetY = 1;
			
			break;
			
			case KEY_NUM6:
			
				digit = 6;
				offsetX = 1;
				
			break;
			
			case KEY_NUM4:
			
				digit = 4;
				offsetX = -1;
				
			break;
			
			case KEY_NUM2:
			
				digit = 2;
				offsetY = -1;
				
			break;
			
			case KEY_NUM0:
			
				// Key 0 is reported as 10 so that digit 0 can keep meaning no digit.
				digit = 0x0A;
				
			break;
			
			case KEY_NUM7:
			
				digit = 7;
				// Corner number keys give diagonal steps; for example 7 gives offsetX -1 and
				// offsetY 1, down and to the left.
				offsetX = -1; offsetY = 1;
				
			break;
			
			case KEY_NUM9:
			
				digit = 9;
				offsetX = 1; offsetY = 1;
				
			break;
			
			case KEY_NUM1:
			
				digit = 1;
				offsetX = -1; offsetY = -1;
				
			break;
			
			case KEY_NUM3:
			
				digit = 3;
				offsetX = 1; offsetY = -1;
				
			break;
		}
	}
	
	public final void keyReleased(int keyCode)
	{
		// Releasing any key clears every input field, so holding one key and releasing another
		// also stops movement.
		keyPressed = digit = 0;
		offsetY = offsetX = keyAction = 0;
	}
	
	//Canvas: on show order
	public final void showNotify()
	{				
		game.paused = false;
		game.shown = true;
		// The flag makes the next refresh reload assets, in case they were released while the
		// canvas was hidden.
		onShow = true;
	}
	
	//Canvas: on hide order
	public final void hideNotify()
	{				
		game.paused = true;
		// Sounds are stopped on hide because looping tones would otherwise keep playing while the
		// game is paused.
		stopSounds();
	}

	/**
	 * These helpers forward to g and work only while paint is running.
	 */
	public final void setClip(int x, int y, int w, int h)
	{
		g.setClip(x, y, w, h);
	}

	public final void clipRect(int x, int y, int w, int h)
	{
		g.clipRect(x, y, w, h);
	}
	
	public final void setColor(int r, int g, int b)
	{
		this.g.setColor(r, g, b);
	}
	
	//Centre and draw image
	public final void drawCentered(Image img)
	{
		// drawImageClipped leaves the clip narrowed to the image, so the full-screen clip is
		// restored for whatever is drawn next.
		drawImageClipped(img, 0, 0, img.getWidth(), img.getHeight(), (_w - img.getWidth()) / 2, (_h - img.getHeight()) / 2);
		setClip(0, 0, _w, _h);
	}
	
	//Draw image within graphics bounds
	public final void drawImageClipped(Image img, int x, int y, int w, int h, int offX, int offY)
	{
		// Copies the w×h region at (x, y) of img to (offX, offY) on screen. The whole image is
		// drawn shifted so that the region lands there, and a clip exposes only that region. The
		// clip is left set when the method returns, so callers reset it.
		if (offX >= _w || offY >= _h || img == null)
			return;
		
		// Trims the part left of the screen by moving the source start right; for example offX -3,
		// w 10, x 0 becomes offX 0, w 7, x 3.
		if (offX < 0) //Keep left edge within bounds
		{ w += offX; x -= offX; offX = 0; }
		
		if (offY < 0) //Keep top edge within bounds
		{ h += offY; y -= offY; offY = 0; }
			
		// The right edge is trimmed to the screen width; the bottom edge is not trimmed and is
		// limited only by the clip.
		if (offX + w >= _w)
			w = _w - offX;
		
		// setClip replaces any earlier clip before clipRect intersects it, so each draw uses
		// exactly the computed rectangle.
		setClip(offX, offY, w, h);
		clipRect(offX, offY, w, h);
		
		// Shifting by (offX - x, offY - y) puts the source pixel (x, y) at (offX, offY).
		g.drawImage(img, offX - x, offY - y, ANCHOR);		
	}
	
	//Fill graphics with color
	public final void fillBackground(int color)
	{
		// Resets the clip first so that a clip left narrow by an earlier image draw does not limit
		// the fill.
		setClip(0, 0, _w, _h);
		g.setColor(color);
		g.fillRect(0, 0, _w, _h);		
	}
	
	//Schedule a full-screen fill with the given color for the next frame
	public final void initPhase(int color)
	{
		// Only records the colour; the fill happens at the start of the next drawFrame.
		this.bgColor = color;
		this.fillPending = true;
	}
	
	//Load image with memory free/allocate
	public final Image loadImage(String path)
	{
		// Collecting before and after loading frees memory for the decode and then releases
		// temporary buffers.
		System.gc();
		
		Image img = null;
		// A missing or unreadable resource yields null; drawImageClipped skips null images, so
		// such a sprite is simply not drawn.
		try { img = Image.createImage(path); } catch (IOException e) { }
		
		System.gc();
		
		return img;
	}
	
	//Queue text to be drawn on the next frame
	public final void showText(String text, int x, int y, int color, int alignment)
	{
		nText = text;
		textX = x;
		textY = y;
		textColor = color;
		textAlignment = alignment;
		textFont = 0;
		// Queued text always uses font 0 and is wrapped to rWidth when drawFrame draws it.
		outputText = true;
	}
	
	//Render text wrapped to the text width
	public final void processString(String string, int x, int y, int colorNr, int alignment, int fontIndex)
	{
		// fontIndex selects the font: 0 is small, 1 is medium.
		processStrings(wrapText(string, rWidth, font[fontIndex]), x, y, colorNr, alignment, fontIndex);
	}
	
	//Render a single line of text
	public final void processLine(String string, int x, int y, int colorNr, int alignment, int fontIndex)
	{
		// Wraps the string in a one-element array so it is drawn as a single line without
		// wrapping.
		processStrings(new String []{string}, x, y, colorNr, alignment, fontIndex);
	}
	
	//Render lines of text
	public final void processStrings(String strings[], int x, int y, int colorNr, int alignment, int fontIndex)
	{
		// The font is set on g here because drawString and the width measurements below both
		// depend on it.
		Font font = this.font[fontIndex];
		g.setFont(font);
		
		//Apply vertical alignment
		if ((alignment & V_CENTER) != 0)
			y += (vPadding - font.getHeight() * strings.length) / 2;
		else
		if ((alignment & V_BOTTOM) != 0)
			y += vPadding - font.getHeight() * strings.length;
		
		// sX and sY are the top-left corner of the text box. V_CENTER is tested before V_BOTTOM;
		// for example with V_CENTER, vPadding 208, a 16 px font and 3 lines, y grows by (208 - 48)
		// / 2 = 80.
		int sX = x + wIndent, sY = y + topIndent, tX, tY;
	
		// Each line is aligned on its own within rWidth; H_CENTER wins over H_RALIGN when both are
		// set.
		for (int i = 0; i < strings.length; ++i)
		{
			tX = 0;
			
			if ((alignment & H_CENTER) != 0)
				tX +=  (rWidth - font.stringWidth(strings[i])) / 2;
			else
			if ((alignment & H_RALIGN) != 0)
				tX +=  (rWidth - font.stringWidth(strings[i]));
			
			// Lines are stacked one font height apart, starting at the aligned y.
			tY = (i * font.getHeight());
			
			// The shadow is drawn in black at both diagonal offsets before the coloured text, so
			// the coloured text ends up on top.
			if ((alignment & TEXT_SHADOW) != 0)
			{
				g.setColor(0x000000);
				g.drawString(strings[i], sX - 1 + tX, sY - 1 + tY, ANCHOR);
				g.drawString(strings[i], sX + 1 + tX, sY + 1 + tY, ANCHOR);
			}

			// The colour is set again on every line because the shadow branch changes it.
			g.setColor(colorNr);
			g.drawString(strings[i], sX + tX, sY + tY, ANCHOR);
		}
	}
	
	//Wrap and format string, accounting for width and fonts
	public final String[] wrapText(String string, int width, Font font)
	{
		// Breaks a string into lines no wider than width where possible. A first pass records each
		// line's end index in lineEnds, which holds at most 512 lines. A second pass cuts the
		// substrings, skipping the one break character between lines.
		int lineStart = 0, lineEnd = 0, p = 0;
		int lineEnds[] = new int[512];

		//Iterate breakpoints
		while (lineEnd < string.length())
		{
			// Each pass scans from the start of the line, adding character widths until the width
			// reaches the limit.
			int position = lineStart;
			char c;
			
			// The width of a character is added after it has been consumed, so the character that
			// reaches the limit is still counted on this line.
			for (int lineWidth = 0; lineWidth < width; lineWidth += font.charWidth(c))
			{
				//Exit loop if we hit end of string
				if (position == string.length())
				{
					// Setting lineEnd to the string length also ends the outer loop after this
					// line is recorded.
					lineEnd = position;
					break;
				}

				//Break on newline
				if ((c = string.charAt(position++)) == '\n')
				{
					// A newline forces a break, and the newline itself is dropped when the line is
					// cut.
					lineEnd = position - 1;
					break;
				}
				
				//Remember the last space as a breakpoint
				if (c == ' ')
					lineEnd = position - 1;
			}

			//No breakpoint on this line, break after the current word
			if (lineEnd - lineStart < 1)
			{
				// If no space or newline was found after the line start, the line runs on to the
				// next character below '0' (such as a space) or to the end, so a long word may
				// overflow the width.
				while (position < string.length() && string.charAt(position) >= '0')
					++position;

				// For example "AB CD", with a width reached after the space, gives ends 2 and 5
				// and the lines "AB" and "CD".
				lineEnd = position;
			}
			
			// lineEnd + 1 skips the break character, which is a space or newline, or lies just
			// past the end of the string.
			lineStart = lineEnd + 1;
			lineEnds[p++] = lineEnd;
		}

		String strings[] = new String[p];
		int start = 0;

		// Each substring starts one past the previous end, matching the skip made in the first
		// pass.
		for (int l = 0; l < p; ++l)
		{
			int end = lineEnds[l];
			strings[l] = string.substring(start, end);
			start = end + 1;
		}

		return strings;
	}

	//Draw next frame
	public final void drawFrame()
	{
		// The steps run in layer order, so the fill lies under the loading image, text and game
		// drawing.
		if (fillPending)
		{
			fillPending = false;
			fillBackground(bgColor);
		}
		
		// The loading image is shown once and then dropped so its memory can be collected.
		if (loadImg != null)
		{
			drawCentered(loadImg);
			loadImg = null;
			System.gc();
		}		
		
		if (outputText)
		{
			outputText = false;
			processString(nText, textX, textY, textColor, textAlignment, textFont);
		}
		
		// Runs on every frame; drawGameState itself does nothing unless setState or dirty is set.
		drawGameState(g);
		// The game's overlay is drawn last, on top of everything, only on frames where the game
		// sets setScreen.
		if (game.setScreen)
		{
			game.setScreen = false;
			game.drawOverlay(g);
		}
	}
	
	//Parse sounds file
	public final void loadSounds()
	{
		try
		{
			//Parse data file
			String strings[][] = game.parseSounds(game.readResource("/OTA.txt"));
			
			// parseSounds gives one row per sound, with hex tone data in column 0. An exception at
			// any step leaves sounds null or partly filled, and the play and stop methods catch
			// the resulting errors.
			sounds = new Sound[strings.length];
			for (int i = 0; i < sounds.length; ++i)
			{
				// The tone bytes are decoded twice: once for the constructor and once for init,
				// which loads the same data again.
				sounds[i] = new Sound(hexToBytes(strings[i][0]), Sound.FORMAT_TONE);
				sounds[i].init(hexToBytes(strings[i][0]), Sound.FORMAT_TONE);
			}
			
			System.gc();
		} catch (Exception e) { }
	}
	
	//Play sound, looping 99 times unless a count is given
	public final void playSound(int index, int loop)
	{
		// Stopping first means at most one sound is audible at a time; this happens even when
		// sound is off.
		stopSounds();
		
		try
		{
			if (!game.soundOn)
				return;
			
			// A loop of zero or less means 99 repeats; an out-of-range index or a missing sound
			// array is caught and ignored.
			sounds[index].play(loop > 0 ? loop : 99);
			
		} catch (Exception e) {  }
	}
	
	//Stop any looping sounds
	public final void stopSounds()
	{
		try
		{
			// Stops each sound in turn; if sounds was never loaded, the exception ends the loop
			// silently.
			for (int i = 0; i < sounds.length; ++i)
				sounds[i].stop();
		}catch  (Exception e) {   }
	}
	
	//Short vibration pattern
	public final void vibrate(int base)
	{
		try
		{
			// Runs the vibrator at full strength for base milliseconds, only when vibration is
			// enabled.
			if (game.vibrateOn)
				DeviceControl.startVibra(100, base);
		} catch (Exception e) {   }
	}

	//Convert hex string to byte
	private static final byte[] hexToBytes(String string)
	{
		// Expects an even-length string of uppercase hex digits, two per output byte.
		byte data[] = new byte[string.length() / 2];
	
		// The second character of each pair is the low nibble and the first the high; for example
		// "1F" gives 15 + 1 × 16 = 31.
		for (int i = 0; i < string.length(); i += 2)
		{
			int b = 0; char c;
			
			if ((c = string.charAt(i + 1)) >= '0' && c <= '9')
				b += ((c - '0'));
			else
				b += ((c - 'A') + 10);
			
			if ((c = string.charAt(i)) >= '0' && c <= '9')
				b += ((c - '0') * 0x10);
			else
				b += (((c - 'A') + 10) * 0x10);

			// Values above 127 wrap to negative byte values, which keeps the bit pattern.
			data[i / 2] = (byte)b;
		}
		
		return data;
	}
	
	//Render image with rotation
	public final void drawImageRotated(Image image, int srcx, int srcy, int w, int h, int dstx, int dsty, int mode)
	{
		//Handle off-screen graphics
		if (dstx > _w || dstx + w < 0 || dsty > _h || dsty + h < 0)
			return;
		
		// Resets the clip so each case can narrow it to exactly the destination cell.
		setClip(0, 0, _w, _h);
		DirectGraphics gg = DirectUtils.getDirectGraphics(g);
			
		// Mode 0 draws normally, 1 flips horizontally, 2 vertically, 3 turns 180°, and 4 and 5
		// turn by 90° and 270°; any other mode draws nothing.
		switch(mode)
		{
			//Normal (No rotation)
			case 0:
			
				clipRect(dstx, dsty, w, h);
				g.drawImage(image, dstx - srcx, dsty - srcy, ANCHOR);
			
			break;
			
			//Mirror X
			case 1: 
			
				clipRect(dstx, dsty, w, h);
				// After a horizontal flip, source column srcx sits image.getWidth() - w - srcx
				// from the left; for example width 36, w 18, srcx 18 puts the cell at dstx.
				gg.drawImage(image, dstx - (image.getWidth() - w - srcx), dsty - srcy, ANCHOR, DirectGraphics.FLIP_HORIZONTAL);
			
			break;
			
			//Mirror Y
			case 2:
			
				clipRect(dstx, dsty, w, h);
				// After a vertical flip, row srcy sits image.getHeight() - h - srcy from the top,
				// so the image is shifted up by that amount.
				gg.drawImage(image, dstx - srcx, dsty + srcy - image.getHeight() + h, ANCHOR, DirectGraphics.FLIP_VERTICAL);
			
			break;

			//Mirror X+Y
			case 3:
			
				clipRect(dstx, dsty, w, h);
				gg.drawImage(image, dstx + srcx - image.getWidth() + w, dsty + srcy - image.getHeight() + h, ANCHOR, DirectGraphics.ROTATE_180);		
			
			break;
			
			//Rotate CC
			case 4:

				// For the quarter turns the visible cell is h wide and w tall, so the clip swaps
				// the two sizes.
				clipRect(dstx, dsty, h, w);
				gg.drawImage(image, dstx - srcy, dsty - (image.getWidth() - srcx - w), ANCHOR, DirectGraphics.ROTATE_90);
			
			break;
			
			//Rotate CW
			case 5:
			
				clipRect(dstx, dsty, h, w);
				// After this turn, source row srcy maps to a column counted from the image height,
				// and source column srcx maps to row srcx.
				gg.drawImage(image, dstx - (image.getHeight() - srcy - h), dsty - srcx, ANCHOR, DirectGraphics.ROTATE_270);
			
			break;
			
			default:
			break;
		}
	}

	//Load game-phase images
	public final void loadImages()
	{
		// The menu pattern is released first, so its memory is free before the match sprites load.
		patternImg = null;
		System.gc();
	
		playerImg = loadImage("/player.png");
	
		playerBlackImg = loadImage("/blackplayer.png");

		headImg = loadImage("/head.png");

		ballImg = loadImage("/ball.png");

		clockImage = loadImage("/clock.png");

		numbersImg = loadImage("/numbers.png");

		upGoalImg = loadImage("/upGoal.png");

		downGoalImg = loadImage("/downGoal.png");

		// 4050 bytes give 32400 bits, which is 24 LED frames of 1350 bits each, enough for frames
		// 0 to 23 as used by drawGameState.
		led = new byte[4050];
		game.loadFile(led, "/led.raw");
		

		pCoo = new byte[288];
		
		game.loadFile(pCoo, "/player.coo");
		
		//Check if we should swap the away team's kits
		// The difference is the sum of absolute RGB differences between the home outfield shirt
		// and the away outfield shirt.
		int difference = Math.abs(game.kColors[game.homeTeam][0][0] - game.kColors[game.awayTeam][0][0])
		+ Math.abs(game.kColors[game.homeTeam][0][1] - game.kColors[game.awayTeam][0][1])
		+ Math.abs(game.kColors[game.homeTeam][0][2] - game.kColors[game.awayTeam][0][2]);
		
		// The away side switches to its second kit row when that kit differs more from the home
		// shirt than its first kit does. drawPitch reads this flag to swap the away team's
		// outfield and goalkeeper colour rows.
		swapSides = Math.abs(game.kColors[game.homeTeam][0][0] - game.kColors[game.awayTeam][2][0])
		+ Math.abs(game.kColors[game.homeTeam][0][1] - game.kColors[game.awayTeam][2][1])
		+ Math.abs(game.kColors[game.homeTeam][0][2] - game.kColors[game.awayTeam][2][2]) > difference;

	}


	//Unload game-phase images
	public final void unloadImages()
	{
		playerImg = null;
		playerBlackImg = null;
		headImg = null;
		ballImg = null;
		clockImage = null;
		numbersImg = null;
		upGoalImg = null;
		downGoalImg = null;
		led = null;
		cupImg = null;
		System.gc();
		
		// The menu background is loaded again here because loadImages released it.
		try	{ patternImg = loadImage("/pattern.png"); } catch (Exception e) { }
		
		// pCoo is released after the pattern has loaded, and memory is collected once more.
		pCoo = null;
		System.gc();
	}

	//Load cup image for awards
	public final void loadCupImage()
	{
		cupImg = loadImage("/cup.png");
	}


	//Initialise graphics context and load data needed for menu
	public final void initScreen()
	{
		Image image = loadImage("/loadClock.png");
		// The black fill and the loading clock are queued and painted at once, before the slower
		// font, image and sound loading below.
		initPhase(0);
		loadImg = image;
		draw = true;
		refresh();
		

		// The size is read again after the first paint, once the full-screen canvas is showing.
		_w = getWidth();
		_h = getHeight();
	
		vPadding = _h;
		

		font = new Font[2];
		font[0] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		font[1] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

		// Line pitch for the small font, used for rows near the bottom edge.
		gridHeight = font[0].getHeight() + 2;
		

		flagsImg = loadImage("/flags.png");

		patternImg = loadImage("/pattern.png");

		fontImg = loadImage("/smallfont.png");

		
		// Sounds load last; if loading fails, the game runs silently.
		loadSounds();
	}

	//Render next game-state
	public final void drawGameState(Graphics graphics)
	{
		//Perform one-shot events based on the new phase
		if (game.setState)
		{
			// Phase screens that draw once are drawn on the first frame after setState is raised,
			// and then the flag is cleared.
			game.setState = false;
			
			switch(game.phase)
			{
				case 20:
				
					drawPitch();
					
				break;

				//Team selection
				case 40:
				{
					drawBackground();
					// Team names of 14 or more characters are replaced by game.abbreviate so they
					// fit the row.
					String s = game.tNames[game.homeTeam].length() < 14 ? game.tNames[game.homeTeam] : game.abbreviate(game.tNames[game.homeTeam]);
					
					drawIcon(game.homeTeam, _w - 20 - 2, 10);
					setColor(0xFF, 0xFF, 0xFF);
					// Menu rows start one eighth of the screen width in; the row under the cursor
					// is drawn yellow and the others grey.
					int k = _w / 8;
					
					setClip(0, 0, _w, _h);
					processLine(s, k, 1 * _h / 5, game.cursor == 0 ? 0xFFFF00 : 0x808080, TEXT_SHADOW, 0); //Team name
					processLine(game.sData[33][game.toggle ? 1 : 0], k, 2 * _h / 5, game.cursor == 1 ? 0xFFFF00 : 0x808080, TEXT_SHADOW, 0);
					processLine(game.sData[18][game.option], k, 3 * _h / 5, game.cursor == 2 ? 0xFFFF00 : 0x808080, TEXT_SHADOW, 0);

					//Next/Back buttons
					processLine(game.sData[26][0], 5, _h - (gridHeight), 0xFFFF00, TEXT_SHADOW, 0);
					processLine(game.sData[26][1], _w - 30, _h - (gridHeight), 0xFFFF00, TEXT_SHADOW, 0);
					
				break;
				}
				
				//Tactics
				case 41:
				
					drawBackground();
					drawPlayerMap(_w / 2, _h / 2, -1, false);
					// The formation name is shown between arrows to hint that left and right
					// change it.
					processLine("< " + game.sData[17][game.selection] + " >", 0, 6 * (_h / 7), 0xFFFF00, TEXT_SHADOW | H_CENTER, 1);

				break;
				
				//Fixtures
				case 45:
				
					drawBackground();
					drawIcon(game.homeTeam, _w / 2 - 28, 3 * _h / 5 - 2); //Home
					drawIcon(game.awayTeam, _w / 2 + 16, 3 * _h / 5 - 2); //Away

					setClip(0, 0, _w, _h);
					processString(game.sData[20][0] + " " + (game.schedule.round + 1), 0, 1 * (_h / 6), 0xFFFF00, TEXT_SHADOW | H_CENTER, 1); //Round
					processString(game.tNames[game.homeTeam].length() < 14 ? game.tNames[game.homeTeam] : game.abbreviate(game.tNames[game.homeTeam]), 0, 2 * _h / 5, 0xFFFF00, TEXT_SHADOW | H_CENTER, 0); //Home
					processLine("VS", 0, 3 * _h / 5, 0xFFFF00, TEXT_SHADOW | H_CENTER, 0); //vs.
					processString(game.tNames[game.awayTeam].length() < 14 ? game.tNames[game.awayTeam] : game.abbreviate(game.tNames[game.awayTeam]), 0, 4 * _h / 5, 0xFFFF00, TEXT_SHADOW | H_CENTER, 0); //Away
				break;
				
				//LED animation
				case 48:
				{
					// Maps frame counts to LED frames over a cycle of 13 steps, where -1 leaves
					// the panel blank; for example frame 14 gives 14 % 13 = 1, which is LED frame
					// 0.
					int conv[] = new int[]{-1, 0, 1, 2, 3, 2, 3, 2, 3, 4, -1, -1, -1};
					drawLedFrame(conv[frame % conv.length], ledInverted);
					
					frame++;
				
				break;
				}
				
				case 50:
				
					// Cycles LED frames 5 to 9.
					drawLedFrame(5 + frame % 5, ledInverted);
					
					frame++;
				
				break;
				
				case 52:
				
					// Steps through LED frames 18 to 23, then holds frame 23 once the count passes
					// 5.
					drawLedFrame(18 + (frame > 5 ? 5 : frame), ledInverted);
					
					frame++;
				
				break;
				
				//Tournament winner
				case 53:
				
					drawBackground();
					// Centres the cup 5 px to the right of the screen centre; cupImg must have
					// been loaded by loadCupImage before this phase.
					drawImageClipped(cupImg, 0, 0, cupImg.getWidth(), cupImg.getHeight(), 5 + (_w - cupImg.getWidth()) / 2, (_h - cupImg.getHeight()) / 2);			
					setClip(0, 0, _w, _h);
				
					processString(game.sData[22][0], 0, 1 * (_h / 6), 0xFFFF00, TEXT_SHADOW | H_CENTER, 0);
					// The champion is the team in the first row of the standings.
					processString(game.tNames[game.schedule.standings[0][0]] + " " + game.sData[22][1], 0, 4 * _h / 6, 0xFFFF00, TEXT_SHADOW | H_CENTER, 0); //Team champions
		
				break;
				
				case 54:
				case 56:
				{
					drawBackground();
	
					drawPlayerMap(_w / 2, 2 * _h / 5, game.index, false);
					
					setClip(0, 0, _w, _h);
					
					// Phase 56 also shows the scores in brackets at the top-left.
					if (game.phase == 56)
						processLine("(" + game.scores + ")", 4, 4, 0xFFFF00, TEXT_SHADOW, 0);
			
					//Formation
					processString((game.cursor == 0 ? "< " : "") + game.sData[17][game.selection] +  (game.cursor == 0 ? " >" : ""), 0, 1 * (_h / 8), game.cursor == 0 ? 0xFFFF00 : 0x808080, H_CENTER | TEXT_SHADOW, 0); 
					
					byte slot;
					
					//Selected player's name
					String string = (slot = game.schedule.slots[game.index]) < 100 ? game.pData[game.homeTeam][slot] : game.specialList[slot - 100];
					
					// Slots below 100 index the home team's player names, and higher slots index
					// specialList at slot - 100. Names longer than 13 characters are cut to 11
					// plus a dot, for example a 15-character name becomes 12 characters.
					processString((game.cursor == 1 ? "< " : "") + (string.length() > 13 ? string.substring(0, 11) + "." : string) + (game.cursor == 1 ? " >" : ""), 0, 5 * _h / 8, game.cursor == 1 ? 0xFFFF00 : 0x808080, H_CENTER | TEXT_SHADOW, 0);
	
					byte alternateSlot;
					String alternate = (alternateSlot = game.schedule.slots[game.secondIndex]) < 100 ? game.pData[game.homeTeam][alternateSlot] : game.specialList[alternateSlot - 100];
					
					// With a second choice the bottom button shows a different label, and the
					// break skips the usual one below.
					if (game.hasSecondChoice)
					{
						// In phase 54 the alternate is always white; otherwise it is grey when its
						// slot matches any of the three reserved slots.
						processString(("< " + (alternate.length() > 13 ? alternate.substring(0, 11) + "." : alternate) + " >"), 0, 6 * _h / 8, game.phase == 54 ? 0xFFFFFF : alternateSlot != game.reserved[0] && alternateSlot != game.reserved[1] && alternateSlot != game.reserved[2] ? 0xFFFFFF : 0x808080, H_CENTER | TEXT_SHADOW, 0);
						processLine(game.sData[38][0], 5, _h - (gridHeight), 0xFFFF00, TEXT_SHADOW, 0);
						break;
					}
					
					processLine(game.sData[26][0], 5, _h - (gridHeight), 0xFFFF00, TEXT_SHADOW, 0);
				
				break;
				}
			}
		}
	
		//Redraw screens marked as dirty
		if (dirty)
		{
			// Phase screens that can change while their phase is active are redrawn on frames
			// where dirty is set.
			switch (game.phase)
			{
				//Round intro
				case 11:
				
					drawBackground();
					setClip(0, 0, _w, _h);
					processString(game.sData[20][0] + " " + (game.schedule.round + 1), 0, 1 * (_h / 6), 0xFFFF00, TEXT_SHADOW | H_CENTER, 1); //Round
					drawIcon(game.homeTeam, _w / 2 - 6, _h / 2 - 6);
					
				break;
				
				case 25:
				
					drawPitch();

				break;
				
				case 46:
				case 57:
				
					drawBackground();
					
				break;
				
				case 55:
				
					drawBackground();
					setClip(0, 0, _w, _h);
					
					// Sub-state 10 shows one special player: a close-up for stages below 3, then
					// the rank table.
					if (game.subState == 10)
					{					
						if (game.stage < 3)
						{
							//Draw the player centered on a green square
							g.setColor(0x008000);
							setClip(0, 0, _w, _h);
							g.fillRect((_w / 2) - 20, (_h / 2) - 20, 40, 40);
							// With the camera at minus half the screen, an actor at position (0,
							// 0) is drawn in the middle of the green square.
							cameraX = -_w / 2;
							cameraY = -_h / 2;
							drawPlayer(game.schedule.firstTurn ? game.homeKitTeam : game.awayKitTeam, game.shownSpecial, 0);
							setClip(0, 0, _w, _h);
							processString(game.specialList[game.index], 0, 1 * (_h / 5), 0xFFFF00, TEXT_SHADOW | H_CENTER, 0);
							break;
						}
						
						// Ranks are stored from 0 and shown from 1.
						processLine("(" + game.countFor(game.index) + "/30)", 0, 1 * (_h / 8), 0xFFFF00, TEXT_SHADOW | H_CENTER, 0);
						processLine(game.sData[31][3] + "" + (game.ranks[game.index][2] + 1), _w / 10, 2 * _h / 8, 0xFFFF00, TEXT_SHADOW, 0);
						processLine(game.sData[31][4] + "" + (game.ranks[game.index][3] + 1), _w / 10, 3 * _h / 8, 0xFFFF00, TEXT_SHADOW, 0);
						processLine(game.sData[31][5] + "" + (game.ranks[game.index][4] + 1), _w / 10, 4 * _h / 8, 0xFFFF00, TEXT_SHADOW, 0);
						processLine(game.sData[31][6] + "" + (game.ranks[game.index][5] + 1), _w / 10, 5 * _h / 8, 0xFFFF00, TEXT_SHADOW, 0);
						break;
					}
					
					processString(game.sData[16][0], 0, 1 * (_h / 5), 0xFFFF00, TEXT_SHADOW | H_CENTER, 0);
					
				break;
			}
			// The full clip is restored so that later drawing in the frame is not limited by a
			// clip left from these screens.
			setClip(0, 0, _w, _h);
			
			dirty = false;
		}
	}
	
	//Draw formation map
	public final void drawPlayerMap(int x, int y, int markID, boolean pitch)
	{
		// With pitch false a 48×36 mini-pitch is drawn, otherwise a 96×72 one, both centred on (x,
		// y). markID 0 highlights the goalkeeper, n highlights formation entry n - 1, and -1
		// highlights nobody.
		int i, formation[][] = Game.formations[game.selection];
		setClip(0, 0, _w, _h);
		
		if (pitch)
		{
			// Moves (x, y) from the centre of the pitch to its top-left corner.
			x -= (96 / 2); y -= (72 / 2);

			setColor(0, 200, 0);
			g.fillRect(x, y, 96, 72);
			setColor(0xFF, 0xFF, 0xFF);
			g.drawRect(x, y, 96, 72);

			//Line
			g.drawLine(x + (96 / 2), y, x + (96 / 2), y + 72);
			
			//Circle
			g.drawArc(x + (96 / 2) - 6, y + (72 / 2) - 6, 12, 12, 0, 360);
			
			//Goals
			g.drawRect(x + 96 - 6, y + (72 / 2) - 6, 6, 12);
			g.drawRect(x + 96 - 16, y + ((72 / 2) - 18), 16, 18 * 2);

			g.drawRect(x, y + (72 / 2) - 6, 6, 12);
			g.drawRect(x, y + ((72 / 2) - 18), 16, 18 * 2);
			
			//Players
			setColor(0xFF, 0, 0);
			for (i = 0; i < formation.length; ++i)
			{
				// Formation entries are grid cells: each unit is 20 px across and 8 px down on the
				// large map.
				if (markID - 1 == i)
					setColor(0xFF, 0xFF, 0);
				else
					setColor(0xFF, 0, 0);
				
				//Formation
				g.fillArc(x + 20 + 20 * formation[i][0], y + 10 + 8 * formation[i][1], 4, 4, 0, 360);
			}
			
			//Goalkeeper
			if (markID == 0)
				setColor(0xFF, 0xFF, 0);
			else
				setColor(0xFF, 0, 0);
			
			// The goalkeeper has no formation entry and always sits in front of the left goal.
			g.fillArc(x + 4, y + 34, 4, 4, 0, 360);
		}
		else
		{
			//Green pitch region
			x = x  - (48 / 2); y = y - (36 / 2);
			// On the small map each unit is 10 px by 4 px; for example entry (1, 2) puts a dot at
			// x + 20, y + 13.
			setColor(0, 200, 0);
			g.fillRect(x, y, 48, 36);
			
			//Pitch marks
			setColor(0xFF, 0xFF, 0xFF);
			g.drawRect(x, y , 48, 36);
			
			//Goals
			g.drawRect(x, y + 18 - 5 , 6, 5 * 2);
			g.drawRect(x + 48 - 6, y + 18 - 5 , 6, 5 * 2);
			
			//Line
			g.drawLine(x + (48 / 2), y, x + (48 / 2), y + 36);
			
			//Circle
			g.drawArc(x + 21, y + 15, 6, 6, 0, 360);
	
			//Players
			for (i = 0; i < formation.length; ++i)
			{
				if (markID - 1 == i)
					setColor(0xFF, 0xFF, 0);
				else
					setColor(0xFF, 0, 0);
				
				//Formation
				g.fillRect(x + 10 + 10 * formation[i][0], y + 5 + 4 * formation[i][1], 2, 2);
			}
			
			//Goalkeeper
			if (markID == 0)
				setColor(0xFF, 0xFF, 0);
			else
				setColor(0xFF, 0, 0);
				
			g.fillRect(x + 2, y + 18 - 1, 2, 2);
		}
	}		
	
	//Draw pitch, as seen by user
	public final void drawPitch()
	{
		//Calculate view region
		cameraX = (4 * (game.focusX) / 2) - _w / 2;
		cameraY = (4 * (game.focusY) / 2) - _h / 2;

		// The view is clamped to the pitch plus a 24 px margin. The pitch is 360×480 px, so the
		// right limit is 384 and the bottom limit is 504; for example focusX 10 on a 176 px screen
		// gives 20 - 88 = -68, clamped to -24.
		if (cameraX < -24)
			cameraX = -24;

		if (cameraY < -24)
			cameraY = -24;

		if (cameraX + _w > 384)
			cameraX = 384 - _w;

		if (cameraY + _h > 480 + 24)
			cameraY = 480 + 24 - _h;

		// Layers go from the bottom up: lines, ball, players, goals, then the interface on top.
		drawPitchLines();

		drawBall(game.ball);


		//Draw home and away players
		for (int i = 0; i < 10; ++i)
		{
			// Ten outfield players per side, drawn alternately home and away.
			drawPlayer(game.homeTeam, game.homePlayers[i], 0);
			drawPlayer(game.awayTeam, game.awayPlayers[i], swapSides ? 1 : 0);
		}

		//Draw home and away goalkeepers
		drawPlayer(game.homeTeam, game.homeKeeper, 1);
		// The away goalkeeper takes the colour row its outfield players do not use.
		drawPlayer(game.awayTeam, game.awayKeeper, swapSides ? 0 : 1);


		//Draw goals

		if (4 * 23 - cameraY > 0)
			drawImageClipped(upGoalImg, 0, 0, 67, 24, 4 * 36 + 3 - cameraX, 4 * (-6) - cameraY);

		// Each goal image is drawn only when its end of the pitch is in view.
		if (4 * 97 - cameraY < _h)
			drawImageClipped(downGoalImg, 0, 0, 67, 22, 4 * 36 + 3 - cameraX, 4 * 120 - 2 - cameraY);



		setClip(0, 0, _w, _h);
		setColor(0xFF, 0xFF, 0);

		//Draw attacking direction arrow (Top)
		if (game.currentSide == 0)
		{
			// The arrow follows the ball's horizontal position; currentSide 0 puts it at the top
			// line of the pitch.
			int tX = 4 * (game.ballX) / 2 - cameraX - 5;
			int tY;
			// The arrow is shown while the line is less than 50 px above the screen, and pinned at
			// y 2 once it is off the top.
			if ((tY = 0 - cameraY) > -50) {
				if (tY < 0) tY = 2;
				drawImageClipped(numbersImg, 9 * 4, 9, 8, 8, tX, tY);
			}
		}

		//Draw attacking direction arrow (Bottom)
		else
		{
			int tX = 4 * (game.ballX) / 2 - cameraX - 5;
			int tY;
			// The bottom line is at 480 px; the arrow is pinned 10 px above the screen bottom once
			// the line is below the screen.
			if ((tY = 480 - cameraY) < _h + 50) {
				if (tY > _h) tY = _h - 10;
				drawImageClipped(numbersImg, 9 * 5, 9, 8, 8, tX, tY);
			}
		}

		if (numbersImg == null)
			System.out.println("NumbersImg is null!");

		//Draw scoreboard
		//home team score
		if (game.homeScore < 10)
			drawImageClipped(numbersImg, 9 * (game.homeScore), 0, 9, 9, 14, _h - 12);
		else
		{
			// Scores of 10 or more are drawn as tens and units digits 9 px apart.
			drawImageClipped(numbersImg, 9 * (game.homeScore / 10), 0, 9, 9, 14, _h - 12);
			drawImageClipped(numbersImg, 9 * (game.homeScore % 10), 0, 9, 9, 14 + 9, _h - 12);
		}


		//away team score
		if (game.awayScore < 10)
			drawImageClipped(numbersImg, 9 * (game.awayScore), 0, 9, 9, _w - 15 - 8, _h - 12);
		else
		{
			// The away score moves 9 px left for two digits, so it stays against the right edge.
			drawImageClipped(numbersImg, 9 * (game.awayScore / 10), 0, 9, 9, _w - 24 - 8, _h - 12);
			drawImageClipped(numbersImg, 9 * (game.awayScore % 10), 0, 9, 9, _w - 24 + 9 - 8, _h - 12);
		}

		// The team flags sit in the bottom corners, beside the scores.
		drawIcon(game.homeTeam, 2, _h - 14);
		drawIcon(game.awayTeam, _w - 14, _h - 14);


		//Draw clock

		drawImageClipped(clockImage, 13 * (game.timeElapsed / (game.duration() / 7)), 0, 13, 13, 3, 3);

		//Name of the player holding the ball
		if (game.ball.holder != null) {
			// Names the actor holding the ball, in the bitmap font.
			drawSmallText(game.ball.holder.label, 20, 5 );
		}
		
	}

	//Draw pitch texture and lines
	public final void drawPitchLines()
	{
		int i, v;
		// Stripe phase within a 64 px period. Adding 64 keeps the operand positive for cameraY
		// down to -64, and the clamp stops it at -24; for example cameraY 100 gives v 36, so
		// stripes start at y -36 and 28.
		v = ((4 * 16) + cameraY) % (4 * 16);

		//Draw green background
		setClip(0, 0, _w, _h);
		setColor(0x6E, 0xA0, 0x34);
		g.fillRect(0, 0, _w, _h);

		//Draw green stripes
		setColor(0x61, 0x8C, 0x2F);
		// Enough 32 px dark stripes are drawn to cover the screen at any phase.
		for (i = 0; i < _h / (4 * 16) + 2; ++i)
			g.fillRect(0, (i * (4 * 16)) - (v % (4 * 16)), _w, 4 * 8);

		//Draw pitch marks
		setClip(0, 0, _w, _h);
		setColor(0xFF, 0xFF, 0xFF);

		// From here the marks use pitch pixel coordinates; the matching translate at the end must
		// stay paired with this one.
		g.translate(-cameraX, -cameraY);

		//Boundary
		g.drawRect(0, 0, 4 * 90, 4 * 120);

		//Halfway line and centre circle
		if ((4 * 51) - cameraY < _h && (4 * 69) - cameraY > 0)
		{
			// The halfway line and centre circle are drawn only when the band from 204 to 276 px
			// is on screen.
			g.drawLine(0, 4 * 60, 4 * 90, 4 * 60); //Long line

			g.drawArc(4 * 36, 4 * 51, 4 * 18, 4 * 18, 0, 360); //Circle

			//Centre
			g.fillRect(4 * 45 - 1, 4 * 60 - 1, 3, 3);
		}


		//Top
		if ((4 * 23) - cameraY > 0)
		{
			g.drawRect(4 * 36, 0, 4 * 18, 4 * 5); //Top goal

			g.drawRect(4 * 25, 0, 4 * 40, 4 * 20); //Top keeper
			g.fillRect(4 * 45, 4 * 15, 1, 1);

			// The clip is limited to the band just outside the penalty box, so only the part of
			// the arc outside the box is drawn.
			g.setClip(4 * 25, 4 * 20, 4 * 40, 4 * 20);

			g.drawArc(4 * 31, -15, 4 * 27, 4 * 27, 0, 360);

			// In translated coordinates this rectangle is exactly the screen, so the clip from
			// before is restored.
			g.setClip(cameraX, cameraY, _w, _h);

			g.drawLine(0, 2 * 4, 2 * 4, 0);//Corner flag left
			g.drawLine(4 * 88, 0, 4 * 90, 2 * 4);//Corner flag right
		}

		//Bottom
		if ((4 * 97) - cameraY < _h)
		{
			g.drawRect(4 * 36, 4 * 115, 4 * 18, 4 * 5); //Bottom goal

			g.drawRect(4 * 25, 4 * 100, 4 * 40, 4 * 20); //Bottom keeper
			g.fillRect(4 * 45, 4 * 105, 1, 1);

			// Same as the top end: the clip keeps only the part of the arc above the bottom box.
			g.setClip(4 * 25, 4 * 80, 4 * 40, 4 * 20);

			g.drawArc(4 * 31, 387, 4 * 27, 4 * 27, 0, 360);

			g.setClip(cameraX, cameraY, _w, _h);

			g.drawLine(0, 118 * 4, 4 * 2, 4 * 120);//Corner flag left
			g.drawLine(4 * 88, 4 * 120, 4 * 90, 4 * 118);//Corner flag right
		}

		// Undoes the translation so later drawing uses screen coordinates again.
		g.translate(cameraX, cameraY);


	}

	//Draw ball
	public final void drawBall(Actor ball)
	{
		int	frameBall;

		// The frame advances with speed along the facing axis, velX for facings 2 and 6 and velY
		// otherwise, giving one of 3 frames.
		frameBall = Math.abs((ball.facing != 2 && ball.facing != 6 ? ball.velY : ball.velX) * ball.tick / 60) % 3;

		setClip(0, 0, _w, _h);

		//Shadow
		setColor(80, 108, 45);
		// The shadow marks the ground position; the sprite above it is raised by the ball's lift.
		g.fillArc(ball.x * 2 - cameraX - 3, ball.y * 2 - cameraY - 3, 6, 6, 0, 360);

		
		// The sprite rises above its shadow by lift / 512 pixels. For example lift 2048 lifts
		// it 4 pixels.
		drawImageClipped(ballImg, frameBall * 6, ball.facing * 6, 6, 6, ball.x * 2 - cameraX - 3, ball.y * 2 - cameraY - 3 - (ball.lift >> 9));
	}

	//Draw player shirt, stripes, body and head
	public final void drawPlayer(int team, Actor player, int index)
	{
		int i, rX, rY, cX, cY;
		short red, green, blue;
		int arrow = 0;
		int p = 1, q, facing;
		int h, j, k;
		int headX = 0, headY = 0;


		// Positions are in half-pixel units, so world (x, y) is drawn at twice that minus the
		// camera; cX, cY is the corner of the 18×18 cell.
		rX = 2 * (player.x) - cameraX;
		rY = 2 * (player.y) - cameraY;

		cX = rX - 9;
		cY = rY - 9;


		// Colour row 2*index is the shirt and 2*index + 1 the stripes; index 0 uses the first kit
		// and index 1 the second.
		red = game.kColors[team][2 * index][0];
		green = game.kColors[team][2 * index][1];
		blue = game.kColors[team][2 * index][2];

		facing = player.facing;
		setClip(0, 0, _w, _h);

		// The selected player gets a yellow ring the size of its cell.
		if (player == game.selected)
		{
			setColor(0xFF, 0xFF, 00);
			g.drawArc(cX, cY, 2 * 9, 2 * 9, 0, 360);
		}

		//Draw arrow over the current target of the selected player
		if (game.selected != null && game.selected.state == 1 && player == game.selected.currentTarget)
		{
			// An off-screen target is shown as an edge arrow pointing toward it; an on-screen
			// target gets a marker above its cell.
			if (cX > _w || cX < -8 || cY > _h || cY < -8)
			{
				int tX = cX, tY = cY;

				//Bring into screen bounds
				if (cX < 0) { tX = 2; arrow = 1; }
				// Tests later in the sequence win, so a target below the screen shows the downward
				// arrow even when it is also off to one side.
				if (cX > _w) { tX = _w - 10; arrow = 3;}

				if (cY < 0) { tY = 2; arrow = 2; }
				if (cY > _h) { tY = _h - 10; arrow = 0; }



				// The arrow is drawn before the culling test below, so a target far off screen
				// still gets its marker.
				drawImageClipped(numbersImg, 9 * arrow, 9, 9, 5, tX, tY);
			}
			else
			drawImageClipped(numbersImg, 0, 9, 9, 5, 4 + cX, -6 + cY);
		}

		//Is this player in view?
		if (cX > _w || cY > _h || cX < -18 || cY < -18)
			return;



		//Determine appropriate frame
		if (player.state == 5)
			p = 3;
		else
		if (player.state == 50)
			p = 4;
		else
		if (player.state == 0x03)
		{
			// The stun kind selects the frame; kind 4 also draws the ball here and again after the
			// sprite.
			if (player.stunKind == 1)
				p = 4;
			else
			if (player.stunKind == 3)
				p = 3;
			else
			if (player.stunKind == 4)
			{
				p = 5;
				drawBall(game.ball);
			}
			else
				p = 5;
		}
		else
		if (player.velX == 0 && player.velY == 0)
			p = 1;
		else
		{
			// The walking cycle steps every 2 ticks through frames 0, 1, 2, 1.
			switch(player.tick / 2 % 4)
			{
				case 0: //Left leg frame
				
					p = 0;
					
				break;
				
				case 1: //Feet together
				case 3:
				
					p = 1;
					
				break;
				
				case 2: //Right leg frame
				
					p = 2;
					
				break;
			}
		}


		// Each table row holds two rectangles of (x, y, w, h); facing % 2 chooses the straight or
		// the diagonal table.
		setClip(0, 0, _w, _h);
		//Draw shirt then stripes
		for (i = 0; i < shirts[p][facing % 2].length; i += 4)
		{
			setColor(red, green, blue);
			// Odd facings read the diagonal table and even facings the straight one. Each facing
			// maps the rectangle into the 18 px cell: for example facing 4 turns it 180°, giving x
			// = 18 - x - w and y = 18 - y - h.
			switch(facing)
			{
				case 1:
				
					q = shirts[p][1][i];
					j = shirts[p][1][i + 1];
					k = shirts[p][1][i + 2];
					h = shirts[p][1][i + 3];
					headX = heads[p][1][0];
					headY = heads[p][1][1];
					
				break;
				
				case 2:
				
					q = 18 - shirts[p][0][i + 1] - shirts[p][0][i + 3];
					j = shirts[p][0][i + 0];
					k = shirts[p][0][i + 3];
					h = shirts[p][0][i + 2];
					
					headX = -heads[p][0][1];
					headY = heads[p][0][0];
					
					break;
					
				case 3:
					
					q = 18 - shirts[p][1][i + 1] - shirts[p][1][i + 3];
					j = shirts[p][1][i + 0];
					k = shirts[p][1][i + 3];
					h = shirts[p][1][i + 2];
					
					headX = -heads[p][1][1];
					headY = heads[p][1][0];
					
				break;
				
				case 4:
				
					q = 18 - shirts[p][0][i] - shirts[p][0][i + 2];
					j = 18 - shirts[p][0][i + 1] - shirts[p][0][i + 3];
					k = shirts[p][0][i + 2];
					h = shirts[p][0][i + 3];
					
					headX = -heads[p][0][0];
					headY = -heads[p][0][1];
					
				break;
				
				case 5:
				
					q = 18 - shirts[p][1][i] - shirts[p][1][i + 2];
					j = 18 - shirts[p][1][i + 1] - shirts[p][1][i + 3];
					k = shirts[p][1][i + 2];
					h = shirts[p][1][i + 3];
					
					headX = -heads[p][1][0];
					headY = -heads[p][1][1];
					
				break;
				
				case 6:
				
					q = shirts[p][0][i + 1];
					j = 18 - shirts[p][0][i] - shirts[p][0][i + 2];
					k = shirts[p][0][i + 3];
					h = shirts[p][0][i + 2];
					
					headX = heads[p][0][1];
					headY = -heads[p][0][0];
					
				break;
				
				case 7:
				
					q = shirts[p][1][i + 1];
					j = 18 - shirts[p][1][i] - shirts[p][1][i + 2];
					k = shirts[p][1][i + 3];
					h = shirts[p][1][i + 2];
					
					headX = heads[p][1][1];
					headY = -heads[p][1][0];
					
				break;
				
				//Normal direction
				default:
					
					q = shirts[p][0][i];
					j = shirts[p][0][i + 1];
					k = shirts[p][0][i + 2];
					h = shirts[p][0][i + 3];
					
					headX = heads[p][0][0];
					headY = heads[p][0][1];
					
				break;
			}
			// The shirt is filled before the body sprite, so the sprite's transparent areas let
			// the colour show through.
			g.fillRect(cX + q, cY + j, k, h);
		}

		//Draw stripes when the stripe colour differs from the shirt colour
		if (game.kColors[team][2 * index][0] != game.kColors[team][(2 * index) + 1][0] || game.kColors[team][2 * index][1] != game.kColors[team][(2 * index) + 1][1] || game.kColors[team][2 * index][2] != game.kColors[team][(2 * index) + 1][2])
		{
			// Stripe entries are line endpoints (x1, y1, x2, y2), mirrored about 17, the last
			// pixel of the cell.
			for (i = 0; i < stripes[p][facing % 2].length; i += 4)
			{
				setColor(game.kColors[team][(2 * index) + 1][0], game.kColors[team][(2 * index) + 1][1], game.kColors[team][(2 * index) + 1][2]);
				switch(facing)
				{
					case 1:
					
						q = stripes[p][1][i];
						j = stripes[p][1][i + 1];
						k = stripes[p][1][i + 2];
						h = stripes[p][1][i + 3];
					
					break;
					
					case 2:
					
						q = 17 - stripes[p][0][i + 1];
						j = stripes[p][0][i];
						k = 17 - stripes[p][0][i + 3];
						h = stripes[p][0][i + 2];
					
					break;
					
					case 3: 
					
						q = 17 - stripes[p][1][i + 1];
						j = stripes[p][1][i];
						k = 17 - stripes[p][1][i + 3];
						h = stripes[p][1][i + 2];
					
					break;
					
					case 4:
					
						q = 17 - stripes[p][0][i];
						j = 17 - stripes[p][0][i + 1];
						k = 17 - stripes[p][0][i + 2];
						h = 17 - stripes[p][0][i + 3];
					
					break;
					
					case 5:
					
						q = 17 - stripes[p][1][i];
						j = 17 - stripes[p][1][i + 1];
						k = 17 - stripes[p][1][i + 2];
						h = 17 - stripes[p][1][i + 3];
					
					break;
					
					case 6:
					
						q = stripes[p][0][i + 1];
						j = 17 - stripes[p][0][i];
						k = stripes[p][0][i + 3];
						h = 17 - stripes[p][0][i + 2];
					
					break;
					
					case 7:
					
						q = stripes[p][1][i + 1];
						j = 17 - stripes[p][1][i];
						k = stripes[p][1][i + 3];
						h = 17 - stripes[p][1][i + 2];
					
					break;
					
					//Normal direction
					default:
						q = stripes[p][0][i];
						j = stripes[p][0][i + 1];
						k = stripes[p][0][i + 2];
						h = stripes[p][0][i + 3];
					break;
				}
				
				g.drawLine(cX + q, cY + j, cX + k, cY + h);
			}
		}

		//Body sprite, rotated to facing
		int modes[] = new int[]{0, 5, 3, 4};
		// (facing % 8) / 2 picks the modes 0, 5, 3 and 4 for facings 0–1, 2–3, 4–5 and 6–7. The
		// source column picks the straight or diagonal sprite, the row is the frame, and a skin
		// above 0 uses the darker sprite sheet.
		drawImageRotated(player.skin > 0 ? playerBlackImg : playerImg, ((facing) % 2) * 18, p * 18, 18, 18, rX - 9, rY - 9, modes[(facing % 8) / 2]);
		
		//Head sprite
		drawImageClipped(headImg, 4 * (player.head), 0, 4, 5, rX - 2 + headX, rY - 2 + headY);
		
		// Drawing the ball again after the sprite puts it on top of the player.
		if (player.state == 0x03 && player.stunKind == 4)
			drawBall(game.ball);
	}
	
	//Draw flag icon for given team index
	public final void drawIcon(int nTeam, int pX, int pY)
	{
		byte nIcon;
	
		// Flags are 12 px cells, 4 per row; for example icon 6 is read from (24, 12). A negative
		// id draws a black square instead.
		if ((nIcon = game.iconIds[nTeam]) >= 0)
			drawImageClipped(flagsImg, 12 * (nIcon % 4), 12 * (nIcon / 4), 12, 12, pX, pY);
		else
		{
			setClip(0, 0, _w, _h);
			g.setColor(0x000000);
			g.fillRect(pX, pY, 12, 12);
		}
	}
	
	//Check if pixel is on in the bit-packed LED data
	public final boolean isLedPixelOn(int index)
	{
		// Bits beyond the loaded data count as off.
		byte data = index / 8 >= led.length ? 0 : led[index / 8];
		
		// Bits are read most significant first; for example index 10 is bit 5 of byte 1.
		if (((data >> (7 - index % 8)) & 1) != 0)
			return true;
		
		return false;
	}

	//Draw LED image from bit-packed led data
	public final void drawLedFrame(int frame, boolean reverse)
	{
		// The 45×30 bit frame is shown as dots on a 2 px grid, inside a 90×60 black panel centred
		// on the screen.
		int drawX = (_w - 90) / 2, drawY = (_h - 60) / 2;
		
		//Each frame is 45x30 bits
		int bit = 1350 * frame;
	
		//Draw beveled edges
		setClip(0, 0, _w, _h);
		setColor(0x55, 0x55, 0x55);
		// The nested fills build a grey bevel from the outside in, each one covering part of the
		// last.
		g.fillRect(drawX - 14, drawY - 10, 118, 60 + 20);
		
		setColor(0x77, 0x77, 0x77);
		g.fillRect(drawX - 13, drawY - 9, 116, 78);

		setColor(0xCC, 0xCC, 0xCC);
		g.fillRect(drawX - 3, drawY - 3, 96, 66);
		
		setColor(0x99, 0x99, 0x99);
		g.fillRect(drawX - 2, drawY - 2, 94, 64);

		setColor(0x77, 0x77, 0x77);
		g.fillRect(drawX - 1, drawY - 1, 92, 62);

		//Draw outer screen frame
		setClip(0, 0, _w, _h);
		setColor(0x00, 0x00, 0x00);
		g.fillRect(drawX, drawY, 90, 60);
		
		// The colour is set before the early return, so it stays set even when the panel is left
		// blank.
		setColor(0xAB, 0xA0, 0x00);
		
		//Negative frame leaves the screen empty
		if (frame < 0)
			return;
		
		//Draw LED data
		for (int y = 0; y < 30; ++y)
		{
			// Each lit bit is a 1 px dot with a 1 px gap, which gives the LED-grid look.
			for (int x = 0; x < 45; ++x)
			{
				if (reverse) //reverse/invert frame
				{
					if (!isLedPixelOn(bit))
						g.fillRect(drawX + 2 * x, drawY + 2 * y, 1, 1);
				}
				else
				{
					if (isLedPixelOn(bit))
						g.fillRect(drawX + 2 * x, drawY + 2 * y, 1, 1);
				}
				
				// bit moves on for every cell, lit or not, so row y starts at frame × 1350 + 45y.
				++bit;
			}
		}
	}
	
	//Draw background pattern from image
	public final void drawBackground()
	{
		// Tiles the 64 px pattern over the screen, or fills black when the pattern is not loaded.
		if (patternImg != null)
		{
			for (int i = 0; i < _h; i += 64)
			for (int j = 0; j < _w; j += 64)
				drawImageClipped(patternImg, 0, 0, 32 * 2, 32 * 2, j, i);
		}
		else
			fillBackground(0);
	}
	
	//Draw text with the small bitmap font
	public final void drawSmallText(String string, int x, int y)
	{
		int index = 0, xPos = x;
		// Text is upper-cased first, so the glyph sheet only needs capitals.
		char c[] = string.toUpperCase().toCharArray();
	
		for (int i = 0; i < c.length; ++i)
		{
			// The index counts glyphs from '0' on a sheet of 16 glyphs per 5 px row; for example
			// 'A' gives 17. Characters below '0' give a negative index.
			index = (c[i] - '0') % 48;
			
			// Index 46 is moved to 93, leaving 46 free for the apostrophe assigned below.
			if (index == 46)
				index = 93;
	
			//Special case for: Ñ
			if (c[i] == '\u00d1')
				index = 12;
				
			if (c[i] == '\'')
				index = 46;
					
			// A negative index only advances the cursor 5 px; other glyphs advance by their width
			// from fontWidths plus 1 px.
			drawImageClipped(fontImg, (index % 16) * 5, (index / 16) * 5, 5, 5, xPos, y);
		
			//space character
			if (index < 0)
				xPos += 5;
			else
				xPos += fontWidths[index] + 1;
		}
	}
}
