/*
 * Shows a swipeable full-screen preview of image file paths passed in through the launching
 * Intent, starting at a given index and showing "n/total" in the title. In edit mode the edit
 * control sends the current path to an editing activity, and the edited file's path then replaces
 * that entry and the pager is rebuilt. Leaving by the back button or the back key hands the list,
 * with any replaced paths, back to the caller as the "mImgPths" extra with RESULT_OK.
 */
package com.first.prescriptionm.previewpic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.first.prescriptionm.PictureEditActivity;
import com.first.prescriptionm.R;
import com.first.prescriptionm.photodrawee.PhotoDraweeView;

import java.util.ArrayList;

public class PreviewPicActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * One page per entry in imagePaths; its current item is the index used both for editing and
     * for replacing a path afterwards.
     */
    private ViewPagerFixed viewPager;
    /**
     * Shared by the adapter, the title and the result; entries are swapped in place after an edit,
     * so the caller gets the edited paths back.
     */
    private ArrayList<String> imagePaths;
    /**
     * Starting index from the Intent, -1 when the extra is absent.
     */
    private int position;
    private PreviewPagerAdapter adapter;
    private TextView titleView;
    private ViewGroup editButton;
    private ImageButton backButton;
    /**
     * Set from the "edit" extra; only when true is the edit control made visible.
     */
    private boolean isEditMode;

    /**
     * Sends back the same list the activity received, including any paths replaced by edits, then
     * closes the activity.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("mImgPths", this.imagePaths);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches the one used when the editor is launched in onClick, so results
        // of other requests are ignored.
        if (resultCode == RESULT_OK && requestCode == 10 && data != null) {
            String savePath = data.getStringExtra("savePath");
            if (savePath == null) {
                return;
            }
            // Overwrites the path of the page the user is on; editing the third image replaces
            // index 2.
            imagePaths.set(viewPager.getCurrentItem(), savePath);
            // Works with getItemPosition returning POSITION_NONE, which makes the pager drop and
            // re-create its pages so the edited file is loaded.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the edit control is handled here; the back button has its own listener.
        if (editButton == view) {
            // 编辑图片
            Intent intent = new Intent();
            intent.setClass(PreviewPicActivity.this,PictureEditActivity.class);
            intent.putExtra("path", imagePaths.get(viewPager.getCurrentItem()));
            startActivityForResult(intent, 10);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_pic);

        Intent intent = getIntent();
        isEditMode = intent.getBooleanExtra("edit", false);
        imagePaths = intent.getStringArrayListExtra("mImgPths");
        position = intent.getIntExtra("position", -1);
        backButton = (ImageButton)findViewById(R.id.left_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
                finish();
            }
        });
        titleView = (TextView)findViewById(R.id.picture_title);
        viewPager = (ViewPagerFixed)findViewById(R.id.viewpager);
        adapter = new PreviewPagerAdapter();
        viewPager.setAdapter(adapter);
        // Must follow setAdapter, otherwise the pager has no items to move to.
        viewPager.setCurrentItem(position, true);
        // Title shows position + 1, so index 0 of five paths reads "1/5"; it is set here directly
        // because the page-change listener is added only afterwards.
        titleView.setText((position + 1) + "/" + imagePaths.size());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                titleView.setText((position + 1) + "/" + imagePaths.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        editButton = (ViewGroup)findViewById(R.id.id_image_edit);
        editButton.setOnClickListener(this);
        // The edit control's starting visibility comes from the layout; this only switches it on.
        if(isEditMode) {
            editButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses are consumed so the activity finishes with the path list as its result
        // instead of the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            returnResult();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds each page on demand from imagePaths; the page view itself is the key object the pager
     * tracks.
     */
    class PreviewPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces the pager to rebuild all pages on
            // notifyDataSetChanged, which is how an edited image is reloaded.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Holds because instantiateItem returns the inflated page view as its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(PreviewPicActivity.this, R.layout.item_preview_pic_viewpager, null);
            PhotoDraweeView photoDraweeView = (PhotoDraweeView)view.findViewById(R.id.photoView);
            photoDraweeView.setPhotoUri(Uri.parse("file://" + imagePaths.get(position)));
            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

    }
}
