/*
 * ListView adapter for payment methods. It keeps its own list, which refreshData replaces as a
 * whole, and shows each method's name beside its image, loaded asynchronously from a URL built by
 * Util.getImageUrl.
 */
package com.calvotec.xinego.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.xinego.R;
import com.calvotec.xinego.bean.Payment;
import com.calvotec.xinego.util.Util;

import java.util.ArrayList;

//支付弹窗里订单的支付方式
public class PopupPayAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty, so the list shows nothing until refreshData is called.
     */
    private ArrayList<Payment> payments = new ArrayList<>();

    public PopupPayAdapter(Context context) {
        this.context = context;
    }

    public void refreshData(ArrayList<Payment> payments) {
        this.payments.clear();
        // The entries are copied, so the caller may reuse or clear its list afterwards.
        this.payments.addAll(payments);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return payments.size();
    }

    @Override
    public Payment getItem(int i) {
        // Typed as Payment rather than Object, so callers need no cast.
        return payments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_pay_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iv = (ImageView) view.findViewById(R.id.adapter_pay_img_iv);
            viewHolder.tv = (TextView) view.findViewById(R.id.adapter_pay_name_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Called on every bind, recycled or not, so each row always requests the image for its
        // current position.
        ImageLoader.getInstance().displayImage(Util.getImageUrl(payments.get(i).getPayment_img()), viewHolder.iv);
        viewHolder.tv.setText(payments.get(i).getPay_name());
        return view;
    }

    private class ViewHolder {
        ImageView iv;
        TextView tv;
    }
}
