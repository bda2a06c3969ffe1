package ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers used across the ad code: a delayed task on the main thread, dp-to-pixel
 * conversion, reading assets into an ImageView or a String, and null-or-empty checks. Config
 * relies on readAssetAsString returning null for a missing asset and on isEmpty treating null and
 * "" the same.
 */
public final class Util {

    public static final boolean DEBUG = false;


    /**
     * Runs task once on the main thread after delayMillis. The returned Handler can cancel it
     * before then, for example with removeCallbacksAndMessages(null).
     */
    public static Handler setTimeout(final long delayMillis,final Runnable task){
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                try{
                    // Any exception from the task is swallowed, so a failing task cannot crash the
                    // main thread.
                    task.run();
                }catch(Throwable e){

                }
                // Returning true marks the message as handled, so the Handler's own handleMessage
                // is not called.
                return true;
            }
        });
        handler.sendEmptyMessageDelayed(0, delayMillis);
        return handler;
    }




    /**
     * 将dpi单位转换为pixels单位。
     * dpi单位是设备无关像素(device independent pixel)的简写，是Android推荐使用的通用单位。
     * pixels是原始像素点个数(与设备密度相关)
     *
     * @param context 用于确定设备参数
     * @param dpi     设备无关像素
     * @return 原始像素点个数
     */
    public static int dpiToPixels(Context context, int dpi) {
        // Multiplies by the screen density and then truncates: 16 dp at density 2.0 gives 32, and
        // at density 1.5 gives 24.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpi, context.getResources().getDisplayMetrics());
    }

    /**
     * 从assets目录读取图片
     *
     * @param context
     * @param imageView
     * @param imageName
     */
    public static void setImageViewDrawableFromAsset(Context context, ImageView imageView, String imageName) {
        try {
            InputStream ims = context.getAssets().open(imageName);
            // The null source name means only the stream's content is used to build the drawable.
            Drawable d = Drawable.createFromStream(ims, null);
            imageView.setImageDrawable(d);
            ims.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 读取资源文件assets/{fileName}内容，返回String对象
     *
     * @param context
     * @param fileName
     * @param charsetName
     * @return
     */
    public static String readAssetAsString(Context context, String fileName, String charsetName) {
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            // The result is computed before the finally block closes the stream.
            return inputStreamToString(is, charsetName);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        // Reached after an IOException, such as a missing asset, so callers have to handle null.
        return null;
    }

    public static String inputStreamToString(InputStream is, String charsetName) throws IOException {
        byte[] buf = new byte[81960];
        int len = 0;
        ByteArrayOutputStream contentBuf = new ByteArrayOutputStream();
        // Reads up to 81960 bytes per call until the end of the stream, then decodes all at once.
        while ((len = is.read(buf, 0, buf.length)) != -1) {
            contentBuf.write(buf, 0, len);
        }
        // Decoding once at the end keeps multibyte characters whole even when a read splits them.
        return contentBuf.toString(charsetName);
    }

    /**
     * 判断对象是否为空 (null or "")
     *
     * @param o 对象
     * @return 是否为空
     */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        // Compares the toString() text, so any object that prints as "" counts as empty, while
        // whitespace such as " " does not.
        return "".equalsIgnoreCase(o.toString());
    }

    /**
     * 判断对象不为空 (not (null or ""))
     *
     * @param o 对象
     * @return 是否不为空
     */
    public static boolean isNotEmpty(Object o) {
        if (o == null) {
            return false;
        }
        return !"".equalsIgnoreCase(o.toString());
    }
}
