/*
 * Runs the main screen of a messenger-launcher app. It shows a grid of web apps read from a local
 * SQLite table, a list of installed launcher apps with their lock state, and a navigation drawer
 * that opens further screens as stacked fragments. onCreate opens the shared database, sets up ads
 * from stored flags, builds the drawer and both lists, and the lock list is filled later from the
 * package manager on a background task. List clicks and drawer items run inside an ad callback and
 * add a tagged fragment only when none with that tag is already present. Back presses go first to
 * a registered OnBack listener, then the drawer, the back stack, a rate prompt and a double-press
 * exit.
 */
package tools.social.messengerapps.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;

import tools.social.messengerapps.R;
import tools.social.messengerapps.adapter.ListAppAdapter;
import tools.social.messengerapps.adapter.ListAppLockAdapter;
import tools.social.messengerapps.ads.Callback;
import tools.social.messengerapps.ads.MyAdmobController;
import tools.social.messengerapps.callback.OnBack;
import tools.social.messengerapps.callback.OnPinFinnish;
import tools.social.messengerapps.callback.OnPinFinnishMain;
import tools.social.messengerapps.fragment.AppListFragment;
import tools.social.messengerapps.fragment.ListAppLockFragment;
import tools.social.messengerapps.fragment.PinLockFragment;
import tools.social.messengerapps.fragment.WebFragment;
import tools.social.messengerapps.fragment.timelimit.TimeLimitFragment;
import tools.social.messengerapps.model.App;
import tools.social.messengerapps.model.AppLock;
import tools.social.messengerapps.utils.Config;
import tools.social.messengerapps.utils.Contain;
import tools.social.messengerapps.utils.RateThisApp;
import tools.social.messengerapps.utils.SharedPre;
import tools.social.messengerapps.utils.Utils;

public class MainActivity extends BuyProActivity implements NavigationView.OnNavigationItemSelectedListener {

    private ListAppAdapter adapter;                 //ListFreeAdapter
    /**
     * This is the same list instance handed to the adapter in initListFree. loaddata clears and
     * refills it in place instead of replacing it, so the adapter sees each reload.
     */
    private ArrayList<App> apps;                    //List Free Data

    private ListAppLockAdapter adapterLock;         //ListAppLock
    /**
     * This is replaced by a fresh copy in LoadData.onPostExecute and handed to the adapter, and
     * selectedAppIndex indexes into it.
     */
    private ArrayList<AppLock> dataLocks;           //ListLockData
    private RecyclerView rcvLock;                   //RecycleViewLock
    private RateThisApp.Config config;

    private SharedPre sharedPre;
    /**
     * Set to true in onCreate and to false in onDestroy, so it is shared by every instance of this
     * class.
     */
    static Boolean isRunning = false;
    private Handler handler = new Handler();
    private OnBack onBack;
    /**
     * Other code can call this after the web app table changes, so the grid is reloaded; the
     * argument is ignored.
     */
    public OnBack onListAppAddBack = back -> loaddata();
    /**
     * True only for the 3 seconds after the first back press at the root, so a second press in
     * that window exits.
     */
    private Boolean isExit = false;

    private NavigationView nav;
    private Switch passcode;
    public SQLiteDatabase db;
    DrawerLayout mDrawerLayout;
    /**
     * Set only by the callback that onBackPressed passes to the OnBack listener.
     */
    private Boolean isWebviewCanBack = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        // This connection is used by loaddata and onPinFinnishMain and is closed in onDestroy. The
        // background load opens its own connection.
        db = Utils.loadDB("applist.db", this);     // Load CSDL
        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
        sharedPre = new SharedPre(this);
        // Banner and interstitial setup runs only when the stored config has not been loaded yet
        // or the rfs flag is set, and each is further gated by its Config switch.
        if (!sharedPre.getisloadconfig() || sharedPre.getrfs()) {
            if (Config.admob_show_banner) {
                Log.d("MessengerApps", "admob_show_banner");
                MyAdmobController.HienThiQCBanner(this, false);
            }
            if (Config.admob_show_inter) {
                Log.d("MessengerApps", "admob_show_inter");
                MyAdmobController.XulyQCFull(this);
            }
        }
        // The stored flags are copied into static Config fields so other classes can read them
        // without a SharedPre.
        Config.rfs = sharedPre.getrfs();
        Config.version = !sharedPre.getisloadconfig();
        sharedPre = new SharedPre(this);
        setNav();       //Show NavigationView
        initlock();     //Init NavigationView
        initListFree(); //Init Free List
        initListLock(); //Init Lock List

        // The lanchat view stays visible only when the application-wide isshow flag is true.
        if (!tools.social.messengerapps.App.isshow) findViewById(R.id.lanchat).setVisibility(View.GONE);

        // Any failure while setting up the rate prompt is swallowed so that it cannot abort
        // onCreate.
        try {
            initRate();
        } catch (Exception e) {
        }
    }

    private void initListFree() {
        RecyclerView rcv = findViewById(R.id.rcv);
        apps = new ArrayList<>();                                   //Init ListData
        adapter = new ListAppAdapter(this, apps);            //Init Adapter
        // Four columns; three table rows plus the Add tile fill one row exactly.
        rcv.setLayoutManager(new GridLayoutManager(this, 4));       //Init Layout
        rcv.setNestedScrollingEnabled(false);
        rcv.setHasFixedSize(true);
        rcv.setAdapter(adapter);                                    //Add Adapter
        loaddata();                                                 //Load Data to ListData
    }

    // Init Lock List
    private void initListLock() {
        dataLocks = new ArrayList<>();
        rcvLock = findViewById(R.id.rcvSocial);
        rcvLock.setNestedScrollingEnabled(false);
        rcvLock.setLayoutManager(new LinearLayoutManager(this));
        adapterLock = new ListAppLockAdapter(dataLocks, this);
        rcvLock.setAdapter(adapterLock);
        adapterLock.setOnListAppLockCheckListen(index -> {
            // The index is stored before the PIN screen opens so onPinFinnishMain can later reload
            // that same row.
            selectedAppIndex = index;
            addFragmentPinLock(dataLocks.get(index));
        });
        // This runs after adapterLock is assigned, because onPostExecute calls setData on it.
        initData();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 2 comes from the usage-access settings screen opened in addTimeLimit.
            // Any result clears the first-run flag, so the next tap goes straight to the
            // time-limit fragment.
            case 2:
                sharedPre.putisfirst(false);
                break;

            default:
                break;
        }
    }

    /*
     * Load Data into Lock Data
     * Call ListLockAdapter to add data
     * */
    @SuppressLint("StaticFieldLeak")
    class LoadData extends AsyncTask<Void, Void, ArrayList<AppLock>> {
        @Override
        protected ArrayList<AppLock> doInBackground(Void... params) {
            // This runs off the UI thread. getInstalledApps opens its own database connection
            // rather than sharing db.
            return getInstalledApps(MainActivity.this);
        }

        @Override
        protected void onPostExecute(ArrayList<AppLock> appLocks) {
            super.onPostExecute(appLocks);
            MainActivity.this.findViewById(R.id.progress).setVisibility(View.GONE);
            // The results are copied into a new list, which becomes both dataLocks and the
            // adapter's data.
            MainActivity.this.dataLocks = new ArrayList<>(appLocks);
            adapterLock.setData(dataLocks);
        }
    }

    private LoadData loadData;                  //Async Thread to load data

    private void initData() {
        loadData = new LoadData();
        loadData.execute();
    }

    private void initRate() {
        config = new RateThisApp.Config(1, 5);
        config.setUrl("https://play.google.com/store/apps/details?id=tools.social.my.messenger.apps");
        RateThisApp.init(config);
        RateThisApp.onCreate(this);
        try {
            RateThisApp.showRateDialogIfNeeded(this, R.style.Translucent);
        } catch (Exception e) {
        }
    }

    /*
    * Load Free List from CSDL
    * Add to ListData
    * Call Adapter to show on Screen
    * */
    private void loaddata() {
        // The list is cleared first so repeated calls do not duplicate tiles.
        apps.clear();
        // Columns are read by position from SELECT *, so the applist table must keep the order
        // title, icon, link, show, id.
        Cursor c = db.rawQuery("SELECT * FROM applist WHERE show = 1", null);
        // The Add tile with id 1002 is appended on both branches, so the grid always ends with it,
        // even for an empty table. If an exception occurs while reading, the rows read so far are
        // kept and the Add tile is still appended.
        if ((c != null) && c.moveToFirst()) {
            try {
                do {
                    String title = c.getString(0);
                    String icon = c.getString(1);
                    String link = c.getString(2);
                    int show = c.getInt(3);
                    int id = c.getInt(4);
                    apps.add(new App(id, title, icon, link, show));
                } while (c.moveToNext());
            } catch (Exception e) {
            }
            // Example: three rows with show = 1 give four tiles, and the last one is Add.
            apps.add(new App(1002, "Add", "add", "add", 1));
        } else apps.add(new App(1002, "Add", "add", "add", 1));
        if (c != null) c.close();
        adapter.notifyDataSetChanged();
    }

    /*
    * Show WebFragments when click app
    * If App = add  -> show application to add
    * */
    public void onItemClicked(App app) {
        // The action runs only when the ad helper calls back. Id 1002 marks the Add tile, which
        // opens the app list instead of a web page.
        MyAdmobController.showAdsFullBeforeDoAction(this, new Callback() {
            @Override
            public void callBack(Object o, int resultCode) {
                if (app.getId() != 1002) loadweb(app);
                else addapp();
            }
        });
    }

    /*
    * Show Nav of app
    * */
    private void setNav() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Messenger Lite");
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        findViewById(R.id.btnTimeLimit).setOnClickListener(v -> {
            addTimeLimit();
        });
    }

    /*
    * Show Time limit Fragments
    * */
    private void addTimeLimit() {
        // On API 23 and above, if overlay permission is missing, a dialog offers the settings
        // screen and the method returns without doing anything else.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setMessage("Please grant permission to enable Time Limit function!");
                builder.setPositiveButton("Set", (dialog, which) -> Utils.checkOverlayPermission(this));
                builder.setNegativeButton("No", null);
                builder.show();
                return;
            }
        }
        // If usage access is already granted, the first-run flag is cleared. After that,
        // getisfirst is true only while usage access is missing and the user has not returned from
        // its settings screen.
        if (Utils.hasPermission(this)) sharedPre.putisfirst(false);
        if (sharedPre.getisfirst()) {
            if (!Utils.hasPermission(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    // Request code 2 routes the return to onActivityResult, which clears the
                    // first-run flag.
                    startActivityForResult(intent, 2);
                    Toast.makeText(this, "Please Enable Usage Access!", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (getSupportFragmentManager().findFragmentByTag("timelimit") == null)
            addFragmentani(R.id.main, new TimeLimitFragment(), "timelimit", "timelimit");
    }

    private void initlock() {
        nav = findViewById(R.id.nav_view);
        nav.setNavigationItemSelectedListener(this);
        // The switch is the action view of the passcode menu item, not a view in the layout.
        passcode = (Switch) nav.getMenu().findItem(R.id.passcode).getActionView();
        initpasscode();
    }

    private void initpasscode() {
        // This is called again from onResume, so the switch is re-synced with the stored flag
        // after PinActivity returns. Turning it on opens PinActivity with action set to true, and
        // turning it off clears the flag directly.
        passcode.setChecked(sharedPre.getpincheck());
        passcode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                startActivity(new Intent(MainActivity.this, PinActivity.class).putExtra("action", true));
            else sharedPre.putpincheck(false);
        });
    }

    @Override
    protected void onStart() {
        // A screen-view hit is sent on every start, not only on the first.
        sendTracker(false, this.getClass().getSimpleName());
        super.onStart();
    }

    /**
     * When isEvent is true, an event with the given action is sent. When it is false, a screen
     * view named after this class is sent and action is ignored.
     */
    public void sendTracker(Boolean isEvent, String action) {
        Tracker mTracker = ((tools.social.messengerapps.App) getApplication()).getDefaultTracker();
        if (isEvent)
            mTracker.send(new HitBuilders.EventBuilder()
                    .setAction(action)
                    .build());
        else {
            mTracker.setScreenName(getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initpasscode();
    }

    /*
    * Handle MenuItem on Nav
    * */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each item's work runs inside the ad callback. The drawer items close the drawer and
        // delay their action by 350 ms so the fragment appears after the drawer closes. Returning
        // false keeps the item from being shown as selected.
        MyAdmobController.showAdsFullBeforeDoAction(this, (object, index)-> {
            switch (item.getItemId()) {
                case R.id.timelimit:
                    if (mDrawerLayout.isDrawerOpen(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                    handler.postDelayed(this::addTimeLimit, 350);
                    break;
                case R.id.applist:
                    if (mDrawerLayout.isDrawerOpen(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                    handler.postDelayed(this::addapp, 350);
                    break;
                case R.id.lockapp:
                    if (mDrawerLayout.isDrawerOpen(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                    handler.postDelayed(() -> {
                        if (getSupportFragmentManager().findFragmentByTag("applock") == null)
                            addFragmentani(R.id.main, new ListAppLockFragment(), "applock", "applock");
                    }, 350);
                    break;
                case R.id.browser:
                    if (mDrawerLayout.isDrawerOpen(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                    handler.postDelayed(this::showdialoggourl, 350);
                    break;
                case R.id.home:
                    if (mDrawerLayout.isDrawerOpen(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
                    handler.postDelayed(() -> {
                        // Home pops the back stack one entry at a time, re-reading the count after
                        // each pop, until no fragments remain.
                        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
                        while (backStackCount > 0) {
                            runOnUiThread(super::onBackPressed);
                            backStackCount = getSupportFragmentManager().getBackStackEntryCount();
                        }
                    }, 350);
                    break;
                // This item does nothing here; its switch action view handles the passcode
                // instead.
                case R.id.passcode:
                    break;
                case R.id.rate:
                    Utils.goToStore(this, "tools.social.my.messenger.apps");
                    break;
                case R.id.feedback:
                    Utils.Feedback(MainActivity.this, "feedback@mail.example", "Messenger Lite");
                    break;
                case R.id.share:
                    Utils.ShareApp(MainActivity.this, "tools.social.my.messenger.apps");
                    break;
                default:
                    break;
            }
        });
        return false;
    }

    private void showdialoggourl() {
        Dialog dialog = new Dialog(this, R.style.PauseDialogAnimation);
        dialog.setContentView(R.layout.dialog_inputurl);
        EditText editText = dialog.findViewById(R.id.url);
        dialog.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.go).setOnClickListener(v -> {
            String url = "http://" + editText.getText().toString();
            loadweb(new App(1, editText.getText().toString(), "o", url, 1));
            dialog.dismiss();
        });
        dialog.show();
    }

    /*
    * Create LockFragments
    * */
    public void addFragmentPinLock(AppLock data) {
        // The tag check stops repeated taps from stacking a second PIN screen.
        if (getSupportFragmentManager().findFragmentByTag("pinlock") == null)
            addFragmentani(R.id.main, PinLockFragment.newInstance(data), "pinlock", "pinlock");
    }

    /*
    * Show AppListFragments
    * */
    private void addapp() {
        // The tag check stops repeated taps from stacking a second app list screen.
        if (getSupportFragmentManager().findFragmentByTag("applist") == null)
            addFragmentani(R.id.main, new AppListFragment(), "applist", "applist");
    }

    /*
    * Show WebFragments
    * */
    private void loadweb(App app) {
        if (getSupportFragmentManager().findFragmentByTag("web") == null) {
            // The tracker event is sent only when a web fragment is actually added.
            sendTracker(true, "Open free app: " + app.getTitle());
            addFragmentani(R.id.main, WebFragment.newInstance(app), "web", "web");
        }
    }

    /**
     * Fragments register here, and onBackPressed consults the listener before doing anything else.
     */
    public void setOnBackListen(OnBack onBack) {
        this.onBack = onBack;
    }

    @Override
    public void onBackPressed() {
        if (onBack != null) {
            // The flag is reset before each call. If the listener runs the callback during onBack,
            // the press counts as handled and nothing else happens.
            isWebviewCanBack = false;
            onBack.onBack(() -> isWebviewCanBack = true);
            if (isWebviewCanBack) return;
        }
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        // When the listener does not handle the press, the order is: close the drawer, pop a
        // fragment, show the rate dialog if the app has not been rated, then exit on a second
        // press.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else if (backStackCount > 0)
            super.onBackPressed();
        else if (!RateThisApp.isRate(this)) {
            try {
                RateThisApp.showRateDialogOnBack(this);
            } catch (Exception e) {
            }
        } else if (isExit) {
            // Example: at the root, once the app has been rated, the first press shows the toast
            // and sets isExit. A second press within 3000 ms finishes the task, and after that the
            // flag resets.
            Utils.finnishandremovetask(this);
        } else {
            Toast.makeText(this, "Press again to exit!", Toast.LENGTH_SHORT).show();
            isExit = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 3000);
        }
    }

    /*
    * Create new Fragments
    * */
    protected void addFragmentani(@IdRes int containerViewId, @NonNull Fragment fragment, @NonNull String fragmentTag, @Nullable String backStr) {
        // Fragments are added on top of the container, not replaced, and each is pushed to the
        // back stack under backStr so back removes it. commitAllowingStateLoss lets commits from
        // delayed handler posts go through after the state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(backStr)
                .setCustomAnimations(R.anim.anim_in, R.anim.anim_out, R.anim.anim_in, R.anim.anim_out)
                .add(containerViewId, fragment, fragmentTag)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // Cancelling the task keeps onPostExecute from running after the activity is destroyed.
        if (loadData != null) loadData.cancel(true);
        MyAdmobController.removeCallBack();
        // After this the shared connection is closed, so queries through db must not run once the
        // activity is destroyed.
        db.close();
        db.releaseReference();
    }

    public void LanChat(View v) {
        startActivity(new Intent(this, tools.social.messengerapps.LanChat.activity.MainActivity.class));
    }

    /**
     * This defaults to 0 and is updated only by clicks in the lock list.
     */
    private int selectedAppIndex = 0;
    public OnPinFinnish pinFinnish;
    /**
     * After the PIN fragment finishes, the selected row's lock flag and PIN are re-read from the
     * applock table and only that list item is refreshed.
     */
    public OnPinFinnishMain onPinFinnishMain = new OnPinFinnishMain() {
        @Override
        public void onFragmentPinLockFinnish() {
            // SELECT * is read by position here: column 3 is the lock flag and column 4 the pin.
            // This reloads only the row chosen last through the lock list click.
            // The app lock list can open the PIN screen while this list is still empty.
            if (selectedAppIndex >= dataLocks.size()) return;
            // Rows are matched by package name. When no row exists, the item is left unchanged.
            Cursor c = db.rawQuery("SELECT * from applock where appid = ?", new String[]{String.valueOf(dataLocks.get(selectedAppIndex).getAppid())});
            if (c != null) {
                if (c.moveToFirst()) {
                    // The lock flag is stored as text. Boolean.parseBoolean gives true only for
                    // "true", ignoring case, and false for anything else, including null.
                    dataLocks.get(selectedAppIndex).setLock(Boolean.parseBoolean(c.getString(3)));
                    dataLocks.get(selectedAppIndex).setPass(c.getString(4));
                    adapterLock.notifyItemChanged(selectedAppIndex);
                }
                c.close();
            }
        }
    };

    public void setOnPinFinnishListen(OnPinFinnish pinFinnish) {
        this.pinFinnish = pinFinnish;
    }

    /*
    * Collect launcher apps from the check list with their open time and lock state
    * */
    private ArrayList<AppLock> getInstalledApps(Context context) {
        // The static total is reset before summing. This method runs on the background thread of
        // LoadData.
        Contain.ALL_TIME_OPEN_APP = 0;
        ArrayList<AppLock> appLocks = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // This finds all launcher activities, then sorts them by display label so the list appears
        // in alphabetical order.
        ArrayList<ResolveInfo> resolveInfos = (ArrayList<ResolveInfo>) pm.queryIntentActivities(intent, 0);
        Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(pm));
        // One connection of its own for the whole load, closed at its end; the screen's db stays.
        SQLiteDatabase db = Utils.loadDB("applist.db", this);
        for (int i = 0; i < resolveInfos.size(); i++) {
            ResolveInfo info = resolveInfos.get(i);
            // This app's own package is skipped.
            if (!info.activityInfo.applicationInfo.packageName.equals(context.getPackageName())) {
                AppLock appLock = new AppLock();
                appLock.setAppName(info.loadLabel(context.getPackageManager()).toString());
                appLock.setAppid(info.activityInfo.applicationInfo.packageName);
                appLock.setIcon(info.loadIcon(context.getPackageManager()));
                appLock.setTimeopen(sharedPre.gettimeopenapp(info.activityInfo.applicationInfo.packageName));
                // Every non-self launcher entry adds its open time to the total, including apps
                // that are later left out of the result.
                Contain.ALL_TIME_OPEN_APP += appLock.getTimeopen();
                // Here the columns are selected by name, so their order in the table does not
                // matter for this read.
                Cursor c = db.rawQuery("SELECT islock,pin from applock where appid = ?", new String[]{String.valueOf(appLock.getAppid())});
                if (c != null) {
                    if (c.moveToFirst()) {
                        appLock.setLock(Boolean.parseBoolean(c.getString(0)));
                        appLock.setPass(c.getString(1));
                    }
                    c.close();
                }
                // Only packages in Contain.listAppCheck() are returned; the others count toward
                // the total only.
                if (Contain.listAppCheck().contains(info.activityInfo.applicationInfo.packageName)) {
                    appLocks.add(appLock);
                }
            }
        }
        db.close();
        return appLocks;
    }
}
