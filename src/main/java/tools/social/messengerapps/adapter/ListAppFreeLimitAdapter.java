/*
 * Lists App entries, each with a title, an icon decoded from assets and four radio buttons, rd1 to
 * rd4, for time-limit values 0 to 3. Binding checks the button for the entry's current value while
 * the binding flag keeps the listeners quiet. A check by the user shows an interstitial through
 * MyAdmobController, and its callback writes the value into the App and into SharedPrefs keyed by
 * the app's title. Two entries with the same title therefore share one stored limit.
 */
package tools.social.messengerapps.adapter;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import tools.social.messengerapps.R;
import tools.social.messengerapps.activity.MainActivity;
import tools.social.messengerapps.ads.Callback;
import tools.social.messengerapps.ads.MyAdmobController;
import tools.social.messengerapps.model.App;
import tools.social.messengerapps.utils.SharedPrefs;

public class ListAppFreeLimitAdapter extends RecyclerView.Adapter<ListAppFreeLimitAdapter.ItemHolder> {
    private ArrayList<App> mData;
    private AssetManager assetManager;
    private MainActivity mainActivity;
    /**
     * Singleton store; limits here are keyed by title, unlike the app-id keys used by
     * ListAppDeviceLimitAdapter.
     */
    private SharedPrefs sharedPrefs = SharedPrefs.getInstance();
    /** True while onBindViewHolder checks the buttons, which is no choice of the user. */
    private boolean binding;
    public ListAppFreeLimitAdapter(MainActivity mainActivity, ArrayList<App> mData) {
        this.mData = mData;
        assetManager = mainActivity.getAssets();
        this.mainActivity = mainActivity;
    }

    @Override
    public @NonNull ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_list_limit, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public synchronized void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        App app = mData.get(position);
        holder.title.setText(app.getTitle());
        // The icon is read and decoded from assets again on every bind.
        holder.icon.setImageBitmap(getbitmapasset(app.getIcon()));
        // The flag covers only the setChecked calls below, so any listener calls they trigger
        // store nothing.
        binding = true;
        // Each button is set on or off explicitly, so a reused holder drops the old row's checks;
        // a value outside 0..3, such as 4, shows no button checked.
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
                // Acts only on a check made by the user; unchecks and checks made during bind pass
                // through.
                if(isChecked && !binding){
                    App app = mData.get(getAdapterPosition());
                    // The check shows at once, but the App and the stored value change only in the
                    // callback; a rebind before then shows the old value.
                    MyAdmobController.showAdsFullBeforeDoAction(mainActivity, new Callback() {
                        @Override
                        public void callBack(Object o, int index) {
                            // The row is taken when the button was tapped, not when the callback
                            // runs.
                            app.setTimelimit(0);
                            sharedPrefs.put(app.getTitle(), 0);
                        }
                    });
                }
            });

            // Same flow as rd1, storing 1.
            rd2.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if(isChecked && !binding){
                    App app = mData.get(getAdapterPosition());
                    MyAdmobController.showAdsFullBeforeDoAction(mainActivity, new Callback() {
                        @Override
                        public void callBack(Object o, int index) {
                            app.setTimelimit(1);
                            sharedPrefs.put(app.getTitle(), 1);
                        }
                    });
                }
            });

            // Same flow as rd1, storing 2.
            rd3.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if(isChecked && !binding){
                    App app = mData.get(getAdapterPosition());
                    MyAdmobController.showAdsFullBeforeDoAction(mainActivity, new Callback() {
                        @Override
                        public void callBack(Object o, int index) {
                            app.setTimelimit(2);
                            sharedPrefs.put(app.getTitle(), 2);
                        }
                    });
                }
            });

            // Same flow as rd1, storing 3.
            rd4.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if(isChecked && !binding){
                    App app = mData.get(getAdapterPosition());
                    MyAdmobController.showAdsFullBeforeDoAction(mainActivity, new Callback() {
                        @Override
                        public void callBack(Object o, int index) {
                            app.setTimelimit(3);
                            sharedPrefs.put(app.getTitle(), 3);
                        }
                    });
                }
            });
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Reads icon/<name>.png from assets; on an IOException the stack trace is logged and null is
     * returned, leaving the icon blank.
     */
    private Bitmap getbitmapasset(String name) {
        try {
            InputStream input = assetManager.open("icon/" + name + ".png");
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
