import static org.junit.Assert.*;

import org.junit.Test;

//The MIDlet starts in the emulator, loads its data and reaches the menu
public class StartTest
{
	@Test
	public void startsAndShowsTheMenu() throws Exception
	{
		Phone.boot();
		Game game = Game.screen.game;

		assertTrue(game.shown);
		assertFalse(game.paused);
		assertEquals(46, game.phase);
		assertTrue(Game.screen.isShown());
		assertEquals(8, game.tNames.length);
		assertNotNull(Game.screen.font);
		assertEquals(48, GameScreen.fontWidths.length);
		assertEquals(5, Game.screen.sounds.length);
		assertEquals(1024, Actor.cosine(0));
	}
}
