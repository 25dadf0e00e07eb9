package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.exception.BmobException;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Bmob cloud backend SDK (not served by any registry): the app's users, objects
 * and files are kept on the device instead of on Bmob's servers. Only the members the app calls.
 * Each table is a JSON file, objectId to row, in the "bmob" folder of the app's files.
 */
public class Bmob {
    private static Context context;
    static final Gson gson = new Gson();

    /**
     * The applicationId is ignored here, unlike Bmob, which uses it to reach the app's data on its
     * servers.
     */
    public static void initialize(Context context, String applicationId) {
        Bmob.context = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return context;
    }

    public static File getDirectory() {
        File dir = new File(context.getFilesDir(), "bmob");
        dir.mkdirs();
        return dir;
    }

    /** Users live in the "_User" table, any other object in the table of its class name. */
    static String tableOf(Class<?> type) {
        return BmobUser.class.isAssignableFrom(type) ? "_User" : type.getSimpleName();
    }

    /** The class a listener was written for, e.g. BmobUser for a FindListener&lt;BmobUser&gt;. */
    @SuppressWarnings("unchecked")
    static <T> Class<T> typeOf(Object listener) {
        return (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    static JsonObject readTable(String table) throws BmobException {
        File file = new File(getDirectory(), table + ".json");
        if (!file.exists()) {
            return new JsonObject();
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new BmobException(9015, e.toString());
        }
    }

    static void writeTable(String table, JsonObject rows) throws BmobException {
        File file = new File(getDirectory(), table + ".json");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(rows, writer);
        } catch (IOException e) {
            throw new BmobException(9015, e.toString());
        }
    }
}
