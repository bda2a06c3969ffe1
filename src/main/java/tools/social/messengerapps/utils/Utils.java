/*
 * Static helpers with no shared state: opening the SQLite database and seeding it from an assets
 * script the first time, checks for the overlay and usage-access permissions, and intents that
 * open another app, the Play Store, a mail chooser or a share chooser.
 */
package tools.social.messengerapps.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class Utils {

    /**
     * Opens a new handle to the app's database; the caller closes it. On first use the database is
     * built from assets/<name without extension>.sql, one statement per line.
     */
    public static synchronized SQLiteDatabase loadDB(String name, Context context) {
        // getDatabasePath only builds the path; mkdirs creates the databases folder so
        // openOrCreateDatabase can create the file.
        File file = context.getDatabasePath(name);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // User version 0 means the file has not been seeded yet. The seed sets it to 1 inside the
        // same transaction, so if reading fails both are rolled back and seeding runs again on the
        // next call.
        if (db.getVersion() == 0) {
            // For example, name "app.db" reads assets/app.sql; a name with no dot makes
            // lastIndexOf return -1 and substring throws.
            String script = name.substring(0, name.lastIndexOf('.')) + ".sql";
            db.beginTransaction();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(script), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each non-blank line must be one full statement; only lines beginning with
                    // "--" at column 0 are treated as comments.
                    if (!line.trim().isEmpty() && !line.startsWith("--")) db.execSQL(line);
                }
                db.setVersion(1);
                db.setTransactionSuccessful();
            } catch (IOException e) {
                // Rethrown as unchecked so callers need no try block; endTransaction in finally
                // still rolls back the partial seed.
                throw new IllegalStateException("Cannot read assets/" + script, e);
            } finally {
                db.endTransaction();
            }
        }
        return db;
    }

    /** Opens the system page where the user lets this app draw over other apps. */
    public static void checkOverlayPermission(Context context) {
        // Before API 23 overlay permission comes with the install, so nothing is opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** True when the user gave this app usage access (always true before API 21). */
    public static boolean hasPermission(Context context) {
        // Usage stats access does not exist before Lollipop; later, only MODE_ALLOWED counts, so
        // MODE_DEFAULT reads as no access.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return true;
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Null when the package is not installed or has no launcher activity; then nothing
        // happens.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** The launcher icon of an installed app, or null when it is not installed. */
    public static Drawable getIconFromPackage(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void goToStore(Context context, String packageName) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public static void Feedback(Context context, String email, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(intent, "Send feedback"));
    }

    public static void ShareApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    /** Closes the activity and removes its task from recents (where the platform allows it). */
    public static void finnishandremovetask(Activity activity) {
        // finishAndRemoveTask exists from API 21; older versions only finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) activity.finishAndRemoveTask();
        else activity.finish();
    }
}
