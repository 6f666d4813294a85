/*
 * Stand-in for LitePal 1.x (org.litepal), which no registry serves: keeps the one SQLite database
 * that the app's DataSupport models are stored in. Only what the app calls.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

public class LitePal {
    /**
     * The name is fixed here, while LitePal takes it from litepal.xml.
     */
    private static final String DB_NAME = "zygdoctor.db";
    private static Context context;
    private static SQLiteDatabase database;
    /** tables already made in the open database */
    public static final Set<String> TABLES = new HashSet<String>();

    public static synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext();
        if (database != null) {
            database.close();
        }
        database = null;
        TABLES.clear();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(Context) was not called");
            }
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            TABLES.clear();
        }
        return database;
    }
}
