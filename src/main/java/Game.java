import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The game: the state of every screen, the data, the league and the match between the user's
 * side 0 (homePlayers, homeTeam) and the rival side 1 (awayPlayers, awayTeam). Application calls
 * update once a tick and GameScreen draws what it leaves.
 */
public final class Game
{
	//Text alignment flags of GameScreen
	private static final int H_CENTER = 2;
	private static final int TEXT_SHADOW = 0x1000;

	//Players in a team's squad: the keeper, ten outfield players and the bench
	private static final int SQUAD = 16;

	//Goals a special player needs, and the mouth of both goals
	private static final int SPECIAL_GOALS = 30;
	private static final int POST_LEFT = 74, POST_RIGHT = 106;

	public static GameScreen screen;
	public static Random random = new Random();

	//Ten rows of {column from the own goal 0..3, row across 0..6}: units 8 and 9 kick off, 2
	//throws in and 5 takes penalties
	public static int formations[][][] =
	{
		{{0, 0}, {0, 2}, {0, 4}, {0, 6}, {2, 0}, {1, 2}, {1, 4}, {2, 6}, {3, 2}, {3, 4}},
		{{0, 0}, {0, 2}, {0, 4}, {0, 6}, {1, 1}, {2, 3}, {1, 5}, {3, 0}, {3, 6}, {3, 3}},
		{{0, 1}, {0, 3}, {0, 5}, {2, 0}, {1, 2}, {2, 3}, {1, 4}, {2, 6}, {3, 2}, {3, 4}},
		{{0, 0}, {0, 2}, {0, 3}, {0, 4}, {0, 6}, {2, 1}, {1, 3}, {2, 5}, {3, 2}, {3, 4}}
	};

	public Application app;

	//Phone state
	public boolean paused, shown, soundOn = true, vibrateOn = true;

	//Screens
	public int phase, tick, waitTicks;
	public boolean setState, setScreen;
	public int cursor, option, selection, index, secondIndex, subState, stage;
	public boolean toggle, hasSecondChoice;
	public byte reserved[] = new byte[3];
	public String scores;
	public byte homeKitTeam, awayKitTeam;
	public Unit shownSpecial;

	//Data
	public String sData[][], tNames[], pData[][], specialList[];
	public int pValues[][][], ranks[][];
	public byte iconIds[];
	public short kColors[][][];

	//League, and the goals that earn special players
	public RoundRobinSchedule schedule;
	public int homeTeam, awayTeam, goalsTotal;
	public boolean saved;

	//Match
	public Actor ball;
	public Unit homePlayers[], awayPlayers[], ballTeam[];
	public Player homeKeeper, awayKeeper;
	public Unit ballOwner, selected, shooter;
	public boolean passRequested, walking;
	public int currentSide, penalty, goalX = 90, upAngle = 128, downAngle = 0;
	public int focusX, focusY, ballX, homeScore, awayScore, timeElapsed;
	public int firstKickOff, kickOffSide;

	public Game(Application app)
	{
		this.app = app;
		loadTables();

		//A league to show until one is started or continued
		schedule = new RoundRobinSchedule(tNames.length, false);
		schedule.setSlots(SQUAD, 0);
		saved = load(false);
		fixture();
	}

	//Random number from 0 to n - 1
	public static int randomBelow(int n)
	{
		return (random.nextInt() & 0x7FFFFFFF) % n;
	}

	private static int wrap(int value, int n)
	{
		return (value % n + n) % n;
	}

	//Read a whole resource
	public final byte[] readResource(String path)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			InputStream in = getClass().getResourceAsStream(path);
			int c;
			while ((c = in.read()) >= 0)
				bytes.write(c);
			in.close();
		}
		catch (Exception e) { }

		return bytes.toByteArray();
	}

	//Fill the buffer from the start of a resource
	public final void loadFile(byte buffer[], String path)
	{
		byte data[] = readResource(path);
		System.arraycopy(data, 0, buffer, 0, Math.min(data.length, buffer.length));
	}

	//Split text into rows of comma-separated fields; the strings and teams are read with it too
	public final String[][] parseSounds(byte data[])
	{
		String text = new String(data);
		Vector rows = new Vector();
		int start, end;

		for (start = 0; start < text.length(); start = end + 1)
		{
			if ((end = text.indexOf('\n', start)) < 0)
				end = text.length();
			if (end == start)
				continue;

			String line = text.substring(start, end);
			Vector fields = new Vector();
			int from = 0, to;
			do
			{
				to = line.indexOf(',', from);
				fields.addElement(line.substring(from, to < 0 ? line.length() : to));
				from = to + 1;
			}
			while (to >= 0);

			String row[] = new String[fields.size()];
			fields.copyInto(row);
			rows.addElement(row);
		}

		String table[][] = new String[rows.size()][];
		rows.copyInto(table);
		return table;
	}

	//Load the strings table, the teams and the special players
	private final void loadTables()
	{
		String rows[][] = parseSounds(readResource("/strings.txt"));
		sData = new String[39][];

		for (int i = 0; i < rows.length; ++i)
		{
			String row[] = new String[rows[i].length - 1];
			System.arraycopy(rows[i], 1, row, 0, row.length);
			sData[Integer.parseInt(rows[i][0])] = row;
		}

		rows = parseSounds(readResource("/teams.txt"));
		int teams = 0, specials = 0, i, k;

		for (i = 0; i < rows.length; ++i)
		{
			if (rows[i][0].equals("team"))
				++teams;
			if (rows[i][0].equals("special"))
				++specials;
		}

		tNames = new String[teams];
		iconIds = new byte[teams];
		kColors = new short[teams][4][3];
		pData = new String[teams][SQUAD];
		pValues = new int[teams][SQUAD][];
		specialList = new String[specials];
		ranks = new int[specials][];

		int team = -1, player = 0;
		specials = 0;

		for (i = 0; i < rows.length; ++i)
		{
			String row[] = rows[i];

			if (row[0].equals("team"))
			{
				tNames[++team] = row[1];
				iconIds[team] = (byte) Integer.parseInt(row[2]);
				for (k = 0; k < 12; ++k)
					kColors[team][k / 3][k % 3] = (short) Integer.parseInt(row[3 + k]);
				player = 0;
			}
			else
			if (row[0].equals("special"))
			{
				specialList[specials] = row[1];
				ranks[specials++] = values(row, 2);
			}
			else
			{
				pData[team][player] = row[0];
				pValues[team][player++] = values(row, 1);
			}
		}
	}

	//Skin, head, pace, shooting, passing and tackling, as setParams takes them
	private static int[] values(String row[], int from)
	{
		int v[] = new int[6];
		for (int k = 0; k < 6; ++k)
			v[k] = Integer.parseInt(row[from + k]);
		return v;
	}

	//First refresh after the screen is shown again: draw the whole screen anew
	public final void reloadAssets()
	{
		show(phase);
	}

	//Enter a phase and draw its screen
	public final void show(int phase)
	{
		//The menu opens on its first entry
		if (phase == 46 && this.phase != 46)
			cursor = 0;
		this.phase = phase;
		setState = true;
		screen.dirty = true;
		setScreen = phase == 46 || phase == 57;
	}

	//Long team names keep the initials of all words but the last
	public final String abbreviate(String name)
	{
		int space = name.lastIndexOf(' ');
		if (space < 0)
			return name;

		String s = "";
		for (int i = 0; i < space; ++i)
			if (i == 0 || name.charAt(i - 1) == ' ')
				s += name.charAt(i) + ". ";
		return s + name.substring(space + 1);
	}

	//Goals counted towards special player k, out of 30
	public final int countFor(int k)
	{
		return Math.min(SPECIAL_GOALS, goalsTotal / (k + 1));
	}

	//One tick of the game
	public final void update()
	{
		int key = screen.keyAction, dx = screen.offsetX, dy = screen.offsetY;

		//A press acts once; in a match the arrows act while held
		screen.keyAction = 0;
		if (phase != 20 && phase != 25)
			screen.offsetX = screen.offsetY = 0;

		++tick;

		switch (phase)
		{
			case 46:
				menu(key, dy);
			break;

			//Team selection
			case 40:
				if (dy != 0)
					cursor = wrap(cursor + dy, 3);
				if (dx != 0 && cursor == 0)
					homeTeam = wrap(homeTeam + dx, tNames.length);
				if (dx != 0 && cursor == 1)
					toggle = !toggle;
				if (dx != 0 && cursor == 2)
					option = wrap(option + dx, sData[18].length);

				if (key == 1)
					show(46);
				else
				if (key == -1 || key == 2)
					show(41);
				else
				if (dx != 0 || dy != 0)
					show(40);
			break;

			//Tactics
			case 41:
				if (dx != 0)
				{
					selection = wrap(selection + dx, formations.length);
					show(41);
				}
				if (key == 1)
					show(40);
				if (key == -1 || key == 2)
					newLeague();
			break;

			//Fixtures
			case 45:
				if (key == 1)
					show(46);
				if (key == -1 || key == 2)
				{
					cursor = index = secondIndex = 0;
					hasSecondChoice = false;
					show(54);
				}
			break;

			case 54:
			case 56:
				lineUp(key, dx, dy);
			break;

			//Round intro: the match images load behind it
			case 11:
				if (--waitTicks <= 0 || key != 0)
					startMatch();
			break;

			case 20:
			case 25:
				if (key == -1 || key == 1)
					substitutions();
				else
					play(key, dx, dy);
			break;

			//LED screens: goal, half time, full time
			case 48:
			case 50:
			case 52:
				if (tick % 3 == 0)
					setState = true;
				if (--waitTicks <= 0 || key != 0)
				{
					if (phase == 48)
						kickOff(kickOffSide);
					if (phase == 50)
						secondHalf();
					if (phase == 52)
						endMatch();
				}
			break;

			//Standings
			case 57:
				if (key == 1)
					show(46);
				if (key == -1 || key == 2)
				{
					if (schedule.finished)
						champion();
					else
						nextRound();
				}
			break;

			//Champion
			case 53:
				if (key != 0)
					show(46);
			break;

			case 55:
				specialPlayers(key, dx);
			break;
		}
	}

	//Main menu
	private final void menu(int key, int dy)
	{
		if (dy != 0)
		{
			cursor = wrap(cursor + dy, sData[0].length);
			show(46);
		}

		if (key != -1 && key != 2)
			return;

		screen.playSound(0, 1);
		switch (cursor)
		{
			case 0:
				show(40);
			break;

			case 1:
				if (saved)
				{
					load(true);
					homeTeam = schedule.seedValue;
					option = schedule.mode;
					toggle = schedule.ranked;
					if (schedule.finished)
						champion();
					else
						nextRound();
				}
			break;

			case 2:
				subState = 0;
				screen.loadImages();
				show(55);
			break;

			case 3:
				soundOn = !soundOn;
				show(46);
			break;

			case 4:
				vibrateOn = !vibrateOn;
				show(46);
			break;

			case 5:
				app.exit();
			break;
		}
	}

	//Draw the layer of the menu or the standings
	public final void drawOverlay(Graphics g)
	{
		int i, h = screen._h;

		if (phase == 46)
		{
			for (i = 0; i < sData[0].length; ++i)
			{
				String s = sData[0][i];
				if (i == 3)
					s += ": " + sData[1][soundOn ? 1 : 0];
				if (i == 4)
					s += ": " + sData[1][vibrateOn ? 1 : 0];

				screen.processLine(s, 0, (i + 1) * h / 8, i == cursor ? 0xFFFF00 : i == 1 && !saved ? 0x808080 : 0xFFFFFF, H_CENTER | TEXT_SHADOW, 0);
			}
			return;
		}

		//Standings: team, points, won, drawn, lost and goals of each rank
		int x[] = {-8, 74, 94, 108, 122, 136}, line = screen.font[0].getHeight();
		for (i = 0; i < 6; ++i)
			screen.processLine(sData[2][i], x[i], 4, 0xFFFF00, TEXT_SHADOW, 0);

		for (i = 0; i < schedule.standings.length; ++i)
		{
			short row[] = schedule.standings[i];
			String name = tNames[row[0]];
			String cells[] = {(i + 1) + ". " + (name.length() > 10 ? abbreviate(name) : name), "" + row[1], "" + row[2], "" + row[4], "" + row[3], row[5] + ":" + row[6]};

			for (int k = 0; k < 6; ++k)
				screen.processLine(cells[k], x[k], 6 + (i + 1) * line, row[0] == homeTeam ? 0xFFFF00 : 0xFFFFFF, TEXT_SHADOW, 0);
		}
		screen.processLine(sData[26][0], 5 - screen.wIndent, h - screen.gridHeight, 0xFFFF00, TEXT_SHADOW, 0);
	}

	//Start a league with the choices of the team selection
	private final void newLeague()
	{
		schedule = new RoundRobinSchedule(tNames.length, toggle);
		schedule.seedValue = homeTeam;
		schedule.mode = (byte) option;
		schedule.setSlots(SQUAD, 0);
		addSpecials();
		save();
		nextRound();
	}

	private final void nextRound()
	{
		fixture();
		show(45);
	}

	//The user's rival in the round: the user's team is first in the fixture when it plays at home
	private final void fixture()
	{
		awayTeam = schedule.opponentOf((byte) homeTeam);
		byte fixture[][] = schedule.table[schedule.round];
		schedule.firstTurn = false;
		for (int i = 0; i < fixture.length; ++i)
			if (fixture[i][0] == homeTeam)
				schedule.firstTurn = true;

		homeKitTeam = (byte) homeTeam;
		awayKitTeam = (byte) awayTeam;
	}

	private final void champion()
	{
		screen.loadCupImage();
		show(53);
	}

	//Special players earned by the goals join the squad
	private final void addSpecials()
	{
		int earned = 0;
		while (earned < specialList.length && countFor(earned) >= SPECIAL_GOALS)
			++earned;

		while (schedule.slotCount < SQUAD + earned)
		{
			schedule.slots[schedule.slotCount] = (byte) (100 + schedule.slotCount - SQUAD);
			++schedule.slotCount;
		}
	}

	//Line-up before a match (54) and substitutions during it (56)
	private final void lineUp(int key, int dx, int dy)
	{
		boolean bench = phase == 56;

		if (hasSecondChoice)
		{
			if (dx != 0)
			{
				//The line-up offers the whole squad, the substitutions the bench
				int first = bench ? 11 : 0;
				do
					secondIndex = first + wrap(secondIndex - first + dx, schedule.slotCount - first);
				while (secondIndex == index);
			}

			if (key == 1)
				hasSecondChoice = false;
			if (key == -1 || key == 2)
				swap(bench);
		}
		else
		{
			if (dy != 0)
				cursor = wrap(cursor + dy, 2);
			if (dx != 0 && cursor == 0)
			{
				selection = wrap(selection + dx, formations.length);
				if (bench)
					for (int i = 0; i < 10; ++i)
						setBase(homePlayers[i], formations[selection][i]);
			}
			if (dx != 0 && cursor == 1)
				index = wrap(index + dx, 11);

			if (key == 2 && cursor == 1 && schedule.slotCount > 11)
			{
				hasSecondChoice = true;
				secondIndex = bench ? 11 : index == 0 ? 1 : 0;
			}

			if (key == -1 || key == 1)
			{
				if (bench)
				{
					show(20);
					return;
				}

				if (key == 1)
				{
					show(45);
					return;
				}

				waitTicks = 30;
				show(11);
				return;
			}
		}

		show(phase);
	}

	//Swap the chosen slots; a substitution brings the bench player onto the pitch
	private final void swap(boolean bench)
	{
		byte slots[] = schedule.slots;
		int used = 0;

		if (bench)
		{
			while (used < 3 && reserved[used] >= 0)
				++used;
			if (used == 3 || slots[secondIndex] == reserved[0] || slots[secondIndex] == reserved[1] || slots[secondIndex] == reserved[2])
				return;
			reserved[used] = slots[index];
		}

		byte b = slots[index];
		slots[index] = slots[secondIndex];
		slots[secondIndex] = b;
		hasSecondChoice = false;

		if (!bench)
			return;

		if (index == 0)
		{
			sign(homeKeeper, homeTeam, slots[0], 0);
			homeKeeper.configure(90, 8, 0, 0);
			return;
		}

		//The new player walks on from the side line
		Unit u = homePlayers[index - 1];
		if (ball.holder == u)
			ball.holder = null;
		sign(u, homeTeam, slots[index], 0);
		u.setup(u.baseV, u.baseR, 0);
		u.setPosition(-u.width, u.y);
	}

	private final void substitutions()
	{
		scores = homeScore + " - " + awayScore;
		cursor = 0;
		index = 1;
		secondIndex = 11;
		hasSecondChoice = false;
		show(56);
	}

	//The special players, one at a time: the player walks on his square, then his values show
	private final void specialPlayers(int key, int dx)
	{
		if (key == 1)
		{
			screen.unloadImages();
			show(46);
			return;
		}

		if (subState != 10)
		{
			if (key == 2 || key == -1)
			{
				subState = 10;
				meet(0);
			}
			return;
		}

		if (dx != 0)
			meet(wrap(index + dx, specialList.length));

		if (stage < 3)
		{
			if (++shownSpecial.tick % 16 == 0)
			{
				shownSpecial.facing = (shownSpecial.facing + 2) % 8;
				++stage;
			}
			screen.dirty = true;
		}
	}

	private final void meet(int k)
	{
		index = k;
		stage = 0;
		shownSpecial = new Unit(this, 0, null);
		shownSpecial.setParams(ranks[k]);
		shownSpecial.velX = 256;
		screen.dirty = true;
	}

	//Give a body the values and name of a squad slot: below 100 a player of the team, from 100
	//a special player; bonus raises the values of hard rivals
	private final void sign(Actor body, int team, int slot, int bonus)
	{
		int v[] = slot < 100 ? pValues[team][slot] : ranks[slot - 100];
		int p[] = new int[6];

		for (int k = 0; k < 6; ++k)
			p[k] = k < 2 ? v[k] : Math.min(9, v[k] + bonus);

		body.setParams(p);
		body.label = slot < 100 ? pData[team][slot] : specialList[slot - 100];
	}

	private final void setBase(Unit u, int place[])
	{
		u.baseV = 15 + 25 * place[1];
		u.baseR = 20 + 17 * place[0];
	}

	//Both teams, the keepers and the ball, then the first kick-off
	private final void startMatch()
	{
		screen.loadImages();

		ball = new Actor(6, 6);
		homePlayers = new Unit[10];
		awayPlayers = new Unit[10];
		homeKeeper = new Player(this);
		awayKeeper = new Player(this);
		currentSide = 0;
		homeScore = awayScore = timeElapsed = 0;
		reserved[0] = reserved[1] = reserved[2] = -1;
		ballTeam = homePlayers;

		int bonus = schedule.ranked ? 2 : 0, i;
		int rival[][] = formations[awayTeam % formations.length];

		for (i = 0; i < 10; ++i)
		{
			homePlayers[i] = new Unit(this, i, ball);
			awayPlayers[i] = new Unit(this, i, ball);
		}

		for (i = 0; i < 10; ++i)
		{
			sign(homePlayers[i], homeTeam, schedule.slots[i + 1], 0);
			setBase(homePlayers[i], formations[selection][i]);
			homePlayers[i].setup(homePlayers[i].baseV, homePlayers[i].baseR, 0);

			sign(awayPlayers[i], awayTeam, i + 1, bonus);
			setBase(awayPlayers[i], rival[i]);
			awayPlayers[i].setup(awayPlayers[i].baseV, awayPlayers[i].baseR, 1);
		}

		sign(homeKeeper, homeTeam, schedule.slots[0], 0);
		sign(awayKeeper, awayTeam, 0, bonus);
		homeKeeper.configure(90, 8, 0, 0);
		awayKeeper.configure(90, 8, 1, 0);

		//The side at home kicks off first
		firstKickOff = schedule.firstTurn ? 0 : 1;
		kickOff(firstKickOff);
	}

	//Units walk to their places; then unit 9 of the side passes from the centre to unit 8
	private final void kickOff(int side)
	{
		ballTeam = side == 0 ? homePlayers : awayPlayers;
		ball.teleport(90, 120);
		penalty = 0;
		passRequested = false;
		walking = true;
		waitTicks = 100;

		for (int i = 0; i < 10; ++i)
		{
			homePlayers[i].state = awayPlayers[i].state = 4;
			homePlayers[i].arrived = awayPlayers[i].arrived = false;
		}

		focusX = ballX = 90;
		focusY = 120;
		screen.playSound(1, 1);
		show(20);
	}

	private final void secondHalf()
	{
		currentSide = 1 - currentSide;
		homeKeeper.configure(90, 8, 0, 0);
		awayKeeper.configure(90, 8, 1, 0);
		kickOff(1 - firstKickOff);
	}

	//One tick of the match
	private final void play(int key, int dx, int dy)
	{
		int i;

		if (walking)
		{
			boolean arrived = true;
			for (i = 0; i < 10; ++i)
				arrived &= homePlayers[i].arrived && awayPlayers[i].arrived;

			if (arrived || --waitTicks <= 0)
			{
				walking = false;
				Unit taker = ballTeam[9];
				taker.setPosition(90, 120);
				taker.engage();
				passRequested = true;

				for (i = 0; i < 10; ++i)
				{
					if (homePlayers[i] != taker)
						homePlayers[i].state = 0;
					if (awayPlayers[i] != taker)
						awayPlayers[i].state = 0;
				}
			}
		}

		ballOwner = ball.holder instanceof Unit ? (Unit) ball.holder : null;
		selected = null;

		//Nobody chases the ball while a set piece or a penalty shot is under way
		if (!walking && !setPiece() && penalty == 0)
		{
			//The user drives his unit holding the ball, else the one nearest it
			if (ballOwner != null && ballOwner.teammates == homePlayers)
				selected = ballOwner;
			else
				for (i = 0; i < 10; ++i)
					if (selected == null || distance(homePlayers[i], ball) < distance(selected, ball))
						selected = homePlayers[i];

			chase(homePlayers, selected);
			chase(awayPlayers, null);
		}

		goalX = POST_LEFT + 4 + randomBelow(POST_RIGHT - POST_LEFT - 7);

		homeKeeper.update(ball);
		awayKeeper.update(ball);

		for (i = 0; i < 10; ++i)
		{
			Unit u = homePlayers[i];
			if (u == selected && (u.state == 1 || u.state == 2 || u.state == 3 || u.state == 5))
				u.interact(ball, dx, dy, key == 2);
			else
				u.update();

			awayPlayers[i].update();
		}

		ball.update();

		if (!walking)
		{
			++timeElapsed;
			rules();
		}

		focusX = ballX = ball.x;
		focusY = ball.y;

		if (phase == 20 || phase == 25)
		{
			phase = 25;
			screen.dirty = true;
		}
	}

	//The unit of a side nearest a ball the side does not hold chases it, the rest keep their
	//places; the user's side chases with the selected unit
	private final void chase(Unit team[], Unit chaser)
	{
		boolean loose = ball.holder == null || (ball.holder instanceof Unit && ball.holder.teammates != team);

		if (chaser == null && loose)
		{
			int best = 10000;
			for (int i = 0; i < 10; ++i)
				if (team[i].state == 0 || team[i].state == 2)
					if (team[i].rangeToTarget() < best)
						best = (chaser = team[i]).rangeToTarget();
		}

		for (int i = 0; i < 10; ++i)
		{
			Unit u = team[i];
			if (u.state == 4 && u.arrived)
				u.state = 0;
			if (u == chaser && loose && u.state == 0)
				u.state = 2;
			if ((u != chaser || !loose) && u.state == 2)
				u.state = 0;
		}
	}

	//A throw-in, or a penalty, is under way
	private final boolean setPiece()
	{
		for (int i = 0; i < 10; ++i)
			if (homePlayers[i].state >= 6 || awayPlayers[i].state >= 6)
				return true;
		return false;
	}

	//Set every unit to a state: 6 starts a throw-in, 8 a penalty and 0 ends them
	public final void setPossession(int state)
	{
		for (int i = 0; i < 10; ++i)
			homePlayers[i].state = awayPlayers[i].state = state;
	}

	//Goals, lines, fouls and the clock
	private final void rules()
	{
		int i;

		//The whistle at half and full time comes first
		if (timeElapsed == duration() / 2 || timeElapsed >= duration())
		{
			led(timeElapsed >= duration() ? 52 : 50);
			return;
		}

		if (ball.y < 0 || ball.y > 240)
		{
			//The side that attacks this goal
			int side = ball.y < 0 ? currentSide : 1 - currentSide;
			penalty = 0;

			if (ball.x >= POST_LEFT && ball.x <= POST_RIGHT)
			{
				if (side == 0)
					++homeScore;
				else
					++awayScore;

				kickOffSide = 1 - side;
				screen.playSound(2, 1);
				screen.vibrate(200);
				led(48);
				return;
			}

			//The keeper of this goal takes the ball
			Player keeper = side == 0 ? awayKeeper : homeKeeper;
			setPossession(0);
			keeper.setPosition(keeper.lane, keeper.startY);
			keeper.claimBall();
		}
		else
		if (ball.x < 0 || ball.x > 180)
		{
			//A throw-in by the other side
			penalty = 0;
			ball.teleport(ball.x < 0 ? 0 : 180, Math.max(1, Math.min(239, ball.y)));
			ballTeam = ballTeam == homePlayers ? awayPlayers : homePlayers;
			setPossession(6);
		}

		//A unit knocked down by a lunge in the area it attacks wins a penalty
		for (i = 0; i < 20 && penalty == 0; ++i)
		{
			Unit u = i < 10 ? homePlayers[i] : awayPlayers[i - 10];
			boolean up = u.side == currentSide;

			if (u.state == 3 && u.stunKind == 1 && u.timer >= 9 && u.x >= 50 && u.x <= 130 && (up ? u.y < 40 : u.y > 200))
			{
				penalty = 1;
				ball.teleport(90, up ? 42 : 198);
				ballTeam = u.teammates;
				setPossession(8);
				screen.playSound(1, 1);
			}
		}

		//The penalty ends when the ball is held or stops
		if (penalty != 0 && !setPiece() && (ball.holder != null || (ball.velX == 0 && ball.velY == 0)))
			penalty = 0;
	}

	private final void led(int phase)
	{
		screen.frame = 0;
		waitTicks = 40;
		if (phase != 48)
			screen.playSound(phase == 50 ? 1 : 3, 1);
		show(phase);
	}

	//Length of a match in ticks, by the option of the team selection
	public final int duration()
	{
		return 2400 * (schedule.mode + 1);
	}

	//The result goes to the league with the other matches of the round
	private final void endMatch()
	{
		screen.unloadImages();

		schedule.assignScores();
		schedule.setResult((byte) homeTeam, (byte) homeScore);
		schedule.setResult((byte) awayTeam, (byte) awayScore);
		schedule.playRound();
		schedule.finished = schedule.round >= schedule.table.length;

		goalsTotal += homeScore;
		addSpecials();
		save();
		show(57);
	}

	//Approximate distance between two bodies
	public final int distance(Actor a, Actor b)
	{
		int dx = Math.abs(a.x - b.x), dy = Math.abs(a.y - b.y);
		return Math.max(dx, dy) + Math.min(dx, dy) / 2;
	}

	//Angle from b to a, 256 units a turn
	public final int angleBetween(Actor a, Actor b)
	{
		return Actor.arcTangent(a.y - b.y, a.x - b.x);
	}

	//Each keeper registers the rival units: each unit's score, for passes and runs
	public final void register(Unit unit, Player keeper)
	{
		unit.priority = unit.evaluate(unit);
	}

	//Store the goal count and the league in the phone's record store
	public final void save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(goalsTotal);
			schedule.save(out);

			byte data[] = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("league", true);
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
			saved = true;
		}
		catch (Exception e) { }
	}

	//Read the goal count, and the league too when asked; false when nothing is stored
	public final boolean load(boolean league)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("league", true);
			boolean found = store.getNumRecords() > 0;

			if (found)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				goalsTotal = in.readInt();
				if (league)
				{
					schedule = new RoundRobinSchedule(tNames.length, false);
					schedule.load(in);
				}
			}
			store.closeRecordStore();
			return found;
		}
		catch (Exception e) { }

		return false;
	}
}
