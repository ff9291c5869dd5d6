/*
 * Lists the products of one order for commenting. The adapter is built with the intent's
 * "order_id" extra and then filled with the serialized "products" list, so the caller must set
 * both extras; the back arrow just closes the screen.
 */
package com.calvotec.xinego.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.adapter.CommentProductsAdapter;
import com.calvotec.xinego.bean.Product;

import java.util.ArrayList;

public class CommnetProductsActivity extends BaseActivity {
    ListView commentproducts_listview;
    ImageView back_iv;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commentproducts);
        commentproducts_listview = (ListView) findViewById(R.id.commentproducts_listview);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter receives order_id at construction, before any products are added.
        CommentProductsAdapter adapter = new CommentProductsAdapter(getIntent().getStringExtra("order_id"), this);
        commentproducts_listview.setAdapter(adapter);
        // Unchecked cast: the extra must hold an ArrayList of Product.
        ArrayList<Product> products = (ArrayList<Product>) getIntent().getSerializableExtra("products");
        adapter.addData(products);
    }
}
