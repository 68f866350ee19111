/*
 * Turns a driving path's steps into drawer rows, each showing the drive icon and that step's
 * instruction text. getView reuses row views through ViewHolder tags.
 */
package com.lordenor.laction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.lordenor.chinahairshow.R;

public class RouteDriveAdapter extends BaseAdapter {
  private LayoutInflater routeItemLInflater;
  private DrivePath drivePath;

  public RouteDriveAdapter(Context context, DrivePath drivePath) {
    this.drivePath = drivePath;
    routeItemLInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public int getCount() {
    // One row per driving step.
    return drivePath.getSteps().size();
  }

  public Object getItem(int position) {
    return drivePath.getSteps().get(position);
  }

  public long getItemId(int position) {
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
    viewHolder.image.setImageResource(R.drawable.drive_icon);
    DriveStep driveStep = drivePath.getSteps().get(position);
    viewHolder.text.setText(driveStep.getInstruction());
    return convertView;
  }

  class ViewHolder {
    public TextView text;
    public ImageView image;
  }

}
