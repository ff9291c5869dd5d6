/*
 * Lists an order's products, each with a checkbox, and collects the checked ones in
 * selectedProducts. addData appends rows. Each bind restores the box from that list before a
 * listener is attached that adds or removes the product. getSelectedProducts hands out the live
 * list, so a caller sees selections made after the call.
 */
package com.calvotec.xinego.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.xinego.R;
import com.calvotec.xinego.bean.Product;
import com.calvotec.xinego.util.Util;

import java.util.ArrayList;

//售后服务申请界面
public class CustomerServiceODAdapter extends BaseAdapter {

    ArrayList<Product> products = new ArrayList<>();
    /**
     * Membership uses Product.equals through contains and remove.
     */
    ArrayList<Product> selectedProducts = new ArrayList<>();

    public void addData(ArrayList<Product> products) {
        // Appends without clearing, so calling addData twice with the same list shows each product
        // twice.
        this.products.addAll(products);
        notifyDataSetChanged();
    }

    public ArrayList<Product> getSelectedProducts() {
        return selectedProducts;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Product getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customerserviceod, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final Product product = products.get(position);

        ImageLoader.getInstance().displayImage(Util.getImageUrl(product.getImg()), vh.customerserviceod_image_iv);
        // A recycled row still holds the earlier product's box and listener. The listener is
        // dropped before the box is set from selectedProducts, so no selection changes here.
        vh.customerserviceod_checkbox.setOnCheckedChangeListener(null);
        vh.customerserviceod_checkbox.setChecked(selectedProducts.contains(product));
        vh.customerserviceod_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // b is the new checked state: true adds the product and false removes it.
                if (b) {
                    selectedProducts.add(product);
                } else {
                    selectedProducts.remove(product);
                }
            }
        });

        vh.customerserviceod_name_tv.setText("" + product.getName());
        // Price and quantity share one text view, separated by a run of spaces.
        vh.customerserviceod_priceandnum_tv.setText("价格: ￥" + product.getPrice() + "          " + "数量: x" + product.getNums());

        return convertView;

    }

    class ViewHolder {
        CheckBox customerserviceod_checkbox;
        ImageView customerserviceod_image_iv;
        TextView customerserviceod_name_tv;
        TextView customerserviceod_priceandnum_tv;

        public ViewHolder(View view) {
            customerserviceod_checkbox = view.findViewById(R.id.customerserviceod_checkbox);
            customerserviceod_image_iv = view.findViewById(R.id.customerserviceod_image_iv);
            customerserviceod_name_tv = view.findViewById(R.id.customerserviceod_name_tv);
            customerserviceod_priceandnum_tv = view.findViewById(R.id.customerserviceod_priceandnum_tv);
        }
    }

}
