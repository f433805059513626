/*
 * Binds the activity_npcs layout, a back button and a RecyclerView under a LinearLayout root, to
 * final fields. inflate builds R.layout.activity_npcs and passes its root to bind. bind looks up
 * both ids and constructs the binding only if each one is found; otherwise it throws a
 * NullPointerException naming the first absent id.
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

public final class ActivityNpcsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnNpcsBack;

  @NonNull
  public final RecyclerView recyclerNpcs;

  /**
   * Private, so bind is the only way in, and bind passes both views already checked for null.
   */
  private ActivityNpcsBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnNpcsBack,
      @NonNull RecyclerView recyclerNpcs) {
    this.rootView = rootView;
    this.btnNpcsBack = btnNpcsBack;
    this.recyclerNpcs = recyclerNpcs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNpcsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNpcsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent fails at the addView call below.
    View root = inflater.inflate(R.layout.activity_npcs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNpcsBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out of the block with the id of the missing view.
    int id;
    missingId: {
      id = R.id.btnNpcsBack;
      MaterialButton btnNpcsBack = ViewBindings.findChildViewById(rootView, id);
      if (btnNpcsBack == null) {
        break missingId;
      }

      // Reached only after btnNpcsBack was found. If both ids are absent, the message names
      // btnNpcsBack.
      id = R.id.recyclerNpcs;
      RecyclerView recyclerNpcs = ViewBindings.findChildViewById(rootView, id);
      if (recyclerNpcs == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; otherwise a ClassCastException is
      // thrown here.
      return new ActivityNpcsBinding((LinearLayout) rootView, btnNpcsBack, recyclerNpcs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
