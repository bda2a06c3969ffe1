/*
 * Generic list cell that keeps its data item in the public mData field and creates a
 * BaseRvViewHolder by inflating the given layout id into the parent without attaching it;
 * releaseResource does nothing.
 */
package tools.social.messengerapps.LanChat.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseRvCell<T> implements Cell {
    public T mData;

    public
    BaseRvCell(T data) {
        mData = data;
    }

    @Override
    public BaseRvViewHolder onCreateViewHolder(ViewGroup parent, int layout) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new BaseRvViewHolder(view);
    }

    @Override
    public void releaseResource() {

    }

}
