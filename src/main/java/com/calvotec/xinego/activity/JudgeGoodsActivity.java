/*
 * Goods review form with a star rating, a text box and a submit button. A tap on submit runs
 * submitComment, which checks first that a rating was given and then that the text is not empty.
 * Each failed check shows a toast and leaves the form open. The isSubmiting flag makes the button
 * ignore taps once the checks pass.
 */
package com.calvotec.xinego.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.util.MyToast;

public class JudgeGoodsActivity extends BaseActivity {
    ImageView back_iv;
    ImageView judgegoods_iv;
    RatingBar judgegoods_ratingbar;
    EditText judgegoods_content_et;
    TextView judgegoods_submit_tv;
    /**
     * Starts false and is set only in submitComment; once true, the submit listener ignores every
     * further tap.
     */
    private boolean isSubmiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_judgegoods);
        setupView();

    }

    private void setupView() {
        back_iv = (ImageView) findViewById(R.id.back_iv);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        judgegoods_iv = (ImageView) findViewById(R.id.judgegoods_iv);
        judgegoods_ratingbar = (RatingBar) findViewById(R.id.judgegoods_ratingbar);
        judgegoods_content_et = (EditText) findViewById(R.id.judgegoods_content_et);
        judgegoods_submit_tv = (TextView) findViewById(R.id.judgegoods_submit_tv);
        judgegoods_submit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSubmiting) {
                    submitComment();
                }
            }
        });
    }


    private void submitComment() {
        // The rating is checked before the text, so a form missing both shows only the no-rating
        // message.
        if (judgegoods_ratingbar.getRating() == 0) {
            MyToast.showMsg("您还未评分");
        } else if (TextUtils.isEmpty(judgegoods_content_et.getText().toString())) {
            MyToast.showMsg("评论内容不能为空");
        } else {
            // Reached only when the rating is non-zero and the text is non-empty.
            isSubmiting = true;
        }
    }
}
