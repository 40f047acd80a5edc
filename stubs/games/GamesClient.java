// Stand-in for the games sign-in and leaderboard service, no network: signing in always succeeds,
// the best submitted score is kept in memory and the leaderboard is a plain dialog showing it.
// The real service is not rebuilt here.
package games;

import android.app.Activity;
import android.app.AlertDialog;

public class GamesClient
{
	private boolean signedIn = false;
	private long bestScore = 0;

	public void signIn()
	{
		signedIn = true;
	}

	public boolean isSignedIn()
	{
		return signedIn;
	}

	public void submitScore(long score)
	{
		bestScore = Math.max(bestScore, score);
	}

	public void showLeaderboard(Activity activity)
	{
		new AlertDialog.Builder(activity).setTitle("Leaderboard").setMessage("Best Score: " + bestScore).show();
	}
}
