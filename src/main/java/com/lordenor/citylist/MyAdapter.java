/*
 * Backs a city list whose rows can carry a section letter header, with a header pinned at the top
 * while scrolling. Outside search mode, row 0 is the located-city button and row 1 is the supplied
 * hot-city view; every other row shows a city name and, when its letterCharList entry is
 * non-negative, the matching title. Tapping a row returns its name to the calling Activity with
 * result code 9 and finishes it. Tapping the "(点击定位)" placeholder starts a Locate whose callback
 * writes the located city into data[0] and refreshes the list. onScroll passes the first visible
 * position to PinnedHeaderListView.configureHeaderView, and getPinnedHeaderState and
 * configurePinnedHeader answer that header interface.
 */
package com.lordenor.citylist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;
import com.lordenor.laction.Locate;
import com.lordenor.laction.entity.Location;

import java.util.List;

public class MyAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {
    private Activity context;
    private List<String> data;
    /**
     * One entry per data row: a non-negative value indexes title and marks the row that starts a
     * section, and a negative value means no header. When it is non-null, getView reads it at
     * every position, so it must be at least as long as data.
     */
    private List<Integer> letterCharList;
    private String[] title;
    private LayoutInflater mLayoutInflater;
    private View hotCityGridView;
    /**
     * When true, rows 0 and 1 get no special handling and every row uses the citylist_item layout.
     */
    private boolean isSearch = false;

    public MyAdapter(Activity context, List<String> data, List<Integer> letterCharList, String[] title, View hotCityGridView, boolean isSearch) {
        this.context = context;
        this.data = data;
        this.letterCharList = letterCharList;
        this.title = title;
        this.isSearch = isSearch;
        this.hotCityGridView = hotCityGridView;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inflater is fetched from the Activity on the first getView call and kept.
        if (mLayoutInflater == null) {
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Row 1 always returns the same supplied View instance and ignores convertView.
        if (!isSearch && position == 1) {
            return hotCityGridView;
        }

        if (!isSearch && position == 0) {
            convertView = mLayoutInflater.inflate(R.layout.citylist_item2, null, false);
        } else {
            convertView = mLayoutInflater.inflate(R.layout.citylist_item, null, false);
        }

        TextView mainlist_item_tv01 = (TextView) convertView.findViewById(R.id.mainlist_item_tv01);
        TextView mainlist_item_tv02 = (TextView) convertView.findViewById(R.id.mainlist_item_tv02);

        View mainlist_item_tv01_layout = null;
        // Row 0's layout is not searched for the header container, so the null reference below
        // skips the visibility changes for that row.
        if (isSearch || position != 0) {
            mainlist_item_tv01_layout = convertView.findViewById(R.id.mainlist_item_tv01_layout);
        }

        // For example, letterCharList.get(5) == 2 shows the header for row 5 with the text
        // title[2].
        if (letterCharList != null && letterCharList.get(position) >= 0) {
            if (mainlist_item_tv01_layout != null) {
                mainlist_item_tv01_layout.setVisibility(View.VISIBLE);
            }
            mainlist_item_tv01.setText(title[letterCharList.get(position)]);
        } else {
            if (mainlist_item_tv01_layout != null) {
                mainlist_item_tv01_layout.setVisibility(View.GONE);
            }
        }


        if (!isSearch && position == 0) {
            mainlist_item_tv02.setBackgroundResource(R.drawable.selector_btn_green_gray);
            mainlist_item_tv02.setTextColor(Color.WHITE);
        }
        mainlist_item_tv02.setText(data.get(position));
        mainlist_item_tv02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //如果点了定位，调用定位服务。定位成功后返回在定位的城市
                if (data.get(position).equals("(点击定位)")) {
                    new Locate(context, new StarShowLocate());
                    return;
                }
                // The name goes back under the extra "data" with result code 9, the same shape
                // OpenCityListActivity returns.
                Intent intent = new Intent("BROADCAST_CITY_REFRESH");
                intent.putExtra("data", data.get(position));
                context.setResult(9, intent);
                context.finish();
            }
        });

        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    /**
     * Last position whose header text came from its own letter entry; configurePinnedHeader falls
     * back to it for rows that have no entry.
     */
    int lastPosition;

    // 0: 不显示，1: 显示，2: 被下一组标题推上去
    @Override
    public int getPinnedHeaderState(int position) {
        int realPosition = position;
        if (realPosition <= 1 || realPosition >= getCount() || letterCharList == null) {
            return 0;
        }

        if (realPosition + 1 >= letterCharList.size() || letterCharList.get(realPosition + 1) < 0) {
            return 1;
        }

        return 2;
    }

    @Override
    public void configurePinnedHeader(View headerView, int position, int alpha) {
        // A row that starts a section sets its own title and is remembered. When scrolling back
        // above the remembered row, the title at one index below that row's letter is used. For
        // example, if lastPosition is 10 with letter 4, position 9 shows title[3].
        if (letterCharList.get(position) >= 0) {
            String titlestr = title[letterCharList.get(position)];
            ((TextView) (headerView.findViewById(R.id.group_title))).setText(titlestr);
            lastPosition = position;
        } else if (lastPosition > position) {
            String titlestr = title[letterCharList.get(lastPosition) - 1];
            ((TextView) (headerView.findViewById(R.id.group_title))).setText(titlestr);
        }
    }

    private class StarShowLocate implements Locate.LocateCallback {
        @Override
        public void locateFail(String text) {

        }

        @Override
        public void locateSuccess(Location location) {
            if (null == location) {
                return;
            }
            try {
                String cName = location.cityName;
                // List.set throws if the list is fixed or empty; the catch below only prints the
                // failure.
                data.set(0, cName);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
