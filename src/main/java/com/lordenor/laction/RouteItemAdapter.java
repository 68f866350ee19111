/*
 * Binds RouteItem objects to route_list_item rows, showing each item's number, road and length
 * text. It keeps the list by reference: RouteFragment passes in its own routeItemList, refills it,
 * then calls setRouteItemList and notifyDataSetChanged to redraw. Rows are recycled through a
 * ViewHolder kept as the view's tag, so the three findViewById lookups run once per inflated row.
 */
package com.lordenor.laction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;
import com.lordenor.laction.entity.RouteItem;

import java.util.List;

public final class RouteItemAdapter extends BaseAdapter {

	private LayoutInflater routeItemLInflater;
	private List<RouteItem> routeItemList;

	public List<RouteItem> getRouteItemList() {
		return routeItemList;
	}

	public void setRouteItemList(List<RouteItem> routeItemList) {
		this.routeItemList = routeItemList;
	}

	public RouteItemAdapter(Context context,
			List<RouteItem> transitRouteItemList) {
		this.routeItemLInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.routeItemList = transitRouteItemList;
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows, so the list never asks getItem or getView for
		// a position in that case.
		if (routeItemList == null || routeItemList.isEmpty()) {
			return 0;
		} else {
			return routeItemList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return routeItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = routeItemLInflater.inflate(R.layout.route_list_item,
					null);
			// The holder caches the three TextViews and is stored as the row's tag, so a recycled
			// row can be rebound without looking them up again.
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries the ViewHolder attached when it was first inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.numberTv.setText(routeItemList.get(position).getNumber());
		viewHolder.roadTv.setText(routeItemList.get(position).getRoad());
		viewHolder.lengthTv.setText(routeItemList.get(position).getLength());
		return convertView;
	}

	class ViewHolder {
		public TextView numberTv;
		public TextView roadTv;
		public TextView lengthTv;

		public ViewHolder(View view) {
			numberTv = (TextView) view.findViewById(R.id.number);
			roadTv = (TextView) view.findViewById(R.id.road);
			lengthTv = (TextView) view.findViewById(R.id.length);
		}
	}
}
