import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

//The menu's last entry ends the MIDlet; a JVM of its own, as the emulator then stays on
//its launcher
public class ExitTest
{
	@Test
	public void exitEndsTheGame() throws Exception
	{
		Game game = Phone.start();
		assertNotNull(MIDletBridge.getMIDletContext(game.app));

		Phone.press(Phone.UP, Phone.FIRE);
		assertFalse(game.app.running);
		assertNull(MIDletBridge.getMIDletContext(game.app));
	}
}
