package lib.expandable.recyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder of a group header row in an expandable list.
 */
public class BaseGroupViewHolder extends RecyclerView.ViewHolder {

    public BaseGroupViewHolder(View itemView) {
        super(itemView);
    }
}
