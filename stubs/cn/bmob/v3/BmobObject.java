package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

/** Part of the Bmob SDK stand-in (see Bmob): an object kept as a row of its class's table. */
public class BmobObject {
    private String objectId;

    public String getObjectId() {
        return objectId;
    }

    /** Saves the object as a new row; its new objectId is handed to the listener. */
    public void save(SaveListener<String> listener) {
        // The listener is called before save returns, unlike Bmob, whose network request answers
        // later.
        try {
            insert();
            listener.done(objectId, null);
        } catch (BmobException e) {
            listener.done(null, e);
        }
    }

    void insert() throws BmobException {
        String table = Bmob.tableOf(getClass());
        JsonObject rows = Bmob.readTable(table);
        objectId = UUID.randomUUID().toString().substring(0, 10);
        rows.add(objectId, Bmob.gson.toJsonTree(this));
        Bmob.writeTable(table, rows);
    }

    /** Writes the fields that are set (not null) into the stored row. */
    public void update(UpdateListener listener) {
        String table = Bmob.tableOf(getClass());
        try {
            JsonObject rows = Bmob.readTable(table);
            if (objectId == null || !rows.has(objectId)) {
                throw new BmobException(this instanceof BmobUser ? 211 : 101, "object not found: " + objectId);
            }
            JsonObject row = rows.getAsJsonObject(objectId);
            for (Map.Entry<String, JsonElement> field : Bmob.gson.toJsonTree(this).getAsJsonObject().entrySet()) {
                row.add(field.getKey(), field.getValue());
            }
            Bmob.writeTable(table, rows);
            listener.done(null);
        } catch (BmobException e) {
            listener.done(e);
        }
    }
}
