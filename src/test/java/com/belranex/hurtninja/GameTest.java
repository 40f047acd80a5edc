package com.belranex.hurtninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl.LwjglNativesLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/** The game through the desktop start: Game(null) in LWJGL's backend, input sent on the render thread. */
public class GameTest
{
	/**
	 * This subclass exists to reach mainLoopThread, so a test can wait for the loop to end.
	 */
	static class App extends LwjglApplication
	{
		App(Game game, LwjglApplicationConfiguration cfg)
		{
			super(game, cfg);
		}

		/** Waits up to a minute for the main loop to end; true if it has. */
		boolean ended() throws InterruptedException
		{
			mainLoopThread.join(60000);
			return !mainLoopThread.isAlive();
		}
	}

	Game game;
	App app;

	@Before
	public void start() throws Exception
	{
		assumeTrue("gdx 0.9.9's native code is x86_64 only", "amd64".equals(System.getProperty("os.arch")));
		Game.iHiScore = 0;
		Game.iCoins = 0;
		Game.mGun = 0;
		// Guns 1 to 5 start locked. Gun 0 is left as it is.
		Arrays.fill(Game.mGunUnlocked, 1, 6, false);
		LwjglApplicationConfiguration cfg = Main.config();
		// With forceExit, exit would call System.exit and end the test JVM.
		cfg.forceExit = false;
		// What the last test's window left: its GL, which a new window would use before it has its
		// own, and its size, which LWJGL still reports while the screen went back to its own mode.
		Gdx.gl = null;
		// Display needs the natives loaded before setDisplayMode.
		LwjglNativesLoader.load();
		Display.setDisplayMode(new DisplayMode(480, 800));
		game = new Game(null);
		app = new App(game, cfg);
		// Waits up to 100 frames for the assets to load.
		assertTrue(until(() -> game.bSpritesLoaded, 100));
	}

	@After
	public void stop() throws InterruptedException
	{
		// app is null when the assumption skipped the test before the window was made.
		if (app == null)
			return;
		app.exit();
		// Waits so the next test's window does not start while this one's loop still runs.
		app.ended();
	}

	/** Runs r on the render thread at the start of the next frame, and waits for it. */
	void run(Runnable r) throws InterruptedException
	{
		CountDownLatch done = new CountDownLatch(1);
		app.postRunnable(() -> {
			r.run();
			done.countDown();
		});
		assertTrue("the frame came", done.await(120, TimeUnit.SECONDS));
	}

	/** Lets frames pass until the condition, read on the render thread, holds; false after that many frames. */
	boolean until(BooleanSupplier condition, int frames) throws InterruptedException
	{
		boolean[] held = new boolean[1];
		// A one-element array, because a lambda can only capture effectively final locals.
		for (int i = 0; i < frames && !held[0]; i++)
			run(() -> held[0] = condition.getAsBoolean());
		return held[0];
	}

	/** A tap at x, y of the 480x800 screen, y up, as window pixels. */
	void tap(int x, int y) throws InterruptedException
	{
		run(() -> {
			// Window y counts down from the top: a tap at y 340 is sent as 460.
			game.touchDown(x, 800 - y, 0, 0);
			game.touchUp(x, 800 - y, 0, 0);
		});
	}

	/**
	 * Taps to start, then plays as a user would until the condition holds: a tap whenever the player
	 * is more than 40 px below the gap's centre, as a flap rises about 85 px and the gap is 160 px.
	 */
	boolean fly(BooleanSupplier condition, int frames) throws InterruptedException
	{
		tap(240, 500);
		return until(() -> {
			// This runs inside until, on the render thread, so touches are sent directly. Calling
			// tap here would wait for a frame that cannot come while this one runs.
			if (game.mBodyArray.get(0).getPosition().y * game.mWorldScale < game.gateArray[0][0] - 40)
			{
				game.touchDown(240, 300, 0, 0);
				game.touchUp(240, 300, 0, 0);
			}
			return condition.getAsBoolean();
		}, frames);
	}

	@Test
	public void startReachesMenuWithAssetsLoaded() throws InterruptedException
	{
		// Screen codes as these tests see them: 0 menu, 1 play, 3 pause, 4 game over.
		assertEquals(0, Game.mScreen);
		assertEquals(400, game.titleSprite.getWidth(), 0);
		assertEquals(24, game.font[1].getLineHeight(), 0);
		// Under Xvfb the window never has the focus, so the backend paused the game at once;
		// gaining it resumes the game and its music.
		run(() -> game.resume());
		assertTrue(game.sndMusic.isPlaying());
		// bodies.json: the rock's outline, scaled to 8 world units across
		Vector2 vertex = new Vector2();
		run(() -> ((PolygonShape) game.mRockArray.get(0).getFixtureList().get(0).getShape()).getVertex(0, vertex));
		assertEquals(4, vertex.x, 1e-4);
	}

	@Test
	public void playScoresGatesCollectsCoinsAndFires() throws InterruptedException
	{
		Game.mGunUnlocked[1] = true;
		Game.mGun = 1;
		// (118, 340) is the left button. It starts play from the menu and from game over, and
		// resumes from pause. On pause, (358, 340) goes back to the menu.
		tap(118, 340);
		assertEquals(1, Game.mScreen);
		assertTrue(game.mGetReadyCounter);
		boolean[] fired = new boolean[1];
		// |= keeps a flash seen on any frame, even after the flash ends.
		assertTrue(fly(() -> (fired[0] |= game.mGunFlashTimer > 0) && Game.iScore >= 2, 2000));
		assertTrue(Game.iCoins > 0);
	}

	@Test
	public void deathGoesToGameOverAndKeepsTheBest() throws InterruptedException
	{
		tap(118, 340);
		assertTrue(fly(() -> Game.iScore >= 1, 1000));
		assertTrue(until(() -> Game.mScreen == 4, 1000));
		Color sky = game.BackgroundColor;
		// The sky turns pure red on game over.
		assertTrue(sky.r == 1 && sky.g == 0 && sky.b == 0);
		assertEquals(Game.iScore, Game.iHiScore);

		tap(118, 340);
		assertEquals(1, Game.mScreen);
		assertEquals(0, Game.iScore);
	}

	@Test
	public void weaponsStepAndUnlockWithCoins() throws InterruptedException
	{
		// On the menu and on pause, (400, 220) steps to the next gun and (240, 220) buys the gun
		// shown.
		tap(400, 220);
		assertEquals(1, Game.mGun);
		tap(118, 340);
		// Gun 1 is locked, so start is refused.
		assertEquals(0, Game.mScreen);

		// Set on the render thread so the write does not race a frame.
		run(() -> Game.iCoins = 150);
		tap(240, 220);
		assertTrue(Game.mGunUnlocked[1]);
		// Unlocking gun 1 costs 100: 150 - 100 = 50.
		assertEquals(50, Game.iCoins);
		tap(118, 340);
		assertEquals(1, Game.mScreen);
	}

	@Test
	public void pauseResumesAndQuits() throws InterruptedException
	{
		tap(118, 340);
		run(() -> game.keyDown(Keys.BACK));
		assertEquals(3, Game.mScreen);
		run(() -> game.keyDown(Keys.BACK));
		assertEquals(1, Game.mScreen);
		// A backend pause, as on losing focus, moves play to the pause screen.
		run(() -> game.pause());
		assertEquals(3, Game.mScreen);
		tap(118, 340);
		assertEquals(1, Game.mScreen);
		run(() -> game.keyDown(Keys.BACK));
		tap(358, 340);
		assertEquals(0, Game.mScreen);
	}

	@Test
	public void backOnTheMenuExits() throws InterruptedException
	{
		run(() -> game.keyDown(Keys.BACK));
		assertTrue(game.bExitApp);
		assertTrue(app.ended());
	}

	// The rules of play

	@Test
	public void coinsAddTwoAndAFullSetTwentyMore() throws InterruptedException
	{
		tap(118, 340);
		tap(240, 500);
		// the ten coins of one set, placed on the player
		run(() -> {
			// The first half of coinArray is one set of ten.
			for (int i = 0; i < game.coinArray.length / 2; i++)
				game.coinArray[i].set(game.mScrollOffset + 100, game.mBodyArray.get(0).getPosition().y * game.mWorldScale, 0);
		});
		assertTrue(until(() -> Game.iCoins > 0, 2));
		// 10 coins at 2 each plus 20 for the full set = 40.
		assertEquals(10 * 2 + 20, Game.iCoins);
	}

	@Test
	public void thirdCoinBonusInARowGivesAShieldAgainstTheFloor() throws InterruptedException
	{
		tap(118, 340);
		run(() -> {
			// Two bonuses were already earned, so passing the next gate with bCoinBonus set makes
			// the third.
			game.iCoinBonus = 2;
			game.bCoinBonus = true;
		});
		assertTrue(fly(() -> Game.iScore >= 1, 1000));
		assertEquals(1, game.iBonus);
		assertEquals(60, game.mBonusTimer, 1);
		// no more taps: the player falls to the floor and lives
		assertTrue(until(() -> game.mBodyArray.get(0).getPosition().y * game.mWorldScale < 150 + 20, 1000));
		// 30 frames on the floor pass without bDied.
		assertFalse(until(() -> game.bDied, 30));
		assertEquals(1, Game.mScreen);
	}

	@Test
	public void pauseRefusesALockedGun() throws InterruptedException
	{
		tap(118, 340);
		run(() -> game.keyDown(Keys.BACK));
		// On pause the row still steps to locked gun 1, but resuming is refused and the screen
		// stays at 3.
		tap(400, 220);
		assertEquals(1, Game.mGun);
		run(() -> game.keyDown(Keys.BACK));
		tap(118, 340);
		assertEquals(3, Game.mScreen);
	}

	@Test
	public void rowStepsFromTheGunTheWheelChose() throws InterruptedException
	{
		// -3 from gun 0 sets gun 3, so the tap then steps to 4.
		run(() -> game.scrolled(-3));
		tap(400, 220);
		assertEquals(4, Game.mGun);
	}
}
