/*
 * Binds the activity_market layout's two buttons, stock RecyclerView and balance text to final
 * fields under a LinearLayout root. The inflate methods build R.layout.activity_market and pass
 * its root to bind. bind finds all four ids in field order and only then constructs the binding. A
 * missing id throws instead, so every field of a returned binding is non-null.
 */
package com.lantelix.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantelix.game.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityMarketBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnMarketBack;

  @NonNull
  public final MaterialButton btnRetrieveMarket;

  /**
   * bind only looks this view up, so setting an adapter or layout manager is left to the caller.
   */
  @NonNull
  public final RecyclerView recyclerMarketStock;

  @NonNull
  public final TextView txtMarketCoinsBalance;

  private ActivityMarketBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnMarketBack, @NonNull MaterialButton btnRetrieveMarket,
      @NonNull RecyclerView recyclerMarketStock, @NonNull TextView txtMarketCoinsBalance) {
    this.rootView = rootView;
    this.btnMarketBack = btnMarketBack;
    this.btnRetrieveMarket = btnRetrieveMarket;
    this.recyclerMarketStock = recyclerMarketStock;
    this.txtMarketCoinsBalance = txtMarketCoinsBalance;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMarketBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMarketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the LinearLayout root, not the parent, the view bind
    // receives. When attachToParent is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.activity_market, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMarketBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out of the block with the id of the missing view.
    int id;
    missingId: {
      // Lookups follow field order, so if both buttons are missing, the error names btnMarketBack.
      id = R.id.btnMarketBack;
      MaterialButton btnMarketBack = ViewBindings.findChildViewById(rootView, id);
      if (btnMarketBack == null) {
        break missingId;
      }

      id = R.id.btnRetrieveMarket;
      MaterialButton btnRetrieveMarket = ViewBindings.findChildViewById(rootView, id);
      if (btnRetrieveMarket == null) {
        break missingId;
      }

      id = R.id.recyclerMarketStock;
      RecyclerView recyclerMarketStock = ViewBindings.findChildViewById(rootView, id);
      if (recyclerMarketStock == null) {
        break missingId;
      }

      id = R.id.txtMarketCoinsBalance;
      TextView txtMarketCoinsBalance = ViewBindings.findChildViewById(rootView, id);
      if (txtMarketCoinsBalance == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root class throws a
      // ClassCastException here.
      return new ActivityMarketBinding((LinearLayout) rootView, btnMarketBack, btnRetrieveMarket,
          recyclerMarketStock, txtMarketCoinsBalance);
    }
    // Puts the id's resource name, not its raw number, into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
