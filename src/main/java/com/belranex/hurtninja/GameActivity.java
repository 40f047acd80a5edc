/*
 * Hosts the libgdx Game on Android and answers its ActionResolver calls. It builds a layout with
 * the game view under a bottom banner, and shows a loading dialog until dismissDialog runs. It
 * saves and restores the high score, coins, chosen gun and unlocked guns in the private "prefs"
 * store. Most callbacks post their work with runOnUiThread, so dialogs, toasts and view changes
 * happen on the UI thread whatever thread calls them. State is shared with Game through its static
 * fields, and the sign-in check gates both the leaderboard and score submission.
 */
package com.belranex.hurtninja;

import ads.BannerAd;
import ads.InterstitialAd;
import games.GamesClient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

public class GameActivity extends AndroidApplication implements ActionResolver
{
	/**
	 * Static, so each onCreate replaces it, and dismissDialog closes only the dialog of the latest
	 * instance.
	 */
	static ProgressDialog mDialog;

	String strStoreLink = "https://market.android.com/details?id=com.belranex.hurtninja";
	BannerAd adView;
	InterstitialAd interstitial;
	GamesClient gamesClient = new GamesClient();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Shown before the game view exists; the last argument makes it indeterminate.
		mDialog = ProgressDialog.show(this, "", "Loading...", true);

		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useGL20 = false; // Game draws with GL10
		// The Game gets this activity as its resolver, so its calls land in the methods below.
		View gameView = initializeForView(new Game(this), cfg);

		// The banner sits at the bottom, over the game's view.
		RelativeLayout layout = new RelativeLayout(this);
		// Added before the banner so that the banner is drawn above it.
		layout.addView(gameView);
		adView = new BannerAd(this);
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(adView, adParams);
		setContentView(layout);

		// Must exist before showOrLoadInterstital runs, because that method uses it without a
		// check.
		interstitial = new InterstitialAd(this);
	}

	@Override
	public boolean isSignedIn()
	{
		return gamesClient.isSignedIn();
	}

	@Override
	public void signIn()
	{
		gamesClient.signIn();
	}

	@Override
	public void ShareApp()
	{
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, strStoreLink);
		startActivity(Intent.createChooser(share, "Share"));
	}

	@Override
	public void showOrLoadInterstital()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				interstitial.show();
			}
		});
	}

	@Override
	public void showHiScoreTable()
	{
		// A call made while signed out only starts sign-in and returns; the leaderboard opens on a
		// later call.
		if (!isSignedIn())
		{
			signIn();
			return;
		}
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				gamesClient.showLeaderboard(GameActivity.this);
			}
		});
	}

	@Override
	public void showToast(final CharSequence s, final int time)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(GameActivity.this, s, time).show();
			}
		});
	}

	@Override
	public void rateApp()
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strStoreLink)));
	}

	@Override
	public void submitHiScore()
	{
		// While signed out the score is dropped, not queued.
		if (isSignedIn())
			gamesClient.submitScore(Game.iHiScore);
	}

	@Override
	public void showExitAlertBox()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				new AlertDialog.Builder(GameActivity.this)
					.setMessage("Are you sure you want to exit?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// render runs ExitApp on the next frame
							Game.bFireExit = true;
						}
					})
					.setNegativeButton("No", null)
					.show();
			}
		});
	}

	@Override
	public void loadPreferences()
	{
		SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		// Each default is the field's current value, so a key that was never saved leaves its
		// field unchanged, as on a first run.
		Game.iHiScore = prefs.getInt("hiscore", Game.iHiScore);
		Game.iCoins = prefs.getInt("coins", Game.iCoins);
		Game.mGun = prefs.getInt("gun", Game.mGun);
		// Unlock flags use the keys gun0, gun1 and so on, one per array slot, separate from the
		// plain "gun" key of the chosen gun.
		for (int i = 0; i < Game.mGunUnlocked.length; i++)
			Game.mGunUnlocked[i] = prefs.getBoolean("gun" + i, Game.mGunUnlocked[i]);
	}

	@Override
	public void savePreferences()
	{
		SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
		editor.putInt("hiscore", Game.iHiScore);
		editor.putInt("coins", Game.iCoins);
		editor.putInt("gun", Game.mGun);
		for (int i = 0; i < Game.mGunUnlocked.length; i++)
			editor.putBoolean("gun" + i, Game.mGunUnlocked[i]);
		// commit writes before returning, so a load that follows sees the new values.
		editor.commit();
	}

	@Override
	public void dismissDialog()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				mDialog.dismiss();
			}
		});
	}

	@Override
	public void toggleBannerAd(final boolean visible)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// GONE also frees the banner's space in the layout, unlike INVISIBLE.
				adView.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}
}
