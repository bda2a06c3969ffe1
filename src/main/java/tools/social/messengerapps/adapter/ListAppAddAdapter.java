/*
 * Lists App items with a title, an asset icon and a toggle button whose image reflects getShow():
 * 1 shows the remove picture, any other value the add picture. Tapping the toggle hands the item
 * and its position to AppListFragment.AddClick. The adapter never changes show itself, so the
 * toggle image only switches when the row is bound again.
 */
package tools.social.messengerapps.adapter;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import tools.social.messengerapps.R;
import tools.social.messengerapps.fragment.AppListFragment;
import tools.social.messengerapps.model.App;

public class ListAppAddAdapter extends RecyclerView.Adapter<ListAppAddAdapter.ItemHolder> {
    private ArrayList<App> mData;
    private AssetManager assetManager;
    private AppListFragment fragment ;

    public ListAppAddAdapter(AppListFragment fragment, ArrayList<App> mData) {
        this.fragment = fragment;
        this.mData = mData;
        // The fragment must be attached when the adapter is built, since getContext() returns null
        // otherwise.
        assetManager = fragment.getContext().getAssets();
    }


    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
            holder.title.setText(mData.get(position).getTitle());
            holder.icon.setImageBitmap(getbitmapasset(mData.get(position).getIcon()));
            // Glide is tied to the fragment, so these loads follow the fragment's lifecycle.
            if(mData.get(position).getShow() == 1)
                Glide.with(fragment).load(R.drawable.btn_remove).into(holder.add);
            else
                Glide.with(fragment).load(R.drawable.btn_add).into(holder.add);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return mData == null ? 0 : mData.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView icon,add;

        ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textname);
            icon = itemView.findViewById(R.id.iconapp);
            add = itemView.findViewById(R.id.add);
            // The position is read at click time, so a recycled holder reports its current row
            // rather than the row it was created for.
            add.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) fragment.AddClick(mData.get(position), position);
            });
        }

    }

    /**
     * Same asset lookup as the icon uses: icon/<name>.png, or null after logging an IOException.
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
