/*
 * Binds the item_card layout, whose root is a MaterialCardView, to fields for an icon and five
 * text views. inflate inflates the layout and passes the root to bind. bind takes the root as
 * cardItem by a cast, resolves each child by id, and builds the object only when all of them are
 * present. If one is absent it throws a NullPointerException whose message holds the resource name
 * of the first absent id, checked in this order: icon, category, description, name, quantity,
 * stats.
 */
package com.lantelix.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantelix.game.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * The same object as rootView, obtained by a cast rather than a lookup, so it is never reported
   * as missing.
   */
  @NonNull
  public final MaterialCardView cardItem;

  @NonNull
  public final ImageView imgItemIcon;

  @NonNull
  public final TextView txtItemCategory;

  @NonNull
  public final TextView txtItemDescription;

  @NonNull
  public final TextView txtItemName;

  @NonNull
  public final TextView txtItemQuantity;

  @NonNull
  public final TextView txtItemStats;

  /**
   * Private and called only from bind after every lookup has succeeded, which keeps every public
   * field non-null.
   */
  private ItemCardBinding(@NonNull MaterialCardView rootView, @NonNull MaterialCardView cardItem,
      @NonNull ImageView imgItemIcon, @NonNull TextView txtItemCategory,
      @NonNull TextView txtItemDescription, @NonNull TextView txtItemName,
      @NonNull TextView txtItemQuantity, @NonNull TextView txtItemStats) {
    this.rootView = rootView;
    this.cardItem = cardItem;
    this.imgItemIcon = imgItemIcon;
    this.txtItemCategory = txtItemCategory;
    this.txtItemDescription = txtItemDescription;
    this.txtItemName = txtItemName;
    this.txtItemQuantity = txtItemQuantity;
    this.txtItemStats = txtItemStats;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the card root is returned and bound. A parent given here only
    // shapes its layout params, and attachToParent true requires that parent to be non-null.
    View root = inflater.inflate(R.layout.item_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCardBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block and its id is reported.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of the wrong class fails with
      // ClassCastException before a missing id could be reported.
      MaterialCardView cardItem = (MaterialCardView) rootView;

      id = R.id.imgItemIcon;
      // ItemRowBinding uses the same id constants for the icon, description, name, quantity and
      // stats views. Which binding fits a tree is decided by the class of its root, because this
      // bind casts to MaterialCardView first.
      ImageView imgItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgItemIcon == null) {
        break missingId;
      }

      id = R.id.txtItemCategory;
      TextView txtItemCategory = ViewBindings.findChildViewById(rootView, id);
      if (txtItemCategory == null) {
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

      return new ItemCardBinding((MaterialCardView) rootView, cardItem, imgItemIcon, txtItemCategory,
          txtItemDescription, txtItemName, txtItemQuantity, txtItemStats);
    }
    // For example, if txtItemQuantity and txtItemStats are both absent, the lookups stop at
    // txtItemQuantity, and only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
