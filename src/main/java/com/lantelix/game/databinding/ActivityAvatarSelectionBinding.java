/*
 * Wraps the activity_avatar_selection layout so callers get typed references to its LinearLayout
 * root and four child views instead of looking each one up by id. A caller either inflates the
 * layout through one of the inflate methods, both of which end in bind, or passes an already
 * inflated view straight to bind. bind looks up each child once, in a fixed order. It either
 * returns a binding whose fields are all non-null or throws, naming the first id it could not
 * find.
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityAvatarSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnConfirmAvatar;

  @NonNull
  public final TextInputEditText editPlayerName;

  @NonNull
  public final TextInputLayout inputNameLayout;

  @NonNull
  public final RecyclerView recyclerAvatars;

  /**
   * Private, so instances come only from bind, after all four lookups have succeeded.
   */
  private ActivityAvatarSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnConfirmAvatar, @NonNull TextInputEditText editPlayerName,
      @NonNull TextInputLayout inputNameLayout, @NonNull RecyclerView recyclerAvatars) {
    this.rootView = rootView;
    this.btnConfirmAvatar = btnConfirmAvatar;
    this.editPlayerName = editPlayerName;
    this.inputNameLayout = inputNameLayout;
    this.recyclerAvatars = recyclerAvatars;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAvatarSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAvatarSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the parent only supplies layout parameters and the inflater
    // returns the new root itself. That root is the view bind searches and casts.
    View root = inflater.inflate(R.layout.activity_avatar_selection, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAvatarSelectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Any failed lookup breaks out of this block with id still holding the missing view's id, so
    // the code after the block can report it.
    missingId: {
      id = R.id.btnConfirmAvatar;
      MaterialButton btnConfirmAvatar = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmAvatar == null) {
        break missingId;
      }

      id = R.id.editPlayerName;
      TextInputEditText editPlayerName = ViewBindings.findChildViewById(rootView, id);
      if (editPlayerName == null) {
        break missingId;
      }

      id = R.id.inputNameLayout;
      TextInputLayout inputNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputNameLayout == null) {
        break missingId;
      }

      id = R.id.recyclerAvatars;
      RecyclerView recyclerAvatars = ViewBindings.findChildViewById(rootView, id);
      if (recyclerAvatars == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root given to bind is not a LinearLayout.
      return new ActivityAvatarSelectionBinding((LinearLayout) rootView, btnConfirmAvatar,
          editPlayerName, inputNameLayout, recyclerAvatars);
    }
    // getResourceName turns the stored id into its package:type/entry name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
