import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Test helper: starts the game in MicroEmulator, headless and in-process, once a test JVM, and
 * stops its loop thread so that a test runs the ticks itself through Application.step. Each
 * test gets a new Game on the shown screen, with an empty record store.
 */
final class Phone
{
	static final int FIRE = Canvas.KEY_NUM5, UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8;
	static final int LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static Application app;

	//Start the MIDlet as the phone does, and wait for its first screen
	static void boot() throws Exception
	{
		if (app != null)
			return;

		Headless.main(new String[] {"--appclassloader", "system", "Application"});
		for (int i = 0; i < 200 && (Game.screen == null || Game.screen.game.phase != 46); ++i)
			Thread.sleep(50);
		app = Game.screen.game.app;
		app.running = false;
		app.thread.join();
	}

	static Game start() throws Exception
	{
		boot();
		try { RecordStore.deleteRecordStore("league"); } catch (Exception e) { }
		return renew();
	}

	//A new game on the same screen, as the phone starts it again
	static Game renew()
	{
		Game game = new Game(app);
		app.game = game;
		Game.screen.game = game;
		game.show(46);
		app.step();
		return game;
	}

	static void press(int... keys)
	{
		for (int key : keys)
		{
			Game.screen.keyPressed(key);
			app.step();
			Game.screen.keyReleased(key);
		}
	}

	//From the menu through team selection and tactics to the first fixture
	static void newLeague()
	{
		press(FIRE, SOFT_LEFT, SOFT_LEFT);
	}

	//From the fixture through the line-up and round intro to open play after the kick-off
	static void kickOff(Game game)
	{
		press(SOFT_LEFT, SOFT_LEFT, FIRE);
		while (game.walking || game.passRequested)
			app.step();
	}

	static void ticks(int n)
	{
		for (int i = 0; i < n; ++i)
			app.step();
	}
}
