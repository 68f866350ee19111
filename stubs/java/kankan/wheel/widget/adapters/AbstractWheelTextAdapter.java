// Stand-in for the wheel picker library's text adapter (stubs/): the app's own
// com.lordenor.utils.cityselector.wheel.adpter.AbstractWheelTextAdapter under the name the time
// pickers use (NO_RESOURCE, setItemTextResource and getItem come from there).
package kankan.wheel.widget.adapters;

import android.content.Context;

public abstract class AbstractWheelTextAdapter
		extends com.lordenor.utils.cityselector.wheel.adpter.AbstractWheelTextAdapter {

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		super(context, itemResource, itemTextResource);
	}
}
