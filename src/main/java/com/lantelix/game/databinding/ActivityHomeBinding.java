/*
 * Binds the home screen layout, whose root is a LinearLayout, to typed references for a demolish
 * button, a back button and two RecyclerViews, one for the backpack and one for the vault. inflate
 * builds R.layout.activity_home and passes its root to bind. bind resolves the four children by id
 * and throws if any is missing. Only then does the private constructor run, so all four fields are
 * non-null.
 */
package com.lantelix.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantelix.game.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnDemolishHome;

  @NonNull
  public final MaterialButton btnHomeBack;

  /**
   * The two lists are separate RecyclerView instances, so each is configured independently by the
   * caller.
   */
  @NonNull
  public final RecyclerView recyclerHomeBackpack;

  @NonNull
  public final RecyclerView recyclerHomeVault;

  private ActivityHomeBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnDemolishHome,
      @NonNull MaterialButton btnHomeBack, @NonNull RecyclerView recyclerHomeBackpack,
      @NonNull RecyclerView recyclerHomeVault) {
    this.rootView = rootView;
    this.btnDemolishHome = btnDemolishHome;
    this.btnHomeBack = btnHomeBack;
    this.recyclerHomeBackpack = recyclerHomeBackpack;
    this.recyclerHomeVault = recyclerHomeVault;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater itself never attaches and uses parent only for layout parameters; if
    // attachToParent is true with a null parent, addView throws.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each search, so on a break it holds the first missing id in the order
    // btnDemolishHome, btnHomeBack, recyclerHomeBackpack, recyclerHomeVault.
    missingId: {
      id = R.id.btnDemolishHome;
      MaterialButton btnDemolishHome = ViewBindings.findChildViewById(rootView, id);
      if (btnDemolishHome == null) {
        break missingId;
      }

      id = R.id.btnHomeBack;
      MaterialButton btnHomeBack = ViewBindings.findChildViewById(rootView, id);
      if (btnHomeBack == null) {
        break missingId;
      }

      id = R.id.recyclerHomeBackpack;
      RecyclerView recyclerHomeBackpack = ViewBindings.findChildViewById(rootView, id);
      if (recyclerHomeBackpack == null) {
        break missingId;
      }

      id = R.id.recyclerHomeVault;
      RecyclerView recyclerHomeVault = ViewBindings.findChildViewById(rootView, id);
      if (recyclerHomeVault == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout.
      return new ActivityHomeBinding((LinearLayout) rootView, btnDemolishHome, btnHomeBack,
          recyclerHomeBackpack, recyclerHomeVault);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
