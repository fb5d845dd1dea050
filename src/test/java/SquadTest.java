import static org.junit.Assert.*;

import org.junit.Test;

//Substitutions during a match, and the special players
public class SquadTest
{
	@Test
	public void threeSubstitutionsAMatchAndNoReturn() throws Exception
	{
		Game game = Phone.start();
		Phone.newLeague();
		Phone.kickOff(game);
		byte slots[] = game.schedule.slots;

		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(56, game.phase);
		assertEquals("0 - 0", game.scores);

		//The first bench player comes on for the player at position 1
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(11, game.secondIndex);
		Phone.press(Phone.FIRE);
		Unit on = game.homePlayers[0];
		assertEquals(11, slots[1]);
		assertEquals(1, game.reserved[0]);
		assertEquals(game.pData[game.homeTeam][11], on.label);
		assertEquals(game.pValues[game.homeTeam][11][2], on.pace);
		assertEquals(4, on.state);
		assertTrue(on.x < 0);

		//The player taken off may not come back
		Phone.press(Phone.RIGHT, Phone.FIRE, Phone.FIRE);
		assertEquals(2, slots[2]);
		Phone.press(Phone.RIGHT, Phone.FIRE);
		assertEquals(12, slots[2]);

		Phone.press(Phone.RIGHT, Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
		assertEquals(13, slots[3]);

		//The fourth is refused
		Phone.press(Phone.RIGHT, Phone.FIRE, Phone.LEFT, Phone.FIRE);
		assertEquals(4, slots[4]);
		assertTrue(game.hasSecondChoice);

		//Back in the match the new player walks on from the side line and plays
		Phone.press(Phone.SOFT_RIGHT, Phone.SOFT_LEFT);
		assertEquals(20, game.phase);
		Phone.ticks(30);
		assertTrue(on.x >= 0);
	}

	@Test
	public void goalsEarnASpecialPlayerWhoPlaysForTheUser() throws Exception
	{
		Game game = Phone.start();
		Phone.newLeague();
		Phone.kickOff(game);
		assertEquals(16, game.schedule.slotCount);

		game.homeScore = 30;
		game.timeElapsed = game.duration() - 1;
		Phone.ticks(41);
		assertEquals(30, game.countFor(0));
		assertEquals(15, game.countFor(1));
		assertEquals(17, game.schedule.slotCount);
		assertEquals(100, game.schedule.slots[16]);

		//The special players' screen: the text, then each player with his values
		Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(55, game.phase);
		assertTrue(game.subState != 10);
		Phone.press(Phone.FIRE);
		assertEquals(10, game.subState);
		assertEquals(game.ranks[0][2], game.shownSpecial.pace);
		Phone.ticks(48);
		assertEquals(3, game.stage);
		Phone.press(Phone.LEFT);
		assertEquals(game.specialList.length - 1, game.index);
		assertEquals(0, game.stage);
		Phone.press(Phone.SOFT_RIGHT);

		//He joins the line-up of the next match and plays with his values
		Phone.press(Phone.DOWN, Phone.FIRE, Phone.SOFT_LEFT, Phone.DOWN, Phone.RIGHT, Phone.FIRE, Phone.LEFT, Phone.FIRE);
		assertEquals(100, game.schedule.slots[1]);
		Phone.press(Phone.SOFT_LEFT, Phone.FIRE);
		Unit special = game.homePlayers[0];
		assertEquals(game.specialList[0], special.label);
		assertEquals(game.ranks[0][2], special.pace);
		assertEquals(game.ranks[0][3], special.shooting);
		assertEquals(game.ranks[0][5], special.tackling);
	}
}
