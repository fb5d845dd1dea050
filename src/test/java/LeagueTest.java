import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

//The league played round by round, its standings and champion, and save and continue
public class LeagueTest
{
	//Play the user's match of the round to full time with the given score
	private static void playRound(Game game, int home, int away)
	{
		Phone.kickOff(game);
		game.homeScore = home;
		game.awayScore = away;
		game.timeElapsed = game.duration() - 1;
		Phone.ticks(41);
		assertEquals(57, game.phase);
	}

	@Test
	public void aLeagueIsPlayedRoundByRoundToItsChampion() throws Exception
	{
		Game game = Phone.start();
		Phone.newLeague();
		RoundRobinSchedule league = game.schedule;
		byte user = (byte) game.homeTeam;

		for (int r = 0; r < league.table.length; ++r)
		{
			assertEquals(45, game.phase);
			assertEquals(r, league.round);
			int rival = league.opponentOf(user);
			assertEquals(rival, game.awayTeam);

			playRound(game, 2, r % 2);

			//The user's match has its real score, on the right side of the fixture
			for (int j = 0; j < league.table[r].length; ++j)
			{
				byte match[] = league.table[r][j];
				if (match[0] == user)
					assertArrayEquals(new byte[] {user, (byte) rival, 2, (byte) (r % 2)}, match);
				if (match[1] == user)
					assertArrayEquals(new byte[] {(byte) rival, user, (byte) (r % 2), 2}, match);
			}

			//Every team has played every round; the table is ranked by points
			for (int k = 0; k < league.teamCount; ++k)
			{
				short row[] = league.standings[k];
				assertEquals(r + 1, row[2] + row[3] + row[4]);
				assertEquals(3 * row[2] + row[4], row[1]);
				if (k > 0)
					assertTrue(league.standings[k - 1][1] >= row[1]);
			}
			assertEquals(3 * (r + 1), league.standings[league.indexOf(user)][1]);

			Phone.press(Phone.SOFT_LEFT);
		}

		assertTrue(league.finished);
		assertEquals(53, game.phase);
		assertNotNull(Game.screen.cupImg);
		Phone.press(Phone.FIRE);
		assertEquals(46, game.phase);
	}

	@Test
	public void theFixturesPairEveryTeamTwiceOnceAtHome()
	{
		Game.random.setSeed(5);
		RoundRobinSchedule league = new RoundRobinSchedule(8, false);
		int home[][] = new int[8][8];

		for (int r = 0; r < league.table.length; ++r)
		{
			boolean plays[] = new boolean[8];
			league.round = r;
			for (int j = 0; j < league.table[r].length; ++j)
			{
				byte a = league.table[r][j][0], b = league.table[r][j][1];
				assertFalse(plays[a] || plays[b]);
				plays[a] = plays[b] = true;
				++home[a][b];
				assertEquals(b, league.opponentOf(a));
				assertEquals(a, league.opponentOf(b));
			}
		}

		for (int a = 0; a < 8; ++a)
			for (int b = 0; b < 8; ++b)
				assertEquals(a == b ? 0 : 1, home[a][b]);
	}

	@Test
	public void aSavedLeagueContinuesInANewGame() throws Exception
	{
		Game game = Phone.start();
		Phone.press(Phone.FIRE, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.SOFT_LEFT, Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.SOFT_RIGHT);
		playRound(game, 1, 1);
		RoundRobinSchedule before = game.schedule;

		//The phone starts the game again: continue brings back the team, squad, table and round
		game = Phone.renew();
		assertNotSame(before, game.schedule);
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(45, game.phase);
		assertEquals(1, game.homeTeam);
		assertTrue(game.toggle);
		assertEquals(1, game.schedule.round);
		assertArrayEquals(before.slots, game.schedule.slots);
		assertEquals(2, game.schedule.slots[0]);
		assertTrue(Arrays.deepEquals(before.standings, game.schedule.standings));
		assertTrue(Arrays.deepEquals(before.table, game.schedule.table));
		assertEquals(before.opponentOf((byte) 1), game.awayTeam);
	}
}
