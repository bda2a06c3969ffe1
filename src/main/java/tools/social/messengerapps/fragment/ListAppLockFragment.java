/*
 * Shows the device's launchable apps with their stored lock state, and opens a PIN screen for the
 * one the user taps. A background LoadData task builds the list from the package manager, the
 * stored open counts and the applock table. It then hands the list to the adapter and hides the
 * progress indicator. Tapping a row records its position and asks the activity to show the PIN
 * fragment. When that fragment goes away, the onPinFinnish callback re-reads that app's row and
 * redraws it; the callback is set on the activity in onViewCreated and cleared in onDestroy.
 */
package tools.social.messengerapps.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.AsyncTask;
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
import tools.social.messengerapps.adapter.ListAppLockAdapter;
import tools.social.messengerapps.callback.OnPinFinnish;
import tools.social.messengerapps.model.AppLock;
import tools.social.messengerapps.utils.Contain;

public class ListAppLockFragment extends BaseFragment implements ListAppLockAdapter.onListAppLock {

    private ListAppLockAdapter adapter;
    private RecyclerView rcv;
    private LoadData loadData;
    private ArrayList<AppLock> datas;

    @SuppressLint("StaticFieldLeak")
    class LoadData extends AsyncTask<Void, Void, ArrayList<AppLock>> {
        @Override
        protected ArrayList<AppLock> doInBackground(Void... voids) {
            return getInstalledApps(activity);
        }

        @Override
        protected void onPostExecute(ArrayList<AppLock> result) {
            super.onPostExecute(result);
            getView().findViewById(R.id.progress).setVisibility(View.GONE);
            // A fresh list replaces datas, so later taps and the PIN callback index into the same
            // list the adapter was last given.
            datas = new ArrayList<>(result);
            adapter.setData(datas);
        }
    }


    private void initList(){
        datas = new ArrayList<>();
        rcv = getView().findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ListAppLockAdapter(datas, activity);
        adapter.setOnListAppLockCheckListen(this);
        rcv.setAdapter(adapter);

        initData();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initback();
        initList();
        activity.setOnPinFinnishListen(onPinFinnish);
        view.findViewById(R.id.info).setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage("Note: Some devices require Auto Start permission! Please go to Setting then enable Auto Start to help app working properly.");
            builder.setPositiveButton("Ok", null);
            builder.show();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2 clears the first-run flag; any other result is ignored here.
        if (requestCode == 2){
            sharedPre.putisfirst(false);

        }
    }

    private void initData(){
        loadData = new LoadData();
        loadData.execute();
    }

    @Override
    public void onDestroy() {
        if (loadData != null){
            // cancel(true) may interrupt the background thread, and a cancelled task never reaches
            // onPostExecute. Cancelled before db closes, a query failing on it ends the task quietly.
            loadData.cancel(true);
        }
        super.onDestroy();
        // The callback reads this fragment's db, which is closed now.
        activity.setOnPinFinnishListen(null);
    }

    private void initback(){
        getView().findViewById(R.id.back).setOnClickListener(view -> getActivity().onBackPressed());
    }

    /**
     * Index into datas of the last tapped row, read by onPinFinnish. It must be set before the PIN
     * fragment is shown, and it stays 0 until a row is tapped.
     */
    private int selectedPosition = 0;

    @Override
    public void onListAppLockCheck(int position) {
        selectedPosition = position;
        activity.addFragmentPinLock(datas.get(position));
    }

    OnPinFinnish onPinFinnish = new OnPinFinnish() {
        @Override
        public void onFragmentPinLockFinnish() {
            // Runs when the PIN fragment is destroyed. If the user left without saving a PIN there
            // is no row, so the item stays as it was. Columns are read by position here (3 for the
            // lock flag, 4 for the PIN), unlike getInstalledApps, which names them.
            Cursor cs = db.rawQuery("SELECT * from applock where appid = ?",
                    new String[]{String.valueOf(datas.get(selectedPosition).getAppid())});
            if (cs != null) {
                if (cs.moveToFirst()) {
                    // The flag is stored as the text true or false; Boolean.parseBoolean turns any
                    // other text, including null, into false.
                    datas.get(selectedPosition).setLock(Boolean.parseBoolean(cs.getString(3)));
                    datas.get(selectedPosition).setPass(cs.getString(4));

                    adapter.notifyItemChanged(selectedPosition);
                }
                cs.close();
            }
        }
    };


    /**
     * Builds one AppLock per launcher activity, sorted by display name, and skips this app's own
     * package. A package with several launcher activities appears once per activity. It also
     * resets the shared Contain.ALL_TIME_OPEN_APP total and adds each app's open count to it.
     * After the loop, the total is the sum over all listed entries; for example, counts 3, 0 and 5
     * give 8.
     */
    private ArrayList<AppLock> getInstalledApps(Context context) {
        Contain.ALL_TIME_OPEN_APP = 0;
        ArrayList<AppLock> res = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> packs = packageManager.queryIntentActivities(mainIntent, 0);
        Collections.sort(packs, new ResolveInfo.DisplayNameComparator(packageManager));
        for (int i = 0; i < packs.size(); i++) {
            ResolveInfo info = packs.get(i);
            if (info.activityInfo.applicationInfo.packageName.equals(context.getPackageName())) {
                continue;
            }

            AppLock appLock = new AppLock();
            appLock.setAppName(info.loadLabel(context.getPackageManager()).toString());
            appLock.setAppid(info.activityInfo.applicationInfo.packageName);
            appLock.setIcon(info.loadIcon(context.getPackageManager()));
            appLock.setTimeopen(sharedPre.gettimeopenapp(info.activityInfo.applicationInfo.packageName));

            Contain.ALL_TIME_OPEN_APP+= appLock.getTimeopen();

            // Apps with no applock row keep the lock and PIN defaults of a new AppLock.
            Cursor cs = db.rawQuery("SELECT islock,pin from applock where appid = ?",
                    new String[]{String.valueOf(appLock.getAppid())});
            if (cs != null) {
                if (cs.moveToFirst()) {
                    appLock.setLock(Boolean.parseBoolean(cs.getString(0)));
                    appLock.setPass(cs.getString(1));
                }
                cs.close();
            }
            res.add(appLock);
        }
        return res;
    }

    @Override
    public int getLayoutid() {
        return R.layout.fragment_applistlock;
    }
}
