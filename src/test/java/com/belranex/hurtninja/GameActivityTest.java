/*
 * Builds GameActivity with Robolectric and drives each ActionResolver method, checking the results
 * through Robolectric's shadows: started intents, the latest toast and the latest dialog. Each
 * test gets a fresh activity, but Game's static fields carry over between tests, so a test sets
 * first any field it relies on. The sign-in client starts signed out in every new activity. The
 * leaderboard test uses this to show that scores submitted before sign-in are lost.
 */
package com.belranex.hurtninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The platform's part, through GameActivity as Android starts it (nothing is drawn here). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 33)
public class GameActivityTest
{
	GameActivity activity;

	@Before
	public void start()
	{
		// Must come before buildActivity, since onCreate starts the libgdx backend, which would
		// otherwise load native libraries.
		GdxNativesLoader.disableNativesLoading = true;
		// This field is static and set by the exit dialog, so a Yes from a previous test would
		// otherwise carry over.
		Game.bFireExit = false;
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	static AlertDialog latestDialog()
	{
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void startShowsLoadingDialogAndHandsGameToLibgdx()
	{
		assertTrue(GameActivity.mDialog.isShowing());
		// getApplicationListener returns the Game passed to initializeForView.
		assertSame(activity, ((Game) activity.getApplicationListener()).actionResolver);
		activity.dismissDialog();
		assertFalse(GameActivity.mDialog.isShowing());
	}

	@Test
	public void preferencesLastAcrossRuns()
	{
		Game.iHiScore = 12;
		Game.iCoins = 340;
		Game.mGun = 2;
		Game.mGunUnlocked[2] = true;
		activity.savePreferences();

		Game.iHiScore = 0;
		Game.iCoins = 0;
		Game.mGun = 0;
		Game.mGunUnlocked[2] = false;
		// A second activity reads the same store, so the values come from storage and not from the
		// first instance.
		Robolectric.buildActivity(GameActivity.class).setup().get().loadPreferences();
		assertEquals(12, Game.iHiScore);
		assertEquals(340, Game.iCoins);
		assertEquals(2, Game.mGun);
		assertTrue(Game.mGunUnlocked[2]);
		assertFalse(Game.mGunUnlocked[3]);
	}

	@Test
	public void exitDialogYesFiresExitAndNoCloses()
	{
		activity.showExitAlertBox();
		AlertDialog dialog = latestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the queued click handling so that the dialog is closed before the checks.
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertFalse(Game.bFireExit);

		activity.showExitAlertBox();
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(Game.bFireExit);
	}

	@Test
	public void shareAndRateOpenTheStorePage()
	{
		activity.ShareApp();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// createChooser wraps the share intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.belranex.hurtninja"));

		activity.rateApp();
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("com.belranex.hurtninja", rate.getData().getQueryParameter("id"));
	}

	@Test
	public void toastShowsText()
	{
		activity.showToast("Saved", Toast.LENGTH_SHORT);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bannerHidesAndShowsAndInterstitialShows()
	{
		activity.toggleBannerAd(false);
		assertEquals(View.GONE, activity.adView.getVisibility());
		activity.toggleBannerAd(true);
		assertEquals(View.VISIBLE, activity.adView.getVisibility());

		activity.showOrLoadInterstital();
		// The interstitial is an AlertDialog too; this check tells it apart from the loading
		// dialog.
		assertNotSame(GameActivity.mDialog, latestDialog());
		assertTrue(latestDialog().isShowing());
	}

	@Test
	public void leaderboardSignsInFirstAndScoresNeedSignIn()
	{
		Game.iHiScore = 9;
		activity.submitHiScore();
		activity.showHiScoreTable();
		assertTrue(activity.isSignedIn());
		// Traced: 9 was dropped while signed out, and this showHiScoreTable call only signed in,
		// so no leaderboard opened and the latest dialog is still the loading one.
		assertSame(GameActivity.mDialog, latestDialog());

		Game.iHiScore = 7;
		activity.submitHiScore();
		activity.showHiScoreTable();
		// Shows 7, not 9, which proves the earlier submit never reached the client.
		assertEquals("Best Score: 7", shadowOf(latestDialog()).getMessage().toString());
	}
}
