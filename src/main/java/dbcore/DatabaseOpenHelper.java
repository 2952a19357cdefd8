package dbcore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.quaroro.scout.R;

/**
 * Open helper of the app's database. The tables are the CREATE statements of
 * {@code R.array.sql_create}; each one is "IF NOT EXISTS", so an upgrade adds the new tables and
 * keeps the rows already stored.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "scout.db";

    private final Context context;

    private final int version;

    private SQLiteDatabase database;

    public DatabaseOpenHelper(Context context, int version) {
        // A stored version lower than this one runs onUpgrade on open.
        super(context.getApplicationContext(), DB_NAME, null, version);
        this.context = context.getApplicationContext();
        this.version = version;
    }

    /** True when this helper was built for the given schema version. */
    public boolean matchesVersion(int version) {
        return this.version == version;
    }

    /** True while a database this helper opened has not been closed. */
    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    SQLiteDatabase open(boolean readOnly) {
        // Kept so isOpen() can report on it.
        database = readOnly ? getReadableDatabase() : getWritableDatabase();
        return database;
    }

    @Override
    public synchronized void close() {
        super.close();
        // Cleared after super.close() so isOpen() is false once closed.
        database = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Statements run in array order.
        for (String sql : context.getResources().getStringArray(R.array.sql_create)) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No rows are migrated or dropped; columns changed for an existing table are not applied,
        // since IF NOT EXISTS skips that table.
        onCreate(db);
    }
}
