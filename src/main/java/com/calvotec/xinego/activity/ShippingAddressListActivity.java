/*
 * Shows the user's shipping addresses in one of two modes chosen by the isSelecte extra. The list
 * is reloaded from the address-list service on every onResume, so changes made in
 * EditAddressActivity appear on return. Tapping an item either hands its addr_id back to the
 * caller (isSelecte 1) or opens it for editing (any other value). The add button opens
 * EditAddressActivity with no address.
 */
package com.calvotec.xinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.adapter.AddressAdapter;
import com.calvotec.xinego.bean.Address;
import com.calvotec.xinego.bean.AddressListBean;
import com.calvotec.xinego.bean.Session;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.calvotec.xinego.view.listview.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShippingAddressListActivity extends BaseActivity {

	/**
	 * Backing list shared with addressAdapter; it is cleared and refilled in place rather than
	 * replaced, so the adapter keeps the same reference.
	 */
	private ArrayList<Address> addresses = new ArrayList<>();

	private AddressAdapter addressAdapter;

	private ImageView back_iv;

	/**
	 * 0 没有点选 1 点选
	 */
	private int isSelecte;
	private XListView shippingaddress_listview;
	private TextView shippingaddress_addaddress_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shippingaddress);
		// Defaults to 0 when the starter passes no extra, which selects the editing mode.
		isSelecte = getIntent().getIntExtra("isSelecte", 0);
		setupView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called here rather than in onCreate so the list refreshes each time the screen returns
		// to the front; setupView has already created addressAdapter by then.
		initData();
	}

	private void initData() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("session", Session.getInstance(this).toJson());
			HttpApiUtil.getInstance().getHttpService().getAddressList(jsonObject.toString(), new retrofit.Callback<AddressListBean>() {
				@Override
				public void success(AddressListBean addressListBean, Response response) {
					// Rows are replaced only when handing accepts the response and data is
					// non-null; otherwise the current rows stay.
					if(ErrorHandling.handing(addressListBean,ShippingAddressListActivity.this) && addressListBean.getData() != null){
						addresses.clear();
						addresses.addAll(addressListBean.getData());
						addressAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					MyToast.showMsg("网络异常，请检查网络");
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setupView() {
		shippingaddress_listview = (XListView) findViewById(R.id.shippingaddress_listview);
		shippingaddress_addaddress_tv = (TextView) findViewById(R.id.shippingaddress_addaddress_tv);
		back_iv = (ImageView)findViewById(R.id.back_iv);
		back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		addressAdapter = new AddressAdapter(this, addresses);
		shippingaddress_listview.setAdapter(addressAdapter);
		
		shippingaddress_addaddress_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShippingAddressListActivity.this,EditAddressActivity.class);
				startActivity(intent);
			}
		});

		shippingaddress_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// isSelecte为1代表选择收货地址，为0代表管理收货地址
				if (isSelecte == 1) {
					Intent intent = new Intent();
					// Item positions run one ahead of addresses, so position 1 reads index 0.
					intent.putExtra("addr_id", addresses.get(position - 1).getAddr_id());
					// Result code 0 with addr_id in the intent; the caller reads the id from this
					// extra.
					setResult(0, intent);
					finish();
				} else {
					Intent intent = new Intent(ShippingAddressListActivity.this, EditAddressActivity.class);
					intent.putExtra("address", addresses.get(position - 1));
					// address_state 1 goes with an existing address, unlike the add button, which
					// sends neither extra.
					intent.putExtra("address_state", 1);
					startActivity(intent);
				}

			}
		});
	}


}
