/*
 * Builds the two lists of the time-limit screen in onViewCreated, each item tagged with its saved
 * limit code. Installed launcher apps come from PackageManager, sorted by display name and without
 * this app. Web apps are the rows of the applist table marked shown, read from the fragment's db.
 * Each list goes to its own adapter.
 */
package tools.social.messengerapps.fragment.timelimit;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tools.social.messengerapps.R;
import tools.social.messengerapps.adapter.ListAppDeviceLimitAdapter;
import tools.social.messengerapps.adapter.ListAppFreeLimitAdapter;
import tools.social.messengerapps.fragment.BaseFragment;
import tools.social.messengerapps.model.App;
import tools.social.messengerapps.model.AppLock;
import tools.social.messengerapps.utils.SharedPrefs;

/**
 * Time limit per installed launcher app and per web app of the grid. The adapters store the
 * chosen code in SharedPrefs (package name or title as key); the rows start from those values.
 */
public class TimeLimitFragment extends BaseFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.back).setOnClickListener(v -> activity.onBackPressed());

        RecyclerView rcvDevice = view.findViewById(R.id.rcvDevice);
        rcvDevice.setLayoutManager(new LinearLayoutManager(getContext()));
        rcvDevice.setAdapter(new ListAppDeviceLimitAdapter(getDeviceApps(), activity));

        RecyclerView rcvWeb = view.findViewById(R.id.rcvWeb);
        rcvWeb.setLayoutManager(new LinearLayoutManager(getContext()));
        rcvWeb.setAdapter(new ListAppFreeLimitAdapter(activity, getWebApps()));
    }

    private ArrayList<AppLock> getDeviceApps() {
        ArrayList<AppLock> res = new ArrayList<>();
        PackageManager pm = activity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // One ResolveInfo per launcher activity, so an app with several launcher entries appears
        // more than once.
        List<ResolveInfo> packs = pm.queryIntentActivities(intent, 0);
        // Sorts alphabetically by the labels shown in the launcher.
        Collections.sort(packs, new ResolveInfo.DisplayNameComparator(pm));
        for (ResolveInfo info : packs) {
            String packageName = info.activityInfo.applicationInfo.packageName;
            // Leaves out this app's own launcher entry.
            if (packageName.equals(activity.getPackageName())) {
                continue;
            }
            AppLock appLock = new AppLock();
            appLock.setAppName(info.loadLabel(pm).toString());
            appLock.setAppid(packageName);
            appLock.setIcon(info.loadIcon(pm));
            // Keyed by package name; for example a stored 2 means 60 minutes, and a package never
            // set reads as 0, off.
            appLock.setTimelimit(SharedPrefs.getInstance().get(packageName, Integer.class));
            res.add(appLock);
        }
        return res;
    }

    /** The web apps the grid shows. */
    private ArrayList<App> getWebApps() {
        ArrayList<App> res = new ArrayList<>();
        // Columns are read by position below, so the SELECT order must match the App constructor
        // arguments.
        Cursor c = db.rawQuery("SELECT id, title, icon, link, show FROM applist WHERE show = 1", null);
        while (c.moveToNext()) {
            App app = new App(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4));
            // The title is the key, so two web apps with the same title share one limit, and a
            // renamed title loses its stored value.
            app.setTimelimit(SharedPrefs.getInstance().get(app.getTitle(), Integer.class));
            res.add(app);
        }
        c.close();
        return res;
    }

    @Override
    public int getLayoutid() {
        return R.layout.fragment_time_limit;
    }
}
