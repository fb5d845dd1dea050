import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it makes the game and its screen, loads the data and runs the
 * game loop on a thread of its own.
 */
public final class Application extends MIDlet implements Runnable
{
	//Milliseconds a tick
	private static final int TICK = 50;

	public Game game;
	public Thread thread;
	public boolean running;

	protected final void startApp()
	{
		//Resumed after pauseApp: the loop is still there
		if (game != null)
			return;

		game = new Game(this);
		Game.screen = new GameScreen(game);
		Display.getDisplay(this).setCurrent(Game.screen);

		running = true;
		thread = new Thread(this);
		thread.start();
	}

	protected final void pauseApp()
	{
		game.paused = true;
	}

	protected final void destroyApp(boolean unconditional)
	{
		running = false;
		Game.screen.stopSounds();
	}

	//Leave the game
	public final void exit()
	{
		destroyApp(true);
		notifyDestroyed();
	}

	public final void run()
	{
		//The loading frame can only be painted once the screen is shown
		while (!game.shown)
			sleep();

		Game.screen.initScreen();
		Game.screen.loadData();
		Actor.loadTables(this);
		game.show(46);

		while (running)
		{
			if (!game.paused)
				step();
			sleep();
		}
	}

	//One tick of the game loop: update the game, then draw it unless the game has ended
	public final void step()
	{
		game.update();
		if (running)
			Game.screen.refresh();
	}

	private static void sleep()
	{
		try { Thread.sleep(TICK); } catch (InterruptedException e) { }
	}
}
