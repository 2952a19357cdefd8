package dbcore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import util.Logger;

/**
 * Base of a database class: opens the database of a {@link DatabaseOpenHelper}, runs the SQL read
 * from string resources with its "?" values bound in order (String, a number, or null), and
 * closes it again. A subclass runs one open, its statements and one release at a time.
 */
public abstract class BaseDatabase {

    private final Context context;

    private SQLiteDatabase database;

    protected BaseDatabase(Context context) {
        // The application context is kept so the database object holds no Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Opens the helper's database (creating its tables on first use).
     * @return false when there is no helper or the database cannot be opened
     */
    protected boolean ensureOpen(boolean readOnly, DatabaseOpenHelper helper) {
        // Cleared first, so a failed open leaves no handle from an earlier open.
        database = null;
        if (helper == null) {
            return false;
        }
        try {
            database = helper.open(readOnly);
        } catch (SQLiteException ex) {
            Logger.error("database open failed", ex);
            return false;
        }
        return database.isOpen();
    }

    /** Opens the helper's database for reading. */
    protected boolean isReady(DatabaseOpenHelper helper) {
        // May still get a writable database, since getReadableDatabase returns one when it can.
        return ensureOpen(true, helper);
    }

    /** Closes the helper's database. */
    protected void release(DatabaseOpenHelper helper) {
        // Clearing the handle makes statements after release throw NullPointerException instead of
        // using a closed database.
        database = null;
        if (helper != null) {
            helper.close();
        }
    }

    protected String getSql(int resId) {
        return context.getString(resId);
    }

    protected Cursor query(String sql, final Object... args) {
        // Binding happens in the factory because rawQuery's selection args take only strings; here
        // numbers bind as integers.
        return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                bind(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }

    protected void execute(String sql, Object... args) {
        // The arguments go to execSQL's own binding, not to bind() below.
        database.execSQL(sql, args);
    }

    /** @return the row id of an inserted row, or -1 when no row was inserted */
    protected long insert(String sql, Object... args) {
        SQLiteStatement statement = database.compileStatement(sql);
        try {
            bind(statement, args);
            return statement.executeInsert();
        } finally {
            // Closed in finally so the compiled statement is released even when the insert throws.
            statement.close();
        }
    }

    private static void bind(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                // Positions are 1-based: args[0] binds to the first "?".
                program.bindNull(i + 1);
            } else if (arg instanceof Number) {
                // Every Number binds as a long, so a fraction is cut: 2.7 binds as 2.
                program.bindLong(i + 1, ((Number) arg).longValue());
            } else {
                // Anything else binds through toString(): a Boolean binds as the text "true".
                program.bindString(i + 1, arg.toString());
            }
        }
    }
}
