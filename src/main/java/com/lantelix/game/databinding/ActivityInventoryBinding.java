/*
 * Binds the inventory screen layout, rooted in a LinearLayout, to typed references: an image
 * button, a material button, a RecyclerView for the items, four tab buttons and a text view. The
 * static inflate builds R.layout.activity_inventory and forwards the root to bind. bind resolves
 * all eight children by id in a fixed order, throws at the first absent one, and only then calls
 * the private constructor. All fields are final, so the references stay fixed for the life of the
 * binding.
 */
package com.lantelix.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantelix.game.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityInventoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as ImageButton while btnInventoryReturnToMap is a MaterialButton; each layout element
   * must match its declared type here, otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ImageButton btnBackFromInventory;

  @NonNull
  public final MaterialButton btnInventoryReturnToMap;

  @NonNull
  public final RecyclerView recyclerInventory;

  /**
   * The four tabs are plain Button views, each looked up separately, so the binding imposes no
   * grouping or selection state among them.
   */
  @NonNull
  public final Button tabAll;

  @NonNull
  public final Button tabArtifacts;

  @NonNull
  public final Button tabGear;

  @NonNull
  public final Button tabResources;

  /**
   * Bound like every other field, so it must exist in the layout even when it is hidden.
   */
  @NonNull
  public final TextView txtEmptyInventory;

  private ActivityInventoryBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnBackFromInventory,
      @NonNull MaterialButton btnInventoryReturnToMap, @NonNull RecyclerView recyclerInventory,
      @NonNull Button tabAll, @NonNull Button tabArtifacts, @NonNull Button tabGear,
      @NonNull Button tabResources, @NonNull TextView txtEmptyInventory) {
    this.rootView = rootView;
    this.btnBackFromInventory = btnBackFromInventory;
    this.btnInventoryReturnToMap = btnInventoryReturnToMap;
    this.recyclerInventory = recyclerInventory;
    this.tabAll = tabAll;
    this.tabArtifacts = tabArtifacts;
    this.tabGear = tabGear;
    this.tabResources = tabResources;
    this.txtEmptyInventory = txtEmptyInventory;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInventoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInventoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the root get layout parameters for that parent; if
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_inventory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInventoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Because id is assigned before each search, breaking out leaves it on the first missing view;
    // for a layout lacking tabGear and txtEmptyInventory, the error names tabGear.
    missingId: {
      id = R.id.btnBackFromInventory;
      ImageButton btnBackFromInventory = ViewBindings.findChildViewById(rootView, id);
      if (btnBackFromInventory == null) {
        break missingId;
      }

      id = R.id.btnInventoryReturnToMap;
      MaterialButton btnInventoryReturnToMap = ViewBindings.findChildViewById(rootView, id);
      if (btnInventoryReturnToMap == null) {
        break missingId;
      }

      id = R.id.recyclerInventory;
      RecyclerView recyclerInventory = ViewBindings.findChildViewById(rootView, id);
      if (recyclerInventory == null) {
        break missingId;
      }

      id = R.id.tabAll;
      Button tabAll = ViewBindings.findChildViewById(rootView, id);
      if (tabAll == null) {
        break missingId;
      }

      id = R.id.tabArtifacts;
      Button tabArtifacts = ViewBindings.findChildViewById(rootView, id);
      if (tabArtifacts == null) {
        break missingId;
      }

      id = R.id.tabGear;
      Button tabGear = ViewBindings.findChildViewById(rootView, id);
      if (tabGear == null) {
        break missingId;
      }

      id = R.id.tabResources;
      Button tabResources = ViewBindings.findChildViewById(rootView, id);
      if (tabResources == null) {
        break missingId;
      }

      id = R.id.txtEmptyInventory;
      TextView txtEmptyInventory = ViewBindings.findChildViewById(rootView, id);
      if (txtEmptyInventory == null) {
        break missingId;
      }

      return new ActivityInventoryBinding((LinearLayout) rootView, btnBackFromInventory,
          btnInventoryReturnToMap, recyclerInventory, tabAll, tabArtifacts, tabGear, tabResources,
          txtEmptyInventory);
    }
    // Runs only after a break, turning the failed id into its resource name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
