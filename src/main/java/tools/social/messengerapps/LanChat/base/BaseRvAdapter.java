package tools.social.messengerapps.LanChat.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for lists of cells. A cell's item type is its layout id; the first cell of that type
 * creates the view holder.
 */
public class BaseRvAdapter<T extends Cell> extends RecyclerView.Adapter<BaseRvViewHolder> {

    private List<T> mData = new ArrayList<>();

    @NonNull
    @Override
    public BaseRvViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        for (T cell : mData) {
            if (cell.getItemType() == viewType) {
                return cell.onCreateViewHolder(parent, viewType);
            }
        }
        throw new IllegalStateException("No cell of type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRvViewHolder holder, int position) {
        mData.get(position).onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public List<T> getData() {
        return mData;
    }

    public void add(T cell) {
        mData.add(cell);
        notifyItemInserted(mData.size() - 1);
    }

    /**
     * A cell that is not in the list (or null) is ignored.
     */
    public void remove(T cell) {
        int index = mData.indexOf(cell);
        if (index >= 0) {
            mData.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void remove(int start, int count) {
        mData.subList(start, start + count).clear();
        notifyItemRangeRemoved(start, count);
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }
}
