/*
 * Shows the profile tab. With a logged-in Bmob user, it fills in the nickname, the avatar and a
 * user-info list, and shows a settings button. Without one, it shows a login prompt and makes the
 * profile area open the login screen. onCreateView must run first, because every other method uses
 * the views it looks up. onResume re-reads the current user whenever the tab returns, and a
 * successful login result does the same.
 */
package com.first.prescriptionm.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;

import com.facebook.drawee.view.SimpleDraweeView;
import com.first.prescriptionm.R;
import com.first.prescriptionm.backup.BackupManager;
import com.first.prescriptionm.settings.FontSizeDialog;
import com.first.prescriptionm.settings.HandBookActivity;
import com.first.prescriptionm.user.LoginActivity;
import com.first.prescriptionm.user.User;
import com.first.prescriptionm.user.UserInfoActivity;
import com.first.prescriptionm.user.UserInfoAdapter;

public class MeFragment extends Fragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private View profileView;
    private ImageView settingButton;
    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    /**
     * Captured in onCreateView and reused for dialogs, the info adapter and BackupManager.
     */
    private Context context;

    /**
     * Switches the views to the logged-out state at once, rather than waiting for the next
     * onResume.
     */
    private void logout() {
        Log.d("MeFragment", "logout is called");
        BmobUser.logOut();
        showLoggedOut();
    }

    private void showSettingsDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("设置");
        // which is the index into this label array, so reordering the labels means reordering the
        // branches. Any index past 4 falls through to restore.
        builder.setItems(new String[]{"更新个人资料", "退出登录", "字体大小", "使用手册", "备份数据", "恢复数据"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    openUserInfo();
                } else if (which == 1) {
                    confirmLogout();
                } else if (which == 2) {
                    new FontSizeDialog(context).showDialog();
                } else if (which == 3) {
                    startActivity(new Intent(context, HandBookActivity.class));
                } else if (which == 4) {
                    // A new BackupManager is built for each choice, so the paths and the storage
                    // state are read fresh. The boolean result is ignored because BackupManager
                    // reports through its own toasts.
                    new BackupManager(context).backup();
                } else {
                    new BackupManager(context).restore();
                }
            }
        });
        builder.show();
    }

    /**
     * Only a non-null user updates the views. Otherwise the current display is left as it is and
     * the case is only logged.
     */
    private void loadCurrentUser() {
        User user = BmobUser.getCurrentUser(User.class);
        if (user != null) {
            showUser(user);
        } else {
            Log.e("MeFragment", "current use is null");
        }
    }

    private void confirmLogout() {
        // 对话框提示用户是否要登出
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle(R.string.ask_user_logout_title);
        builder.setMessage(R.string.ask_user_logout);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        // The empty cancel listener just lets the dialog close.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Removing the click listener stops a logged-in profile from opening the login screen. The
     * avatar is replaced only when the user has one; otherwise the current image stays.
     */
    private void showUser(User user) {
        profileView.setOnClickListener(null);
        UserInfoAdapter adapter = new UserInfoAdapter(context, user);
        recyclerView.setAdapter(adapter);
        nicknameView.setText(user.getNickname());
        settingButton.setVisibility(View.VISIBLE);
        BmobFile avatar = user.getAvatar();
        if (avatar != null) {
            Uri uri = Uri.parse(avatar.getFileUrl());
            avatarView.setImageURI(uri);
        }
    }

    /**
     * Reverses what showUser set: clears the list, restores the default avatar and hides settings,
     * so logout, backup and restore are unreachable until the next login.
     */
    private void showLoggedOut() {
        nicknameView.setText("点击登录");
        profileView.setOnClickListener(this);
        recyclerView.setAdapter(null);
        avatarView.setActualImageResource(R.drawable.umssdk_default_avatar_rect);
        settingButton.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code openLogin uses.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            loadCurrentUser();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        context = getContext();
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        avatarView = (SimpleDraweeView) view.findViewById(R.id.profile_image);
        nicknameView = (TextView) view.findViewById(R.id.profile_title);
        profileView = view.findViewById(R.id.profile);
        settingButton = (ImageView) view.findViewById(R.id.setting_btn);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showSettingsDialog();
            }
        });
        // Settings start hidden; only showUser makes them visible.
        settingButton.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the profile view is routed here, because it is the only view given this fragment as
        // its listener.
        if (v == profileView) {
            openLogin();
        }
    }

    /**
     * The logged-out branch sets only the prompt text and the login listener; the list, avatar and
     * settings visibility are left unchanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        User currentUser = BmobUser.getCurrentUser(User.class);
        if (currentUser == null) {
            nicknameView.setText("点击登录");
            profileView.setOnClickListener(MeFragment.this);
        } else {
            loadCurrentUser();
        }
    }

    public void openUserInfo() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), UserInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Started for a result, so that onActivityResult can refresh the profile after a successful
     * login.
     */
    public void openLogin() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), LoginActivity.class);
        startActivityForResult(intent, 1001);
    }
}
