/*
 * Base for fragments hosted by MainActivity. onCreate caches the host activity, opens applist.db
 * and creates a SharedPre. onCreateView inflates whatever layout id the subclass returns, and
 * onStart reports the fragment's class name through the activity. onDestroy closes db, so
 * subclasses that still need db while being destroyed must use it before calling super.onDestroy.
 */
package tools.social.messengerapps.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tools.social.messengerapps.activity.MainActivity;
import tools.social.messengerapps.utils.SharedPre;
import tools.social.messengerapps.utils.Utils;

public abstract class BaseFragment extends Fragment {
    public SQLiteDatabase db;
    public MainActivity activity;
    public SharedPre sharedPre;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        activity = (MainActivity) getActivity();
        db = Utils.loadDB("applist.db", activity);
        sharedPre = new SharedPre(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(getLayoutid(), container, false);
    }

    public abstract int getLayoutid();

    @Override
    public void onStart() {
        activity.sendTracker(false, getClass().getSimpleName());
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed after super.onDestroy, so no later code in this fragment may query db.
        db.close();
    }
}
