/*
 * Shows the signed-in user's profile, received as the Serializable extra personaldata, and lets
 * the user edit it, change the avatar or sign out. Tapping name, sex, mobile or email opens
 * EditMyInfoActivity for a result; the PersonalData it sends back replaces data and redraws the
 * fields. Changing the avatar takes several steps. The PopupView dialog calls openCamera or
 * openGallery, the chosen image goes to the Crop library, and the cropped file is uploaded. On
 * success, the file is shown and handed back to the caller as the imgpath result. tempFile and
 * cutImgFile carry state between these steps and are saved with the instance state.
 */
package com.calvotec.xinego.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crop.Crop;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.xinego.R;
import com.calvotec.xinego.bean.BaseBean;
import com.calvotec.xinego.bean.PersonalData;
import com.calvotec.xinego.bean.Session;
import com.calvotec.xinego.util.BitmapUtil;
import com.calvotec.xinego.util.CacheUtil;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.calvotec.xinego.util.SharePreferenceUtil;
import com.calvotec.xinego.util.Util;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class MySettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the profile edit screen. onActivityResult tells it apart from the photo
     * codes 1, 2 and 3 and the crop code 6709.
     */
    static final int Request_Mysetting = 100;//请求编辑个人信息修改
    PopupView popupView;
    ImageView back_iv;
    ImageView mysetting_avatar_iv;
    TextView mysetting_uname_tv;
    TextView mysetting_name_tv;
    LinearLayout mysetting_name_ll;
    TextView mysetting_sex_tv;
    LinearLayout mysetting_sex_ll;
    TextView mysetting_mobile_tv;
    LinearLayout mysetting_mobile_ll;
    TextView mysetting_email_tv;
    TextView mysetting_logout_tv;
    LinearLayout mysetting_email_ll;
    LinearLayout mysetting_password_ll;
    LinearLayout mysetting_myaddress_ll;
    /**
     * The profile shown on screen and passed to the edit screens. It comes from the launching
     * intent and is replaced when the edit screen returns a new one. initData dereferences it, so
     * the launching intent must carry the extra.
     */
    private PersonalData data;

    //头像上传
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * The file the camera is told to write its photo into. It is read back when the camera result
     * arrives.
     */
    private File tempFile;
    private String mCurImgPath;
    /**
     * The destination the cropper writes to. It is uploaded once a crop result arrives.
     */
    private File cutImgFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysetting);
        // Read before setupView and initData, because initData fills the views from it.
        data = (PersonalData) getIntent().getSerializableExtra("personaldata");
        setupView();
        initData();
        // After a rotation the avatar popup comes back by itself and needs this activity again;
        // after the process died behind the camera or the cropper, their files come back too.
        popupView = (PopupView) getSupportFragmentManager().findFragmentByTag("avapop");
        if (popupView != null) popupView.setActivity(this);
        // savedInstanceState is null on a first launch, which leaves both files null until a photo
        // flow sets them.
        if (savedInstanceState != null) {
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
            cutImgFile = (File) savedInstanceState.getSerializable("cutImgFile");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Either file may still be null at this point, so a restored value can be null too.
        outState.putSerializable("tempFile", tempFile);
        outState.putSerializable("cutImgFile", cutImgFile);
    }

    private void initData() {
        // Util.getImageUrlTest turns the stored head value into the URL handed to ImageLoader,
        // which loads the image into the avatar view in the background.
        ImageLoader.getInstance().displayImage(Util.getImageUrlTest(data.getUser_head()), mysetting_avatar_iv);
        // Concatenating with an empty string turns a null field into the text null instead of
        // throwing.
        mysetting_uname_tv.setText(data.getUname() + "");
        mysetting_name_tv.setText(data.getName() + "");
        mysetting_sex_tv.setText(data.getSex() + "");
        mysetting_mobile_tv.setText(data.getMobile() + "");
        mysetting_email_tv.setText(data.getEmail() + "");
    }

    private void setupView() {
        back_iv = (ImageView) findViewById(R.id.back_iv);
        mysetting_avatar_iv = (ImageView) findViewById(R.id.mysetting_avatar_iv);
        mysetting_uname_tv = (TextView) findViewById(R.id.mysetting_uname_tv);
        mysetting_name_tv = (TextView) findViewById(R.id.mysetting_name_tv);
        mysetting_name_ll = (LinearLayout) findViewById(R.id.mysetting_name_ll);
        mysetting_sex_tv = (TextView) findViewById(R.id.mysetting_sex_tv);
        mysetting_sex_ll = (LinearLayout) findViewById(R.id.mysetting_sex_ll);
        mysetting_mobile_tv = (TextView) findViewById(R.id.mysetting_mobile_tv);
        mysetting_mobile_ll = (LinearLayout) findViewById(R.id.mysetting_mobile_ll);
        mysetting_email_tv = (TextView) findViewById(R.id.mysetting_email_tv);
        mysetting_logout_tv = (TextView) findViewById(R.id.mysetting_logout_tv);
        mysetting_email_ll = (LinearLayout) findViewById(R.id.mysetting_email_ll);
        mysetting_password_ll = (LinearLayout) findViewById(R.id.mysetting_password_ll);
        mysetting_myaddress_ll = (LinearLayout) findViewById(R.id.mysetting_myaddress_ll);
        back_iv.setOnClickListener(this);
        mysetting_avatar_iv.setOnClickListener(this);
        mysetting_logout_tv.setOnClickListener(this);
        mysetting_name_ll.setOnClickListener(this);
        mysetting_sex_ll.setOnClickListener(this);
        mysetting_mobile_ll.setOnClickListener(this);
        mysetting_email_ll.setOnClickListener(this);
        mysetting_password_ll.setOnClickListener(this);
        mysetting_myaddress_ll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.mysetting_avatar_iv: //修改头像
                // The popup is created once and then reused, unless onCreate already picked up one
                // restored under the tag avapop. setActivity must run before show so the popup's
                // buttons have an activity to call.
                if (popupView == null) {
                    popupView = new PopupView();
                    popupView.setActivity(MySettingActivity.this);
                }
                popupView.show(getSupportFragmentManager(), "avapop");
                break;
            case R.id.mysetting_name_ll: //姓名
            case R.id.mysetting_sex_ll: //性别
            case R.id.mysetting_mobile_ll://手机号
            case R.id.mysetting_email_ll://邮箱

                // All four rows open the same edit screen for a result and pass it the current
                // profile. The updated profile comes back under Request_Mysetting.
                toActivity(EditMyInfoActivity.class, true);
                break;
            case R.id.mysetting_myaddress_ll://地址
                toActivity(ShippingAddressListActivity.class, false);
                break;
            case R.id.mysetting_password_ll://修改密码
                toActivity(ModifyPasswordActivity.class, false);
                break;
            case R.id.mysetting_logout_tv://注销登录
                // Sends the session as JSON to the logout endpoint. The local session is cleared
                // only inside the success callback, so a network failure leaves the stored session
                // as it was.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("session", Session.getInstance(this).toJson());
                    HttpApiUtil.getInstance().getHttpService().logout(jsonObject.toString(), new Callback<BaseBean>() {
                        @Override
                        public void success(BaseBean baseBean, Response response) {
                            // Only when ErrorHandling.handing returns true is the stored session
                            // set to empty, the main screen switched to its main fragment and this
                            // screen closed.
                            if (ErrorHandling.handing(baseBean, MySettingActivity.this)) {
                                SharePreferenceUtil.setSession(MySettingActivity.this, "");
                                MainActivity.getInstance().toMainFragment();
                                MyToast.showMsg("注销成功");
                                finish();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            MyToast.showMsg("请检查网络是否连接");
                        }
                    });
                } catch (JSONException e) {
                    // If building the JSON fails, only the stack trace is printed and no request
                    // is sent.
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Every target receives the current profile under personaldata. Only screens started with
     * needResult report back to onActivityResult.
     */
    private void toActivity(Class<?> toClass, boolean needResult) {
        Intent intent = new Intent(this, toClass);
        intent.putExtra("personaldata", data);
        if (needResult) {
            startActivityForResult(intent, Request_Mysetting);
        } else {
            startActivity(intent);
        }
    }

    public void openCamera() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 打开相机
        // Each attempt creates a fresh cache file from CacheUtil, and the camera is told through
        // EXTRA_OUTPUT to write its photo there.
        tempFile = CacheUtil.createSaveFile(this);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(tempFile));
        // The dialog is closed before the camera starts, so the settings screen is what shows when
        // the user comes back.
        if (popupView != null) popupView.dismiss();
        startActivityForResult(openCameraIntent, PHOTO_REQUEST_TAKEPHOTO);
    }

    public void openGallery() {
        Intent getAlbum = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // 打开相册
        if (popupView != null) popupView.dismiss();
        startActivityForResult(getAlbum, PHOTO_REQUEST_GALLERY);
    }

    private void startPhotoZoom(Uri uri) {
        // Each crop writes to a new cache file and overwrites cutImgFile, so only the latest crop
        // is uploaded.
        cutImgFile = CacheUtil.createSaveFile(this);
        new Crop(uri).output(Uri.fromFile(cutImgFile)).setCropType(true).start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches by request code. The parameter named data hides the profile field, so the
        // profile is reached as this.data.
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
                if (RESULT_OK == resultCode) {
                    // mCurImgPath is recorded, but the crop is fed from tempFile directly.
                    // tempFile must still be set at this point, which the saved instance state
                    // keeps true after the process is recreated.
                    mCurImgPath = tempFile.getAbsolutePath();
                    startPhotoZoom(Uri.fromFile(tempFile));
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                if (RESULT_OK == resultCode && data != null) {
                    // Resolves the picked content URI to a file path, falling back to the URI's
                    // own path when Util.getRealPathFromURI returns null. The crop itself is given
                    // the original URI.
                    mCurImgPath = Util.getRealPathFromURI(this, data.getData());
                    if (mCurImgPath == null)
                        mCurImgPath = data.getData().getPath();
                    startPhotoZoom(data.getData());
                }
                break;
            case PHOTO_REQUEST_CUT:
                if (RESULT_OK == resultCode) {
                    // If cutImgFile is null or not on disk, the path stored in shared preferences
                    // is used instead. In both branches, the bitmap is read and written back
                    // through BitmapUtil before the upload.
                    if (cutImgFile != null && cutImgFile.exists()) {
                        BitmapUtil.saveBitmap(BitmapUtil.getBitmap(cutImgFile.getAbsolutePath()), cutImgFile);
                        submitAvator(cutImgFile);
                    } else {
                        BitmapUtil.saveBitmap(BitmapUtil.getBitmap(SharePreferenceUtil.getCutImgFilepath(this)),
                                new File(SharePreferenceUtil.getCutImgFilepath(this)));
                        if (cutImgFile == null) {
                            cutImgFile = new File(SharePreferenceUtil.getCutImgFilepath(this));
                        }
                        submitAvator(cutImgFile);
                    }
                }
                break;
            case 6709: // 裁剪结果
                if (RESULT_OK == resultCode) {
                    if (cutImgFile != null && cutImgFile.exists()) {
                        // Uploads the file as it is, without the BitmapUtil rewrite done in the
                        // case above. Nothing happens if the file is missing.
                        submitAvator(cutImgFile);
                    }
                }
                break;
            case Request_Mysetting: //修改成功返回时
                // Without a returned intent, the profile on screen stays as it was.
                if (data != null) {
                    this.data = (PersonalData) data.getSerializableExtra("personaldata");
                    initData();
                }
                break;
        }

    }

    private void submitAvator(final File cutImgFile) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session", Session.getInstance(this).toJson());
        } catch (JSONException e) {
        }
        // The cropped file is wrapped as a TypedFile typed image/png and sent alongside the
        // session JSON.
        TypedFile file = new TypedFile("image/png", cutImgFile);
        HttpApiUtil.getInstance().getHttpService().sendAvatar(jsonObject.toString(), file, new Callback<BaseBean>() {
            @Override
            public void success(BaseBean baseBean, Response response) {
                //头像上传成功后显示头像
                if (ErrorHandling.handing(baseBean, MySettingActivity.this)) {
                    ImageLoader.getInstance().displayImage("file://" + cutImgFile.getAbsolutePath(), mysetting_avatar_iv);
                    //把头像设置给上一个页面
                    Intent intent = new Intent();
                    intent.putExtra("imgpath", "file://" + cutImgFile.getAbsolutePath());
                    setResult(RESULT_OK, intent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                MyToast.showMsg("网络连接不好，请检查网络");

            }
        });
    }


    /**
     * activity is null until setActivity() is called, so the buttons rely on the owner having
     * called it before show(), or, for a popup restored after a rotation, in its onCreate().
     */
    public static class PopupView extends DialogFragment {
        MySettingActivity activity;

        public void setActivity(MySettingActivity activity) {
            this.activity = activity;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Removes the dialog's title bar. getDialog() is available here because the fragment
            // is shown as a dialog through show().
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            View avaView = inflater.inflate(R.layout.popupwin_avatar, null);
            TextView cameraTv = (TextView) avaView.findViewById(R.id.camera_avapop);
            TextView galleryTv = (TextView) avaView.findViewById(R.id.gallery_avapop);
            cameraTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception thrown while starting the camera, such as no app to handle the
                    // capture intent, is caught and reported with a toast about the camera
                    // permission. The gallery button has no such guard.
                    try {
                        activity.openCamera();

                    } catch (Exception e) {
                        e.printStackTrace();
                        MyToast.showMsg("亲，请在应用程序里打开照相权限");
                    }
                }
            });
            galleryTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openGallery();

                }
            });
            return avaView;
        }
    }

}
