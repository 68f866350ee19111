/*
 * Lists the user's saved visit addresses and lets them add, edit, delete or mark one as default,
 * each through a server request. onCreateView builds the list and makes the host activity's right
 * title button the add trigger, then queries the addresses. Tapping a row opens a three-choice
 * dialog whose chosen position maps to delete, edit or set default. Adding and editing start
 * AddAddressActivity for a result, using the address id as the request code (0 for a new one).
 * onActivityResult then saves the returned text under that id and queries the list again. Deletes
 * and default changes patch addressList locally and redraw the adapter.
 */
package com.lordenor.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseFragment;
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

public class MyVisitAddressFragment extends BaseFragment implements View.OnClickListener {
	private ListView listView;
	private List<VisitAddress> addressList;
	private Myadapter adapter;
	/**
	 * The adapter writes here the position of the row whose is_default_address is 1.
	 */
	private int currentSelectAddress = -1; // 当前选中的地址
	/**
	 * These label positions are the cases handled in showAgeDialog's callback, so reordering them
	 * requires changing that switch.
	 */
	String[] selectItem = { "删除常用地址", "修改常用地址", "设置为默认地址" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(context).inflate(R.layout.visit_common_address, null);
		initView(v);
		event();
		
		queryAddress();
		return v;
	}

	private void initView(View v) {
		listView = (ListView) v.findViewById(R.id.visit_address_listViewId);
		adapter = new Myadapter();
		listView.setAdapter(adapter);
	}

	public void event() {
		((MyVisitActivity)getActivity()).rightImageView.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row's position is passed as the index the dialog choice will act on.
				showAgeDialog("选择操作", position);
			}
		});
	}

	private void showAgeDialog(String title, final int index) {
		ListView listView = new ListView(context);
		listView.setDividerHeight(0);
		listView.setAdapter(new SelectAdapter());
		Utils.showCustomListDialogs(context, title, listView,
				new Utils.ListDialogCallBack() {

					@Override
					public void callBack(View view, int position) {
						switch (position) {
						case 0:
							// index points into addressList as it stood when the row was tapped.
							delAddress(addressList.get(index).comuse_id, index);
							break;
						case 1:
							editAddress(addressList.get(index).comuse_address,
									addressList.get(index).comuse_id);
							break;
						case 2:
							setDefaultAddress(
									addressList.get(index).comuse_id, index);
							break;
						default:
							break;
						}
					}
				});

	}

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

	/**
	 * addressId is 0 when adding and the existing id when editing. On success the full list is
	 * queried again rather than patched.
	 */
	private void saveAddress(String address, int addressId) {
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
	 * 查询常用地址
	 */
	private void queryAddress() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userServiceBaseInfo.customer_id",
				UserLoginState.getUserInfo().userid);

		RequestEntity requestEntity = new RequestEntity(
				"queryCustomerComuseAddress.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// The addressList JSON value is mapped to VisitAddress objects. If that yields
				// null, getCount reports 0 rows.
				String res = JsonUtil.getJsonValueByKey(result, "addressList");
				addressList = JsonUtil.toObjectList(res, VisitAddress.class);
				// A single address is made default automatically. setDefaultAddress's success
				// handler redraws the adapter, so only the other branch notifies here.
				if (addressList != null && addressList.size() == 1) {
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
	 */
	private void delAddress(int comuse_id, final int index) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userServiceBaseInfo.comuse_id", comuse_id);

		RequestEntity requestEntity = new RequestEntity(
				"delCustomerComuseAddress.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "删除成功！");
				// The row is removed locally by index rather than by a re-query, so index must
				// still match the same address.
				addressList.remove(index);
				adapter.notifyDataSetChanged();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * 设置默认地址
	 */
	private void setDefaultAddress(int comuse_id, final int position) {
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
				// clear every row, since an earlier default may sit at any position
				for (VisitAddress address : addressList) {
					address.is_default_address = 0;
				}
				// Marks the new default locally. Any previous one was cleared by the loop
				// above.
				addressList.get(position).is_default_address = 1;
				adapter.notifyDataSetChanged();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	/**
	 * 新增或修改常用地址
	 */
	private void editAddress(String address, int id) {
		Intent intent = new Intent(getActivity(), AddAddressActivity.class);
		intent.putExtra("address", address);
		// The address id travels as the request code and comes back in onActivityResult as
		// saveAddress's addressId.
		startActivityForResult(intent, id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_text:
			// An empty text and id 0 open the add screen for a new address.
			editAddress("", 0);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the presence of returned data decides whether to save; resultCode is not checked.
		if (data != null) {
			saveAddress(data.getStringExtra("address"), requestCode);
		}
	}

	private class Myadapter extends BaseAdapter {
		@Override
		public int getCount() {
			// addressList is null until the first query succeeds.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View v = LayoutInflater.from(context).inflate(
					R.layout.visit_address_item, null);
			TextView cityName = (TextView) v
					.findViewById(R.id.visit_address_nameId);
			TextView selectBtn = (TextView) v
					.findViewById(R.id.visit_address_selectId);
			cityName.setText(addressList.get(position).comuse_address);

			// Only rows with is_default_address equal to 1 show the marker, and setDefaultAddress
			// leaves exactly one such row.
			if (addressList.get(position).is_default_address == 1) {
				currentSelectAddress = position;
				selectBtn.setVisibility(View.VISIBLE);
			} else {
				selectBtn.setVisibility(View.INVISIBLE);
			}
			return v;
		}
	}

}
