/*
 * First-launch guide: pages through guide images, and a button leads into MainActivity only from
 * the third page. A boolean "isFirstRun" in the "userInfo" preferences records that the guide has
 * been finished. When that flag is already false, the activity starts MainActivity and finishes at
 * once. The page listener keeps pagerPosition current and swaps the button image for each page.
 */
package com.calvotec.xinego.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.adapter.GuidePageAdapter;

public class GuidePageActivity extends AppCompatActivity {

	private ViewPager imagePager;
	private GuidePageAdapter pageAdapter;
	private ImageView lead;
	private int pagerPosition;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidepage);

		shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = shared.edit();
		// Defaults to true, so a fresh install with no saved value shows the guide.
		boolean isFirstRun = shared.getBoolean("isFirstRun", true);
		if (!isFirstRun) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
			finish();
		}

		imagePager = (ViewPager) findViewById(R.id.image_pager);
		lead = (ImageView) findViewById(R.id.lead);
		lead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on the first two pages do nothing; pagerPosition is 2 only after the user
				// reaches the third page.
				if (pagerPosition == 2) {
					Intent it = new Intent(GuidePageActivity.this,
							MainActivity.class);
					startActivity(it);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					editor.putBoolean("isFirstRun", false);
					// Written synchronously with commit so the flag is saved before the activity
					// finishes.
					editor.commit();
					finish();
				}
			}
		});

		pageAdapter = new GuidePageAdapter(this);
		imagePager.setAdapter(pageAdapter);
		imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// pagerPosition starts at 0 and changes only here, so it always matches the page
				// last selected.
				pagerPosition = position;
				if (position == 0) {
					lead.setImageResource(R.drawable.lead_icon1);
				} else if (position == 1) {
					lead.setImageResource(R.drawable.lead_icon2);
				} else if (position == 2) {
					lead.setImageResource(R.drawable.lead_icon3);
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

}
