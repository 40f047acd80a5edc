// Stand-in for the ad network's full-screen interstitial: a plain dialog that the user closes with
// Back or a tap outside, no network. The ad network is not rebuilt here.
package ads;

import android.app.Activity;
import android.app.AlertDialog;

public class InterstitialAd
{
	private final Activity activity;

	public InterstitialAd(Activity activity)
	{
		this.activity = activity;
	}

	public void show()
	{
		new AlertDialog.Builder(activity).setMessage("Ad").setCancelable(true).show();
	}
}
