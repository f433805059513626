/*
 * Binds the login screen layout, rooted in a RelativeLayout, to typed references for two buttons
 * and a header container. inflate builds R.layout.activity_login and passes its root to bind. bind
 * looks up the three children by id, throws at the first missing one and otherwise calls the
 * private constructor, so every field is non-null once an instance exists.
 */
package com.lantelix.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantelix.game.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton btnGuestPlay;

  @NonNull
  public final MaterialButton btnLoginGoogle;

  /**
   * Only the container is bound; its own children have no fields here and must be reached through
   * it.
   */
  @NonNull
  public final LinearLayout headerContainer;

  private ActivityLoginBinding(@NonNull RelativeLayout rootView, @NonNull MaterialButton btnGuestPlay,
      @NonNull MaterialButton btnLoginGoogle, @NonNull LinearLayout headerContainer) {
    this.rootView = rootView;
    this.btnGuestPlay = btnGuestPlay;
    this.btnLoginGoogle = btnLoginGoogle;
    this.headerContainer = headerContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run btnGuestPlay, btnLoginGoogle, headerContainer; id is set before each, so a break
    // leaves it naming the first one absent.
    missingId: {
      id = R.id.btnGuestPlay;
      MaterialButton btnGuestPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnGuestPlay == null) {
        break missingId;
      }

      id = R.id.btnLoginGoogle;
      MaterialButton btnLoginGoogle = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginGoogle == null) {
        break missingId;
      }

      id = R.id.headerContainer;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound root is not a RelativeLayout.
      return new ActivityLoginBinding((RelativeLayout) rootView, btnGuestPlay, btnLoginGoogle,
          headerContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
