/*
 * Binds the avatar_card layout, whose root is itself a MaterialCardView, to typed fields for its
 * icon and three text views. inflate creates the layout and passes the root to bind. bind looks up
 * the four child views by id and throws, naming the first one that is absent. The root is
 * reachable both through getRoot and through cardAvatar, which point to the same object.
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

public final class AvatarCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * This is the same object as rootView: bind casts the root instead of searching for it by id, so
   * this field can never be the view reported as missing.
   */
  @NonNull
  public final MaterialCardView cardAvatar;

  @NonNull
  public final ImageView imgAvatarIcon;

  @NonNull
  public final TextView txtAvatarDescription;

  @NonNull
  public final TextView txtAvatarName;

  @NonNull
  public final TextView txtAvatarRole;

  private AvatarCardBinding(@NonNull MaterialCardView rootView, @NonNull MaterialCardView cardAvatar,
      @NonNull ImageView imgAvatarIcon, @NonNull TextView txtAvatarDescription,
      @NonNull TextView txtAvatarName, @NonNull TextView txtAvatarRole) {
    this.rootView = rootView;
    this.cardAvatar = cardAvatar;
    this.imgAvatarIcon = imgAvatarIcon;
    this.txtAvatarDescription = txtAvatarDescription;
    this.txtAvatarName = txtAvatarName;
    this.txtAvatarRole = txtAvatarRole;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AvatarCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AvatarCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that the card itself is returned. parent only supplies
    // layout params, and attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.avatar_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AvatarCardBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block and its id is reported.
    int id;
    missingId: {
      // Taken from the root by a cast, not by id lookup, so it needs no null check. A root that is
      // not a MaterialCardView fails here with ClassCastException before any lookup runs.
      MaterialCardView cardAvatar = (MaterialCardView) rootView;

      id = R.id.imgAvatarIcon;
      ImageView imgAvatarIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgAvatarIcon == null) {
        break missingId;
      }

      id = R.id.txtAvatarDescription;
      TextView txtAvatarDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtAvatarDescription == null) {
        break missingId;
      }

      id = R.id.txtAvatarName;
      TextView txtAvatarName = ViewBindings.findChildViewById(rootView, id);
      if (txtAvatarName == null) {
        break missingId;
      }

      id = R.id.txtAvatarRole;
      TextView txtAvatarRole = ViewBindings.findChildViewById(rootView, id);
      if (txtAvatarRole == null) {
        break missingId;
      }

      return new AvatarCardBinding((MaterialCardView) rootView, cardAvatar, imgAvatarIcon,
          txtAvatarDescription, txtAvatarName, txtAvatarRole);
    }
    // For example, a card that lacks txtAvatarRole passes the first three lookups and then fails
    // with a message carrying the resource name of that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
