/*
 * Binds the recipe_row layout's icon and three text views, under a LinearLayout root, to typed
 * fields. inflate creates the tree and passes it to bind. bind looks up each child by id in the
 * order written and throws on the first one absent, so a returned binding never holds a null view.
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

public final class RecipeRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgRecipeIcon;

  @NonNull
  public final TextView txtRecipeDetails;

  @NonNull
  public final TextView txtRecipeName;

  @NonNull
  public final TextView txtRecipeStatus;

  private RecipeRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgRecipeIcon,
      @NonNull TextView txtRecipeDetails, @NonNull TextView txtRecipeName,
      @NonNull TextView txtRecipeStatus) {
    this.rootView = rootView;
    this.imgRecipeIcon = imgRecipeIcon;
    this.txtRecipeDetails = txtRecipeDetails;
    this.txtRecipeName = txtRecipeName;
    this.txtRecipeStatus = txtRecipeStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecipeRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecipeRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the row layout params from that parent;
    // the later addView needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.recipe_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecipeRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The four lookups run in the order listed; if several views are missing, only the first one
    // reached, starting with imgRecipeIcon, is reported.
    missingId: {
      id = R.id.imgRecipeIcon;
      ImageView imgRecipeIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgRecipeIcon == null) {
        break missingId;
      }

      id = R.id.txtRecipeDetails;
      TextView txtRecipeDetails = ViewBindings.findChildViewById(rootView, id);
      if (txtRecipeDetails == null) {
        break missingId;
      }

      id = R.id.txtRecipeName;
      TextView txtRecipeName = ViewBindings.findChildViewById(rootView, id);
      if (txtRecipeName == null) {
        break missingId;
      }

      id = R.id.txtRecipeStatus;
      TextView txtRecipeStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtRecipeStatus == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a layout whose root is not a LinearLayout
      // throws ClassCastException here, after all four children were found.
      return new RecipeRowBinding((LinearLayout) rootView, imgRecipeIcon, txtRecipeDetails,
          txtRecipeName, txtRecipeStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
