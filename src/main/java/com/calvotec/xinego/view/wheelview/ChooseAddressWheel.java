/*
 * Drives a bottom popup of three NumberPickers over a Region tree. Data flows from province to
 * city to district. Each fill step builds a new adapter from the selected parent's child list and
 * refills the next wheel. A province change therefore rebuilds both lower wheels, and a city
 * change rebuilds the districts. Confirm reads the three selected Regions and reports their names
 * plus the district's region_id. setOnAddressChangeListener must be called before the user can
 * confirm a loaded district.
 */
package com.calvotec.xinego.view.wheelview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.calvotec.xinego.R;
import com.calvotec.xinego.adapter.AreaWheelAdapter;
import com.calvotec.xinego.adapter.BaseWheelAdapter;
import com.calvotec.xinego.adapter.CityWheelAdapter;
import com.calvotec.xinego.adapter.ProvinceWheelAdapter;
import com.calvotec.xinego.bean.Region;

import java.util.ArrayList;

/**
 * 选择省市区的底部弹框：三个滚轮，前一个滚动时重新填充后面的
 */
public class ChooseAddressWheel {

    private final Activity activity;
    private final PopupWindow popupWindow;
    private final NumberPicker provinceWheel, cityWheel, districtWheel;
    /**
     * These are replaced on every refill. They must be rebuilt in the order province, city,
     * district, because each one reads the wheel above it.
     */
    private BaseWheelAdapter<Region> provinceAdapter, cityAdapter, districtAdapter;
    private OnAddressChangeListener onAddressChangeListener;

    public ChooseAddressWheel(Activity activity) {
        this.activity = activity;
        View view = activity.getLayoutInflater().inflate(R.layout.view_choose_address_wheel, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        provinceWheel = (NumberPicker) view.findViewById(R.id.view_wheel_province);
        cityWheel = (NumberPicker) view.findViewById(R.id.view_wheel_city);
        districtWheel = (NumberPicker) view.findViewById(R.id.view_wheel_district);
        provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Null names reset the lower wheels to their first entries.
                fillCities(null, null);
            }
        });
        cityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillDistricts(null);
            }
        });
        view.findViewById(R.id.view_wheel_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.view_wheel_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Region district = districtAdapter.getItemData(districtWheel.getValue());
                // 省市区没有加载完（没有区）时只关闭
                if (district != null) {
                    onAddressChangeListener.onAddressChange(
                            provinceAdapter.getItemData(provinceWheel.getValue()).getLocal_name(),
                            cityAdapter.getItemData(cityWheel.getValue()).getLocal_name(),
                            district.getLocal_name(), district.getRegion_id());
                }
                popupWindow.dismiss();
            }
        });
        // Starting with an empty list fills every wheel with one blank entry, so no adapter is
        // null before real data arrives.
        setProvince(new ArrayList<Region>());
    }

    public void setProvince(ArrayList<Region> provinces) {
        // Replacing the provinces resets all three selections to their first entries.
        provinceAdapter = new ProvinceWheelAdapter(activity, provinces);
        defaultValue(null, null, null);
    }

    /** 按名称选中省市区，null 或找不到时选第一个 */
    public void defaultValue(String province, String city, String district) {
        // Order matters here: the province wheel's value must be set before fillCities reads it.
        fill(provinceWheel, provinceAdapter, province);
        fillCities(city, district);
    }

    public void setOnAddressChangeListener(OnAddressChangeListener onAddressChangeListener) {
        this.onAddressChangeListener = onAddressChangeListener;
    }

    public void show(View anchor) {
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private void fillCities(String city, String district) {
        cityAdapter = new CityWheelAdapter(activity, children(provinceAdapter.getItemData(provinceWheel.getValue())));
        fill(cityWheel, cityAdapter, city);
        fillDistricts(district);
    }

    private void fillDistricts(String district) {
        districtAdapter = new AreaWheelAdapter(activity, children(cityAdapter.getItemData(cityWheel.getValue())));
        fill(districtWheel, districtAdapter, district);
    }

    private static ArrayList<Region> children(Region region) {
        // Both a null parent from an empty wheel and a district's null child list give an empty
        // list, not null.
        return region == null || region.getRegions() == null ? new ArrayList<Region>() : region.getRegions();
    }

    /** 把适配器的文字放进滚轮并选中名为 name 的一项；没有条目时显示一个空项 */
    private static void fill(NumberPicker wheel, AbstractWheelTextAdapter adapter, String name) {
        int count = adapter.getItemsCount();
        // There is always at least one slot, so the wheel keeps a valid range. Zero items gives
        // one blank entry and maxValue 0.
        String[] texts = new String[Math.max(count, 1)];
        texts[0] = "";
        int selected = 0;
        for (int i = 0; i < count; i++) {
            texts[i] = String.valueOf(adapter.getItemText(i));
            // If names repeat, the last match wins. No match, or a null name, keeps index 0.
            if (texts[i].equals(name)) {
                selected = i;
            }
        }
        // Clearing the old labels first stops the picker from indexing the old, possibly shorter
        // array while the range changes.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        // setValue does not fire OnValueChangeListener, so the lower wheels are refilled only by
        // the explicit fill calls.
        wheel.setValue(selected);
    }
}
