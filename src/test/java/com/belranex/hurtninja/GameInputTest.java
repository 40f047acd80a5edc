package com.belranex.hurtninja;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Input that needs no native code, so it runs on every machine. */
public class GameInputTest
{
	@Test
	public void wheelChangesWeaponWithinTheSix()
	{
		Game game = new Game(null);
		Game.mGun = 0;
		// Negative steps move forward. Steps clamp to 0..5 rather than wrap: -9 from 1 stops at 5,
		// and 9 from 5 stops at 0.
		game.scrolled(-1);
		assertEquals(1, Game.mGun);
		game.scrolled(-9);
		assertEquals(5, Game.mGun);
		game.scrolled(9);
		assertEquals(0, Game.mGun);
	}
}
