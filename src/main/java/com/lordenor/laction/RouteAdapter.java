/*
 * Turns a bus path's steps into list rows for the route drawer, one row per BusStep. getView
 * reuses row views through ViewHolder tags. It builds each row's text from the step's walking part
 * and bus-line part and shows the bus icon whenever a bus line is present, otherwise the walk
 * icon.
 */
package com.lordenor.laction;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.lordenor.chinahairshow.R;

/**
 * 路线公交导航
 * 
 */
public class RouteAdapter extends BaseAdapter {
  private LayoutInflater routeItemLInflater;
  private BusPath busPath;

  public RouteAdapter(Context context, BusPath busPath) {
    this.busPath = busPath;
    routeItemLInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public int getCount() {

    // The row count equals the step count; a null busPath or step list throws here.
    return busPath.getSteps().size();
  }

  public final Object getItem(int position) {

    return busPath.getSteps().get(position);
  }

  public final long getItemId(int position) {

    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder = null;
    // A fresh row caches its views in a ViewHolder tag; recycled rows reuse them.
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView = routeItemLInflater.inflate(R.layout.slider_item,
          null);
      viewHolder.text = (TextView) convertView.findViewById(R.id.text);
      viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    BusStep bs = busPath.getSteps().get(position);
    RouteBusLineItem busline = bs.getBusLine();
    RouteBusWalkItem walk = bs.getWalk();
    StringBuilder sb = new StringBuilder();
    // The walk icon is the default and is replaced by the bus icon below when the step has a bus
    // line.
    viewHolder.image.setImageResource(R.drawable.walk_icon);
    if (walk != null) {
      // Walking text is added only on the first and last rows, so a middle step that has a walk
      // but no bus line shows empty text. A single-step path gets both sentences.
      if (position == 0) {
        sb.append("步行 " + walk.getDistance() + " 米," + "到达起点");
      }
      if (position == getCount() - 1) {
        sb.append("步行 " + walk.getDistance() + " 米 " + "到达目的地 ");
      }
    }
    if (busline != null) {
      BusStationItem start = busline.getDepartureBusStation();
      BusStationItem end = busline.getArrivalBusStation();
      // One is added to the passed-station count: 4 stations passed shows 5 stops.
      int stationNum = busline.getPassStationNum() + 1;
      // A comma separates the bus sentence only when walking text came first.
      if (!TextUtils.isEmpty(sb.toString())) {
        sb.append("，");
      }
      sb.append("从 " + start.getBusStationName() + " 出发，" + "经过 " + stationNum
          + " 站 " + "到达 " + end.getBusStationName());
      viewHolder.image.setImageResource(R.drawable.bus_icon);
    }
    viewHolder.text.setText(sb.toString());

    return convertView;
  }

  class ViewHolder {
    public TextView text;
    public ImageView image;
  }
}
