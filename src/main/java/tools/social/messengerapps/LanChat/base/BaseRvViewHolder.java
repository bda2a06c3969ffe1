/*
 * View holder that finds child views by resource id and caches them in a SparseArray keyed by id,
 * so repeat lookups on a reused row skip findViewById. The typed getters and both setText
 * overloads go through retrieveView.
 */
package tools.social.messengerapps.LanChat.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseRvViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views = new SparseArray<>();
    private View mItemView;

    public BaseRvViewHolder(View itemView) {
        super(itemView);
        mItemView = itemView;
    }

    public View getItemView() {
        return mItemView;
    }

    public View getView(int resource) {
        return retrieveView(resource);
    }

    public TextView getTextView(int resource) {
        return (TextView) retrieveView(resource);
    }

    public ImageView getImageView(int resource) {
        return (ImageView) retrieveView(resource);
    }


    public Button getButton(int resource) {
        return (Button) retrieveView(resource);
    }

    /**
     * 使用SparseArray方法避免多次findViewById()
     */
    protected <V extends View> V retrieveView(int resource) {
        // A lookup that found nothing stores null, and get cannot tell that apart from a missing
        // key, so such ids are searched again on every call.
        View v = views.get(resource);
        if (v == null) {
            v = mItemView.findViewById(resource);
            views.put(resource, v);
        }
        // This cast is unchecked, so a wrong view type shows up as a ClassCastException where the
        // caller uses the result.
        return (V) v;
    }

    public void setText(int resource, CharSequence text) {
        getTextView(resource).setText(text);
    }

    /**
     * stringId is a string resource id, not text.
     */
    public void setText(int resource, int stringId) {
        getTextView(resource).setText(stringId);
    }

    public Context getContext() {
        return mItemView.getContext();
    }

}
