/*
 * Hosts four bottom tabs over four fragments declared in the layout, showing one at a time with
 * hide/show transactions, and checks for an app update when created. onClick handles taps on the
 * four tab containers, turning the chosen icon to its pressed image and its label red; the cart
 * and personal tabs need a stored session and otherwise open LoginActivity. img_selected keeps in
 * its tag the normal icon to restore when another tab is picked. A static instance lets other
 * classes reach the activity, for example to call toMainFragment or toSecondFragment, and start
 * and finish are overridden to add slide animations.
 */
package com.calvotec.xinego.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotec.xinego.R;
import com.calvotec.xinego.bean.UpdateVersionBean;
import com.calvotec.xinego.bean.UpdateVersionData;
import com.calvotec.xinego.fragment.PersonalFragment;
import com.calvotec.xinego.fragment.ShoppingCartFragment;
import com.calvotec.xinego.util.DownloadUtil;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.calvotec.xinego.util.SharePreferenceUtil;
import com.calvotec.xinego.util.Util;
import com.calvotec.xinego.view.MyProgressDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends AppCompatActivity{
    /**
     * Time of the last back press that showed the exit toast; it is 0 until then, so the first
     * press always warns.
     */
    private long mExitTime;
    /**
     * Index 0 home, 1 classification, 2 shopping cart, 3 personal, looked up by layout id in
     * onCreate; the casts in onResume and onClick rely on indexes 2 and 3.
     */
    private Fragment[] mFragments;
    private ImageView img1, img2, img3, img4, img_selected;
    private TextView tv1, tv2, tv3, tv4, tv_selected;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Set in onCreate to the most recently created instance and never cleared here.
     */
    static MainActivity instance;
    /**
     * Lets onResume skip its first call, which directly follows onCreate, so the cart is refreshed
     * only on later returns to this screen.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        mFragments = new Fragment[4];
        fragmentManager = getSupportFragmentManager();
        mFragments[0] = fragmentManager.findFragmentById(R.id.fragment_main);
        mFragments[1] = fragmentManager.findFragmentById(R.id.fragment_classification);
        mFragments[2] = fragmentManager.findFragmentById(R.id.fragment_shopping_cart);
        mFragments[3] = fragmentManager.findFragmentById(R.id.fragment_personal);
        // All four start hidden and only home is shown, matching init(), which marks tab 1 as
        // selected.
        fragmentTransaction = fragmentManager
                .beginTransaction()
                .hide(mFragments[0])
                .hide(mFragments[1])
                .hide(mFragments[2])
                .hide(mFragments[3]);
        fragmentTransaction.show(mFragments[0]).commit();
        init();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms exit: a press at t=10000 with the last warning at
            // t=9000 is 1000 ms apart, so it broadcasts the finishallactivity action and finishes;
            // a press at t=12500 would instead warn again and reset mExitTime.
            if ((System.currentTimeMillis() - this.mExitTime) > 2000L) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT ).show();
                this.mExitTime = System.currentTimeMillis();
                return true;
            }
            Intent intent = new Intent();
            intent.setAction("finishallactivity");
            sendBroadcast(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every start from this activity uses the right-push animation pair; finish() uses the
        // left-push pair for the reverse direction.
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }

    public void finish() {
        // The soft keyboard is hidden through Util before the activity closes.
        Util.hideKeyBoard(this);
        super.finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    /**
     * Programmatic switch to the home tab, doing what a tap on tab 1 does but committed with
     * commitAllowingStateLoss so it can run after state has been saved; img_selected must already
     * be set, which init() ensures.
     */
    public void toMainFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        // Restores the previous tab's normal icon from its tag and greys its label before the new
        // tab gets its pressed icon and red label.
        img_selected.setImageResource((Integer) img_selected.getTag());
        tv_selected.setTextColor(0xff9a9a9a);
        img1.setImageResource(R.drawable.icon_home_pre);
        img_selected = img1;
        img_selected.setTag(R.drawable.icon_home);
        tv_selected = tv1;
        tv_selected.setTextColor(0xfff12f49);
        fragmentTransaction.show(mFragments[0])
                .hide(mFragments[1])
                .hide(mFragments[2])
                .hide(mFragments[3])
                .commitAllowingStateLoss();
    }

    /**
     * Same steps as toMainFragment, applied to the second tab and fragment index 1.
     */
    public void toSecondFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        img_selected.setImageResource((Integer) img_selected.getTag());
        tv_selected.setTextColor(0xff9a9a9a);
        img2.setImageResource(R.drawable.icon_kind_pre);
        img_selected = img2;
        img_selected.setTag(R.drawable.icon_kind);
        tv_selected = tv2;
        tv_selected.setTextColor(0xfff12f49);
        fragmentTransaction.show(mFragments[1])
                .hide(mFragments[0])
                .hide(mFragments[2])
                .hide(mFragments[3])
                .commitAllowingStateLoss();
    }

    /**
     * Returns null until a MainActivity has been created.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
        } else {
            // Returning from another screen, for example after LoginActivity has stored a session,
            // reloads the cart fragment's data; this is skipped while no session is stored.
            if(!TextUtils.isEmpty(SharePreferenceUtil.getSession(this))) {
                ((ShoppingCartFragment) mFragments[2]).initData();
            }
        }
    }

    public void onClick(View view) {
        // Every tap starts from all four fragments hidden, so each case only needs to show the
        // chosen one; cases that return early or open LoginActivity never commit this transaction.
        fragmentTransaction = fragmentManager
                .beginTransaction()
                .hide(mFragments[0])
                .hide(mFragments[1])
                .hide(mFragments[2])
                .hide(mFragments[3]);
        switch (view.getId()) {
            case R.id.main_linear1:
                img_selected.setImageResource((Integer) img_selected.getTag());
                tv_selected.setTextColor(0xff9a9a9a);
                img1.setImageResource(R.drawable.icon_home_pre);
                img_selected = img1;
                img_selected.setTag(R.drawable.icon_home);
                tv_selected = tv1;
                tv_selected.setTextColor(0xfff12f49);
                fragmentTransaction.show(mFragments[0])
                        .hide(mFragments[1])
                        .hide(mFragments[2])
                        .hide(mFragments[3])
                        .commit();
                break;
            case R.id.main_linear2:
                img_selected.setImageResource((Integer) img_selected.getTag());
                tv_selected.setTextColor(0xff9a9a9a);
                img2.setImageResource(R.drawable.icon_kind_pre);
                img_selected = img2;
                img_selected.setTag(R.drawable.icon_kind);
                tv_selected = tv2;
                tv_selected.setTextColor(0xfff12f49);
                fragmentTransaction.show(mFragments[1]).commit();
                break;
            case R.id.main_linear3:
                // The cart tab needs a stored session; without one the tab state is left untouched
                // and LoginActivity opens instead.
                if (!TextUtils.isEmpty(SharePreferenceUtil.getSession(this))) {
                    img_selected.setImageResource((Integer) img_selected.getTag());
                    tv_selected.setTextColor(0xff9a9a9a);
                    img3.setImageResource(R.drawable.icon_trolley_pre);
                    // The tag is set before the equality check so img3 holds its normal icon
                    // either way; when the cart is already selected, the restore above briefly set
                    // the normal image and the line before put the pressed one back.
                    img3.setTag(R.drawable.icon_trolley);
                    // Re-tapping the selected cart tab returns here, so initData is not called
                    // again and nothing is committed.
                    if (img_selected == img3) {
                        tv_selected.setTextColor(0xfff12f49);
                        return;
                    }
                    // On a real switch the cart data is reloaded through initData each time,
                    // before the fragment is shown.
                    img_selected = img3;
                    tv_selected = tv3;
                    tv_selected.setTextColor(0xfff12f49);
                    ((ShoppingCartFragment) mFragments[2]).initData();
                    fragmentTransaction.show(mFragments[2]).commit();
                } else {
                    Intent intent = new Intent(this,LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.main_linear4:
                // The personal tab follows the same rules as the cart tab, reloading
                // PersonalFragment's data on each switch to it.
                if (!TextUtils.isEmpty(SharePreferenceUtil.getSession(this))) {
                    img_selected.setImageResource((Integer) img_selected.getTag());
                    tv_selected.setTextColor(0xff9a9a9a);
                    img4.setImageResource(R.drawable.icon_my_pre);
                    img4.setTag(R.drawable.icon_my);
                    if (img_selected == img4) {
                        tv_selected.setTextColor(0xfff12f49);
                        return;
                    }
                    img_selected = img4;
                    tv_selected = tv4;
                    tv_selected.setTextColor(0xfff12f49);
                    ((PersonalFragment) mFragments[3]).initData();
                    fragmentTransaction.show(mFragments[3]).commit();
                } else {
                    Intent intent = new Intent(this,LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    private void init() {
        img1 = (ImageView) findViewById(R.id.main_img1);
        img2 = (ImageView) findViewById(R.id.main_img2);
        img3 = (ImageView) findViewById(R.id.main_img3);
        img4 = (ImageView) findViewById(R.id.main_img4);
        tv1 = (TextView) findViewById(R.id.main_tv1);
        tv2 = (TextView) findViewById(R.id.main_tv2);
        tv3 = (TextView) findViewById(R.id.main_tv3);
        tv4 = (TextView) findViewById(R.id.main_tv4);
        // Home starts selected; its tag holds the normal home icon so the first tab switch can
        // restore it.
        img_selected = img1;
        img_selected.setTag(R.drawable.icon_home);
        tv_selected = tv1;

        //check version
        checkVersion();
    }

    /**
     * Sends the platform name, compares the server's version number with this package's
     * versionCode, and either offers a download or deletes a previously downloaded file. A
     * progress dialog covers the request and is dismissed in both callbacks unless the fragment
     * manager reports the activity destroyed.
     */
    void checkVersion() {
        JSONObject jsonObject = new JSONObject();
        // Stays 0 if the package lookup fails, so any server version above 0 is then treated as
        // newer.
        int  versioncode = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versioncode = packageInfo.versionCode;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        try {
            jsonObject.put("os","android");
        }catch (JSONException e){
        }
        final MyProgressDialog pd = new MyProgressDialog(this,
                getResources().getString(R.string.hold_on));
        pd.show();
        // Copied into a final local because the anonymous callback can only capture final
        // variables.
        final int finalVersioncode = versioncode;
        HttpApiUtil.getInstance().getHttpService().updateVersion(jsonObject.toString(), new Callback<UpdateVersionBean>() {
            @Override
            public void success(final UpdateVersionBean updateVersionBean, Response response) {
                // after back twice (finishing) or a rotation (destroyed) no dialog goes on this screen's window
                if (fragmentManager.isDestroyed()) return;
                pd.dismiss();
                // The version fields are read only when the activity is not finishing and
                // ErrorHandling.handing accepts the reply.
                if (!isFinishing() && ErrorHandling.handing(updateVersionBean, MainActivity.this)) {
                    final UpdateVersionData data = updateVersionBean.getData();
                    // Example: server version 12 against installed versionCode 11 shows the update
                    // dialog; 11 or less takes the cleanup branch.
                    if (data.getVersion() > finalVersioncode) {
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("更新")
                                .setMessage("发现有新版本是否更新")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                    @SuppressLint("NewApi")
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The file name is the last '/' segment of the download
                                        // URL, so a URL ending in /app.apk gives app.apk; it is
                                        // saved as filePath in the userInfo preferences so a later
                                        // check can find and delete the file.
                                        String [] strs = data.getDownload().split("/");
                                        String filePath = strs[strs.length-1];
                                        SharedPreferences shared = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor=shared.edit();
                                        editor.putString("filePath", filePath);
                                        editor.commit();
                                        DownloadUtil.DownloadFile(MainActivity.this, data.getDownload());
                                    }
                                })
                                .show();
                    } else {
                        // delete old file
                        SharedPreferences shared = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor=shared.edit();
                        // An empty default means no download was recorded, so nothing is deleted.
                        String filePath = shared.getString("filePath", "");
                        if(!"".equals(filePath)){
                            // The file is resolved inside the directory
                            // DownloadUtil.getExternalFile returns, and the preference is removed
                            // whether or not the file still exists.
                            File file = new File(DownloadUtil.getExternalFile(MainActivity.this), filePath);
                            editor.remove("filePath");
                            editor.commit();
                            if(file.exists()){
                                file.delete();
                            }
                        }
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                // Only the dismiss is guarded; the network toast is shown regardless.
                if (!fragmentManager.isDestroyed()) pd.dismiss();
                MyToast.showMsg("网络错误，请检查网络后重试");
            }
        });
    }
}
