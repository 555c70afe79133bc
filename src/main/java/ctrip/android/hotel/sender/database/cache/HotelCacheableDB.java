package ctrip.android.hotel.sender.database.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.util.CtripTime;

/**
 * The app's own database (remarks and cities), created from hotel_db.sql beside this class.
 */
public class HotelCacheableDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "hotel.db";
    // before this hour, tonight's stay still belongs to the previous day
    private static final int DAWN_HOUR = 6;
    private static HotelCacheableDB instance;

    private final Context context;

    private HotelCacheableDB(Context context) {
        // Version 1 with an empty onUpgrade, so edits to hotel_db.sql take effect only when the
        // database is created.
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    /** The database of the running application. */
    public static synchronized HotelCacheableDB instance() {
        Context app = CtripBaseApplication.getInstance();
        // Rebuilt when the application instance changes, so an old Context is never kept.
        if (instance == null || instance.context != app) {
            instance = new HotelCacheableDB(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        try (InputStream in = HotelCacheableDB.class.getResourceAsStream("hotel_db.sql")) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // Only whole-line comments are skipped; a "--" after code stays in the statement.
                if (line.trim().startsWith("--")) {
                    continue;
                }
                sql.append(line).append('\n');
                // A statement may span lines and runs once a line ends with ";"; text after the
                // last ";" is never run.
                if (line.trim().endsWith(";")) {
                    db.execSQL(sql.toString());
                    sql.setLength(0);
                }
            }
        } catch (IOException e) {
            // The exception leaves the database uncreated, so the next open runs onCreate again.
            throw new IllegalStateException("cannot read hotel_db.sql", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored remote-config text of that id, "" when there is none. */
    public String getRemarkSpecialOfferByID(int id) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT value FROM remark WHERE id = ?",
                new String[]{String.valueOf(id)})) {
            // A missing row and a NULL value both give "".
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
        }
    }

    public void setRemarkSpecialOffer(int id, String value) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("value", value);
        // Replaces any existing value for the same id.
        getWritableDatabase().insertWithOnConflict("remark", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Today's booking date in the city's time zone (the device's for an unknown city): before
     * 6 o'clock it is still the previous day. The two texts are not used (callers pass "").
     */
    public Calendar getCurrentDateForHotel(int cityId, String unused1, String unused2) {
        // The device zone is kept unless the city row is found.
        TimeZone zone = TimeZone.getDefault();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT time_zone FROM city WHERE id = ?",
                new String[]{String.valueOf(cityId)})) {
            if (c.moveToFirst()) {
                // An unknown zone id gives GMT, not the device zone.
                zone = TimeZone.getTimeZone(c.getString(0));
            }
        }
        Calendar date = Calendar.getInstance(zone);
        // The instant comes from CtripTime; its fields are then read in the city's zone.
        date.setTimeInMillis(CtripTime.getCurrentCalendar().getTimeInMillis());
        // For example, 05:30 on the 10th counts as the 9th, while 06:00 is already the 10th.
        if (date.get(Calendar.HOUR_OF_DAY) < DAWN_HOUR) {
            date.add(Calendar.DAY_OF_MONTH, -1);
        }
        return date;
    }
}
