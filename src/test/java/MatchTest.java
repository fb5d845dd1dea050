import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

//A match played through the keys and the game loop, and the rules it rests on
public class MatchTest
{
	//Keys 1 to 9 by the sign of the step across and down
	private static final int PAD[][] =
	{
		{Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3},
		{Canvas.KEY_NUM4, 0, Canvas.KEY_NUM6},
		{Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9}
	};

	private static Game match() throws Exception
	{
		Game game = Phone.start();
		Phone.newLeague();
		Phone.kickOff(game);
		return game;
	}

	@Test
	public void aMatchIsPlayedWithTheKeysToFullTime() throws Exception
	{
		Game.random = new Random(3);
		Game game = match();
		boolean shot = false;

		//Run the user's unit to the ball, then to the right post of the goal it attacks, and shoot
		//near it
		while (game.phase != 57)
		{
			Unit u = game.selected;
			Game.screen.keyReleased(0);

			if (u != null && game.phase == 25)
			{
				int tx = game.ball.x, ty = game.ball.y;
				if (u.state == 1)
				{
					tx = 120;
					ty = game.currentSide == 0 ? 0 : 240;
				}

				int key = PAD[Integer.signum(ty - u.y) + 1][Integer.signum(tx - u.x) + 1];
				if (key != 0)
					Game.screen.keyPressed(key);
				if (u.state == 1 && u.distanceToEdge() < 30)
				{
					Game.screen.keyPressed(Phone.FIRE);
					shot = true;
				}
			}
			Phone.ticks(1);
		}

		assertTrue(shot);
		assertTrue(game.homeScore > 0);
		assertEquals(game.duration(), game.timeElapsed);
		assertEquals(1, game.schedule.round);
	}

	@Test
	public void goalsGoalKicksAndThrowIns() throws Exception
	{
		Game game = match();

		//Over the top goal line between the posts: a goal for the side attacking up
		assertEquals(0, game.currentSide);
		game.ball.teleport(90, 1);
		game.ball.velY = -512;
		Phone.ticks(1);
		assertEquals(48, game.phase);
		assertEquals(1, game.homeScore);

		//The side that conceded kicks off
		Phone.ticks(40);
		assertEquals(20, game.phase);
		assertTrue(game.walking);
		assertSame(game.awayPlayers, game.ballTeam);
		Phone.kickOff(game);

		//Wide of the posts: the keeper of that goal takes the ball
		game.ball.teleport(20, 1);
		game.ball.velY = -512;
		Phone.ticks(1);
		assertEquals(1, game.homeScore);
		assertSame(game.awayKeeper, game.ball.holder);
		assertEquals(1, game.awayKeeper.state);

		//Over a side line: a throw-in by the other side
		game.ball.teleport(1, 100);
		game.ball.velX = -512;
		game.ballTeam = game.homePlayers;
		Phone.ticks(1);
		assertEquals(0, game.ball.x);
		assertSame(game.awayPlayers, game.ballTeam);
		assertEquals(6, game.homePlayers[7].state);

		//Unit 2 walks to the ball and throws it in
		while (game.awayPlayers[7].state == 6)
			Phone.ticks(1);
		assertSame(game.awayPlayers[2], game.shooter);
		assertEquals(4, game.shooter.stunKind);
		assertTrue(game.ball.velX > 0);
	}

	@Test
	public void aFoulInTheAreaGivesAPenalty() throws Exception
	{
		Game game = match();

		//A lunge outside the areas is no foul
		Unit fouled = game.homePlayers[8];
		fouled.setPosition(90, 100);
		fouled.stun(10, 1);
		Phone.ticks(1);
		assertEquals(0, game.penalty);

		fouled.setPosition(90, 30);
		fouled.stun(10, 1);
		Phone.ticks(1);
		assertEquals(1, game.penalty);
		assertSame(game.homePlayers, game.ballTeam);
		assertEquals(42, game.ball.y);
		assertEquals(8, game.awayPlayers[0].state);

		//Unit 5 walks to the spot and shoots at the top goal
		while (game.homePlayers[0].state == 8)
			Phone.ticks(1);
		assertSame(game.homePlayers[5], game.shooter);
		assertTrue(game.ball.velY < -1000);
		assertEquals(1, game.penalty);

		while (game.penalty != 0 && game.phase == 25)
			Phone.ticks(1);
		//Nobody but the keeper plays the shot: it is saved, scored or goes behind
		assertTrue(game.ball.holder == game.awayKeeper || game.phase == 48);
	}

	@Test
	public void aKeeperRunsDownABallBesideHisPost() throws Exception
	{
		Game game = match();

		//Within his reach and 38 pixels from the middle: he chases it, with no falling back, and
		//takes it
		Player keeper = game.awayKeeper;
		keeper.setPosition(128, 8);
		game.ball.teleport(128, 24);
		keeper.update(game.ball);
		keeper.update(game.ball);
		assertEquals(2, keeper.state);
		for (int i = 0; i < 20; ++i)
			keeper.update(game.ball);
		assertSame(keeper, game.ball.holder);
	}

	@Test
	public void aHolderWithNoFreeTeammateKeepsTheBall() throws Exception
	{
		Game game = match();
		Unit u = game.awayPlayers[4];
		u.setPosition(90, 120);
		game.ball.teleport(90, 120);
		u.engage();
		for (Unit mate : game.awayPlayers)
			if (mate != u)
				mate.stun(20, 0);
		Phone.ticks(4);
		assertSame(u, game.ball.holder);
	}

	@Test
	public void halfTimeChangesEnds() throws Exception
	{
		Game game = match();
		Unit[] first = game.firstKickOff == 0 ? game.homePlayers : game.awayPlayers;

		game.timeElapsed = game.duration() / 2 - 1;
		Phone.ticks(1);
		assertEquals(50, game.phase);

		Phone.ticks(40);
		assertEquals(1, game.currentSide);
		assertNotSame(first, game.ballTeam);
		//The user's keeper now guards the top goal
		assertEquals(8, game.homeKeeper.startY);
		assertEquals(232, game.awayKeeper.startY);
		assertEquals(game.duration() / 2, game.timeElapsed);
	}

	@Test
	public void theNearestUnitOfEachSideChasesALooseBall() throws Exception
	{
		Game game = match();
		for (int i = 0; i < 10; ++i)
		{
			game.homePlayers[i].setPosition(10 + 16 * i, 20);
			game.awayPlayers[i].setPosition(10 + 16 * i, 220);
		}
		game.ball.teleport(40, 160);
		game.awayPlayers[3].setPosition(40, 170);
		game.homePlayers[6].setPosition(52, 160);
		Phone.ticks(1);

		for (int i = 0; i < 10; ++i)
		{
			assertEquals(i == 3, game.awayPlayers[i].state == 2);
			assertEquals(i == 6, game.homePlayers[i].state == 2);
		}
		assertSame(game.homePlayers[6], game.selected);

		//A side holding the ball has no chaser; the other side keeps chasing
		game.awayPlayers[3].setPosition(40, 160);
		game.awayPlayers[3].engage();
		Phone.ticks(1);
		for (int i = 0; i < 10; ++i)
			assertTrue(game.awayPlayers[i].state != 2);
		assertEquals(2, game.homePlayers[6].state);

		//Nobody chases a ball that a keeper holds
		game.ball.teleport(90, 20);
		game.awayKeeper.setPosition(90, 20);
		game.awayKeeper.claimBall();
		Phone.ticks(1);
		for (int i = 0; i < 10; ++i)
			assertTrue(game.homePlayers[i].state != 2 && game.awayPlayers[i].state != 2);
	}

	@Test
	public void theKeysShootPassAndTackle() throws Exception
	{
		Game game = match();
		Unit u = game.homePlayers[8];
		//No rival stands where he could take the shot or the pass
		for (int i = 0; i < 10; ++i)
			game.awayPlayers[i].setPosition(10 + 16 * i, 230);

		//Near the goal FIRE shoots at it
		u.setPosition(90, 50);
		game.ball.teleport(90, 50);
		u.engage();
		Phone.ticks(1);
		assertSame(u, game.selected);
		Phone.press(Phone.FIRE);
		assertNull(game.ball.holder);
		assertTrue(game.ball.velY < -700);

		//Elsewhere FIRE passes to the teammate the unit faces
		u.setPosition(90, 160);
		game.ball.teleport(90, 160);
		u.engage();
		Phone.ticks(6);
		Phone.press(Phone.FIRE);
		Unit receiver = u.currentTarget;
		assertNotNull(receiver);
		assertNull(game.ball.holder);
		//The ball heads at him, give or take the pass's wobble of up to 20/256 of a turn
		int dx = receiver.x - 90, dy = receiver.y - 160;
		double along = game.ball.velX * dx + game.ball.velY * dy;
		assertTrue(along > 0.85 * Math.hypot(game.ball.velX, game.ball.velY) * Math.hypot(dx, dy));

		//Near a rival holding the ball FIRE lunges to tackle
		u = game.homePlayers[7];
		Unit rival = game.awayPlayers[4];
		rival.setPosition(60, 120);
		game.ball.teleport(60, 120);
		rival.engage();
		u.setPosition(66, 120);
		Phone.press(Phone.FIRE);
		assertSame(u, game.selected);
		assertEquals(5, u.state);
	}
}
