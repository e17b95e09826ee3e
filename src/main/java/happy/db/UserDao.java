package happy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import happy.model.Account;

/**
 * The stored guest account, in the login table of the app database (isguest = 1).
 */
public class UserDao {
    private final DatabaseHelper helper;
    private SQLiteDatabase db;

    public UserDao(Context context) {
        helper = new DatabaseHelper(context, "happy88.db", null, 31);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    /** Safe to call more than once, or before open. */
    public void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /** The guest account logged in last, or null when there is none. */
    public Account queryUser() {
        Account user = null;
        Cursor c = db.rawQuery("select user, pass, uid from login where isguest = ? order by login_time desc limit 1",
                new String[] {"1"});
        if (c.moveToFirst()) {
            user = new Account(c.getString(0), c.getString(1), c.getLong(2), 1);
            user.nickname = "游客" + user.account;
        }
        c.close();
        return user;
    }

    public void insertUser(String account, String password, long userId, int loginType, long loginTime, long addTime) {
        ContentValues cv = new ContentValues();
        cv.put("_id", userId);
        cv.put("user", account);
        cv.put("pass", password);
        cv.put("uid", userId);
        cv.put("isguest", loginType);
        cv.put("login_time", loginTime);
        cv.put("add_time", addTime);
        db.replaceOrThrow("login", null, cv);
    }
}
