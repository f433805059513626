/*
 * Binds the recipe_card layout's views to typed final fields so callers need no lookups of their
 * own. The inflate methods build the view tree and pass it to bind. bind finds each required child
 * by id and either returns a complete binding or throws, naming the first id it could not find.
 * getRoot and cardRecipe refer to the same card object.
 */
package com.lantelix.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantelix.game.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class RecipeCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnCraftItem;

  @NonNull
  public final MaterialCardView cardRecipe;

  @NonNull
  public final TextView txtRecipeRequirements;

  @NonNull
  public final TextView txtRecipeResultName;

  @NonNull
  public final TextView txtRecipeStats;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private RecipeCardBinding(@NonNull MaterialCardView rootView, @NonNull MaterialButton btnCraftItem,
      @NonNull MaterialCardView cardRecipe, @NonNull TextView txtRecipeRequirements,
      @NonNull TextView txtRecipeResultName, @NonNull TextView txtRecipeStats) {
    this.rootView = rootView;
    this.btnCraftItem = btnCraftItem;
    this.cardRecipe = cardRecipe;
    this.txtRecipeRequirements = txtRecipeRequirements;
    this.txtRecipeResultName = txtRecipeResultName;
    this.txtRecipeStats = txtRecipeStats;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecipeCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecipeCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout params suited to it, but attaching waits for
    // the next step; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.recipe_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecipeCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break out of this block leaves it holding the missing id,
    // which the message below turns into a resource name.
    missingId: {
      id = R.id.btnCraftItem;
      MaterialButton btnCraftItem = ViewBindings.findChildViewById(rootView, id);
      if (btnCraftItem == null) {
        break missingId;
      }

      // The card is the root view itself, so a layout whose root is not a MaterialCardView throws
      // ClassCastException here instead of the missing-view message.
      MaterialCardView cardRecipe = (MaterialCardView) rootView;

      id = R.id.txtRecipeRequirements;
      TextView txtRecipeRequirements = ViewBindings.findChildViewById(rootView, id);
      if (txtRecipeRequirements == null) {
        break missingId;
      }

      id = R.id.txtRecipeResultName;
      TextView txtRecipeResultName = ViewBindings.findChildViewById(rootView, id);
      if (txtRecipeResultName == null) {
        break missingId;
      }

      id = R.id.txtRecipeStats;
      TextView txtRecipeStats = ViewBindings.findChildViewById(rootView, id);
      if (txtRecipeStats == null) {
        break missingId;
      }

      return new RecipeCardBinding((MaterialCardView) rootView, btnCraftItem, cardRecipe,
          txtRecipeRequirements, txtRecipeResultName, txtRecipeStats);
    }
    // Reached only by a break; for example, if txtRecipeRequirements is absent, id is
    // R.id.txtRecipeRequirements and btnCraftItem was already found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
