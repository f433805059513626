/*
 * Binds the item_row layout, whose root is a LinearLayout, to an icon and four text views. inflate
 * inflates the layout and hands the root to bind. bind resolves each child by id in field order
 * and constructs the object only if all of them are found; otherwise it throws, naming the first
 * absent id. Unlike the card bindings, it has no field for the root beyond getRoot, and it has no
 * category view.
 */
package com.lantelix.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantelix.game.R;

public final class ItemRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgItemIcon;

  @NonNull
  public final TextView txtItemDescription;

  @NonNull
  public final TextView txtItemName;

  @NonNull
  public final TextView txtItemQuantity;

  @NonNull
  public final TextView txtItemStats;

  /**
   * Private, so bind is the only way to create an instance, and each view argument has already
   * been checked for null.
   */
  private ItemRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgItemIcon,
      @NonNull TextView txtItemDescription, @NonNull TextView txtItemName,
      @NonNull TextView txtItemQuantity, @NonNull TextView txtItemStats) {
    this.rootView = rootView;
    this.imgItemIcon = imgItemIcon;
    this.txtItemDescription = txtItemDescription;
    this.txtItemName = txtItemName;
    this.txtItemQuantity = txtItemQuantity;
    this.txtItemStats = txtItemStats;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false gives the row its parent-derived layout params but
    // still returns the row itself. Attaching is done afterwards, and only when a non-null parent
    // is given.
    View root = inflater.inflate(R.layout.item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRowBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block and its id is reported.
    int id;
    missingId: {
      // There is no cast before the lookups. The LinearLayout cast happens only at the return,
      // after all five children have been found.
      id = R.id.imgItemIcon;
      ImageView imgItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgItemIcon == null) {
        break missingId;
      }

      id = R.id.txtItemDescription;
      TextView txtItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtItemDescription == null) {
        break missingId;
      }

      id = R.id.txtItemName;
      TextView txtItemName = ViewBindings.findChildViewById(rootView, id);
      if (txtItemName == null) {
        break missingId;
      }

      id = R.id.txtItemQuantity;
      TextView txtItemQuantity = ViewBindings.findChildViewById(rootView, id);
      if (txtItemQuantity == null) {
        break missingId;
      }

      id = R.id.txtItemStats;
      TextView txtItemStats = ViewBindings.findChildViewById(rootView, id);
      if (txtItemStats == null) {
        break missingId;
      }

      // If the root is not a LinearLayout, this cast throws ClassCastException even though every
      // child was found.
      return new ItemRowBinding((LinearLayout) rootView, imgItemIcon, txtItemDescription,
          txtItemName, txtItemQuantity, txtItemStats);
    }
    // The id left by the last break is converted to its resource name so that the exception names
    // the view that is absent, such as txtItemStats when only that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
