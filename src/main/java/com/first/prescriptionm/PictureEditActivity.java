/*
 * Lets the user mark up an image file whose path arrives in the "path" extra. The photo is shown
 * in a PhotoDraweeView, with a transparent PictureEditSurfaceView overlay on top that records
 * shapes and text. Mode buttons switch the overlay's tool and highlight themselves, and the text
 * field streams its contents into the overlay while a text frame is being filled. Saving captures
 * the displayed photo, paints the overlay's items onto it, writes it back beside the original file
 * and returns the saved path as the activity result.
 */
package com.first.prescriptionm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.first.prescriptionm.backup.ImageBackupUtils;
import com.first.prescriptionm.photodrawee.PhotoDraweeView;

import java.io.File;

/**
 * 图片编辑Activity
 */
public class PictureEditActivity extends AppCompatActivity implements View.OnClickListener, PictureEditSurfaceView.TextEditListener, TextWatcher {
    private PhotoDraweeView photoView;
    private ImageButton backButton;
    private ImageView modeButton0, modeButton1, modeButton2, modeButton3, modeButton4, modeButton5, modeButton6;
    private ImageView[] modeButtons;
    private EditText inputText;
    private String imagePath;
    private PictureEditSurfaceView surfaceView;

    /**
     * Highlights only the button at index and clears the other five. modeButtons holds six entries
     * (0 to 5) and the save button is not among them, so it is never highlighted. For example,
     * selectMode(5) after an undo leaves only the undo button selected.
     */
    private void selectMode(int index) {
        int length = 6;
        for (int i = 0; i < length; i++) {
            if (index == i) {
                modeButtons[i].setSelected(true);
            } else {
                modeButtons[i].setSelected(false);
            }
        }
    }

    /**
     * 显示软键盘
     */
    protected void showSoftKeyboard() {
        // The field is made focusable and given focus before the input method is asked to show, so
        // the keyboard has a focused view to type into.
        try {
            inputText.setFocusable(true);
            inputText.setFocusableInTouchMode(true);
            inputText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputText, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Called by the overlay when a text frame is committed. Clearing the field makes typing start
     * from empty, and the registered TextWatcher passes that empty text on to the overlay.
     */
    @Override
    public void onTextEditStart() {
        inputText.setText("");
        showSoftKeyboard();
    }

    @Override
    public void onClick(View v) {
        // Mode and undo buttons return, so the activity stays open. Only save and back break out
        // of the switch and reach finish().
        switch (v.getId()) {
            case R.id.bianjia_0:
                surfaceView.setState(0);
                selectMode(0);
                return;
            case R.id.bianjia_1:
                surfaceView.setState(1);
                selectMode(1);
                return;
            case R.id.bianjia_2:
                surfaceView.setState(2);
                selectMode(2);
                return;
            case R.id.bianjia_3:
                surfaceView.setState(3);
                selectMode(3);
                return;
            case R.id.bianjia_4:
                surfaceView.setState(4);
                selectMode(4);
                return;
            // The overlay's newest item is removed, and the undo slot (index 5) is highlighted in
            // place of the previous tool.
            case R.id.bianjia_5:
                surfaceView.undo();
                selectMode(5);
                return;
            case R.id.bianjia_6:// 保存图片
                Intent intent = new Intent();
                Rect bounds = new Rect();
                photoView.getDrawingRect(bounds);
                int width = bounds.right - bounds.left;
                int height = bounds.bottom - bounds.top;
                Bitmap sourceBitmap = BitmapCapture.captureDrawable(photoView.getDrawable(), width, height);
                // renderTo paints the overlay's committed items onto sourceBitmap itself and
                // returns that same bitmap.
                Bitmap saveBitmap = surfaceView.renderTo(sourceBitmap);
                // The edited image is written to the original directory under the original name. A
                // null result from saveBitmap counts as failure: the result is RESULT_CANCELED and
                // no toast is shown.
                File imageFile = new File(imagePath);
                String imageName = imageFile.getName();
                String imageDir = imageFile.getParent();
                String savePath = ImageBackupUtils.saveBitmap(imageDir, imageName, saveBitmap);
                if (savePath != null) {
                    intent.putExtra("savePath", savePath);
                    setResult(RESULT_OK, intent);
                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                } else {
                    setResult(RESULT_CANCELED);
                }
                break;
            case R.id.left_back:
                setResult(RESULT_CANCELED);
                break;
            default:
                return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_edit);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("path");
        photoView = (PhotoDraweeView) findViewById(R.id.pic);
        photoView.setPhotoUri(Uri.parse("file://" + imagePath));
        backButton = (ImageButton) super.findViewById(R.id.left_back);
        backButton.setOnClickListener(this);
        modeButton0 = (ImageView) findViewById(R.id.bianjia_0);
        modeButton1 = (ImageView) findViewById(R.id.bianjia_1);
        modeButton2 = (ImageView) findViewById(R.id.bianjia_2);
        modeButton3 = (ImageView) findViewById(R.id.bianjia_3);
        modeButton4 = (ImageView) findViewById(R.id.bianjia_4);
        modeButton5 = (ImageView) findViewById(R.id.bianjia_5);
        modeButton6 = (ImageView) findViewById(R.id.bianjia_6);
        inputText = (EditText) findViewById(R.id.input_text);
        surfaceView = (PictureEditSurfaceView) findViewById(R.id.surfce);
        modeButton0.setOnClickListener(this);
        modeButton1.setOnClickListener(this);
        modeButton2.setOnClickListener(this);
        modeButton3.setOnClickListener(this);
        modeButton4.setOnClickListener(this);
        modeButton5.setOnClickListener(this);
        modeButton6.setOnClickListener(this);
        // This wiring lets the overlay request text input, and sends every edit of the field back
        // to the overlay.
        surfaceView.setTextEditListener(this);
        inputText.addTextChangedListener(this);
        // Array used by selectMode. modeButton6 is not in it.
        modeButtons = new ImageView[6];
        modeButtons[0] = modeButton0;
        modeButtons[1] = modeButton1;
        modeButtons[2] = modeButton2;
        modeButtons[3] = modeButton3;
        modeButtons[4] = modeButton4;
        modeButtons[5] = modeButton5;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Sends the whole current text on every change, not just the changed range. The overlay
        // replaces its buffer and redraws the text frame in progress.
        String text = inputText.getText().toString();
        surfaceView.setText(text);
    }
}
