/*
 * Shows PowerItem entries in a RecyclerView. Each row is inflated from item_info, its three text
 * views are looked up once in ItemViewHolder, and onBindViewHolder fills them with the icon, title
 * and description of the item at that position.
 */
package app.teldaren;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.gamescollection.R;

import java.util.ArrayList;
import java.util.List;

public final class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
    /**
     * The list is held by reference, so after changing it the caller must notify the adapter for
     * the rows to update.
     */
    public List<PowerItem> items;

    public ItemAdapter(ArrayList<PowerItem> items) {
        this.items = items;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_info, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        PowerItem item = items.get(position);
        holder.iconText.setText(item.icon);
        holder.nameText.setText(item.title);
        holder.descriptionText.setText(item.description);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView iconText, nameText, descriptionText;
        public ItemViewHolder(View itemView) {
            super(itemView);
            iconText = itemView.findViewById(R.id.tv_item_icon);
            nameText = itemView.findViewById(R.id.tv_item_name);
            descriptionText = itemView.findViewById(R.id.tv_item_description);
        }
    }
}
