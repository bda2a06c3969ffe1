/*
 * Lists every row of the applist table in a three-column grid and lets the user flip each row's
 * show flag. The list is created once in onViewCreated and given to the adapter, and loaddata then
 * fills that same list. Each toggle updates the model, redraws its cell and writes the new value
 * to the database straight away. On destroy the host activity's onListAppAddBack callback is told,
 * before the base class closes db.
 */
package tools.social.messengerapps.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import tools.social.messengerapps.R;
import tools.social.messengerapps.adapter.ListAppAddAdapter;
import tools.social.messengerapps.model.App;

public class AppListFragment extends BaseFragment {


    private ArrayList<App> apps;
    private ListAppAddAdapter adapter;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView rcv = view.findViewById(R.id.rcv);
        apps = new ArrayList<>();
        adapter = new ListAppAddAdapter(AppListFragment.this, apps);
        rcv.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rcv.setHasFixedSize(true);
        rcv.setAdapter(adapter);

        loaddata();
        initback();
    }

    private void initback(){
        getView().findViewById(R.id.back).setOnClickListener(view -> getActivity().onBackPressed());
    }

    private void loaddata() {
        Cursor cs = db.rawQuery("SELECT * FROM applist", null);
        if (cs != null) {
            if (cs.moveToFirst()) {
                try {
                    // Cleared and refilled in place rather than replaced, because the adapter was
                    // built with this list instance.
                    apps.clear();

                    do {
                        // Columns are read by position (0 title, 1 icon, 2 link, 3 show, 4 id),
                        // so this depends on the column order of applist.
                        String title = cs.getString(0);
                        String icon = cs.getString(1);
                        String link = cs.getString(2);
                        int show = cs.getInt(3);
                        int id = cs.getInt(4);
                        apps.add(new App(id, title, icon, link, show));
                    } while (cs.moveToNext());
                } catch (Exception ignored) {

                }
            }
            cs.close();
        }
        // Called even when the query finds no rows or a read fails part way, so the grid shows
        // whatever was collected, possibly nothing.
        adapter.notifyDataSetChanged();
    }

    /**
     * Flips show from 0 to 1, or from any other value to 0, then redraws only the cell at
     * position. The UPDATE matches on title, so every row with that title gets the same value.
     */
    public void AddClick(App app, int position) {
        if (app.getShow() == 0) {
            app.setShow(1);
            adapter.notifyItemChanged(position);
            db.execSQL("UPDATE applist SET show = 1 WHERE title = ?", new Object[]{app.getTitle()});
        } else {
            app.setShow(0);
            adapter.notifyItemChanged(position);
            db.execSQL("UPDATE applist SET show = 0 WHERE title = ?", new Object[]{app.getTitle()});
        }
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy, while db is still open, because the base class closes it.
        if (activity.onListAppAddBack != null){
            activity.onListAppAddBack.onBack(null);
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutid() {
        return R.layout.fragment_applist;
    }
}
