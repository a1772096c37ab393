// Stand-in for StartApp's banner: a plain placeholder with the word Ad.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class Banner extends TextView {
	public Banner(Context context) {
		super(context);
		setText("Ad");
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(255, 224, 130));
	}
}
