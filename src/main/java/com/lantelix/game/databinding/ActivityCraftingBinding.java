/*
 * Binds the activity_crafting layout, giving typed, non-null references to its LinearLayout root
 * and six child views. These are an ImageButton, two MaterialButtons, a TextInputEditText, a
 * RecyclerView and a TextView. The inflate methods create the view tree and hand it to bind. bind
 * finds each child by id in alphabetical order of the id names and either builds the binding or
 * throws NullPointerException naming the first absent id, so every field of a returned binding is
 * filled.
 */
package com.lantelix.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityCraftingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBackFromCrafting;

  @NonNull
  public final MaterialButton btnCraftingReturnToMap;

  @NonNull
  public final MaterialButton btnForgeWithAi;

  @NonNull
  public final TextInputEditText editAiCraftInput;

  @NonNull
  public final RecyclerView recyclerRecipes;

  @NonNull
  public final TextView txtAiResultOutput;

  /**
   * Private and reached only from bind, with arguments in the same order as the lookups; several
   * share a type, so a swapped order would still compile.
   */
  private ActivityCraftingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnBackFromCrafting, @NonNull MaterialButton btnCraftingReturnToMap,
      @NonNull MaterialButton btnForgeWithAi, @NonNull TextInputEditText editAiCraftInput,
      @NonNull RecyclerView recyclerRecipes, @NonNull TextView txtAiResultOutput) {
    this.rootView = rootView;
    this.btnBackFromCrafting = btnBackFromCrafting;
    this.btnCraftingReturnToMap = btnCraftingReturnToMap;
    this.btnForgeWithAi = btnForgeWithAi;
    this.editAiCraftInput = editAiCraftInput;
    this.recyclerRecipes = recyclerRecipes;
    this.txtAiResultOutput = txtAiResultOutput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCraftingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout parameters are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCraftingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the LinearLayout root itself, which bind
    // then searches and casts.
    View root = inflater.inflate(R.layout.activity_crafting, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCraftingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A null lookup jumps past the return below with id set to the missing view's id. When several
    // ids are absent, only the first in lookup order is reported.
    missingId: {
      id = R.id.btnBackFromCrafting;
      ImageButton btnBackFromCrafting = ViewBindings.findChildViewById(rootView, id);
      if (btnBackFromCrafting == null) {
        break missingId;
      }

      id = R.id.btnCraftingReturnToMap;
      MaterialButton btnCraftingReturnToMap = ViewBindings.findChildViewById(rootView, id);
      if (btnCraftingReturnToMap == null) {
        break missingId;
      }

      id = R.id.btnForgeWithAi;
      MaterialButton btnForgeWithAi = ViewBindings.findChildViewById(rootView, id);
      if (btnForgeWithAi == null) {
        break missingId;
      }

      id = R.id.editAiCraftInput;
      TextInputEditText editAiCraftInput = ViewBindings.findChildViewById(rootView, id);
      if (editAiCraftInput == null) {
        break missingId;
      }

      id = R.id.recyclerRecipes;
      RecyclerView recyclerRecipes = ViewBindings.findChildViewById(rootView, id);
      if (recyclerRecipes == null) {
        break missingId;
      }

      id = R.id.txtAiResultOutput;
      TextView txtAiResultOutput = ViewBindings.findChildViewById(rootView, id);
      if (txtAiResultOutput == null) {
        break missingId;
      }

      // The cast throws ClassCastException when bind is given a root that is not a LinearLayout.
      return new ActivityCraftingBinding((LinearLayout) rootView, btnBackFromCrafting,
          btnCraftingReturnToMap, btnForgeWithAi, editAiCraftInput, recyclerRecipes,
          txtAiResultOutput);
    }
    // Converts the failing id to its package:type/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
