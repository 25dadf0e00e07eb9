/*
 * Copies the app's shared-preferences and database directories to a backup folder and back again,
 * showing a short toast for each step. The constructor works out every source and target path from
 * the package's data directory, so it must run before backup or restore. If the package lookup
 * fails, all path fields stay null. Both backup and restore copy the database before the
 * preferences.
 */
package com.first.prescriptionm.backup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

public class BackupManager {
    private Context context;
    private String appDataPath;
    private String sharedPrefsPath;
    private String databasesPath;
    private String backupRootPath;
    private String backupPrefsPath;
    private String backupDatabasePath;

    /**
     * Paths are computed once here. When external storage is not mounted, the root falls back to a
     * fixed path at the filesystem root, and the user gets a toast warning that backup may not
     * succeed, but the paths are still set.
     */
    public BackupManager(Context context) {
        this.context = context;
        PackageManager manager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            appDataPath = packageInfo.applicationInfo.dataDir;
            sharedPrefsPath = appDataPath + "/shared_prefs";
            databasesPath = appDataPath + "/databases";

            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                backupRootPath = Environment.getExternalStorageDirectory() + "/prescriptionm/backup";
            } else {
                backupRootPath = "/com.first.prescriptionm/backup/";
                Toast.makeText(this.context, "没有检测到SD卡，可能无法备份成功", Toast.LENGTH_SHORT).show();
            }

            // Both targets sit under the chosen root; for example, the databases directory is
            // copied to <root>/database.
            backupDatabasePath = backupRootPath + "/database";
            backupPrefsPath = backupRootPath + "/shared_prefs";
        } else {
            Log.e("Backup", "packageInfo is null, can't backup");
        }
    }

    private boolean backupDatabase() {
        return copyWithToast(databasesPath, backupDatabasePath, "备份数据库文件成功:" + backupDatabasePath, "备份数据库文件失败");
    }

    private boolean backupPrefs() {
        return copyWithToast(sharedPrefsPath, backupPrefsPath, "备份配置文件成功:" + backupPrefsPath, "备份配置文件失败");
    }

    /**
     * Returns FileUtils.copy's result unchanged. The toast only reports that result, so callers
     * decide what to do on false.
     */
    private boolean copyWithToast(String fromPath, String toPath, String msgSuccess, String msgFailure) {
        boolean copied = FileUtils.copy(fromPath, toPath);
        if (copied) {
            showToast(msgSuccess);
        } else {
            showToast(msgFailure);
        }
        return copied;
    }

    private boolean restoreDatabase() {
        return copyWithToast(backupDatabasePath, databasesPath, "恢复数据库文件成功", "恢复数据库文件失败");
    }

    private boolean restorePrefs() {
        return copyWithToast(backupPrefsPath, sharedPrefsPath, "恢复配置文件成功", "恢复配置文件失败");
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Because && short-circuits, a failed database copy skips the preferences copy entirely. The
     * single false does not say which step failed.
     */
    public boolean backup() {
        return backupDatabase() && backupPrefs();
    }

    /**
     * Same order as backup: the preferences are restored only after the database restore succeeds.
     */
    public boolean restore() {
        return restoreDatabase() && restorePrefs();
    }
}
