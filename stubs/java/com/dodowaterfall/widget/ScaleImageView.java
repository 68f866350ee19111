// Stand-in for the waterfall sample's ScaleImageView (stubs/): the same view as the app's
// com.solraria.ScaleImageView, kept under this name for the callers that import it.
package com.dodowaterfall.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ScaleImageView extends com.solraria.ScaleImageView {

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
