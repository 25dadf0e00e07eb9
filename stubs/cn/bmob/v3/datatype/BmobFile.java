package cn.bmob.v3.datatype;

import android.net.Uri;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UploadFileListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Part of the Bmob SDK stand-in (see cn.bmob.v3.Bmob): an upload copies the file into the "files"
 * folder of the store, and its url is that copy's file: url.
 */
public class BmobFile {
    private String filename;
    private String url;
    private transient File file;

    public BmobFile(File file) {
        this.file = file;
        this.filename = file.getName();
    }

    public String getFileUrl() {
        return url;
    }

    /**
     * The listener is called before uploadblock returns, unlike Bmob, which answers after the
     * upload.
     */
    public void uploadblock(UploadFileListener listener) {
        File dir = new File(Bmob.getDirectory(), "files");
        dir.mkdirs();
        File copy = new File(dir, UUID.randomUUID() + "_" + filename);
        try {
            Files.copy(file.toPath(), copy.toPath());
        } catch (IOException e) {
            listener.done(new BmobException(9016, e.toString()));
            return;
        }
        url = Uri.fromFile(copy).toString();
        listener.done(null);
    }
}
