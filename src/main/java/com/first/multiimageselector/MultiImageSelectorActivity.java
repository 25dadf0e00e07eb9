/*
 * Loads JPEG and PNG paths from the media store through a CursorLoader into images and shows them
 * in a grid through ImageAdapter. The chosen paths are kept in resultList, which also drives the
 * check marks and the done button's counts. A tap returns at once, toggles a path, refuses at the
 * cap or opens the camera. A photo taken with the camera is added and returned straight away with
 * RESULT_OK.
 */
package com.first.multiimageselector;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.drawee.view.SimpleDraweeView;
import com.first.prescriptionm.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's images, newest first, and returns the chosen file paths under
 * "select_result". Extras: "show_camera" puts a camera tile first, "max_select_count" caps the
 * choice, "select_count_mode" 0 returns on the first tap and 1 lets several be chosen,
 * "default_list" holds the paths already chosen.
 */
public class MultiImageSelectorActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    private static final int MODE_SINGLE = 0;
    private static final int REQUEST_CAMERA = 100;

    private final ArrayList<String> images = new ArrayList<>();
    /**
     * The running choice; it starts as a copy of default_list, so the caller's list is never
     * changed here.
     */
    private ArrayList<String> resultList = new ArrayList<>();
    private boolean showCamera;
    private int maxCount;
    private int mode;
    private File cameraFile;
    private ImageAdapter adapter;
    private Button commitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        Intent intent = getIntent();
        // Defaults: the camera tile is shown, up to 9 images may be chosen, and several may be
        // picked.
        showCamera = intent.getBooleanExtra("show_camera", true);
        maxCount = intent.getIntExtra("max_select_count", 9);
        mode = intent.getIntExtra("select_count_mode", 1);
        ArrayList<String> defaultList = intent.getStringArrayListExtra("default_list");
        if (defaultList != null) {
            resultList = new ArrayList<>(defaultList);
        }
        adapter = new ImageAdapter();
        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        commitButton = (Button) findViewById(R.id.commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });
        updateCommitButton();
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    private void updateCommitButton() {
        // The done label is filled with the chosen count and the cap, for example 2 and 9.
        commitButton.setText(getString(R.string.action_done, resultList.size(), maxCount));
    }

    private void returnResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", resultList);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = adapter.getItem(position);
        // In single mode a tap on an image returns that image alone; the camera tile, whose item
        // is null, falls through and opens the camera.
        if (mode == MODE_SINGLE && path != null) {
            resultList.clear();
            resultList.add(path);
            returnResult();
            return;
        }
        // A chosen path is removed even at the cap, so a choice can always be undone.
        if (resultList.contains(path)) {
            resultList.remove(path);
        } else if (mode != MODE_SINGLE && resultList.size() >= maxCount) {
            Toast.makeText(this, R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
            return;
        } else if (path == null) {
            openCamera();
            return;
        } else {
            resultList.add(path);
        }
        adapter.notifyDataSetChanged();
        updateCommitButton();
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can take the picture, the tap ends with a toast.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The name comes from the current time in milliseconds, so each shot gets its own file.
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // The authority must match a FileProvider declared for the app, or getUriForFile throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // Single mode replaces any earlier choice with the photo. Multi mode appends it, and
            // since the camera only opens below the cap, the total stays within maxCount.
            if (mode == MODE_SINGLE) {
                resultList.clear();
            }
            resultList.add(cameraFile.getAbsolutePath());
            returnResult();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the DATA column is read, so getString(0) in onLoadFinished is the file path; rows
        // come newest first.
        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Cleared first, so a reload replaces the list rather than adding to it.
        images.clear();
        // A resolver answers null when no media store is there.
        while (cursor != null && cursor.moveToNext()) {
            images.add(cursor.getString(0));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * The camera tile, when shown, is position 0 and its item is null.
     */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public String getItem(int position) {
            if (showCamera) {
                // Positions shift by one when the camera is shown; for example, position 3 is
                // images.get(2).
                return position == 0 ? null : images.get(position - 1);
            }
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the camera layout and the image layout from being recycled into
            // each other.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) == null ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String path = getItem(position);
            if (path == null) {
                // The camera tile needs no binding, so a recycled view is returned as it is.
                return convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.list_item_camera, parent, false);
            }
            // The check mark follows resultList, which is why onItemClick calls
            // notifyDataSetChanged after each change.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.list_item_image, parent, false);
            ((SimpleDraweeView) view.findViewById(R.id.image)).setImageURI(Uri.fromFile(new File(path)));
            ((ImageView) view.findViewById(R.id.checkmark)).setImageResource(
                    resultList.contains(path) ? R.drawable.btn_selected : R.drawable.btn_unselected);
            return view;
        }
    }
}
