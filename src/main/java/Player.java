/**
 * One team member, run as a state machine by update(target), which takes the ball each call. He
 * drifts to a home spot (lane, startY) and switches to chasing when the ball comes within REACH
 * near it. claimBall snaps the ball to him and starts a 30-step carry, after which he kicks toward
 * direction. chooseAction can instead project a fast ball's path and send him sideways to cut it
 * off. Movement adds velocity to the fixed-point position with no friction, so a velocity lasts
 * until a state overwrites it.
 */
public final class Player extends Actor
{
	private static final int POSITIONING = 0, HOLDING = 1, CHASING = 2, DIZZY = 3, KICKING = 4, INTERCEPTING = 50;

	public int speed, direction;
	public int team, lane, startY;
	public Actor target;
	public static int REACH = 32;

	/* The player's own countdown, separate from Actor.timer. */
	public int countdown;

	public Player(Game game)
	{
		super(12,12);
		this.game = game;
		state = POSITIONING;
	}

	/**
	 * The team equal to currentSide starts at 240 - zone facing direction 0, and the other team
	 * starts at zone facing 4. For example, a home player with pace 3 gets speed 288 + 78 = 366.
	 */
	public final void configure(int lane, int zone, int team, int sharp)
	{
		if (team == 0)
		{
			teammates = game.homePlayers; opponents = game.awayPlayers;
			// The home team gets a base 32 higher (288 against 256) before the same pace bonus.
			speed = 288 + pace*26;
		}
		else 
		{
			teammates = game.awayPlayers; opponents = game.homePlayers;
			speed = 256 + pace*26;
		}

		this.team = team;
		this.lane = lane;

		if (game.currentSide == this.team)  { this.direction = 0; startY = 240 - zone; }
		else { this.direction = 4; startY = zone; }

		this.x = lane;
		this.y = startY;

		fixedX = x << 8;
		fixedY = y << 8;

		facing = direction;
	}

	public final void registerOpponents()
	{
		// Assumes opponents holds at least ten entries.
		for (int i=0; i<10; i++)
			game.register(opponents[i], this);
	}

	public final void update(Actor target)
	{
		this.target = target;

		tick++;
		int dx=0, dy=0;

		// tick restarts at 0 on each state change, so this runs two ticks after entering a state
		// and every sixth tick after that.
		if (tick % 6 == 2) registerOpponents();

		int lastState = state;

		switch (state)
		{
		case POSITIONING:
			if (tick % 2 == 0)
			{
				velX = velY = 0;

				int extra = 0;
				// The target lane shifts 10 pixels toward a ball more than 20 pixels to either
				// side. The ±2 margins stop jitter around the goal point.
				if (this.target.x > x + 20) extra = 10;
				if (this.target.x < x - 20) extra = -10;

				if (lane + extra < x - 2)  velX = -speed;
				if (lane + extra > x + 2)  velX = speed;

				if (startY < y - 2) velY = -speed;
				if (startY > y + 2) velY = speed;

				facing = headingTo(this.target.x, this.target.y);
			}

			// A chase starts only within 24 rows of home, within 40 rows of the ball, with x in
			// 52..128, and at a distance of at most REACH.
			if (Math.abs(startY-y) < 24 && Math.abs(y - this.target.y) < 40 && Math.abs(90-x) <= 38
					&& game.distance(this, this.target) <= REACH)
			{
				state = CHASING;
			}

			chooseAction();
			break;

		case DIZZY:
			if (--countdown <= 0) state = POSITIONING;
			break;

		case CHASING:
			velX = velY = 0;
			if (this.target.x < x - 2)  velX = -speed - 32;
			if (this.target.x > x + 2)  velX = speed + 32;

			if (this.target.y < y - 2)  velY = -speed - 32;
			if (this.target.y > y + 2)  velY = speed + 32;

			dampen();

			facing = headingTo(this.target.x, this.target.y);

			// A distance of 3 or less counts as contact.
			if (game.distance(this, this.target) <= 3)
			{
				claimBall();
			}
			else
			{
				if (Math.abs(y - this.target.y) > REACH) state = POSITIONING;
				if (Math.abs(startY - y) > 24 || Math.abs(x - this.target.x) > REACH || Math.abs(90-x) > 38) state = POSITIONING;

				chooseAction();
			}

			break;

		case HOLDING:
			game.ballOwner = null;
			this.target.holder = this;

			velX = velY = 0;

			if (x < 72) velX = 256;
			if (x > 108) velX = -256;

			if (y > 10 && game.currentSide != team) velY = -256;
			if (y < 230 && game.currentSide == team) velY = 256;

			if (--countdown <= 0) state = KICKING;

			facing = direction;
			// The ball is placed on the side given by the angle of facing+2 eighths, so facing 4
			// uses angle 256*6/8 = 192.
			this.target.setPosition(x - (Actor.cosine(256*(facing+2)/8)>>9), y - (Actor.sine(256*(facing+2)/8)>>9));
			break;

		case KICKING:
			// kick caps the 2048 power at 1280, and the drift is a random remainder in -511..511.
			// Because this player is the holder, kick stuns him into state 3. countdown is already
			// at or below zero, so the dizzy branch sends him back to positioning on the next
			// call.
			this.target.kick(direction, 8<<8, Game.random.nextInt() % (1<<9));
			velX = velY = 0;
			break;

		case INTERCEPTING:
			if (game.distance(this, this.target) <= 3)
			{
				claimBall();
			}

			if (--countdown <= 0) state = POSITIONING;
			break;

		default:
			break;
		}

		fixedX += velX;
		fixedY += velY;

		x = (fixedX >> 8);
		y = (fixedY >> 8);

		if (lastState != state) tick = 0;
	}

	public final void chooseAction()
	{
		// Only a ball in the 60 rows at the end this team starts from, with x in 45..134, is
		// considered.
		if (game.currentSide == team && target.y < 180) return;
		if (game.currentSide != team && target.y > 60) return;

		if (target.x < 45 || target.x >= 135) return;

		// nextInt() % 256 lies between -255 and 255, so tackling sets how often the player
		// hesitates.
		if (game.penalty == 0 && team == 1 && Game.random.nextInt() % (1<<8) < -tackling*25+(1<<6)) return;
		// With tackling 2, team 1 skips on remainders below 64 - 50 = 14, while team 0 skips only
		// below -50.
		if (game.penalty == 0 && team == 0 && Game.random.nextInt() % (1<<8) < -tackling*25) return;

		// The ball must move faster than 256 per step vertically, be within 16 rows and be heading
		// toward the end this team starts from.
		if (Math.abs(target.velY) > 256 && Math.abs(y - target.y) < 16
				&& ((game.currentSide == team && target.velY > 0) || (game.currentSide != team && target.velY < 0)))
		{
			int i=0;

			int tx = target.fixedX, ty = target.fixedY;
			// Steps a copy of the ball's fixed-point position for up to 16 frames until it reaches
			// this player's row. i counts those frames.
			while (i < 16)
			{
				tx += target.velX;
				ty += target.velY;

				if ((target.velY > 0 && (ty >> 8) >= y) || (target.velY < 0 && (ty >> 8) <= y)) break;

				i++;
			}

			if (i == 16) return;

			// No dash is made if normal speed covers the gap in time. With i = 5 and speed 366,
			// 5*366>>8 = 7, so a ball arriving within 6 pixels is left alone.
			if (Math.abs(x - (tx >> 8)) < (i*speed >> 8)) return;

			state = INTERCEPTING;

			if ((tx >> 8) > x) 
			{
				velX = 8<<6; facing = 2;
			}
			else 
			{
				velX = -8<<6; facing = 6;
			}

			velY = 0;

			// The dash lasts between 4 and 8 steps.
			countdown = Math.min(8, Math.max(4, i));
		}
	}

	/**
	 * Freezes the ball on this player, hands possession to his team and allows 30 steps of
	 * carrying. A previous holder goes back to positioning.
	 */
	public final void claimBall()
	{
		target.velX = 0; target.velY = 0;
		target.fixedX = x << 8; target.fixedY = y << 8;
		target.lift = 128;

		game.ballTeam = teammates;
		countdown = 30;

		if (target.holder != null) target.holder.state = POSITIONING;
		target.holder = this;

		state = HOLDING;
	}
}
