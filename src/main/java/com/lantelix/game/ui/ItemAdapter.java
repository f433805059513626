/*
 * Binds Item objects to rows of the item_row layout for a RecyclerView and passes row taps back
 * through OnItemClickListener. It keeps the list reference it is given, so the owner changes rows
 * by editing that list and calling notifyDataSetChanged, as InventoryActivity does.
 */
package com.lantelix.game.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.game.R;
import com.lantelix.game.model.Item;
import com.lantelix.game.model.ItemCategory;

import java.util.List;

/**
 * RecyclerView Adapter populating item rows within the Inventory screen.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Item item);
    }

    /**
     * Not copied: the caller's list is read at each bind, so changes to it show once the adapter
     * is notified.
     */
    private List<Item> itemList;
    private OnItemClickListener clickListener;

    public ItemAdapter(List<Item> itemList, OnItemClickListener clickListener) {
        this.itemList = itemList;
        this.clickListener = clickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Item item = itemList.get(position);

        holder.txtItemName.setText(item.getName());
        holder.txtItemQuantity.setText(String.valueOf(item.getQuantity()));
        holder.txtItemDescription.setText(item.getDescription() + " (" + item.getRarity() + ")");
        // Expects every item to return a valid drawable resource id.
        holder.imgItemIcon.setImageResource(item.getIconDrawableResId());

        // Show stats if applicable
        if (item.getCategory() == ItemCategory.WEAPON) {
            holder.txtItemStats.setText("+" + item.getAttackBonus() + " ATK");
        } else if (item.getCategory() == ItemCategory.ARMOR) {
            holder.txtItemStats.setText("+" + item.getDefenseBonus() + " DEF");
        } else {
            holder.txtItemStats.setText("—");
        }

        // The listener is set again at each bind so a recycled row reports the item it now shows,
        // not the one it held before.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return itemList != null ? itemList.size() : 0;
    }

    /**
     * Looks up its five views once when the row is created, so binding only sets values.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imgItemIcon;
        TextView txtItemName;
        TextView txtItemQuantity;
        TextView txtItemDescription;
        TextView txtItemStats;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imgItemIcon = itemView.findViewById(R.id.imgItemIcon);
            txtItemName = itemView.findViewById(R.id.txtItemName);
            txtItemQuantity = itemView.findViewById(R.id.txtItemQuantity);
            txtItemDescription = itemView.findViewById(R.id.txtItemDescription);
            txtItemStats = itemView.findViewById(R.id.txtItemStats);
        }
    }
}
