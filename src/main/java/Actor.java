/**
 * Moving body on the pitch. It keeps integer pixel coordinates plus 8.8 fixed-point copies, and
 * update advances the copies by velocity with friction, then shifts them back down into x and y.
 * Angles use 256 steps per turn and come from three 64-entry static tables, which loadTables must
 * fill before sine, cosine, arcTangent or any steering method runs. kick, steerTowards and
 * pursueAtSpeed set velocity and the lift/fall pair, and release this body from the Actor in
 * holder.
 */
public class Actor
{
	public int width, height, halfWidth;

	public int x, y;
	public int fixedX, fixedY;
	public int velX, velY;

	public int tick;
	public int state, facing, timer, stunKind;
	public byte skin, head, pace, shooting, passing, tackling;

	public String label;

	public Unit[] teammates, opponents;
	public Actor holder;
	public int lift, fall;

	public Game game;

	private static short[] sineTable, cosTable, atanTable;

	public final int headingTo(int x2, int y2)
	{
		return directionFromTo(0, x, y, x2, y2);
	}

	public final void stun(int ticks, int kind)
	{
		state = DIZZY;
		stunKind = kind;
		timer = ticks;
	}

	private static final int DIZZY = 3;

	public Actor(int width, int height)
	{
		this.width = width;
		this.height = height;

		this.halfWidth = this.width / 2;
	}

	public final void setPosition(int x, int y)
	{
		this.x = x; this.y = y;
		fixedX = this.x << 8; fixedY = this.y << 8;
	}

	public final void setParams(int[] params)
	{
		skin = (byte) params[0];
		head = (byte) params[1];

		pace = (byte) params[2];
		shooting = (byte) params[3];

		passing = (byte) params[4];
		tackling = (byte) params[5];
	}

	public final int directionFromTo(int current, int x1, int y1, int x2, int y2)
	{
		int dx = x2 - x1;
		int dy = y2 - y1;

		// Zero displacement keeps the previous facing instead of reading a meaningless angle.
		if (dx == 0 && dy == 0) return current;

		int a = arcTangent(dy, dx);

		// Rounds the angle to the nearest 32-step eighth and rotates it by two. So angle 0 (toward
		// +x) gives 2 and angle 64 (toward +y) gives 4, the same axes kick uses for those codes.
		return ((a + 16)/32 + 2) % 8;
	}

	public final void dampen()
	{
		// Only diagonal motion is slowed. If either component is zero nothing changes; otherwise
		// both keep 70%, so 300 becomes 210.
		if (velX == 0 || velY == 0) return;

		velX *= 7; velX /= 10;	 
		velY *= 7; velY /= 10;
	}

	public static final void loadTables(Application app)
	{
		// Three consecutive 128-byte blocks, each holding 64 big-endian 16-bit values: sine, then
		// cosine, then arctangent.
		byte[] buffer = new byte[256+128];
		app.game.loadFile(buffer, "/Trig.bin");

		sineTable = new short[64];
		cosTable = new short[64];
		atanTable = new short[64];

		for (int i=0; i<64; i++)
		{
			sineTable[i] = (short) ((buffer[2*i] & 0xff) << 8 | (buffer[2*i+1] & 0xff));
			cosTable[i] = (short) ((buffer[128 + 2*i] & 0xff) << 8 | (buffer[128 + 2*i+1] & 0xff));
			atanTable[i] = (short) ((buffer[256 + 2*i] & 0xff) << 8 | (buffer[256 + 2*i+1] & 0xff));
		}
	}

	public static final int sine(int t)
	{
		while (t < 0) t += 256;

		int p, y;

		p = t % 256 ;

		// Folds the angle into one quadrant. Quadrants 0 and 2 read the table forward and 1 and 3
		// read it mirrored, so t = 70 reads entry 63 - 6 = 57.
		if (((p >> 6) % 2) == 0)
			y = sineTable[p % 64];
		else
			y = sineTable[63 - (p % 64)];

		if ((p >= 128)) y *= -1;

		return y;
	}

	public static final int cosine(int t)
	{
		while (t < 0) t += 256;

		int p, y;

		p = t % 256;

		if (((p >> 6) % 2) == 0)
			y = cosTable[p % 64];
		else
			y = cosTable[63 - (p % 64)];

		if ((p >> 6 == 1) || (p >> 6 == 2)) y *= -1;

		return y;
	}

	public static final int arcTangent(int y, int x)
	{
		int i = 0;

		int a;

		// The ratio |y|*1024/|x| is matched against the first atanTable entry not below it. A
		// vertical vector uses 99999, and the scan never passes index 63.
		if (x != 0)
			a = (y << 10) / x;
		else
			a = 99999;

		if (a < 0) a = -a;

		while (atanTable[i] < a && i < 63)
		{
			i++;
		}

		// Reflects the first-quadrant step i into the quadrant given by the signs, so results stay
		// within 0..255.
		if (y >= 0 && x >= 0) return i;
		if (y >= 0 && x < 0) return 128 - i;
		if (y < 0 && x < 0) return 128 +  i;

		return (256 - i) % 256;
	}

	/**
	 * Unlike setPosition, this also stops motion, clears lift and frees the holder by setting its
	 * state to 0 without a stun.
	 */
	public final void teleport(int x, int y)
	{
		this.x = x; this.y = y;
		fixedX = x << 8; fixedY = y << 8;

		velX = velY = 0;
		lift = 0;

		if (holder != null) holder.state = 0;
		holder = null;
	}

	public final void kick(int dir, int power, int horizontal)
	{
		// Diagonals put half the power on each axis. The straight vertical codes 0 and 4 take
		// horizontal as sideways drift.
		if (power > 1280) power = 1280;
	
		switch (dir)
		{
			case 0: velX = horizontal; velY = -power; break;
			case 1: velX = power/2; velY = -power/2; break;
			case 2: velX = power; velY = 0; break;
			case 3: velX = power/2; velY = power/2; break;
			case 4: velX = horizontal; velY = power; break;
			case 5: velX = -power/2; velY = power/2; break;
			case 6: velX = -power; velY = 0; break;
			case 7: velX = -power/2; velY = -power/2; break;
		}

		// A holder that loses the ball is stunned for 6 ticks, which sets state 3 and Actor.timer.
		if (holder != null) holder.stun(6, 0);
		holder = null;

		lift = 0;
		// update raises fall by 256 per step up to 1024. While fall is negative it adds to lift;
		// once positive it drains it.
		fall = -power;
	}

	public final void pursue(Unit other, int impulse, int wobble)
	{
		steerTowards(other.x, other.y, impulse, wobble);

		Game.screen.playSound(4, 1);
	}

	public final void steerTowards(int ax, int ay, int power, int wobble)
	{
		if (power > 1536) power = 1536;

		int dx = ax - x;
		int dy = ay - y;

		// wobble is in the same 256-step angle units and turns the shot off the direct line.
		int heading = arcTangent(dy, dx) + wobble;

		velX = (cosine(heading) >> 2) * power >> 8;
		velY = (sine(heading) >> 2) * power >> 8;

		if (holder != null) holder.stun(6, 0);
		holder = null;
		lift = 0;

		fall = -power;

		Game.screen.playSound(4, 1);
	}

	public final void pursueAtSpeed(Unit other, int power)
	{
		if (power > 1536) power = 1536;

		int dx = other.x - x;
		int dy = other.y - y;

		int heading = arcTangent(dy, dx);

		velX = (cosine(heading) >> 2) * power >> 8;
		velY = (sine(heading) >> 2) * power >> 8;

		holder = null;
		// Unlike steerTowards, the holder is dropped without a stun and lift starts at 768.
		lift = 768;

		fall = -power;
	}

	public void update()
	{
		tick++;

		int ox = x, oy = y;

		fixedX += velX; fixedY += velY;

		x = (fixedX >> 8); y = (fixedY >> 8);

		// Friction takes 36 per step off each component. Both are zeroed once both are under 36,
		// so velX 100 goes 64, then 28, then 0 if velY is small too.
		if (velX > 0) velX -= 36;
		if (velX < 0) velX += 36;
		if (velY > 0) velY -= 36;
		if (velY < 0) velY += 36;

		if (Math.abs(velX) < 36 && Math.abs(velY) < 36) velX = velY = 0;

		facing = directionFromTo(facing, ox, oy, x, y);

		if (fall < 1024) fall += 256;
		// Example for a kick of power 1280: fall runs -1024, -768, -512, -256, 0, so lift climbs
		// 1024, 1792, 2304, 2560, 2560 before it shrinks back to 0.
		lift = Math.max(0, lift - fall);
	}
}
