/*
 * Binds the activity_battle layout: a ConstraintLayout root plus 27 child views, each exposed as a
 * public final field. They are six MaterialButtons, two CardViews, two ImageViews, one
 * LinearLayout, four ProgressBars and twelve TextViews. Construction always goes through bind,
 * either directly on an inflated view or through the two inflate methods, so a caller never sees a
 * partly filled binding. bind looks up each id in alphabetical order of the id names and stops at
 * the first gap by throwing. A layout change that drops or renames one of these ids therefore
 * fails at bind time, not when that view is first used.
 */
package com.lantelix.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantelix.game.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityBattleBinding implements ViewBinding {
  /**
   * Kept private and returned only through getRoot. It is typed as ConstraintLayout because bind
   * casts the root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The six MaterialButton fields hold references to views inside the root's tree. Each is found
   * by its own id and is never null once the binding exists.
   */
  @NonNull
  public final MaterialButton btnAttack;

  @NonNull
  public final MaterialButton btnBlock;

  @NonNull
  public final MaterialButton btnDodge;

  @NonNull
  public final MaterialButton btnFlee;

  @NonNull
  public final MaterialButton btnUsePotion;

  @NonNull
  public final MaterialButton btnWard;

  /**
   * Both CardView fields, like every field here, are final and set once by the constructor, so
   * binding a new view tree needs a new binding object.
   */
  @NonNull
  public final CardView cardBattleField;

  @NonNull
  public final CardView cardNotificationOverlay;

  @NonNull
  public final ImageView imgMonsterBattle;

  @NonNull
  public final ImageView imgPlayerBattle;

  @NonNull
  public final LinearLayout layoutCombatStats;

  /**
   * The four ProgressBar fields are plain references. The binding sets no range or progress on
   * them, so any max and current value come from the layout or from the caller.
   */
  @NonNull
  public final ProgressBar progressDistance;

  @NonNull
  public final ProgressBar progressMonsterHp;

  @NonNull
  public final ProgressBar progressPlayerHp;

  @NonNull
  public final ProgressBar progressPlayerResource;

  /**
   * The twelve TextView fields keep whatever text the layout gives them; the binding itself never
   * writes to them.
   */
  @NonNull
  public final TextView txtBattleHeader;

  @NonNull
  public final TextView txtBattleLog;

  @NonNull
  public final TextView txtDistanceWarning;

  @NonNull
  public final TextView txtMonsterBattleName;

  @NonNull
  public final TextView txtMonsterHpLabel;

  @NonNull
  public final TextView txtMonsterIntent;

  @NonNull
  public final TextView txtMonsterQueue;

  @NonNull
  public final TextView txtNotificationOverlayBody;

  @NonNull
  public final TextView txtNotificationOverlayTitle;

  @NonNull
  public final TextView txtPlayerBattleName;

  @NonNull
  public final TextView txtPlayerHpLabel;

  @NonNull
  public final TextView txtPlayerResourceLabel;

  /**
   * Takes the root and all 27 children in the same order that bind looks them up. Keep the
   * argument order and the field assignments in step, because many arguments share a type and a
   * swap would still compile.
   */
  private ActivityBattleBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnAttack, @NonNull MaterialButton btnBlock,
      @NonNull MaterialButton btnDodge, @NonNull MaterialButton btnFlee,
      @NonNull MaterialButton btnUsePotion, @NonNull MaterialButton btnWard,
      @NonNull CardView cardBattleField, @NonNull CardView cardNotificationOverlay,
      @NonNull ImageView imgMonsterBattle, @NonNull ImageView imgPlayerBattle,
      @NonNull LinearLayout layoutCombatStats, @NonNull ProgressBar progressDistance,
      @NonNull ProgressBar progressMonsterHp, @NonNull ProgressBar progressPlayerHp,
      @NonNull ProgressBar progressPlayerResource, @NonNull TextView txtBattleHeader,
      @NonNull TextView txtBattleLog, @NonNull TextView txtDistanceWarning,
      @NonNull TextView txtMonsterBattleName, @NonNull TextView txtMonsterHpLabel,
      @NonNull TextView txtMonsterIntent, @NonNull TextView txtMonsterQueue,
      @NonNull TextView txtNotificationOverlayBody, @NonNull TextView txtNotificationOverlayTitle,
      @NonNull TextView txtPlayerBattleName, @NonNull TextView txtPlayerHpLabel,
      @NonNull TextView txtPlayerResourceLabel) {
    this.rootView = rootView;
    this.btnAttack = btnAttack;
    this.btnBlock = btnBlock;
    this.btnDodge = btnDodge;
    this.btnFlee = btnFlee;
    this.btnUsePotion = btnUsePotion;
    this.btnWard = btnWard;
    this.cardBattleField = cardBattleField;
    this.cardNotificationOverlay = cardNotificationOverlay;
    this.imgMonsterBattle = imgMonsterBattle;
    this.imgPlayerBattle = imgPlayerBattle;
    this.layoutCombatStats = layoutCombatStats;
    this.progressDistance = progressDistance;
    this.progressMonsterHp = progressMonsterHp;
    this.progressPlayerHp = progressPlayerHp;
    this.progressPlayerResource = progressPlayerResource;
    this.txtBattleHeader = txtBattleHeader;
    this.txtBattleLog = txtBattleLog;
    this.txtDistanceWarning = txtDistanceWarning;
    this.txtMonsterBattleName = txtMonsterBattleName;
    this.txtMonsterHpLabel = txtMonsterHpLabel;
    this.txtMonsterIntent = txtMonsterIntent;
    this.txtMonsterQueue = txtMonsterQueue;
    this.txtNotificationOverlayBody = txtNotificationOverlayBody;
    this.txtNotificationOverlayTitle = txtNotificationOverlayTitle;
    this.txtPlayerBattleName = txtPlayerBattleName;
    this.txtPlayerHpLabel = txtPlayerHpLabel;
    this.txtPlayerResourceLabel = txtPlayerResourceLabel;
  }

  /**
   * Returns the same root object that was passed to bind or inflated, not a copy. Adding it to a
   * window or parent therefore attaches the views these fields point to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and attachToParent false, so the root gets
   * no layout parameters from a parent.
   */
  @NonNull
  public static ActivityBattleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBattleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the inflater returns the new ConstraintLayout itself. With
    // true it would return the parent, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_battle, parent, false);
    if (attachToParent) {
      // The root is attached only after inflating. A true attachToParent with a null parent throws
      // NullPointerException here, before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBattleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // All 27 lookups share this labeled block. Any null result breaks out of it with id still
    // naming the missing view.
    missingId: {
      // Lookups run in a fixed order, so when a layout lacks several of these ids only the first
      // one reached is reported. For example, missing both btnFlee and txtBattleLog reports
      // btnFlee.
      id = R.id.btnAttack;
      MaterialButton btnAttack = ViewBindings.findChildViewById(rootView, id);
      if (btnAttack == null) {
        break missingId;
      }

      id = R.id.btnBlock;
      MaterialButton btnBlock = ViewBindings.findChildViewById(rootView, id);
      if (btnBlock == null) {
        break missingId;
      }

      id = R.id.btnDodge;
      MaterialButton btnDodge = ViewBindings.findChildViewById(rootView, id);
      if (btnDodge == null) {
        break missingId;
      }

      id = R.id.btnFlee;
      MaterialButton btnFlee = ViewBindings.findChildViewById(rootView, id);
      if (btnFlee == null) {
        break missingId;
      }

      id = R.id.btnUsePotion;
      MaterialButton btnUsePotion = ViewBindings.findChildViewById(rootView, id);
      if (btnUsePotion == null) {
        break missingId;
      }

      id = R.id.btnWard;
      MaterialButton btnWard = ViewBindings.findChildViewById(rootView, id);
      if (btnWard == null) {
        break missingId;
      }

      // findChildViewById searches below the root, so a view may sit at any depth in the root's
      // tree, not only as a direct child.
      id = R.id.cardBattleField;
      CardView cardBattleField = ViewBindings.findChildViewById(rootView, id);
      if (cardBattleField == null) {
        break missingId;
      }

      id = R.id.cardNotificationOverlay;
      CardView cardNotificationOverlay = ViewBindings.findChildViewById(rootView, id);
      if (cardNotificationOverlay == null) {
        break missingId;
      }

      id = R.id.imgMonsterBattle;
      ImageView imgMonsterBattle = ViewBindings.findChildViewById(rootView, id);
      if (imgMonsterBattle == null) {
        break missingId;
      }

      id = R.id.imgPlayerBattle;
      ImageView imgPlayerBattle = ViewBindings.findChildViewById(rootView, id);
      if (imgPlayerBattle == null) {
        break missingId;
      }

      // The declared type of each local sets the view class expected for that id. If the layout
      // puts another class under the id, the assignment fails with ClassCastException rather than
      // yielding null.
      id = R.id.layoutCombatStats;
      LinearLayout layoutCombatStats = ViewBindings.findChildViewById(rootView, id);
      if (layoutCombatStats == null) {
        break missingId;
      }

      id = R.id.progressDistance;
      ProgressBar progressDistance = ViewBindings.findChildViewById(rootView, id);
      if (progressDistance == null) {
        break missingId;
      }

      id = R.id.progressMonsterHp;
      ProgressBar progressMonsterHp = ViewBindings.findChildViewById(rootView, id);
      if (progressMonsterHp == null) {
        break missingId;
      }

      id = R.id.progressPlayerHp;
      ProgressBar progressPlayerHp = ViewBindings.findChildViewById(rootView, id);
      if (progressPlayerHp == null) {
        break missingId;
      }

      id = R.id.progressPlayerResource;
      ProgressBar progressPlayerResource = ViewBindings.findChildViewById(rootView, id);
      if (progressPlayerResource == null) {
        break missingId;
      }

      id = R.id.txtBattleHeader;
      TextView txtBattleHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtBattleHeader == null) {
        break missingId;
      }

      id = R.id.txtBattleLog;
      TextView txtBattleLog = ViewBindings.findChildViewById(rootView, id);
      if (txtBattleLog == null) {
        break missingId;
      }

      id = R.id.txtDistanceWarning;
      TextView txtDistanceWarning = ViewBindings.findChildViewById(rootView, id);
      if (txtDistanceWarning == null) {
        break missingId;
      }

      id = R.id.txtMonsterBattleName;
      TextView txtMonsterBattleName = ViewBindings.findChildViewById(rootView, id);
      if (txtMonsterBattleName == null) {
        break missingId;
      }

      id = R.id.txtMonsterHpLabel;
      TextView txtMonsterHpLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtMonsterHpLabel == null) {
        break missingId;
      }

      id = R.id.txtMonsterIntent;
      TextView txtMonsterIntent = ViewBindings.findChildViewById(rootView, id);
      if (txtMonsterIntent == null) {
        break missingId;
      }

      id = R.id.txtMonsterQueue;
      TextView txtMonsterQueue = ViewBindings.findChildViewById(rootView, id);
      if (txtMonsterQueue == null) {
        break missingId;
      }

      id = R.id.txtNotificationOverlayBody;
      TextView txtNotificationOverlayBody = ViewBindings.findChildViewById(rootView, id);
      if (txtNotificationOverlayBody == null) {
        break missingId;
      }

      id = R.id.txtNotificationOverlayTitle;
      TextView txtNotificationOverlayTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtNotificationOverlayTitle == null) {
        break missingId;
      }

      id = R.id.txtPlayerBattleName;
      TextView txtPlayerBattleName = ViewBindings.findChildViewById(rootView, id);
      if (txtPlayerBattleName == null) {
        break missingId;
      }

      id = R.id.txtPlayerHpLabel;
      TextView txtPlayerHpLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtPlayerHpLabel == null) {
        break missingId;
      }

      id = R.id.txtPlayerResourceLabel;
      TextView txtPlayerResourceLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtPlayerResourceLabel == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null. The cast throws ClassCastException if
      // the root passed to bind is not a ConstraintLayout.
      return new ActivityBattleBinding((ConstraintLayout) rootView, btnAttack, btnBlock, btnDodge,
          btnFlee, btnUsePotion, btnWard, cardBattleField, cardNotificationOverlay,
          imgMonsterBattle, imgPlayerBattle, layoutCombatStats, progressDistance,
          progressMonsterHp, progressPlayerHp, progressPlayerResource, txtBattleHeader,
          txtBattleLog, txtDistanceWarning, txtMonsterBattleName, txtMonsterHpLabel,
          txtMonsterIntent, txtMonsterQueue, txtNotificationOverlayBody,
          txtNotificationOverlayTitle, txtPlayerBattleName, txtPlayerHpLabel,
          txtPlayerResourceLabel);
    }
    // Runs only after a break. getResourceName turns the stored id into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view always ends in this exception, never a null return, which keeps the NonNull
    // contract on bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
