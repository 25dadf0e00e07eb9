package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the Bmob SDK stand-in (see Bmob): finds the rows of the listener's class whose fields
 * equal every condition.
 */
public class BmobQuery<T> {
    private final JsonObject conditions = new JsonObject();

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        conditions.add(key, Bmob.gson.toJsonTree(value));
        return this;
    }

    /**
     * The listener is called before findObjects returns, unlike Bmob, which answers after its
     * network request.
     */
    public void findObjects(FindListener<T> listener) {
        Class<T> type = Bmob.typeOf(listener);
        try {
            List<T> found = new ArrayList<>();
            for (Map.Entry<String, JsonElement> row : Bmob.readTable(Bmob.tableOf(type)).entrySet()) {
                if (matches(row.getValue().getAsJsonObject())) {
                    found.add(Bmob.gson.fromJson(row.getValue(), type));
                }
            }
            listener.done(found, null);
        } catch (BmobException e) {
            listener.done(null, e);
        }
    }

    boolean matches(JsonObject row) {
        for (Map.Entry<String, JsonElement> condition : conditions.entrySet()) {
            if (!condition.getValue().equals(row.get(condition.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
