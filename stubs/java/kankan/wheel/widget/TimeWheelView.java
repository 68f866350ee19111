// Stand-in for the wheel picker library's wheel view (stubs/): the app already has a wheel,
// com.lordenor.utils.cityselector.wheel.WheelView; this is that wheel under the name the time
// pickers use. Written from the app's callers only.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lordenor.utils.cityselector.wheel.WheelView;

public class TimeWheelView extends WheelView {

	public TimeWheelView(Context context) {
		super(context);
	}

	public TimeWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
