package com.bralerix.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bralerix.application.AppContext;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Push messages that wait for their trigger, one row per pubId, in the order they were saved.
 * Each row holds the whole message as JSON.
 */
public class PushMessageDb extends SQLiteOpenHelper {
    private static final String DB_NAME = "push_message.db";
    private static final String TABLE = "push_message";
    private static PushMessageDb instance;

    private final Gson gson = new Gson();

    private PushMessageDb(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized PushMessageDb getInstance() {
        if (instance == null) {
            instance = new PushMessageDb(AppContext.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " pub_id INTEGER UNIQUE, trig_condition INTEGER, message TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 1 is the only schema so far
    }

    /**
     * The messages waiting for this trigger, oldest first.
     */
    public synchronized List<PushMessage> queryByTrigger(int trigger) {
        return query("trig_condition = ?", trigger);
    }

    /**
     * Null when no message with this pubId is stored.
     */
    public synchronized PushMessage findMessage(int pubId) {
        List<PushMessage> messages = query("pub_id = ?", pubId);
        return messages.isEmpty() ? null : messages.get(0);
    }

    /**
     * Replaces a stored message with the same pubId.
     */
    public synchronized boolean saveMessage(PushMessage msg) {
        ContentValues values = new ContentValues();
        values.put("pub_id", msg.pubId);
        values.put("trig_condition", msg.trigCondition);
        values.put("message", gson.toJson(msg));
        return getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * False when no message with this pubId was stored.
     */
    public synchronized boolean deleteMessage(int pubId) {
        return getWritableDatabase().delete(TABLE, "pub_id = ?", new String[]{String.valueOf(pubId)}) > 0;
    }

    private List<PushMessage> query(String selection, int value) {
        List<PushMessage> messages = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"message"}, selection,
                new String[]{String.valueOf(value)}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                messages.add(gson.fromJson(cursor.getString(0), PushMessage.class));
            }
        } finally {
            cursor.close();
        }
        return messages;
    }
}
