/*
 * Hosts the shopping-cart fragment declared in the layout and refreshes its data each time the
 * activity resumes. onCreate finds the fragment by id and commits one transaction that hides and
 * then shows it, leaving it visible.
 */
package com.calvotec.xinego.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.calvotec.xinego.R;
import com.calvotec.xinego.fragment.ShoppingCartFragment;

/**
 * 
 * 购物车界面
 * 
 * 
 *
 */

public class ShoppingCartActivity extends BaseActivity {
	private FragmentManager fragmentManager;
	private ShoppingCartFragment shoppingCartFragment;
	private FragmentTransaction fragmentTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppingcart);
		fragmentManager = getSupportFragmentManager();
		shoppingCartFragment = (ShoppingCartFragment) fragmentManager
				.findFragmentById(R.id.fragment_shopping_cart);
		fragmentTransaction = fragmentManager.beginTransaction().hide(
				shoppingCartFragment);
		fragmentTransaction.show(shoppingCartFragment).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called from onResume rather than onCreate, so the cart reloads after returning from
		// other screens.
		shoppingCartFragment.initData();
	}

}
