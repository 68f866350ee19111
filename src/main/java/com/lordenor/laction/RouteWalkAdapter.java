/*
 * Lists the steps of one WalkPath, each row showing the walk icon and that step's instruction
 * text. The row count and items come straight from walkPath.getSteps(), so the path given to the
 * constructor needs a non-null step list. Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.lordenor.laction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.route.WalkPath;
import com.lordenor.chinahairshow.R;

public class RouteWalkAdapter extends BaseAdapter {

	private LayoutInflater routeItemLInflater;
	private WalkPath walkPath;

	public RouteWalkAdapter(Context context,
			WalkPath walkPath) {
		this.walkPath = walkPath;
		this.routeItemLInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Reads the step list on every call and does not copy it, so the row count always matches
		// the path's current steps.
		return walkPath.getSteps().size();
	}

	@Override
	public Object getItem(int position) {
		return walkPath.getSteps().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The image and text views are looked up only when a row is first inflated; recycled
			// rows reuse the holder from their tag.
			convertView = routeItemLInflater.inflate(R.layout.slider_item, null);
			viewHolder.text = (TextView) convertView
					.findViewById(R.id.text);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every row shows the same walk icon; it is set on each bind together with the instruction
		// text.
		viewHolder.image.setImageResource(R.drawable.walk_icon);
		viewHolder.text
				.setText(walkPath.getSteps().get(position).getInstruction());
		return convertView;
	}

	class ViewHolder {
		public ImageView image;
		public TextView text;
	}

}
