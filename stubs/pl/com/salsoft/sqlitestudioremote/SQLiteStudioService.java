// Stand-in for the SQLiteStudio remote debugging service: starting and stopping do nothing.
package pl.com.salsoft.sqlitestudioremote;

import android.content.Context;

public class SQLiteStudioService {
    private static final SQLiteStudioService INSTANCE = new SQLiteStudioService();

    public static SQLiteStudioService instance() {
        return INSTANCE;
    }

    public void start(Context context) {
    }

    public void stop() {
    }
}
