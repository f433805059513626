/*
 * Shows avatar options as cards in a RecyclerView and keeps a single selected position. The
 * selected card gets a thick border and the others a thin one. A tap moves the selection, rebinds
 * the old and new rows so their borders swap, and passes the tapped option to the listener.
 * getSelectedAvatar lets the host read the current choice at any time.
 */
package com.lantelix.game.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantelix.game.R;
import com.lantelix.game.model.AvatarOption;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder> {

    private List<AvatarOption> avatarList;
    /**
     * Starts at 0, so the first option counts as chosen before any tap. getSelectedAvatar still
     * returns null when the list is empty.
     */
    private int selectedPosition = 0; // Default first selected
    private OnAvatarSelectedListener selectedListener;

    public interface OnAvatarSelectedListener {
        void onAvatarSelected(AvatarOption avatar);
    }

    public AvatarAdapter(List<AvatarOption> avatarList, OnAvatarSelectedListener selectedListener) {
        this.avatarList = avatarList;
        this.selectedListener = selectedListener;
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.avatar_card, parent, false);
        return new AvatarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder holder, int position) {
        final AvatarOption avatar = avatarList.get(position);
        holder.txtAvatarName.setText(avatar.getName());
        holder.txtAvatarRole.setText(avatar.getRole());
        holder.txtAvatarDescription.setText(avatar.getDescription());
        holder.imgAvatarIcon.setImageResource(avatar.getIconDrawableResId());

        // Handle selected visual styling (Stroke border)
        if (position == selectedPosition) {
            holder.cardAvatar.setStrokeWidth(6); // Thicker border
        } else {
            holder.cardAvatar.setStrokeWidth(1); // Thin normal border
        }

        // The position is read from the holder at tap time, not the bind-time position, because a
        // recycled holder may now show another row. Both rows are notified so onBindViewHolder
        // reapplies the stroke: moving from 0 to 2 rebinds row 0 to width 1 and row 2 to width 6.
        holder.itemView.setOnClickListener(v -> {
            int prevPos = selectedPosition;
            selectedPosition = holder.getAdapterPosition();
            notifyItemChanged(prevPos);
            notifyItemChanged(selectedPosition);

            if (selectedListener != null) {
                selectedListener.onAvatarSelected(avatar);
            }
        });
    }

    @Override
    public int getItemCount() {
        return avatarList != null ? avatarList.size() : 0;
    }

    /**
     * The range check returns null for a null or empty list, or for any position outside it.
     */
    public AvatarOption getSelectedAvatar() {
        if (avatarList != null && selectedPosition >= 0 && selectedPosition < avatarList.size()) {
            return avatarList.get(selectedPosition);
        }
        return null;
    }

    public static class AvatarViewHolder extends RecyclerView.ViewHolder {
        MaterialCardView cardAvatar;
        ImageView imgAvatarIcon;
        TextView txtAvatarName;
        TextView txtAvatarRole;
        TextView txtAvatarDescription;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            cardAvatar = itemView.findViewById(R.id.cardAvatar);
            imgAvatarIcon = itemView.findViewById(R.id.imgAvatarIcon);
            txtAvatarName = itemView.findViewById(R.id.txtAvatarName);
            txtAvatarRole = itemView.findViewById(R.id.txtAvatarRole);
            txtAvatarDescription = itemView.findViewById(R.id.txtAvatarDescription);
        }
    }
}
