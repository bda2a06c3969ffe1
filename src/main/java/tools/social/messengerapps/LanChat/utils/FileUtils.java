package tools.social.messengerapps.LanChat.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import tools.social.messengerapps.App;
import tools.social.messengerapps.LanChat.events.FragmentEvent;

public class FileUtils {

    private static final String AUTHORITY = "tools.social.messengerapps.lanchat.fileprovider";

    /**
     * @return the size as text, e.g. "512 B", "1.5 KB", "2.0 MB"
     */
    public static String getPrettyLength(long length) {
        if (length < 1024) {
            return length + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = length / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    public static String getPrettyLength(File file) {
        return getPrettyLength(file.length());
    }

    /**
     * @return the path of the picked file; for content without a path, a copy in the cache
     * folder; "" when it cannot be read
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        String name = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                path = dataIndex >= 0 ? cursor.getString(dataIndex) : null;
                name = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
            }
            cursor.close();
        }
        if (path != null && new File(path).canRead()) {
            return path;
        }
        File copy = new File(context.getCacheDir(), name != null ? name : uri.getLastPathSegment());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return "";
            }
            try (InputStream input = in; OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            return "";
        }
        return copy.getPath();
    }

    /**
     * Images and videos open in the chat's own viewers, anything else in the system viewer.
     */
    public static void tryToOpenFile(File file) {
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null) {
            type = "*/*";
        }
        if (type.startsWith("image/")) {
            EventBus.getDefault().post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_IMAGE, file.getPath()));
        } else if (type.startsWith("video/")) {
            EventBus.getDefault().post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_VIDEO, file.getPath()));
        } else {
            Context context = App.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(FileProvider.getUriForFile(context, AUTHORITY, file), type);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }
    }
}
