/*
 * Fills a RecyclerView with App items, each showing a title and an icon loaded from the APK
 * assets, and sends taps back to the hosting MainActivity through onItemClicked. Item cells are
 * sized in code from the screen width, not by the layout.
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
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import tools.social.messengerapps.R;
import tools.social.messengerapps.activity.MainActivity;
import tools.social.messengerapps.model.App;

public class ListAppAdapter extends RecyclerView.Adapter<ListAppAdapter.ItemHolder> {
    private MainActivity mainActivity;
    private ArrayList<App> mData;
    private AssetManager assetManager;

    public ListAppAdapter(MainActivity mainActivity, ArrayList<App> mData) {
        this.mainActivity = mainActivity;
        this.mData = mData;
        assetManager = mainActivity.getAssets();
    }

    @Override
    @NonNull
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_app_check, parent, false);
        return new ItemHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.title.setText(mData.get(position).getTitle());
        holder.icon.setImageBitmap(getbitmapasset(mData.get(position).getIcon()));
    }




    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return mData == null ? 0 : mData.size();
    }


    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView title;
        private ImageView icon;

        ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textname);
            icon = itemView.findViewById(R.id.iconapp);
            itemView.setOnClickListener(this);
            // Cells are square, with a side of the screen width divided by 4.7. On a
            // 1080-pixel-wide screen that is 229.78, cut to 229 pixels, so about four and a half
            // cells fit across; the title is made as wide as the cell.
            itemView.getLayoutParams().height = (int) (mainActivity.getResources().getDisplayMetrics().widthPixels / 4.7d);
            itemView.getLayoutParams().width = (int) (mainActivity.getResources().getDisplayMetrics().widthPixels / 4.7d);
            title.getLayoutParams().width = (int) (mainActivity.getResources().getDisplayMetrics().widthPixels / 4.7d);
        }

        @Override
        public void onClick(View view) {
            // Clicks that arrive while the holder has no adapter position, such as during a
            // removal, are dropped.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) mainActivity.onItemClicked(mData.get(getAdapterPosition()));
        }
    }

    /**
     * Reads icon/<name>.png from assets and decodes it; a missing or unreadable file is logged and
     * yields null, which leaves the ImageView without a picture.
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
