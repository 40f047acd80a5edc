// Stand-in for the ad network's banner view: a plain view with a label, no network. The ad network
// is not rebuilt here; the activity only places this view and shows or hides it.
package ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class BannerAd extends TextView
{
	public BannerAd(Context context)
	{
		super(context);
		setText("Ad");
		setBackgroundColor(Color.GRAY);
	}
}
