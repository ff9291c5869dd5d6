/*
 * Binds Address rows into a ListView with the view-holder pattern: each row view is inflated once,
 * its four text views are cached in its tag, and a recycled row only gets new text and a new badge
 * visibility.
 */
package com.calvotec.xinego.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.bean.Address;

import java.util.ArrayList;

//收货地址列表，直接使用调用者的list，修改后调用notifyDataSetChanged
public class AddressAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Address> addresses;

    public AddressAdapter(Context context, ArrayList<Address> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int i) {
        return addresses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids shift whenever the list is edited.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // Inflated without a parent, so the layout root's size attributes are not applied and
            // the ListView supplies default row params.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_address_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTv = (TextView) view.findViewById(R.id.adapter_address_name_tv);
            viewHolder.mobileTv = (TextView) view.findViewById(R.id.adapter_address_mobile_tv);
            viewHolder.addressTv = (TextView) view.findViewById(R.id.adapter_address_address_tv);
            viewHolder.defaultTv = (TextView) view.findViewById(R.id.adapter_address_default_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Address address = addresses.get(i);
        viewHolder.nameTv.setText(address.getName());
        viewHolder.mobileTv.setText(address.getMobile());
        // Joins province, city, district and street with single spaces; a null part shows as the
        // text "null".
        viewHolder.addressTv.setText(address.getProvince_name() + " " + address.getCity_name() + " "
                + address.getDistrict_name() + " " + address.getAddress());
        // Only default_address == 1 shows the badge. Both branches set the visibility because a
        // recycled row may still carry the previous row's state.
        viewHolder.defaultTv.setVisibility(address.getDefault_address() == 1 ? View.VISIBLE : View.GONE);
        return view;
    }

    private class ViewHolder {
        TextView nameTv;
        TextView mobileTv;
        TextView addressTv;
        TextView defaultTv;
    }
}
