/*
 * Placeholder row that shows the hint string held in mData and sets an image's background from a
 * drawable id given through setDrawableResource.
 */
package tools.social.messengerapps.LanChat.cells;

import tools.social.messengerapps.LanChat.base.BaseRvCell;
import tools.social.messengerapps.LanChat.base.BaseRvViewHolder;
import tools.social.messengerapps.R;

public class EmptyCell extends BaseRvCell<String> {
    /**
     * This stays 0 until setDrawableResource is called, and setBackgroundResource(0) leaves the
     * image with no background.
     */
    private int resourceId;

    public EmptyCell(String hint) {
        super(hint);
    }

    @Override
    public void onBindViewHolder(BaseRvViewHolder holder, int position) {
        holder.setText(R.id.hint_text,mData);
        holder.getImageView(R.id.empty_image).setBackgroundResource(resourceId);
    }

    public void setDrawableResource(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public int getItemType() {
        return R.layout.cell_empty;
    }
}
