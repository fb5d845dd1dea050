//Stand-in for the phone's tone player (Nokia UI API, no registry serves it): plays nothing
package com.nokia.mid.sound;

public final class Sound
{
	public static final int FORMAT_TONE = 1;

	public Sound(byte[] data, int type)
	{
	}

	public final void init(byte[] data, int type)
	{
	}

	public final void play(int loop)
	{
	}

	public final void stop()
	{
	}
}
