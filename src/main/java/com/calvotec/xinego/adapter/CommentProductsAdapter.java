/*
 * Lists the products of one order for review. A reviewed product shows a finished label, and any
 * other product shows a text box and a submit button. Products arrive through addData, which
 * appends them. Submitting sends the session, order id, product id and typed text through
 * HttpApiUtil's commentProduct call. On an accepted reply the product is marked reviewed, so later
 * bindings show it as finished. One flag shared by every row allows only one submission in flight
 * at a time.
 */
package com.calvotec.xinego.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.xinego.R;
import com.calvotec.xinego.bean.BaseBean;
import com.calvotec.xinego.bean.Product;
import com.calvotec.xinego.bean.Session;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.calvotec.xinego.util.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentProductsAdapter extends BaseAdapter{
	
	
	Context context ;
	ArrayList<Product> products = new ArrayList<Product>();
	/**
	 * Set when a request is sent and cleared in both the success and failure callbacks. While it
	 * is set, taps on any row's submit button are ignored.
	 */
	private boolean isSubmitting;
	private String order_id;
	

	public CommentProductsAdapter(String order_id,Context context) {
		this.order_id = order_id;
		this.context = context;
	}
	  
	/**
	 * A null list is ignored. Otherwise the products are appended after those already shown rather
	 * than replacing them.
	 */
	public void addData(ArrayList<Product> list){
		if(list != null){
			this.products.addAll(list);
			notifyDataSetChanged();
			
		}
	
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Product getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_commentproducts, null);
			holder = new ViewHolder();
			holder.commentproducts_iamge_iv = (ImageView)convertView.findViewById(R.id.commentproducts_iamge_iv);
			holder.commentproducts_name_tv = (TextView)convertView.findViewById(R.id.commentproducts_name_tv);
			holder.commentproducts_finished_tv = (TextView)convertView.findViewById(R.id.commentproducts_finished_tv);
			holder.commentproducts_submit_tv = (TextView)convertView.findViewById(R.id.commentproducts_submit_tv);
			holder.commentproducts_ratingbar = (RatingBar)convertView.findViewById(R.id.commentproducts_ratingbar);
			holder.commentproducts_content_et = (EditText)convertView.findViewById(R.id.commentproducts_content_et);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final Product product = products.get(position);
		
		// Visibility is set in both branches because a recycled row may come from a product in the
		// other state.
		if(product.getIs_pingjia() == 1){
			holder.commentproducts_submit_tv.setVisibility(View.GONE);
			holder.commentproducts_content_et.setVisibility(View.GONE);
			holder.commentproducts_finished_tv.setVisibility(View.VISIBLE);
		}else{
			holder.commentproducts_submit_tv.setVisibility(View.VISIBLE);
			holder.commentproducts_content_et.setVisibility(View.VISIBLE);
			holder.commentproducts_finished_tv.setVisibility(View.GONE);
		}
		
		ImageLoader.getInstance().displayImage(
				Util.getImageUrl(product.getImg()), holder.commentproducts_iamge_iv);
		holder.commentproducts_name_tv.setText(""+product.getName());
		
		// The listener and its callbacks capture this holder and this product as they were at
		// binding time.
		final ViewHolder itemHolder = holder;
		holder.commentproducts_submit_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isSubmitting)
					return;
				
				// Empty text only shows a toast and sends nothing, so isSubmitting stays unset.
				if( TextUtils.isEmpty(itemHolder.commentproducts_content_et.getText().toString())){
					MyToast.showMsg("\u8bc4\u4ef7\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
				}else{
					isSubmitting = true;
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("session", Session.getInstance(context).toJson());
						jsonObject.put("order_id", order_id);
						jsonObject.put("product_id", product.getProduct_id());
						jsonObject.put("message",itemHolder.commentproducts_content_et.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					HttpApiUtil.getInstance().getHttpService().commentProduct(jsonObject.toString(), new Callback<BaseBean>() {
						
						@Override
						public void success(BaseBean baseBean, Response response) {
							isSubmitting = false;
							// The row switches to finished only when ErrorHandling.handing accepts
							// the response. Otherwise the typed text stays so it can be sent
							// again. The product is marked reviewed and all rows are redrawn, which
							// also rebinds itemHolder if it was recycled for another product.
							if(ErrorHandling.handing(baseBean, context)){
								MyToast.showMsg("\u5546\u54c1\u8bc4\u4ef7\u6210\u529f");
								itemHolder.commentproducts_submit_tv.setVisibility(View.GONE);
								itemHolder.commentproducts_content_et.setVisibility(View.GONE);
								itemHolder.commentproducts_finished_tv.setVisibility(View.VISIBLE);
								product.setIs_pingjia(1);
								notifyDataSetChanged();
							}
						}
						
						@Override
						public void failure(RetrofitError error) {
							// Clearing the flag lets this row or another be submitted again. The
							// typed text and the row's state are left as they were.
							isSubmitting = false;
							MyToast.showMsg("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
						}
					});
					
					
				}
				
				
			}
		});
		
		
		
		return convertView;
	}
	
	

	
	
	/**
	 * Holds a row's views and is stored as the view's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder{
		ImageView commentproducts_iamge_iv;//商品图片
		TextView commentproducts_name_tv;//商品名
		TextView commentproducts_finished_tv;//已经评论
		TextView commentproducts_submit_tv;//提交
		RatingBar commentproducts_ratingbar;//分级
		EditText commentproducts_content_et;//输入内容
	}
	    
	
}
