package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.os.Build;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * Part of the Android-PickerView stand-in: a dialog of three linked columns (NumberPickers); a
 * new choice in one column refills the columns after it, and confirm hands the three positions
 * to the listener.
 */
public class OptionsPickerView<T> {
    private final OptionsPickerBuilder builder;
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        this.builder = builder;
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
    }

    public void show() {
        final LinearLayout layout = new LinearLayout(builder.context);
        final NumberPicker[] columns = new NumberPicker[3];
        for (int i = 0; i < 3; i++) {
            columns[i] = new NumberPicker(builder.context);
            // Below Android 10 the columns keep the platform's text colour and size, while
            // Android-PickerView applies both on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                columns[i].setTextColor(builder.textColorCenter);
                columns[i].setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        builder.contentTextSize, builder.context.getResources().getDisplayMetrics()));
            }
            layout.addView(columns[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        fill(columns[0], options1Items, 0);
        // Both lists must hold entries here, unlike Android-PickerView, which takes null for them
        // and then shows fewer columns.
        fill(columns[1], options2Items.get(0), 1);
        fill(columns[2], options3Items.get(0).get(0), 2);
        columns[0].setOnValueChangedListener((picker, oldValue, value) -> {
            fill(columns[1], options2Items.get(value), 1);
            fill(columns[2], options3Items.get(value).get(0), 2);
        });
        columns[1].setOnValueChangedListener((picker, oldValue, value) ->
                fill(columns[2], options3Items.get(columns[0].getValue()).get(value), 2));
        new AlertDialog.Builder(builder.context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> builder.listener.onOptionsSelect(
                        columns[0].getValue(), columns[1].getValue(), columns[2].getValue(), layout))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void fill(NumberPicker column, List<?> items, int level) {
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        column.setDisplayedValues(null);
        column.setMinValue(0);
        column.setMaxValue(texts.length - 1);
        column.setDisplayedValues(texts);
        column.setValue(0);
        column.setWrapSelectorWheel(builder.cyclic[level]);
    }
}
