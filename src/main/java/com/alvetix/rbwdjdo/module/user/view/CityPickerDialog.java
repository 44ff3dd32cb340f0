/*
 * Shows a two-column picker over MyApplication.provinces. Tapping a province refills the city
 * column and remembers that province. Tapping a city reports the remembered province and the city
 * to the listener, then closes the dialog.
 */
package com.alvetix.rbwdjdo.module.user.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择: 左边省份, 右边该省的城市, 选中城市后关闭
 */
public class CityPickerDialog extends Dialog {
    private OnCitySelectedListener listener;
    private ArrayAdapter<String> cityAdapter;
    private String province;

    public interface OnCitySelectedListener {
        void onCitySelected(String province, String city);
    }

    public CityPickerDialog(Context context, int theme, String firstProvince) {
        super(context, theme);
        setContentView(R.layout.yh_city_picker_dialog);
        // Called for its side effect before provinces is read. The province names come from that
        // map's key set, in its iteration order.
        MyApplication.getLngAndLatOfCityMap();
        List<String> names = new ArrayList<String>(MyApplication.provinces.keySet());
        ListView provinceList = (ListView) findViewById(R.id.city_picker_province_lv);
        ListView cityList = (ListView) findViewById(R.id.city_picker_city_lv);
        provinceList.setAdapter(new ArrayAdapter<String>(context, R.layout.yh_date_dialog_item, names));
        cityAdapter = new ArrayAdapter<String>(context, R.layout.yh_date_dialog_item);
        cityList.setAdapter(cityAdapter);
        provinceList.setOnItemClickListener((parent, view, position, id) -> showCities(names.get(position)));
        cityList.setOnItemClickListener((parent, view, position, id) -> {
            // listener is used without a null check, so setOnCitySelectedListener must be called
            // before any city can be tapped.
            listener.onCitySelected(province, cityAdapter.getItem(position));
            dismiss();
        });
        // firstProvince should be a key of provinces, because it picks both the checked row and
        // the first city list.
        provinceList.setItemChecked(names.indexOf(firstProvince), true);
        showCities(firstProvince);
    }

    private void showCities(String name) {
        province = name;
        cityAdapter.clear();
        cityAdapter.addAll(MyApplication.provinces.get(name));
    }

    public void setOnCitySelectedListener(OnCitySelectedListener listener) {
        this.listener = listener;
    }
}
