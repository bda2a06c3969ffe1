/*
 * Lists stored friend requests and offers deleting them all from the toolbar menu. onCreate builds
 * the adapter and a confirmation dialog once; each onResume cancels notifications and reloads the
 * rows from FriendRequestManager, and onStop clears them, so the list reflects the manager as of
 * the latest resume. The delete item goes through a full-screen ad before the dialog, whose
 * confirm button clears both the stored requests and the displayed rows.
 */
package tools.social.messengerapps.LanChat.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import java.util.List;
import java.util.Objects;

import tools.social.messengerapps.LanChat.base.BaseRvAdapter;
import tools.social.messengerapps.LanChat.base.ToolbarFragment;
import tools.social.messengerapps.LanChat.cells.FriendRequestCell;
import tools.social.messengerapps.LanChat.data.FriendRequestManager;
import tools.social.messengerapps.LanChat.data.beans.FriendRequestBean;
import tools.social.messengerapps.LanChat.utils.NotificationHelper;
import tools.social.messengerapps.R;
import tools.social.messengerapps.ads.Callback;
import tools.social.messengerapps.ads.MyAdmobController;

public class FriendRequestFragment extends ToolbarFragment {

    private static final String TAG = "FriendRequestFragment";

    RecyclerView requestRv;

    private FriendRequestManager requestManager;

    private BaseRvAdapter<FriendRequestCell> adapter;

    private AlertDialog warningDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestManager = FriendRequestManager.getInstance();

        adapter = new BaseRvAdapter<>();
        // Built in onCreate, when the fragment already has a context; requireNonNull throws if
        // getContext returns null.
        warningDialog = new AlertDialog.Builder(Objects.requireNonNull(getContext()))
                .setTitle(R.string.dialog_delete_request_warning)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Stored requests and displayed rows are cleared together so no deleted
                        // entry stays visible.
                        requestManager.deleteAllRequest();
                        adapter.clear();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }


    @Override
    public void onResume() {
        super.onResume();
        NotificationHelper.get().cancelAll();
        // Rows left from an earlier resume are removed before reloading, so each request appears
        // once.
        adapter.remove(0, adapter.getItemCount());
        List<FriendRequestBean> requestList = requestManager.getRequestList();
        for (FriendRequestBean request : requestList) {
            adapter.add(new FriendRequestCell(request));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        requestRv = view.findViewById(R.id.request_list);
        requestRv.setLayoutManager(new LinearLayoutManager(getContext()));
        requestRv.setAdapter(adapter);

        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {

                // The click is consumed at once; the item id and the empty check run only in the
                // ad callback, so an empty list never opens the dialog.
                MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                    @Override
                    public void callBack(Object obj, int status) {
                        if (menuItem.getItemId() == R.id.delete_all && adapter.getItemCount() != 0) {
                            warningDialog.show();
                        }
                    }
                });

                return true;
            }
        });
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_friend_request_list);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Emptied on stop; onResume refills it from the manager.
        adapter.clear();
    }

    @Override
    protected boolean hasMenu() {
        return true;
    }

    @Override
    protected int getMenuId() {
        return R.menu.menu_friend_request_fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friend_request;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

}
