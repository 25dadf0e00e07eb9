package com.contrarywind.interfaces;

/**
 * Stand-in for Android-PickerView's wheel item interface (the library is not served by any
 * registry): the text an item shows in the picker.
 */
public interface IPickerViewData {
    String getPickerViewText();
}
