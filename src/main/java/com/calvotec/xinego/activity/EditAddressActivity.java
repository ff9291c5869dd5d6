/*
 * Shows a delivery-address form in one of three states picked by the "address_state" extra: adding
 * a new address, viewing an existing one read-only (with delete and set-as-default), and editing
 * that existing one after the modify button is tapped. The address_state field decides what the
 * single action button does, so its click handler routes to addAddress, setAddressDefault or
 * modifyAddress. Province, city and district come either from the passed address or from the wheel
 * picker, which is filled by the region list loaded in initData and reports choices back through
 * onAddressChange. Each server call posts a JSON string carrying the session and closes the screen
 * once ErrorHandling.handing accepts the response.
 */
package com.calvotec.xinego.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.bean.Address;
import com.calvotec.xinego.bean.BaseBean;
import com.calvotec.xinego.bean.RegionBean;
import com.calvotec.xinego.bean.RegionData;
import com.calvotec.xinego.bean.Session;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.calvotec.xinego.util.Util;
import com.calvotec.xinego.view.wheelview.ChooseAddressWheel;
import com.calvotec.xinego.view.wheelview.OnAddressChangeListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 新增，编辑收货地址界面
 * 
 */
public class EditAddressActivity extends BaseActivity implements
        OnAddressChangeListener {
    /**
     * 新增
     */
    public final static int ADDRESS_ADD = 0;
    /**
     * 查看地址，可设为默认地址
     */
    public final static int ADDRESS_EDIT = 1;
    /**
     * 修改地址信息
     */
    public final static int ADDRESS_EDIT_MODIFY = 2;
    /** 姓名 */
    private EditText editaddress_name_tv;
    /** 手机号码 */
    private EditText editaddress_tele_tv;
    /** 修改 */
    private TextView modify;
    /** 选择地址 */
    private TextView editaddress_address_tv;
    /** 邮编 */
    private EditText editaddress_Postcode_tv;
    /** 详细地址*/
    private EditText editaddress_detailed_tv;
    /**删除当前地址*/
    private LinearLayout editaddress_delete;
    /**保存或设置为默认地址*/
    private TextView editaddress_btn;
    /* 判断当前状态，是新增还是编辑等*/
    private int address_state;
    /*传入的地址数据，用于编辑，删除数据*/
    private Address address;
    /*选择省、市，地区*/
    private ChooseAddressWheel chooseAddressWheel = null;
    /* 选择的省、市，地区*/
    private String provinceName, cityName, districtName,districtCode;
    /*标题头布局内容*/
    private TextView title;
    /*返回按钮*/
    private ImageView back_iv;
    /**
     * Full-match pattern for an 11-digit mobile number starting with 1 and a second digit from the
     * listed groups; for example "13812345678" matches (1, then 3 with 8, then eight digits),
     * while "12812345678" fails because 2 is not an allowed second digit.
     */
    String MOBILE_FORMAT = "^1(3[0-9]|4[57]|5[0-35-9]|7[01678]|8[0-9])\\d{8}$";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editaddress);
        // Without the extra, the screen falls back to add mode.
        address_state = getIntent().getIntExtra("address_state",
                ADDRESS_ADD);
        // setupView has to run before initData, because the region callback writes into
        // chooseAddressWheel, which setupView creates, and before the state branch below, which
        // uses the looked-up views.
        setupView();
        initData();
        // Add mode reads no Address from the intent, so address stays null here; the code that
        // calls address.getAddr_id() is reached only from the edit and modify states.
        if (address_state == ADDRESS_ADD){
            /*新增*/
            title.setText("新增收货地址");
            editaddress_delete.setVisibility(View.GONE);
            editaddress_btn.setText("保存");
        }
        else if (address_state == ADDRESS_EDIT) {
            /*根据当前传来的地址信息，显示当前地址*/
            title.setText("收货地址");
            modify.setVisibility(View.VISIBLE);
            // From here on, delete, set-default and modify all read their addr_id and default flag
            // from this object.
            address = (Address) getIntent().getSerializableExtra("address");
            editaddress_btn.setText("设为默认地址");
            // A flag of 1 means the address is already the default, so the set-default button is
            // hidden and setAddressDefault cannot be reached for it.
            if (address.getDefault_address() == 1)editaddress_btn.setVisibility(View.GONE);
            editaddress_name_tv.setText(address.getName());
            editaddress_tele_tv.setText(address.getMobile());
            editaddress_Postcode_tv.setText(address.getZip());
            // Filling these fields from the stored address lets the province check in
            // modifyAddress pass without the picker being reopened, and gives the picker its
            // starting selection.
            provinceName = address.getProvince_name();
            cityName = address.getCity_name();
            districtName = address.getDistrict_name();
            districtCode = address.getDistrict_code();
            editaddress_address_tv.setText(provinceName+" "+cityName+" "+districtName);
            editaddress_detailed_tv.setText(address.getAddress());
            // The view state is read-only until the modify button re-enables these same five
            // views.
            editaddress_name_tv.setEnabled(false);
            editaddress_tele_tv.setEnabled(false);
            editaddress_Postcode_tv.setEnabled(false);
            editaddress_address_tv.setEnabled(false);
            editaddress_detailed_tv.setEnabled(false);
        }
        // Switching to modify mode changes only the UI and the state field; nothing is sent until
        // the save button is pressed.
        modify.setOnClickListener(new View.OnClickListener() {
            /**
             * 修改地址信息
             */
            @Override
            public void onClick(View v) {
                address_state = ADDRESS_EDIT_MODIFY;
                title.setText("修改收货地址");
                // Delete is hidden while editing, and the action button is shown again even if it
                // was hidden for an already-default address, because it now means save.
                editaddress_delete.setVisibility(View.GONE);
                editaddress_btn.setVisibility(View.VISIBLE);
                editaddress_btn.setText("保存");
                editaddress_name_tv.setEnabled(true);
                editaddress_tele_tv.setEnabled(true);
                editaddress_Postcode_tv.setEnabled(true);
                editaddress_address_tv.setEnabled(true);
                editaddress_detailed_tv.setEnabled(true);
            }
        });

        editaddress_delete.setOnClickListener(new View.OnClickListener() {
            /**
             * 删除此地址
             */
            @Override
            public void onClick(View v) {
                deleteAddress();
            }
        });

        // address_state is read at click time, so a tap after the modify button routes to
        // modifyAddress rather than setAddressDefault.
        editaddress_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 不同状态不同操作，总共分为是新增、编辑或设为默认、修改地址信息后保存*/
                if (address_state == ADDRESS_ADD)addAddress();
                else if (address_state == ADDRESS_EDIT)setAddressDefault();
                else if (address_state == ADDRESS_EDIT_MODIFY) modifyAddress();
            }
        });
    }

    /**
      *删除当前地址
      */
    private void deleteAddress() {
        // The request is sent only from the positive button; cancel just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除");
        builder.setMessage("确定删除这个收货地址？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("session", Session
                                    .getInstance(EditAddressActivity.this)
                                    .toJson());
                            // The server identifies the address by its addr_id; the session object
                            // authenticates the request.
                            jsonObject.put("addr_id", address.getAddr_id());
                            HttpApiUtil.getInstance().getHttpService()
                                    .delAddress(
                                            jsonObject.toString(),
                                            new Callback<BaseBean>() {

                                                @Override
                                                public void success(BaseBean bean,
                                                        Response response) {
                                                    // Only a response that ErrorHandling.handing accepts
                                                    // closes the screen; a rejected response leaves the
                                                    // user on this page.
                                                    if (ErrorHandling.handing(
                                                            bean,
                                                            EditAddressActivity.this)) {
                                                        MyToast.showMsg("删除成功");
                                                        finish();
                                                    }
                                                }

                                                @Override
                                                public void failure(
                                                        RetrofitError error) {
                                                    MyToast.showMsg("网络异常，请检查网络");
                                                }
                                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
        builder.show();
    }

    /**
     *修改地址信息
     */
    private void modifyAddress() {
        // Checks run in form order and stop at the first failure, so only one toast is shown per
        // tap.
        String name = editaddress_name_tv.getText().toString();
        if (TextUtils.isEmpty(name)) {
            MyToast.showMsg("姓名不能为空");
            return;
        }
        String mobile = editaddress_tele_tv.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            MyToast.showMsg("手机号码不能为空");
            return;
        } else {
            // A non-empty mobile must match MOBILE_FORMAT in full, so extra spaces or a leading
            // +86 fail.
            Pattern p = Pattern.compile(MOBILE_FORMAT);

            Matcher m = p.matcher(mobile);

            boolean b = m.matches();

            if (!b) {
                MyToast.showMsg("对不起，请输入正确的手机号");
                return;
            }
        }
        String zipcode = editaddress_Postcode_tv.getText().toString();
        if (TextUtils.isEmpty(zipcode)) {
            MyToast.showMsg("邮政编码不能为空");
            return;
        }
        // Only provinceName is checked; city, district and code are assumed to have been set
        // together with it, either from the stored address or from onAddressChange.
        if (TextUtils.isEmpty(provinceName)) {
            MyToast.showMsg("请选择省、市、区");
            return;
        }
        String addresss = editaddress_detailed_tv.getText().toString();
        if (TextUtils.isEmpty(addresss)) {
            MyToast.showMsg("详细地址不能为空");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("session",
                    Session.getInstance(EditAddressActivity.this).toJson());
            // The address fields go in a nested "address" object, while session and def_addr sit
            // at the top level.
            JSONObject object = new JSONObject();
            object.put("name", name);
            object.put("province_name", provinceName);
            object.put("city_name", cityName);
            object.put("district_name", districtName);
            object.put("district", districtCode);
            object.put("address", addresss);
            object.put("zipcode", zipcode);
            object.put("mobile", mobile);
            // Unlike addAddress, the nested object carries addr_id so that the server updates this
            // existing record.
            object.put("addr_id", address.getAddr_id());
            jsonObject.put("address", object);
            // The stored default flag is sent back unchanged, so saving edits keeps the address's
            // current default status.
            jsonObject.put("def_addr",address.getDefault_address());
            HttpApiUtil.getInstance().getHttpService()
                    .editorMemAddress(jsonObject.toString(), new Callback<BaseBean>() {

                        @Override
                        public void success(BaseBean bean,
                                Response response) {
                            if (ErrorHandling.handing(bean,
                                    EditAddressActivity.this)) {
                                MyToast.showMsg("修改成功");
                                finish();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            MyToast.showMsg("网络异常，请检查网络");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     *设置为默认地址
     */
    private void setAddressDefault() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("session",
                    Session.getInstance(EditAddressActivity.this).toJson());
            // Only the session and addr_id are needed to mark this address as the default.
            jsonObject.put("addr_id", address.getAddr_id());
            HttpApiUtil.getInstance().getHttpService()
                    .setDefAddress(jsonObject.toString(), new Callback<BaseBean>() {

                        @Override
                        public void success(BaseBean bean,
                                Response response) {
                            if (ErrorHandling.handing(bean,
                                    EditAddressActivity.this)) {
                                MyToast.showMsg("修改成功");
                                finish();
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {

                            MyToast.showMsg("网络异常，请检查网络");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *添加收货地址
     */
    private void addAddress() {
        // Uses the same validation order as modifyAddress; the request differs only in having no
        // addr_id or def_addr.
        String name = editaddress_name_tv.getText().toString();
        if (TextUtils.isEmpty(name)) {
            MyToast.showMsg( "姓名不能为空");
            return;
        }
        String mobile = editaddress_tele_tv.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            MyToast.showMsg( "手机号码不能为空");
            return;
        } else {
            Pattern p = Pattern.compile(MOBILE_FORMAT);

            Matcher m = p.matcher(mobile);

            boolean b = m.matches();

            if (!b) {
                MyToast.showMsg("对不起，请输入正确的手机号");
                return;
            }
        }
        String zipcode = editaddress_Postcode_tv.getText().toString();
        if (TextUtils.isEmpty(zipcode)) {
            MyToast.showMsg( "邮政编码不能为空");
            return;
        }
        if (TextUtils.isEmpty(provinceName)) {
            MyToast.showMsg( "请选择省、市、区");
            return;
        }
        String addresss = editaddress_detailed_tv.getText().toString();
        if (TextUtils.isEmpty(addresss)) {
            MyToast.showMsg("详细地址不能为空");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("session",
                    Session.getInstance(
                            EditAddressActivity.this).toJson());
            // No addr_id is included because the record does not exist yet.
            JSONObject object = new JSONObject();
            object.put("name", name);
            object.put("province_name", provinceName);
            object.put("city_name", cityName);
            object.put("district_name", districtName);
            object.put("district", districtCode);
            object.put("address", addresss);
            object.put("zipcode", zipcode);
            object.put("mobile", mobile);
            jsonObject.put("address", object);
            HttpApiUtil.getInstance().getHttpService()
                    .addMemAddress(jsonObject.toString(), new Callback<BaseBean>() {

                        @Override
                        public void success(BaseBean bean,
                                Response response) {
                            if (ErrorHandling.handing(bean,
                                    EditAddressActivity.this)) {
                                MyToast.showMsg("添加成功");
                                finish();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            MyToast.showMsg( "网络异常，请检查网络");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     *加载控件
     */
    private void setupView() {
        editaddress_name_tv = (EditText) findViewById(R.id.editaddress_name_tv);
        editaddress_tele_tv = (EditText) findViewById(R.id.editaddress_tele_tv);
        editaddress_address_tv = (TextView) findViewById(R.id.editaddress_address_tv);
        editaddress_Postcode_tv = (EditText) findViewById(R.id.editaddress_Postcode_tv);
        editaddress_detailed_tv = (EditText) findViewById(R.id.editaddress_detailed_tv);
        editaddress_delete = (LinearLayout) findViewById(R.id.editaddress_delete);
        editaddress_btn= (TextView) findViewById(R.id.editaddress_btn);
        modify = (TextView) findViewById(R.id.btn_modify);
        title = (TextView) this.findViewById(R.id.title);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The wheel is created once and reused for every tap, with this activity as its change
        // listener.
        chooseAddressWheel = new ChooseAddressWheel(this);
        chooseAddressWheel.setOnAddressChangeListener(this);
        editaddress_address_tv.setOnClickListener(new View.OnClickListener() {
            /**
             * 弹出选择省市区 弹框
             */
            @Override
            public void onClick(View v) {
                // The current names are pushed in before showing, so the wheel opens on the last
                // chosen or stored region; all three are null in add mode until a first choice.
                chooseAddressWheel.defaultValue(provinceName, cityName,
                        districtName);
                // The soft keyboard is closed so it does not cover the picker.
                Util.hideKeyBoard(EditAddressActivity.this);
                chooseAddressWheel.show(v);
            }
        });
    }

    /**
     *获取省份信息列表
     */
    private void initData() {
        // The region list loads asynchronously; if the request fails or returns no regions, the
        // wheel is never given provinces.
        HttpApiUtil.getInstance().getHttpService()
                .getRegionList(new Callback<RegionBean>() {

                    @Override
                    public void success(RegionBean bean, Response response) {
                        if (ErrorHandling.handing(bean,
                                EditAddressActivity.this)) {
                            // A response that is accepted but carries no data is ignored without a
                            // message.
                            if (bean.getData() == null)
                                return;
                            RegionData data = bean.getData();
                            if (data != null && data.getRegions() != null) {
                                chooseAddressWheel.setProvince(data
                                        .getRegions());
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        MyToast.showMsg("请检查网络是否连接");
                    }
                });
    }

    /*
    * 选择地址后的回调，保存选择的省、市、区并显示
    * */
    @Override
    public void onAddressChange(String province, String city, String district,String district_code) {
        // The district code is kept with the names because addAddress and modifyAddress send it as
        // "district", next to the names.
        provinceName = province;
        cityName = city;
        districtName = district;
        districtCode = district_code;
        // The display uses the same space-separated "province city district" form as the edit-mode
        // prefill.
        editaddress_address_tv.setText(province + " " + city + " " + district);
    }
}
