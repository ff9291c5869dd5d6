/*
 * Shows a notice screen in front of the customer-service list. Next opens CustomerServiceActivity
 * and finishes this screen, so going back from the list skips the notice; the back arrow simply
 * closes it.
 */
package com.calvotec.xinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotec.xinego.R;

public class CustomerServiceNoticeActivity extends BaseActivity {
    private ImageView back_iv;
    private TextView btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service_notice);
        btn_next = (TextView) findViewById(R.id.btn_next);
        back_iv = (ImageView) findViewById(R.id.back_iv);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerServiceNoticeActivity.this, CustomerServiceActivity.class);
                startActivity(intent);
                // Finishing here removes the notice from the back stack.
                finish();
            }
        });
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
