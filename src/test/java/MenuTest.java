import static org.junit.Assert.*;

import org.junit.Test;

//The menu and the screens before a match, through the keys and the game loop
public class MenuTest
{
	@Test
	public void theMenuReachesItsScreensAndSwitches() throws Exception
	{
		Game game = Phone.start();

		//Continue does nothing while no league is saved
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(46, game.phase);

		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(55, game.phase);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(46, game.phase);
		assertEquals(0, game.cursor);

		Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
		assertFalse(game.soundOn);
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertFalse(game.vibrateOn);
		Phone.press(Phone.UP, Phone.FIRE);
		assertTrue(game.soundOn);

		//Up from the first entry wraps to the last
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
		assertEquals(0, game.cursor);
		Phone.press(Phone.UP);
		assertEquals(5, game.cursor);
	}

	@Test
	public void teamSelectionChoicesWrapAndShapeTheLeague() throws Exception
	{
		Game game = Phone.start();
		Phone.press(Phone.FIRE);
		assertEquals(40, game.phase);

		Phone.press(Phone.LEFT);
		assertEquals(7, game.homeTeam);
		Phone.press(Phone.RIGHT, Phone.RIGHT);
		assertEquals(1, game.homeTeam);
		Phone.press(Phone.DOWN, Phone.RIGHT);
		assertTrue(game.toggle);
		Phone.press(Phone.DOWN, Phone.LEFT);
		assertEquals(2, game.option);
		Phone.press(Phone.DOWN);
		assertEquals(0, game.cursor);

		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(46, game.phase);
		Phone.press(Phone.FIRE, Phone.SOFT_LEFT);
		assertEquals(41, game.phase);

		//Tactics: the formation wraps, and back returns to the team
		Phone.press(Phone.LEFT);
		assertEquals(3, game.selection);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(40, game.phase);
		Phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT);

		//The fixture: the user's team against its rival of the round
		assertEquals(45, game.phase);
		RoundRobinSchedule league = game.schedule;
		assertEquals(1, league.seedValue);
		assertTrue(league.ranked);
		assertEquals(2, league.mode);
		assertEquals(7200, game.duration());
		assertEquals(league.opponentOf((byte) 1), game.awayTeam);

		//Hard rivals play two points above their values; the user's side plays the formation
		Phone.kickOff(game);
		for (int i = 0; i < 10; ++i)
		{
			assertEquals(Math.min(9, game.pValues[game.awayTeam][i + 1][2] + 2), game.awayPlayers[i].pace);
			assertEquals(20 + 17 * Game.formations[3][i][0], game.homePlayers[i].baseR);
			assertEquals(15 + 25 * Game.formations[3][i][1], game.homePlayers[i].baseV);
		}
	}

	@Test
	public void theLineUpSwapsPlayersForTheMatch() throws Exception
	{
		Game game = Phone.start();
		Phone.newLeague();
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(54, game.phase);

		//Positions wrap from the keeper to the last outfield player
		Phone.press(Phone.DOWN, Phone.LEFT);
		assertEquals(10, game.index);
		Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
		assertTrue(game.hasSecondChoice);
		assertEquals(0, game.secondIndex);

		//The choice skips the position itself, and back cancels it
		Phone.press(Phone.RIGHT);
		assertEquals(2, game.secondIndex);
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse(game.hasSecondChoice);
		assertEquals(1, game.schedule.slots[1]);

		Phone.press(Phone.FIRE, Phone.LEFT, Phone.FIRE);
		assertEquals(15, game.schedule.slots[1]);
		assertEquals(1, game.schedule.slots[15]);

		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(45, game.phase);
		Phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT);
		assertEquals(11, game.phase);
		Phone.ticks(30);
		assertEquals(20, game.phase);
		assertEquals(game.pData[game.homeTeam][15], game.homePlayers[0].label);
	}
}
