/*
 * Shows a dialog with a stepped slider for choosing a text scale and a sample text that resizes as
 * it moves. The slider works in offsets from 1.0, from -0.1 to 0.3, that is scales 0.9 to 1.3; the
 * stored scale from FontScalePrefs sets both the starting position and the sample size. Confirming
 * saves a changed scale and passes it to the application's font scale listener, while cancelling
 * leaves everything as it was.
 */
package com.first.prescriptionm.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.first.prescriptionm.PrescriptionM;
import com.first.prescriptionm.R;
import com.xw.repo.BubbleConfigBuilder;
import com.xw.repo.BubbleSeekBar;

public class FontSizeDialog {

    private Context context;
    /**
     * Scale under selection: starts at the stored value, follows the slider, and is read when the
     * dialog is confirmed.
     */
    private float currentScale;
    private TextView testTextView;
    /**
     * Sample text size in pixels at scale 1.0, from a dimension resource.
     */
    private float defaultTextSize;

    // 构造函数
    public FontSizeDialog(Context context) {
        this.context = context;
    }

    /**
     * Turns the stored scale into slider units: a stored 1.2 gives 0.2.
     */
    private float getFontScaleOffset() {
        float fontScaleOffset = FontScalePrefs.getInstance(context).getFontScale()-1.0f;
        return fontScaleOffset;
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.font_change_seek_bar,null);
        BubbleSeekBar seekBar = (BubbleSeekBar) view.findViewById(R.id.seek_bar);

        testTextView = (TextView) view.findViewById(R.id.font_test_view);
        currentScale = FontScalePrefs.getInstance(context).getFontScale();
        Log.d("FontSeekBarDialog","mCurrentFontScale:"+currentScale);
        defaultTextSize = context.getResources().getDimension(R.dimen.default_test_view_text_size);
        Log.d("FontSeekBarDialog","mDefaultTestViewTextSize:"+defaultTextSize);
        // Sample size is base size times scale; a 40 px base at 1.1 gives 44 px.
        float textSize = defaultTextSize * currentScale;
        Log.d("FontSeekBarDialog","current font size:"+textSize);
        // COMPLEX_UNIT_PX is needed because getDimension already returns pixels;
        // setTextSize(float) alone would read the value as sp.
        testTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);


        BubbleConfigBuilder configBuilder = seekBar.getConfigBuilder();
        // A range of 0.4 split into 4 sections puts marks at -0.1, 0, 0.1, 0.2 and 0.3, i.e.
        // scales 0.9 through 1.3.
        configBuilder.min(-0.1f);
        configBuilder.max(0.3f);
        configBuilder.progress(getFontScaleOffset());
        configBuilder.sectionCount(4);
        configBuilder.trackColor(ContextCompat.getColor(context,R.color.color_gray));
        configBuilder.secondTrackColor(ContextCompat.getColor(context,R.color.color_blue));
        configBuilder.thumbColor(ContextCompat.getColor(context,R.color.color_blue));
        configBuilder.showSectionText();
        configBuilder.autoAdjustSectionMark();
        configBuilder.sectionTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
        configBuilder.sectionTextSize(18);
        configBuilder.showThumbText();
        configBuilder.thumbTextSize(15);
        configBuilder.showSectionMark();
        // Step seeking moves the thumb between the section marks.
        configBuilder.seekStepSection();
        configBuilder.touchToSeek();
        configBuilder.sectionTextPosition(BubbleSeekBar.TextPosition.BELOW_SECTION_MARK);
        // Applies the settings collected above to the seek bar.
        configBuilder.build();
        seekBar.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {
            @Override
            public SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array) {
                // Labels keyed 0 to 4 replace the numeric section text, one per mark from smallest
                // to largest.
                array.clear();
                array.put(0,context.getString(R.string.font_size_0));
                array.put(1,context.getString(R.string.font_size_1));
                array.put(2,context.getString(R.string.font_size_2));
                array.put(3,context.getString(R.string.font_size_3));
                array.put(4,context.getString(R.string.font_size_4));
                return array;
            }
        });
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                Log.d("FontSeekBarDialog","progressFloat:"+progressFloat);
                // Converts back from slider units: a progress of 0.1 gives scale 1.1.
                currentScale = (1.0f + progressFloat);
                testTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentScale*defaultTextSize);
            }
        });
        builder.setView(view);

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FontScalePrefs fontScalePrefs = FontScalePrefs.getInstance(context);
                float oldFontScale = fontScalePrefs.getFontScale();
                // Skips saving and notifying when the value did not change, for example when
                // confirming without moving the slider.
                if(currentScale != oldFontScale) {
                    fontScalePrefs.setFontScale(currentScale);
                    // The cast requires the application object to be PrescriptionM; it is how the
                    // new scale reaches the font scale listener.
                    PrescriptionM pm = (PrescriptionM) context.getApplicationContext();
                    pm.getFontScaleListener().onFontScaleChanged(currentScale);
                }
            }
        });
        // Cancelling only closes the dialog; the stored scale stays untouched even though the
        // sample was resized.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
