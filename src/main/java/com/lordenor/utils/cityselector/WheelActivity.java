/*
 * Shows a three-wheel picker of province, city and district, loaded through CityOper, and returns
 * the chosen names and ids to the calling activity. Level-1 entries fill list1. The level-2 and
 * level-3 lists are rebuilt from link rows, each of whose target ids is looked up one by one. When
 * a wheel stops scrolling, its index is stored, every list below it is rebuilt, and the wheels
 * below are set back to the first entry and given their adapters again. Confirming packs the
 * stored indexes, names and ids into a Bundle with result code 121; cancelling returns 122 with no
 * data.
 */
package com.lordenor.utils.cityselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;
import com.lordenor.db.oper.CityOper;
import com.lordenor.model.City;
import com.lordenor.model.link;
import com.lordenor.utils.cityselector.wheel.OnWheelChangedListener;
import com.lordenor.utils.cityselector.wheel.OnWheelScrollListener;
import com.lordenor.utils.cityselector.wheel.WheelView;
import com.lordenor.utils.cityselector.wheel.adpter.AbstractWheelTextAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class WheelActivity extends Activity implements View.OnClickListener {
	private WheelView country;
	private WheelView city;
	private WheelView city2;
    private CityAdapter cityAdapter;
    private CityAdapter2 cityAdapter2;
    /**
     * True only while the province wheel is being dragged; the change listener logs nothing during
     * that time.
     */
    private boolean scrolling = false;
    //选择取消按钮
    private Button okBtn, scanelBtn;
    
    private static String TAG = WheelActivity.class.getSimpleName();
    
    /**
     * With a level alone, findByLevel returns City rows; with a parent id and a level, it returns
     * link rows whose getToid must be resolved through findById.
     */
    private CityOper cityOper;
    //所有一级城市
    List<City> list1 = new ArrayList<City>();
    //所有二级城市
    List<City> list2 = new ArrayList<City>();
    //所有三级城市
    List<City> list3 = new ArrayList<City>();
    //选择的城市
    private int ckProvince=15,ckCity=0,ckCity2=0,TextSize=25;
	// 选中省市对应代码
	private String provinceCode = "", cityCode = "", cityCode2 = "";
	//选中省市名称
	private String ckProvinceName="",ckCityName="",ckCityName2="";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wheel);
        
        okBtn = (Button) findViewById(R.id.wheel_queding);
        cityOper = new CityOper(this);
        okBtn.setOnClickListener(this);
        scanelBtn = (Button) findViewById(R.id.wheel_scanel);
        scanelBtn.setOnClickListener(this);
        country = (WheelView) findViewById(R.id.country);
	    city = (WheelView) findViewById(R.id.city);
	    city2 = (WheelView) findViewById(R.id.city2);
	    
	    country.setViewAdapter(new CountryAdapter(this));
	    cityAdapter = new CityAdapter(this);
	    cityAdapter2 = new CityAdapter2(this);
	    // Index 15 of list1 is the default province and index 0 its default city. If list1 has
	    // fewer than 16 entries or that province has no cities, get throws, the empty catch skips
	    // the rest, and city2 gets no adapter here.
	    try{
	    	 //查找所有一级城市
			list1=cityOper.findByLevel(String.valueOf(1));
			//查找所选省份下的所有二级城市
		    List<link> linkList2=cityOper.findByLevel(list1.get(ckProvince).getId(), String.valueOf(2));
		    	list2.clear();
		    	for(link link1:linkList2){
		    		// A link carries only the child id, so each child costs one more lookup.
		    		City c=cityOper.findById(link1.getToid());
		    		list2.add(c);
		    	}
			//查找所选二级城市下的所有三级城市
			List<link> linkList3=cityOper.findByLevel(list2.get(ckCity).getId(), String.valueOf(3));
			list3.clear();
			for(link link1:linkList3){
				City c=cityOper.findById(link1.getToid());
				list3.add(c);
			}
			city2.setViewAdapter(cityAdapter2);
	    } catch (Exception e) {  }
	    // Selection state changes only in the scroll-finished listeners below; this listener just
	    // logs the new index when no drag is in progress.
	    country.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!scrolling) {
                	Log.i("Change", newValue+"");
            	}
            }
        });

        country.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }
            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                Log.i("onScrollingFinished", wheel.getCurrentItem()+"");
                // For example, stopping on index 3 rebuilds list2 from the cities under
                // list1.get(3).
                ckProvince=wheel.getCurrentItem();
                //查找所选省份下的所有二级城市
			    List<link> linkList2=cityOper.findByLevel(list1.get(ckProvince).getId(), String.valueOf(2));
			    list2.clear();
				for(link link1:linkList2){
				   City c=cityOper.findById(link1.getToid());
				   list2.add(c);
				}
				city.setViewAdapter(cityAdapter);
				// Both the stored indexes and the wheels go back to 0, so the indexes read on
				// confirm match the rebuilt lists.
				ckCity=0;
				city.setCurrentItem(0);
				ckCity2=0;
				city2.setCurrentItem(0);
				// If the new province has no cities, list2.get(0) throws before list3.clear(), so
				// list3 keeps its previous districts.
				try{
					//查找所选二级城市下的所有三级城市
					List<link> linkList3=cityOper.findByLevel(list2.get(ckCity).getId(), String.valueOf(3));
					list3.clear();
					for(link link1:linkList3){
						   City c=cityOper.findById(link1.getToid());
						   list3.add(c);
					}
					city2.setViewAdapter(cityAdapter2);
				}catch (Exception e) { e.getStackTrace();}
            }

        });
        
    city.addScrollingListener(new OnWheelScrollListener() {
        	
        	public void onScrollingStarted(WheelView wheel) {
            }

            public void onScrollingFinished(WheelView wheel) {
            	 // Only the district list is reloaded here. The district index starts again at the
            	 // first entry.
            	 ckCity=wheel.getCurrentItem();
            	 ckCity2=0;
            	 city2.setCurrentItem(0);
                 //查找所选二级城市下的所有三级城市
				List<link> linkList3=cityOper.findByLevel(list2.get(ckCity).getId(), String.valueOf(3));
					list3.clear();
					for(link link1:linkList3){
					   City c=cityOper.findById(link1.getToid());
					   list3.add(c);
					}
				city2.setViewAdapter(cityAdapter2);
            }

        });
    city2.addScrollingListener(new OnWheelScrollListener() {
    	
    	public void onScrollingStarted(WheelView wheel) {
        }

        public void onScrollingFinished(WheelView wheel) {
		   // Only the index is kept; names and ids are read from the lists when the user confirms.
		   ckCity2=wheel.getCurrentItem();                 
        }
    });
    
    // Matches the default ckProvince of 15; the city wheel gets its adapter only afterwards, over
    // the list2 filled above.
    country.setCurrentItem(15);
    city.setViewAdapter(cityAdapter);
    
  }

/**
 * Reads a whole asset file as text, or returns null if opening or reading fails.
 */
public String getFromAssets(String fileName,Context context){ 
	try { InputStreamReader inputReader = new InputStreamReader( context.getResources().getAssets().open(fileName));
		BufferedReader bufReader = new BufferedReader(inputReader); 
		String line="";
		String Result="";
         // Line terminators are dropped, so the lines "a" and "b" come back as "ab".
         while((line = bufReader.readLine()) != null) 
           Result += line;
		inputReader.close();
		return Result; 
		} catch (Exception e) {
		e.printStackTrace();
		 } 
		return null;
	}

/**
 * Shows the full name of each list1 entry in the province_name view of wheel_province_layout. The
 * count is read from list1 on every call, so refilling the list changes what the wheel reports.
 */
private class CountryAdapter extends AbstractWheelTextAdapter {
    protected CountryAdapter(Context context) {
        super(context, R.layout.wheel_province_layout, 0);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);
        TextView v = (TextView)view.findViewById(R.id.province_name);
        v.setSingleLine();
        v.setEllipsize(TextUtils.TruncateAt.END);
        v.setText(list1.get(index).getFullname());
        return view;
    }

    @Override
    public int getItemsCount() {
        return list1.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        // The text is set directly in getItem, so no item text is supplied here.
        return null;
    }
}

/**
 * Same row layout as the province wheel, but over list2. A failed lookup is printed rather than
 * thrown, so that row's text is not set.
 */
private class CityAdapter extends AbstractWheelTextAdapter {
    protected CityAdapter(Context context) {
        super(context, R.layout.wheel_province_layout, 0);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);
        TextView v = (TextView)view.findViewById(R.id.province_name);
        v.setSingleLine();
        v.setEllipsize(TextUtils.TruncateAt.END);
        try{ v.setText(list2.get(index).getFullname());
       
    }catch(Exception e){e.printStackTrace();}
        return view;
    }

    @Override
    public int getItemsCount() {
        return list2.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        return null;
    }
}

	/**
	 * Renders list3, the districts of the selected city, in the same way as CityAdapter.
	 */
	private class CityAdapter2 extends AbstractWheelTextAdapter {
		protected CityAdapter2(Context context) {
			super(context, R.layout.wheel_province_layout, 0);
		}
	
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView v = (TextView) view.findViewById(R.id.province_name);
			v.setSingleLine();
			v.setEllipsize(TextUtils.TruncateAt.END);
			try {
				v.setText(list3.get(index).getFullname());
		    } catch (Exception e) {e.printStackTrace();}
			
			return view;
		}
	
		@Override
		public int getItemsCount() {
			return list3.size();
		}
	
		@Override
		protected CharSequence getItemText(int index) {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wheel_queding:
			// If any list is empty or a stored index is past its end, get throws, the trace is
			// printed, and the activity stays open with no result set.
			try {
				Intent data = new Intent();
				Bundle bundle = new Bundle();

				// 省名称
				ckProvinceName = list1.get(ckProvince).getFullname();
				// 市名称
				ckCityName = list2.get(ckCity).getFullname();
				// 区县名称
				ckCityName2 = list3.get(ckCity2).getFullname();

				provinceCode = list1.get(ckProvince).getId();
				cityCode = list2.get(ckCity).getId();
				cityCode2 = list3.get(ckCity2).getId();

				// Only the province and city indexes are returned; the district is returned only
				// by name and id.
				bundle.putInt("ckProvince", ckProvince);
				bundle.putInt("ckCity", ckCity);
				bundle.putString("ckProvinceName", ckProvinceName);
				bundle.putString("ckCityName", ckCityName);
				bundle.putString("ckCityName2", ckCityName2);

				bundle.putString("provinceCode", provinceCode);
				bundle.putString("cityCode", cityCode);
				bundle.putString("cityCode2", cityCode2);

				// The caller reads all values from the Bundle stored under the key "data".
				data.putExtra("data", bundle);
				// Code 121 marks a confirmed choice; the cancel branch uses 122.
				this.setResult(121, data);

				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.wheel_scanel:
			this.setResult(122);
			finish();
			break;
	
		default:
			break;
	}
}

   
}
