/*
 * Loads the app's configuration from two JSON assets one time and then serves typed lookups from
 * them. init picks a language table from the device locale, falling back to English and then to an
 * empty object. It replaces "{lang:key}" placeholders in the raw text of config.json with values
 * from that table, parses the result and initializes Mobile Ads with the "admob" id under "appid".
 * The getters read the parsed objects, and the local-setting methods store values as strings in
 * the "cfg" SharedPreferences file. init has to run first, because every other method uses the
 * static fields that it sets.
 */
package ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.MobileAds;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {
    /**
     * Also works as the run-once guard: init returns early as soon as this is non-null.
     */
    private static JSONObject config = null;//json格式的config.json
    private static JSONObject langConfig = null;//json格式的lang_?.json
    /**
     * Group 1 is the field name and group 2 is the key. Both allow only letters, digits,
     * underscore and hyphen, and the reluctant quantifiers keep each match within a single pair of
     * braces.
     */
    private static final Pattern placeholderPattern = Pattern.compile("\\{([a-zA-Z0-9_\\-]+?)\\:([a-zA-Z0-9_\\-]+?)\\}", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    //用于本地存储
    private static Context appContext;

    /**
     * 初始化配置文件
     *
     * @param context
     */
    public static void init(Context context) {

        // A second call returns even if it passes a different context, so the first application
        // context stays in use.
        if (config != null) {
            return;
        }

        appContext = context.getApplicationContext();

        //1.读取语言配置
        String lang = Locale.getDefault().toString().split("_")[0];
        // For example, the locale "zh_CN" gives "zh" and the asset "nio/lang_zh.json".
        String filePath = "nio/lang_" + lang + ".json";

        String langString = Util.readAssetAsString(context, filePath, "utf-8");

        // readAssetAsString returns null for a missing asset, so this catches both a missing file
        // and an empty one.
        if (Util.isEmpty(langString)) {
            //没有找到当前语言，尝试读取缺省语言
            langString = Util.readAssetAsString(context, "nio/lang_en.json", "utf-8");
        }


        //语言文件内容为空时输出空json{}
        if (Util.isEmpty(langString)) {
            langString = "{}";
        }

        try {
            langConfig = new JSONObject(langString);
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed language JSON falls back to an empty table, so every placeholder and every
            // lang() lookup then gives "".
            langConfig = new JSONObject();
        }

        //2.读取config.json

        String bodyString = replaceLangPlaceholders(Util.readAssetAsString(context, "nio/config.json", "utf-8"), langConfig);


        //配置文件内容为空时输出空json{}
        if (Util.isEmpty(bodyString)) {
            // The placeholders were replaced in the raw text before parsing, which is why the
            // language table has to be loaded first.
            bodyString = "{}";
        }

        try {
            config = new JSONObject(bodyString);
        } catch (JSONException e) {
            e.printStackTrace();
            // A config that fails to parse leaves an empty object, so string getters return "" and
            // booleans return false.
            config = new JSONObject();
        }

        //初始化广告
        initMobileAds(context);
    }

    /**
     * 获取广告平台id
     *
     * @param key
     * @return
     */
    private static String getAppId(String key) {
        return getJSONObject("appid").optString(key);
    }

    /**
     * 初始化移动广告
     *
     * @param context
     */
    private static void initMobileAds(Context context) {
        // The admob app id comes from the "appid" object in config.json, so it has to be parsed
        // before this call.
        MobileAds.initialize(context, getAppId("admob"));
    }

    /**
     * 获取config.json中的string型配置
     *
     * @param key
     * @return
     */
    public static final String getString(String key) {
        return config.optString(key);
    }

    /**
     * 获取config.json中的boolean型配置
     *
     * @param key
     * @return
     */
    public static final boolean getBoolean(String key) {
        return config.optBoolean(key);
    }

    /**
     * 获取广告的ID
     *
     * @param type 广告类型
     * @param key  配置的键名
     * @return
     */
    public static final String getAdUnitId(String type, String key) {
        // Walks config → "ads" → type → key, for example getAdUnitId("banner", "id") reads
        // config.ads.banner.id.
        return config.optJSONObject("ads").optJSONObject(type).optString(key);
    }

    /**
     * 获取config.json中的json型配置，返回值是JSONObject对象
     *
     * @param key
     * @return
     */
    public static JSONObject getJSONObject(String key) {
        return config.optJSONObject(key);
    }

    /**
     * 获取语言配置文件中的value
     *
     * @param key
     * @return
     */
    public static final String lang(String key) {
        return langConfig.optString(key);
    }

    /**
     * 保存本地自定义配置
     */
    public static void setLocalCfg(String key, Object value) {
        // Every value is stored as its toString() text, and a null value deletes the key instead.
        SharedPreferences.Editor editor = appContext.getSharedPreferences("cfg", Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        // commit() writes synchronously, so a read right after sees the new value.
        editor.commit();
    }

    /**
     * 获取本地自定义配置
     */
    public static String getLocalString(String key, String def) {
        return appContext.getSharedPreferences("cfg", Context.MODE_PRIVATE).getString(key, def);
    }

    public static int getLocalInt(String key, int def) {
        String intString = appContext.getSharedPreferences("cfg", Context.MODE_PRIVATE).getString(key, null);
        if (intString != null) {
            // Reverses setLocalCfg: storing Integer 3 saves "3", which parses back to 3.
            return Integer.parseInt(intString);
        }
        return def;
    }

    /**
     * 获取主页活动名
     *
     * @return
     */
    public static final String getHomeActivity() {
        return getString("homeActivity");
    }

    /**
     * 替换字符串中的语言占位符。
     * 例如，我们有一个字符串str = "Some text {lang:1234} text2;}"
     * 假设当前语言中1234的值是"hello"，则调用replaceLangPlaceholders(str,langConfig)的结果是"Some text hello text2;}"
     *
     * @param str        待处理的字符串
     * @param langConfig 当前指定语言的键值对
     * @return
     */
    private static final String replaceLangPlaceholders(
            String str,
            JSONObject langConfig) {
        // Matcher.appendReplacement accepts a StringBuffer here, which is why a StringBuilder is
        // not used.
        StringBuffer result = new StringBuffer();
        Matcher matcher = placeholderPattern.matcher(str);
        while (matcher.find()) {
            String field = matcher.group(1);
            String key = matcher.group(2);
            // Only the "lang" field is replaced. For example, "{LANG:title}" with title="Hi"
            // becomes "Hi", while "{img:logo}" stays unchanged.
            if ("lang".equalsIgnoreCase(field)) {
                // quoteReplacement makes any '$' or '\' in a translation literal, so it is not
                // read as a group reference.
                matcher.appendReplacement(result, Matcher.quoteReplacement(langConfig.optString(key, "")));
            } else {
                // The matched text can only hold characters the pattern allows, with no '$' or
                // '\', so writing it back without quoting reproduces it unchanged.
                matcher.appendReplacement(result, matcher.group());
            }
        }
        // Copies the text after the last placeholder; without this call the tail of the file would
        // be lost.
        matcher.appendTail(result);


        return result.toString();
    }
}
