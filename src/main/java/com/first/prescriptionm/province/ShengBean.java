/*
 * Gson target for one province entry: its name and cities, each city holding its area names.
 */
package com.first.prescriptionm.province;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * 省级bean定义
 */
public class ShengBean implements IPickerViewData {
    public String name;
    public List<Shi> city;



    /**
     * Pickerview 调用接口中的方法获取该bean中的字符串（option1、2、3），
     * 该字符串将显示在滑动条目处。
     */
    @Override
    public String getPickerViewText() {
        return this.name;
    }

    public static class Shi {
        public String name;
        /**
         * Null or empty here becomes a single empty entry in ProvinceUtil.
         */
        public List<String> area;

    }
}
