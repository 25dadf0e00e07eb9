/*
 * Loads a province, city and area hierarchy from the province.json asset and shows it in a
 * three-column picker. parseData must run before showPickerView: it fills three parallel lists,
 * one per level, indexed the same way the picker reports selections. On confirm, the three
 * selected names are joined with spaces and passed to the caller's listener.
 */
package com.first.prescriptionm.province;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProvinceUtil {
    private static final String TAG = "ProvinceUtil";
    /**
     * Level one: provinces in JSON order; the picker shows each through getPickerViewText.
     */
    private List<ShengBean> options1Items = new ArrayList<>();
    /**
     * Level two: options2Items.get(p) holds the city names of province p.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * Level three: options3Items.get(p).get(c) holds the area names of city c in province p.
     */
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    Context mContext;

    public ProvinceUtil(Context context) {
        mContext = context;
    }

    public void parseData(Context context) {
        String JsonData = new GetJsonDataUtil().getJson(context, "province.json");

        Gson gson = new Gson();
        Type type = new TypeToken<List<ShengBean>>() {}.getType();

        // 仅需解析一次 options 1 的数据
        options1Items = gson.fromJson(JsonData, type);

        // Index i in all three lists refers to the same province, and index c within it to the
        // same city.
        for (int i=0; i<options1Items.size();i++){//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<> ();//该省的所有地区列表（第三极）

            for (int c=0; c<options1Items.get(i).city.size();c++){//遍历该省份的所有城市
                CityList.add(options1Items.get(i).city.get(c).name);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (options1Items.get(i).city.get(c).area == null
                        ||options1Items.get(i).city.get(c).area.size()==0) {
                    // One empty entry keeps every city's area list non-empty, so the third column
                    // always has a row and the options3 lookup in showPickerView stays in range.
                    City_AreaList.add("");
                }else {

                    City_AreaList.addAll(options1Items.get(i).city.get(c).area);
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }

    }

    /**
     * Reads the lists filled by parseData, so that call must come first.
     */
    public void showPickerView(Context context, final OnAddressConfirmListener listener) {// 弹出选择器
        OnOptionsSelectListener selectListener = new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String addr = options1Items.get(options1).name
                        + " " + options2Items.get(options1)
                        .get(options2)
                        + " " + options3Items.get(options1).get(options2).get(options3);
                // Selections (0, 1, 0) give "<province 0> <its city 1> <that city's area 0>"; a
                // city without areas yields a trailing space.
                listener.confirmAddress(addr);
            }
        };
        OptionsPickerBuilder builder = new OptionsPickerBuilder(context, selectListener);
        builder.setDividerColor(Color.BLACK);
        builder.setTextColorCenter(Color.BLACK);
        builder.setContentTextSize(13);
        builder.setItemVisibleCount(5);
        // No column wraps around at its ends.
        builder.setCyclic(false, false, false);
        builder.setLineSpacingMultiplier(4f);
        OptionsPickerView picker = builder.build();

        // The three lists must keep the same nesting, since the picker matches columns by index.
        picker.setPicker(options1Items, options2Items, options3Items);//三级选择器
        picker.show();
    }

    public interface OnAddressConfirmListener {
        void confirmAddress(String addr);
    }
}
