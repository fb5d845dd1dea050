//Stand-in for the phone's lights and vibrator (Nokia UI API, no registry serves it): does nothing
package com.nokia.mid.ui;

public final class DeviceControl
{
	public static void setLights(int light, int level)
	{
	}

	public static void startVibra(int frequency, long duration)
	{
	}
}
