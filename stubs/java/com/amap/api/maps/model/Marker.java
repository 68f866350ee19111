// Stand-in for the map SDK's Marker: the values of one marker on the map plus its info-window state.
// The map (com.amap.api.maps.AMap) creates it and is told of every change through the Runnable
// (stubs/).
package com.amap.api.maps.model;

public final class Marker {

	private final MarkerOptions options;
	private final Runnable onChange;
	private boolean infoWindowShown;
	private boolean removed;

	/** Built by the map; onChange lets the map redraw the marker's info window or drop it. */
	public Marker(MarkerOptions options, Runnable onChange) {
		this.options = options;
		this.onChange = onChange;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public int getPeriod() {
		return options.getPeriod();
	}

	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void showInfoWindow() {
		if (!removed) {
			infoWindowShown = true;
			changed();
		}
	}

	public void hideInfoWindow() {
		if (infoWindowShown) {
			infoWindowShown = false;
			changed();
		}
	}

	/** Takes the marker (and its info window) off the map. */
	public void remove() {
		if (!removed) {
			removed = true;
			infoWindowShown = false;
			changed();
		}
	}

	public boolean isRemoved() {
		return removed;
	}

	private void changed() {
		if (onChange != null) {
			onChange.run();
		}
	}
}
