/*
 * Contract for one list row: its item type, creating a holder for a layout, binding at a position
 * and releasing resources.
 */
package tools.social.messengerapps.LanChat.base;

import android.view.ViewGroup;

public interface Cell {

    int getItemType();

    BaseRvViewHolder onCreateViewHolder(ViewGroup parent, int layout);

    void onBindViewHolder(BaseRvViewHolder holder, int position);

    void releaseResource();
}
