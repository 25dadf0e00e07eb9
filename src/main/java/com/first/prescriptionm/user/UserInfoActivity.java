/*
 * Edits the logged-in Bmob user's profile: avatar, nickname, gender, location and sales code.
 * onCreate fills the form from the cached current user. The address and gender pickers write their
 * choices back through the two listener callbacks. Picking an image, handled as request 1, stores
 * a BmobFile. uploadUserInfo copies the form into the current user, uploads the avatar first when
 * one was picked, then saves through updateUser, which closes the screen on success.
 */
package com.first.prescriptionm.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.first.prescriptionm.R;
import com.first.prescriptionm.UriPathUtils;
import com.first.prescriptionm.patient.GenderPicker;
import com.first.prescriptionm.province.ProvinceUtil;

import java.io.File;

public class UserInfoActivity extends AppCompatActivity implements ProvinceUtil.OnAddressConfirmListener, GenderPicker.GenderSelectListener {

    private static final String TAG = "UserInfoActivity";
    private SimpleDraweeView avatarView;
    private ProvinceUtil provinceUtil;
    private TextView locationView;
    private TextView genderView;
    private GenderPicker genderPicker;
    private EditText nickNameView;
    private EditText salesCodeView;
    /**
     * Set only after a picked image resolves to a file path. While it is null, saving skips the
     * upload step.
     */
    private BmobFile avatarFile;
    private View salesCodeLayout;

    /**
     * Called by the province picker. uploadUserInfo later splits this text on spaces into
     * province, city and area.
     */
    @Override
    public void confirmAddress(String address) {
        locationView.setText(address);
    }

    /**
     * Called by the gender picker. On save this text is compared with the female string to choose
     * the stored code.
     */
    @Override
    public void onGenderSelected(String gender) {
        genderView.setText(gender);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1, the avatar pick, is handled. A result other than RESULT_OK, such as a
        // cancel, is ignored.
        switch (requestCode){
            case 1:
                if(resultCode == RESULT_OK){
                    handleImageResult(data);
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_user_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FrameLayout profileLayout = findViewById(R.id.fl_profile);
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A picked document, whose "image:id" UriPathUtils reads, comes back as request 1.
                Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                pick.addCategory(Intent.CATEGORY_OPENABLE);
                pick.setType("image/*");
                startActivityForResult(pick, 1);
            }
        });
        avatarView = findViewById(R.id.profile_image);

        provinceUtil = new ProvinceUtil(this);
        // The picker data is parsed once here, before any showPickerView call from selectAddress.
        provinceUtil.parseData(this);
        locationView = findViewById(R.id.id_et_location);

        genderPicker = new GenderPicker(this);
        genderView = findViewById(R.id.id_et_gender);
        nickNameView = findViewById(R.id.id_et_nick_name);

        salesCodeView = findViewById(R.id.id_et_sales_code);
        salesCodeLayout = findViewById(R.id.ly_sales_code);
        // Hidden by default. It becomes visible only when the starting intent has
        // complete_user_info set to true.
        salesCodeLayout.setVisibility(View.GONE);
        Intent intent = getIntent();
        if(intent != null){
            if(intent.getBooleanExtra("complete_user_info", false)){
                salesCodeLayout.setVisibility(View.VISIBLE);
            }
        }

        // A null current user leaves the form empty; showUserInfo returns at once.
        showUserInfo(BmobUser.getCurrentUser(User.class));
    }

    /**
     * Shows the picked image right away. It then resolves the content URI to a file path through
     * UriPathUtils and wraps it in a BmobFile. The upload happens only when the user saves.
     */
    private void handleImageResult(Intent data){
        Uri uri = data.getData();
        if(uri != null){
            avatarView.setImageURI(uri);
            String imagePath = UriPathUtils.getRealPath(this, uri);
            File file = new File(imagePath);
            Log.d(TAG,"file:" + file);
            avatarFile = new BmobFile(file);
        } else {
            Log.e(TAG, "");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the soft keyboard, then opens the province picker, whose choice arrives in
     * confirmAddress.
     */
    public void selectAddress(View view) {
        hideKeyboard(this);
        provinceUtil.showPickerView(this, this);
    }

    /**
     * Same pattern for gender. The choice arrives in onGenderSelected.
     */
    public void selectGender(View view) {
        hideKeyboard(this);
        genderPicker.showPicker(this);
    }

    private void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Gender code 1 shows male and 2 shows female. Any other value leaves the gender text
     * unchanged. Location parts are joined with single spaces so uploadUserInfo can split them
     * back apart.
     */
    private void showUserInfo(User user){
        if(user == null){
            return;
        }
        if(user.getAvatar() != null){
            String url = user.getAvatar().getFileUrl();
            Log.d(TAG, "url:" + url);
            avatarView.setImageURI(url);
        }
        nickNameView.setText(user.getNickname());
        Integer sex = user.getGender();
        if(sex != null){
            if(sex.equals(1)){
                genderView.setText(R.string.gender_male);
            } else if(sex.equals(2)){
                genderView.setText(R.string.gender_female);
            }
        }
        // With province "P" and city "C" this gives "P C". A null province with city "C" gives "
        // C", which uploadUserInfo reads as an empty province.
        StringBuilder stringBuilder = new StringBuilder();
        if(user.getProvince() != null){
            stringBuilder.append(user.getProvince());
        }
        if(user.getCity() != null){
            stringBuilder.append(" " + user.getCity());
        }
        if(user.getArea() != null){
            stringBuilder.append(" " + user.getArea());
        }
        locationView.setText(stringBuilder.toString());
    }

    /**
     * Requires a logged-in user; otherwise it opens LoginActivity and stops. Every path that
     * continues ends in updateUser.
     */
    public void uploadUserInfo(View view) {
        if(!BmobUser.isLogin()){
            Log.e(TAG, "current user is null");
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            final Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        String nickName = nickNameView.getText().toString();
        String sex = genderView.getText().toString();
        Integer gender;
        // Only the exact female string maps to 2. Any other text, including an empty one, is saved
        // as 1.
        if(getResources().getString(R.string.gender_female).equals(sex)){
            gender = 2;
        }else{
            gender = 1;
        }
        String location = locationView.getText().toString();
        // Read as province, city and area in that order; a missing part is saved as "".
        String[] locations = (location + "  ").split(" ", -1);
        // The two padding spaces guarantee at least three entries. For example, "P C" becomes "P C
        // ", which splits into P, C, "", "", and the empty location "" becomes "  ", which splits
        // into three empty strings.
        final String province = locations[0];
        final String city = locations[1];
        final String area = locations[2];
        String salesCode = salesCodeView.getText().toString();

        // This same object is changed again inside the upload callback. That way, the avatar set
        // there is saved together with these fields.
        final User user = BmobUser.getCurrentUser(User.class);
        user.setNickname(nickName);
        user.setProvince(province);
        user.setCity(city);
        user.setArea(area);
        user.setGender(gender);
        user.setSalescode(salesCode);

        if(avatarFile == null){
            updateUser(user);
            return;
        }
        // updateUser runs whether the upload succeeds or fails. After a failure, the profile is
        // saved without setting the new avatar.
        avatarFile.uploadblock(new UploadFileListener() {
            @Override
            public void done(BmobException e) {
                if(e == null){
                    user.setAvatar(avatarFile);
                    Log.d(TAG, "avatar upload success");
                } else {
                    Log.e(TAG,"avatar upload fail" + e.getMessage());
                }
                updateUser(user);
            }
        });
    }

    /**
     * Success shows a toast and finishes the activity. Failure is only logged, so the screen stays
     * open with the entered values.
     */
    private void updateUser(User user){
        user.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if(e == null){
                    Toast.makeText(UserInfoActivity.this, "更新用户信息成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Log.e(TAG, "error:" + e.getErrorCode() + "," + e.getMessage());
                }
            }
        });
    }
}
