/*
 * Shows the logged-in user's saved visit addresses in a list and lets the user add, edit, delete
 * or mark one as default, or, when launched with a "type" extra other than 1, pick one and return
 * it. Each change is sent through ApiCaller with a RequestEntity naming a .do endpoint, and each
 * success callback updates addressList and redraws through Myadapter. Adding and editing both open
 * AddAddressActivity with the address id as request code. onActivityResult hands the returned text
 * and that code to saveAddress, which then reloads the whole list via queryAddress. addressList,
 * currentSelectAddress and isSetting are shared by the callbacks and the adapter.
 */
package com.lordenor.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.utils.Utils;
import com.lordenor.visit.entity.VisitAddress;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitAddressActivity extends BaseActivity implements
		View.OnClickListener {
	private List<VisitAddress> addressList;
	private Myadapter adapter;
	private ListView listView;
	/**
	 * Index of the row currently marked as default, or -1 for none. getView sets it when it draws
	 * a default row, and setDefaultAddress sets it when the server confirms a new default.
	 */
	private int currentSelectAddress = -1;
	/**
	 * 1, which is also the value when the "type" extra is absent, selects managing mode, where a
	 * tap opens the action dialog and default markers are drawn. Any other value makes a tap
	 * return the address and hides the markers.
	 */
	private int isSetting = 1;
	/**
	 * Labels of the action dialog, in order. The position tapped in that dialog is matched against
	 * 0, 1 and 2 in showAgeDialog, so reordering these changes which action runs.
	 */
	String selectItem[] = { "删除常用地址", "修改常用地址", "设置为默认地址" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_common_address_activity);
		isSetting = getIntent().getIntExtra("type", 1);
		initView();
		event();
		// queryAddress runs after initView so that the adapter already exists when the response
		// calls notifyDataSetChanged.
		queryAddress();
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.title_name)).setText("上门地址");
		ImageView goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);

		listView = (ListView) findViewById(R.id.visit_address_listViewId);
		// The adapter is attached before any data arrives; getCount reports 0 rows while
		// addressList is still null.
		adapter = new Myadapter();
		listView.setAdapter(adapter);

		TextView rightImageView = (TextView) findViewById(R.id.right_text);
		rightImageView.setVisibility(View.VISIBLE);
		rightImageView.setTextSize(18);
		rightImageView.setText("+添加");
		rightImageView.setOnClickListener(this);

	}

	@Override
	public void event() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
											final int position, long arg3) {

				if (isSetting == 1) {
					showAgeDialog("选择操作", position);
				} else {
					Intent intent = new Intent();
					intent.putExtra("address",
							addressList.get(position).comuse_address);
					// Returns the tapped row's address text to the caller under the "address"
					// extra, with result code 11.
					setResult(11, intent);
					finish();
				}
			}
		});
	}

	/**
	 * index is the main-list row that was tapped, captured here so that whichever action is picked
	 * works on that row.
	 */
	private void showAgeDialog(String title, final int index) {
		ListView listView = new ListView(context);
		listView.setDividerHeight(0);
		listView.setAdapter(new SelectAdapter());
		Utils.showCustomListDialogs(context, title, listView,
				new Utils.ListDialogCallBack() {
					@Override
					public void callBack(View view, int position) {
						switch (position) {
							case 0:// 删除
								delAddress(addressList.get(index).comuse_id, index);
								break;
							case 1:// 编辑
								editAddress(addressList.get(index).comuse_address,
										addressList.get(index).comuse_id);
								break;
							case 2:// 设置默认
								setDefaultAddress(addressList.get(index).comuse_id, index);
								break;
							default:
								break;
						}
					}
				});
	}



	/**
	 * 保存上门地址
	 * 
	 * @param address
	 */
	private void saveAddress(String address,int addressId) {

		// One request serves both cases: comuse_id is 0 for a new address and the row's id for an
		// edit. On success the list is fetched again rather than patched locally.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userServiceBaseInfo.customer_id",
				UserLoginState.getUserInfo().userid);
		map.put("userServiceBaseInfo.comuse_address", address);
		map.put("systype", "android");
		map.put("userServiceBaseInfo.comuse_id", addressId);
		RequestEntity requestEntity = new RequestEntity(
				"saveCustomerComuseAddress.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				queryAddress();
			}
		});
		apiCaller.call(requestEntity, context);

	}

	/**
	 * 获取常用地址列表
	 * 
	 */
	private void queryAddress() {
		// Only the customer id is sent; the "addressList" value of the response is parsed into
		// VisitAddress objects and replaces the whole list.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userServiceBaseInfo.customer_id",
				UserLoginState.getUserInfo().userid);
		RequestEntity requestEntity = new RequestEntity(
				"queryCustomerComuseAddress.do", map);
		ApiCaller apiCaller = new ApiCaller(
				new DefaultHttpCallback(context) {
					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						String res = JsonUtil.getJsonValueByKey(result, "addressList");
						addressList = JsonUtil.toObjectList(res, VisitAddress.class);
						// When exactly one address comes back it is made the default on the
						// server. The list is drawn now and redrawn in setDefaultAddress's
						// callback.
						if (addressList != null && addressList.size() == 1) {
							adapter.notifyDataSetChanged();
							setDefaultAddress(addressList.get(0).comuse_id, 0);
						} else {
							adapter.notifyDataSetChanged();
						}

					}
				});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * 删除地址
	 * 
	 */
	private void delAddress(int comuse_id, final int index) {
		// Only the address id is sent. index is the row position from when the dialog was opened,
		// and the success callback removes that position from addressList.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userServiceBaseInfo.comuse_id", comuse_id);

		RequestEntity requestEntity = new RequestEntity(
				"delCustomerComuseAddress.do", map);
		ApiCaller apiCaller = new ApiCaller(
				new DefaultHttpCallback(context) {
					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						ToastUtil.showToast(context, "删除成功！");
						addressList.remove(index);
						// keep the default-address index in step with the shortened list
						if (index == currentSelectAddress) {
							currentSelectAddress = -1;
						} else if (index < currentSelectAddress) {
							currentSelectAddress--;
						}
						adapter.notifyDataSetChanged();
					}
				});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * 设置默认常用地址
	 * 
	 * @param comuse_id
	 */
	private void setDefaultAddress(final int comuse_id, final int position) {

		// Row flags change only in the success callback, not when the request is sent.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userServiceBaseInfo.comuse_id", comuse_id);
		map.put("userServiceBaseInfo.customer_id",
				UserLoginState.getUserInfo().userid);

		RequestEntity requestEntity = new RequestEntity(
				"setDefaultComuseAddress.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Every row's flag is reset and only the row with this id is marked, so at most
				// one row shows "[默认]".
				for (int i = 0; i < addressList.size(); i++) {
					VisitAddress item = addressList.get(i);
					if (item.comuse_id == comuse_id) {
						item.is_default_address = 1;
						currentSelectAddress = i;
					} else {
						item.is_default_address = 0;
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * 修改地址
	 * 
	 */
	private void editAddress(String address,int addressId) {
		// The address id travels as the request code and comes back in onActivityResult as
		// comuse_id for saveAddress. For example, editing id 42 starts AddAddressActivity with
		// request code 42, and the text it returns is saved with comuse_id 42.
		Intent intent = new Intent(this, AddAddressActivity.class);
		intent.putExtra("address", address);
		startActivityForResult(intent, addressId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.right_text:
				// Empty text and id 0 open AddAddressActivity for a new address.
				editAddress("",0);
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned Intent leads to a save whatever the resultCode is; a null Intent saves
		// nothing.
		if(data != null) {
			String address = data.getStringExtra("address");
			saveAddress(address,requestCode);
		}
	}

	/**
	 * Inflates a fresh row on every call instead of reusing convertView, and reads addressList
	 * directly by position.
	 */
	private class Myadapter extends BaseAdapter {
		@Override
		public int getCount() {
			return addressList != null ? addressList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(context).inflate(
					R.layout.visit_address_item, null);
			TextView cityName = (TextView) v
					.findViewById(R.id.visit_address_nameId);
			TextView selectBtn = (TextView) v
					.findViewById(R.id.visit_address_selectId);
			cityName.setText(addressList.get(position).comuse_address);

			// In managing mode the marker is visible only on the default row and is INVISIBLE,
			// still taking its space, on the others; in picking mode it is GONE.
			if (isSetting == 1) {
				selectBtn.setVisibility(View.VISIBLE);
				if (addressList.get(position).is_default_address == 1) {
					currentSelectAddress = position;
					selectBtn.setVisibility(View.VISIBLE);
					SpannableString msp = new SpannableString("[默认]"
							+ addressList.get(position).comuse_address);
					// The span runs from 0 to 4, exactly the four characters of "[默认]", so only
					// the prefix is coloured and the address keeps its normal colour.
					msp.setSpan(new ForegroundColorSpan(getResources().getColor(
							R.color.title_bar)), 0, 4,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					cityName.setText(msp);
				} else {
					selectBtn.setVisibility(View.INVISIBLE);
				}
			} else {
				selectBtn.setVisibility(View.GONE);
			}

			return v;
		}
	}

	/**
	 * Feeds selectItem into the action dialog, one row per label.
	 */
	private class SelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return selectItem.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_visit_select_age_list, null);
			TextView ageTv = (TextView) view
					.findViewById(R.id.visit_setting_ageId);
			ageTv.setText(selectItem[position]);
			return view;
		}

	}
}
