//Stub of the Nokia UI API (no registry serves it): flipped and rotated images drawn with MIDP 2.0 Graphics.drawRegion
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectGraphics
{
	//Manipulations; the rotations turn counter-clockwise
	public static final int FLIP_HORIZONTAL = 0x2000;
	public static final int FLIP_VERTICAL = 0x4000;
	public static final int ROTATE_90 = 90;
	public static final int ROTATE_180 = 180;
	public static final int ROTATE_270 = 270;

	private final Graphics g;

	DirectGraphics(Graphics g)
	{
		this.g = g;
	}

	//Draw the whole image turned by manipulation, anchored as Graphics.drawImage
	public final void drawImage(Image img, int x, int y, int anchor, int manipulation)
	{
		int transform = Sprite.TRANS_NONE;

		switch (manipulation)
		{
			case FLIP_HORIZONTAL: transform = Sprite.TRANS_MIRROR; break;
			case FLIP_VERTICAL: transform = Sprite.TRANS_MIRROR_ROT180; break;
			//Sprite turns clockwise
			case ROTATE_90: transform = Sprite.TRANS_ROT270; break;
			case ROTATE_180: transform = Sprite.TRANS_ROT180; break;
			case ROTATE_270: transform = Sprite.TRANS_ROT90; break;
		}

		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}
}
