/*
 * Binds a list of AppLock entries to RecyclerView rows that show each app's name, icon and open
 * count, with that count's share of Contain.ALL_TIME_OPEN_APP, plus a lock button. A tap on the
 * lock button first checks overlay permission (API 23+) and then the usage-access first-run flag
 * kept in SharedPre. If neither step stops it, the row position goes to the registered
 * onListAppLock listener. A tap anywhere else on the row launches that app instead. The adapter
 * reads the list by reference, and setData swaps it out and redraws every row.
 */
package tools.social.messengerapps.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import tools.social.messengerapps.R;
import tools.social.messengerapps.activity.MainActivity;
import tools.social.messengerapps.model.AppLock;
import tools.social.messengerapps.utils.Contain;
import tools.social.messengerapps.utils.SharedPre;
import tools.social.messengerapps.utils.Utils;

public class ListAppLockAdapter extends RecyclerView.Adapter<ListAppLockAdapter.ViewHolder> {

    private ArrayList<AppLock> list;

    private MainActivity context;


    private SharedPre sharedPre;

    public ListAppLockAdapter(ArrayList<AppLock> arrayList, MainActivity mainActivity) {
        list = arrayList;
        context = mainActivity;
        sharedPre = new SharedPre(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_applock, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.tvAppName.setText(list.get(position).getAppName());
        int percent = 0;
        // Guards against dividing by zero. Integer division truncates, so 7 opens out of 30 total
        // gives 700 / 30 = 23%.
        if (Contain.ALL_TIME_OPEN_APP > 0) {
            percent = list.get(position).getTimeopen() * 100 / Contain.ALL_TIME_OPEN_APP;
        }
        holder.tvTimeOpen.setText("Open : " + list.get(position).getTimeopen() + " times ( " + percent + "% )");
        // The lock state is shown only through the button's background drawable. The CheckBox's
        // checked state is not read or set here.
        if (list.get(position).getLock()) {
            holder.cbLock.setBackgroundResource(R.drawable.ic_locked_en);
        } else {
            holder.cbLock.setBackgroundResource(R.drawable.ic_locked);
        }
        holder.imgIconApp.setImageDrawable(list.get(position).getIcon());
        // The handler captures the position from bind time, so the listener receives the index as
        // of the row's last bind.
        holder.cbLock.setOnClickListener(v -> {
            // Overlay drawing is a runtime setting from API 23 on. Without it, the dialog offers
            // to open the settings screen and the click ends there, so the listener is not called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setMessage("Please grant permission to allow app can show PinCode Screen!");
                    builder.setPositiveButton("Set", (dialog, which) -> Utils.checkOverlayPermission(context));
                    builder.setNegativeButton("No", null);
                    builder.show();
                    return;
                }
            }

            // Once usage access is granted, the first-run flag is cleared for good, and later
            // clicks skip straight to the listener.
            if (Utils.hasPermission(context)) sharedPre.putisfirst(false);
            // While the flag is still set, a click only asks for usage access (request code 2,
            // result back in MainActivity) and changes no lock state.
            if (sharedPre.getisfirst()) {
                if (!Utils.hasPermission(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 2);
                    Toast.makeText(context, "Please Enable Usage Access!", Toast.LENGTH_SHORT).show();
                }
            } else if (onListAppLock != null) {
                onListAppLock.onListAppLockCheck(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Keeps the passed list itself rather than a copy, and rebinds every row.
     */
    public void setData(ArrayList<AppLock> appLocks) {
        list = appLocks;
        notifyDataSetChanged();
    }

    /**
     * Optional listener. While it is null, lock clicks that pass the permission checks have no
     * effect.
     */
    private ListAppLockAdapter.onListAppLock onListAppLock;

    public void setOnListAppLockCheckListen(ListAppLockAdapter.onListAppLock onListAppLock) {
        this.onListAppLock = onListAppLock;
    }

    /**
     * Receives the adapter position of a row whose lock button was clicked after the permission
     * checks.
     */
    public interface onListAppLock {
        void onListAppLockCheck(int pos);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvAppName;
        TextView tvTimeOpen;
        CheckBox cbLock;
        FrameLayout viewLocl;
        ImageView imgIconApp;

        ViewHolder(View itemView) {
            super(itemView);
            tvAppName = itemView.findViewById(R.id.tvAppName);
            tvTimeOpen = itemView.findViewById(R.id.tvTimeOpen);
            cbLock = itemView.findViewById(R.id.cbLock);
            viewLocl = itemView.findViewById(R.id.viewLock);
            imgIconApp = itemView.findViewById(R.id.imgiconApp);
            // Taps on the frame around the button are forwarded to the button, so both areas share
            // one handler.
            viewLocl.setOnClickListener(v -> cbLock.performClick());
            itemView.setOnClickListener(view -> {
                int position = getAdapterPosition();
                // getAdapterPosition returns NO_POSITION while the row is being removed or laid
                // out, and indexing the list with it would fail.
                if (position == RecyclerView.NO_POSITION) return;
                // Clears the stored current app before logging the launch and opening the app by
                // its id.
                sharedPre.putappcurrent("");
                context.sendTracker(true, "Open device app : " + list.get(position).getAppid());
                Utils.openApp(context, list.get(position).getAppid());
            });
        }
    }
}
