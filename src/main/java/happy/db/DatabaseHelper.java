/*
 * Keeps the SQLite schema in one array that drives both creation and upgrade. SQLiteOpenHelper
 * calls onCreate when the database file is new, and onUpgrade when the version given to the
 * constructor is above the stored one. An upgrade drops every listed table and recreates it empty,
 * so all rows are gone afterwards, login and offline_message included.
 */
package happy.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the app's tables, with the columns ChatDatabase and UserDao read and write. A new
 * schema version drops the cached tables and builds them again.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Each entry is the text that follows CREATE TABLE: the table name, one space, then the
     * columns. onUpgrade relies on that first space ending the name. The UNIQUE pairs and triples
     * make a second insert of the same key fail unless the insert picks a conflict policy.
     */
    private static final String[] TABLES = {
        "bicker (_id INTEGER PRIMARY KEY AUTOINCREMENT, talkid INTEGER UNIQUE, rid INTEGER, mainuidx TEXT,"
            + " title TEXT, icon_url TEXT, state INTEGER, video_url TEXT, voice_url TEXT, play_num INTEGER,"
            + " create_time TEXT)",
        "bicker_ad (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, message TEXT, img_url TEXT, pos INTEGER)",
        "bicker_history_ad (_id INTEGER PRIMARY KEY AUTOINCREMENT, talkid INTEGER, img_url TEXT)",
        "bicker_voice_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, vid INTEGER, bid INTEGER, uid INTEGER,"
            + " create_time INTEGER, UNIQUE (vid, bid, uid))",
        "room (_id INTEGER PRIMARY KEY, rid INTEGER, title TEXT, icon_url TEXT, member_count INTEGER, cid INTEGER,"
            + " room_ip TEXT, room_port TEXT)",
        "room_class (_id INTEGER PRIMARY KEY, cid INTEGER, title TEXT, icon_url TEXT, number INTEGER,"
            + " sort_field INTEGER)",
        "favorite (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, rid INTEGER, state INTEGER,"
            + " UNIQUE (uid, rid, state))",
        "search_key_word (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, key_word TEXT, flag INTEGER,"
            + " UNIQUE (uid, key_word, flag))",
        "message (_id INTEGER PRIMARY KEY, uid INTEGER, mid INTEGER, title TEXT, content TEXT, created_at INTEGER,"
            + " type INTEGER, has_read INTEGER DEFAULT 0)",
        "offline_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, touid INTEGER, fromuid INTEGER, fromname TEXT,"
            + " fromsex INTEGER, roomid INTEGER, type INTEGER, content TEXT, created_at INTEGER,"
            + " has_read INTEGER DEFAULT 0)",
        "set_attribute (_id INTEGER PRIMARY KEY, uid INTEGER, msg_shake INTEGER, msg_sound INTEGER,"
            + " receive_msg INTEGER, room_video INTEGER, room_voice INTEGER, receiveofflin_msg INTEGER)",
        "login (_id INTEGER PRIMARY KEY, user TEXT, pass TEXT, uid INTEGER, isguest INTEGER, login_time INTEGER,"
            + " add_time INTEGER)",
    };

    /**
     * name, factory and version go unchanged to SQLiteOpenHelper; the version number alone decides
     * whether onUpgrade runs.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // IF NOT EXISTS leaves any table that is already there untouched, together with its
            // rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            // For example, "room_class (_id ..." has its first space at index 10, which yields the
            // name room_class.
            db.execSQL("DROP TABLE IF EXISTS " + table.substring(0, table.indexOf(' ')));
        }
        // Recreates every listed table after the drops; a table that is not in the array is
        // neither dropped nor recreated.
        onCreate(db);
    }
}
