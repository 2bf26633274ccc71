/*
 * Keeps the SDK's data in one SQLite database with two tables: log rows, and campaign payloads
 * keyed by id. One shared instance is built lazily from the hub's context, and the database file
 * is opened on the first read or write. Log rows are written one at a time, read back in insertion
 * order as JSON objects, and removed by id; RequestService.sendPending loads them, posts them, and
 * deletes only the ids it posted once the back end has answered. Campaigns are upserted by id,
 * listed and deleted one at a time.
 */
package com.dorbevex.android.internal.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.dorbevex.android.internal.Hub;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's storage: log entries waiting to be sent, and in-app campaigns waiting to be shown.
 */
public class Database extends SQLiteOpenHelper {

    /**
     * The one shared helper; getInstance is synchronized, so two threads calling it first still
     * build a single instance.
     */
    private static Database instance;

    private Database(Context context) {
        // Schema version 1; a higher number would make the helper call onUpgrade, which as written
        // leaves both tables as they are.
        super(context, "dorbevex.db", null, 1);
    }

    public static synchronized Database getInstance() {
        if (instance == null) {
            instance = new Database(Hub.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // loadPendingLogs reads this table by column index, 0 to 7 in this exact order, so adding
        // or moving a column here shifts every index there.
        db.execSQL("CREATE TABLE logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, name TEXT,"
                + " details TEXT, session TEXT, time INTEGER, latitude REAL, longitude REAL)");
        // With id as the primary key, saveCampaign with an id already stored replaces that row's
        // payload instead of adding a second row.
        db.execSQL("CREATE TABLE campaigns (id TEXT PRIMARY KEY, payload TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @param details JSON text, or null
     * @param location where the device was, or null
     */
    public void insertLog(int type, String name, String details, String session, long time, Location location) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("name", name);
        values.put("details", details);
        values.put("session", session);
        values.put("time", time);
        // Without a location both coordinates stay NULL; the reader checks only latitude and adds
        // both coordinates or neither.
        if (location != null) {
            values.put("latitude", location.getLatitude());
            values.put("longitude", location.getLongitude());
        }
        getWritableDatabase().insert("logs", null, values);
    }

    /**
     * @return the pending entries, oldest first, as the JSON sent to the back end
     */
    public List<JSONObject> loadPendingLogs() {
        List<JSONObject> entries = new ArrayList<>();
        // Sorting by _id, which AUTOINCREMENT makes grow with each insert, gives the oldest
        // entries first; all columns come back in table order.
        try (Cursor cursor = getReadableDatabase().query("logs", null, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                JSONObject entry = new JSONObject();
                try {
                    // The details text is parsed back into JSON, so a stored {"a":1} nests as an
                    // object in the entry rather than as a quoted string.
                    entry.put("id", cursor.getLong(0))
                         .put("type", cursor.getInt(1))
                         .put("name", cursor.getString(2))
                         .put("details", cursor.isNull(3) ? JSONObject.NULL : new JSONTokener(cursor.getString(3)).nextValue())
                         .put("session", cursor.getString(4))
                         .put("time", cursor.getLong(5));
                    if (!cursor.isNull(6)) {
                        entry.put("latitude", cursor.getDouble(6)).put("longitude", cursor.getDouble(7));
                    }
                } catch (JSONException e) {
                    // One row whose details do not parse makes the whole load throw, so none of
                    // the entries is returned.
                    throw new IllegalStateException("stored details are not JSON", e);
                }
                entries.add(entry);
            }
        }
        // An empty table gives an empty list, which sendPending treats as nothing to send.
        return entries;
    }

    public long countPendingLogs() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "logs");
    }

    public void deleteLogs(List<Long> ids) {
        SQLiteDatabase db = getWritableDatabase();
        // All deletes share one transaction, so if one of them throws none is committed; an empty
        // list commits nothing.
        db.beginTransaction();
        try {
            for (Long id : ids) {
                // Each id is its own statement; an id that is no longer in the table deletes
                // nothing and raises no error.
                db.delete("logs", "_id = ?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void saveCampaign(String id, String payload) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("payload", payload);
        getWritableDatabase().insertWithOnConflict("campaigns", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<String> loadCampaigns() {
        List<String> payloads = new ArrayList<>();
        // No order is given, so the order of the payloads is not fixed.
        try (Cursor cursor = getReadableDatabase().query("campaigns", new String[]{"payload"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                payloads.add(cursor.getString(0));
            }
        }
        return payloads;
    }

    public void deleteCampaign(String id) {
        getWritableDatabase().delete("campaigns", "id = ?", new String[]{id});
    }
}
