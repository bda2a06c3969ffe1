/*
 * Lists installed apps as AppLock rows, each with its name, its own Drawable icon and four radio
 * buttons, rd1 to rd4, that stand for time-limit values 0 to 3. Binding checks the button for the
 * row's current value, with the binding flag raised so the listeners ignore those changes. When
 * the user taps a button, an interstitial is shown through MyAdmobController, and its callback
 * writes the value into the AppLock and into SharedPrefs under the app id. setData swaps the whole
 * list and redraws every row.
 */
package tools.social.messengerapps.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import tools.social.messengerapps.R;
import tools.social.messengerapps.activity.MainActivity;
import tools.social.messengerapps.ads.Callback;
import tools.social.messengerapps.ads.MyAdmobController;
import tools.social.messengerapps.model.AppLock;
import tools.social.messengerapps.utils.SharedPrefs;

public class ListAppDeviceLimitAdapter extends RecyclerView.Adapter<ListAppDeviceLimitAdapter.ItemHolder> {
    private ArrayList<AppLock> mData;
    private MainActivity mainActivity;
    /**
     * Shared singleton store; here limits are keyed by AppLock.getAppid().
     */
    private SharedPrefs sharedPrefs = SharedPrefs.getInstance();
    /** True while onBindViewHolder checks the buttons, which is no choice of the user. */
    private boolean binding;
    public ListAppDeviceLimitAdapter(ArrayList<AppLock> mData,  MainActivity mainActivity) {
        this.mData = mData;
        this.mainActivity = mainActivity;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_list_limit, parent, false);
        return new ItemHolder(v);
    }

    public void setData(ArrayList<AppLock> allItems) {
        this.mData = allItems;
        // The new list is kept by reference, not copied, and every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public synchronized void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        AppLock app = mData.get(position);
        holder.title.setText(app.getAppName());
        holder.icon.setImageDrawable(app.getIcon());
        // binding is one adapter-wide flag that is true only between here and the reset below, so
        // any listener that setChecked fires in this span saves nothing.
        binding = true;
        // Each button is set on or off explicitly, so a recycled holder never keeps the checks of
        // the row it showed before; a value outside 0..3 leaves all four unchecked, e.g. a limit
        // of 5 shows no selection.
        if (app.getTimelimit() == 0) {
            holder.rd1.setChecked(true);
        } else {
            holder.rd1.setChecked(false);
        }
        if (app.getTimelimit() == 1) {
            holder.rd2.setChecked(true);
        } else {
            holder.rd2.setChecked(false);
        }
        if (app.getTimelimit() == 2) {
            holder.rd3.setChecked(true);
        } else {
            holder.rd3.setChecked(false);
        }
        if (app.getTimelimit() == 3) {
            holder.rd4.setChecked(true);
        } else {
            holder.rd4.setChecked(false);
        }
        binding = false;
    }


    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return mData == null ? 0 : mData.size();
    }


    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView title;
        private ImageView icon;
        private RadioButton rd1,rd2,rd3,rd4;
        ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvAppName);
            icon = itemView.findViewById(R.id.logoapp);
            rd1 = itemView.findViewById(R.id.rd1);
            rd2 = itemView.findViewById(R.id.rd2);
            rd3 = itemView.findViewById(R.id.rd3);
            rd4 = itemView.findViewById(R.id.rd4);

            rd1.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                // Only a check made by the user acts; unchecking and checks made during bind are
                // ignored.
                if(isChecked && !binding){
                    AppLock app = mData.get(getAdapterPosition());
                    // The button shows as checked at once, but the model and the stored value
                    // change only when the callback runs; a rebind before then draws the old value
                    // again.
                    MyAdmobController.showAdsFullBeforeDoAction(mainActivity, new Callback() {
                        @Override
                        public void callBack(Object o, int index) {
                            // The row is taken at the tap, so the update goes to the tapped app
                            // even if the holder shows another row by now.
                            app.setTimelimit(0);
                            sharedPrefs.put(app.getAppid(), 0);
                        }
                    });
                }
            });

            // Same flow as rd1, storing 1.
            rd2.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if(isChecked && !binding){
                    AppLock app = mData.get(getAdapterPosition());
                    MyAdmobController.showAdsFullBeforeDoAction(mainActivity, new Callback() {
                        @Override
                        public void callBack(Object o, int index) {
                            app.setTimelimit(1);
                            sharedPrefs.put(app.getAppid(), 1);
                        }
                    });
                }
            });

            // Same flow as rd1, storing 2.
            rd3.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if(isChecked && !binding){
                    AppLock app = mData.get(getAdapterPosition());
                    MyAdmobController.showAdsFullBeforeDoAction(mainActivity, new Callback() {
                        @Override
                        public void callBack(Object o, int index) {
                            app.setTimelimit(2);
                            sharedPrefs.put(app.getAppid(), 2);
                        }
                    });
                }
            });

            // Same flow as rd1, storing 3.
            rd4.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if(isChecked && !binding){
                    AppLock app = mData.get(getAdapterPosition());
                    MyAdmobController.showAdsFullBeforeDoAction(mainActivity, new Callback() {
                        @Override
                        public void callBack(Object o, int index) {
                            app.setTimelimit(3);
                            sharedPrefs.put(app.getAppid(), 3);
                        }
                    });
                }
            });
        }

        @Override
        public void onClick(View view) {

        }
    }
}
