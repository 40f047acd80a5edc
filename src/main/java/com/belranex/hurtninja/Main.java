package com.belranex.hurtninja;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

/** The desktop start: the game in a 480x800 window, with no platform resolver. */
public class Main
{
	public static void main(String[] args)
	{
		// null, because the desktop has no ActionResolver to give.
		new LwjglApplication(new Game(null), config());
	}

	static LwjglApplicationConfiguration config()
	{
		LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
		cfg.title = "Hurt Ninja";
		cfg.useGL20 = false; // Game draws with GL10
		// Portrait 480x800. GameTest's tap coordinates assume this size.
		cfg.width = 480;
		cfg.height = 800;
		return cfg;
	}
}
