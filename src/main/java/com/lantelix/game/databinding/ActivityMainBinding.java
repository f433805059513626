/*
 * Binds the views of the activity_main layout to typed, final fields so callers can reach each
 * view without their own id lookups. Either inflate method builds R.layout.activity_main and
 * passes the resulting root to bind. bind looks up every required id under that root and only then
 * calls the private constructor with all the results. Because no other path reaches the
 * constructor, no field of a finished binding is null. If any id is absent, bind throws instead of
 * returning a partly filled binding.
 */
package com.lantelix.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantelix.game.R;
import com.lantelix.game.ui.ArStreetWebView;
import com.lantelix.game.ui.FirstPersonStreetView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import org.osmdroid.views.MapView;

/**
 * Holds one reference per looked-up view plus the layout root. All fields are final and set once
 * in the constructor, and bind finds every one of them under a single rootView.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot, which returns it with its RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Declared as the project's ArStreetWebView, so bind accepts the view with this id only if it is
   * that class or a subclass.
   */
  @NonNull
  public final ArStreetWebView arStreetWebView;

  @NonNull
  public final MaterialButton btnDevPanelLink;

  @NonNull
  public final MaterialButton btnExitGame;

  /**
   * Typed as TextView rather than MaterialButton like most btn fields, so only TextView members
   * are reachable without a cast.
   */
  @NonNull
  public final TextView btnHelpLink;

  @NonNull
  public final MaterialButton btnOpenCrafting;

  @NonNull
  public final MaterialButton btnOpenInventory;

  /**
   * Also a plain TextView despite the btn prefix.
   */
  @NonNull
  public final TextView btnToggleActionLog;

  /**
   * A SwitchMaterial, so its on or off state is the checked flag it inherits from CompoundButton.
   */
  @NonNull
  public final SwitchMaterial btnToggleRadius;

  @NonNull
  public final MaterialCardView cardActionLogWindow;

  @NonNull
  public final MaterialCardView cardDebugWindow;

  /**
   * Typed as androidx CardView while the other card fields are MaterialCardView. Because
   * MaterialCardView extends CardView, code written against this field keeps working if the layout
   * uses either class.
   */
  @NonNull
  public final CardView cardNotificationOverlay;

  @NonNull
  public final MaterialCardView cardTopHud;

  @NonNull
  public final FloatingActionButton fabDeployTurret;

  @NonNull
  public final FloatingActionButton fabRecenterGps;

  @NonNull
  public final FloatingActionButton fabToggleViewMode;

  /**
   * Declared as the project's FirstPersonStreetView; bind does the same class check as for the
   * other custom view.
   */
  @NonNull
  public final FirstPersonStreetView firstPersonStreetView;

  @NonNull
  public final ImageView imgHudAvatar;

  @NonNull
  public final LinearLayout layoutActivePowerups;

  @NonNull
  public final LinearLayout layoutBottomBar;

  /**
   * The osmdroid MapView, so any setup or lifecycle calls on it follow that library's API.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final ScrollView scrollActionLog;

  @NonNull
  public final TextView txtActionLog;

  @NonNull
  public final TextView txtActivePowerupBanner;

  @NonNull
  public final TextView txtCompassHeading;

  @NonNull
  public final TextView txtDebugMonsterInfo;

  @NonNull
  public final TextView txtGameVersion;

  @NonNull
  public final TextView txtNotificationOverlayBody;

  @NonNull
  public final TextView txtNotificationOverlayTitle;

  @NonNull
  public final TextView txtOnlinePlayers;

  @NonNull
  public final TextView txtPlayerLevel;

  @NonNull
  public final TextView txtPlayerName;

  @NonNull
  public final TextView txtPlayerXp;

  @NonNull
  public final TextView txtSpeedometer;

  @NonNull
  public final TextView txtViewModeBadge;

  private ActivityMainBinding(@NonNull RelativeLayout rootView,
      @NonNull ArStreetWebView arStreetWebView, @NonNull MaterialButton btnDevPanelLink,
      @NonNull MaterialButton btnExitGame, @NonNull TextView btnHelpLink,
      @NonNull MaterialButton btnOpenCrafting, @NonNull MaterialButton btnOpenInventory,
      @NonNull TextView btnToggleActionLog, @NonNull SwitchMaterial btnToggleRadius,
      @NonNull MaterialCardView cardActionLogWindow, @NonNull MaterialCardView cardDebugWindow,
      @NonNull CardView cardNotificationOverlay, @NonNull MaterialCardView cardTopHud,
      @NonNull FloatingActionButton fabDeployTurret, @NonNull FloatingActionButton fabRecenterGps,
      @NonNull FloatingActionButton fabToggleViewMode,
      @NonNull FirstPersonStreetView firstPersonStreetView, @NonNull ImageView imgHudAvatar,
      @NonNull LinearLayout layoutActivePowerups, @NonNull LinearLayout layoutBottomBar,
      @NonNull MapView mapView, @NonNull ScrollView scrollActionLog,
      @NonNull TextView txtActionLog, @NonNull TextView txtActivePowerupBanner,
      @NonNull TextView txtCompassHeading, @NonNull TextView txtDebugMonsterInfo,
      @NonNull TextView txtGameVersion, @NonNull TextView txtNotificationOverlayBody,
      @NonNull TextView txtNotificationOverlayTitle, @NonNull TextView txtOnlinePlayers,
      @NonNull TextView txtPlayerLevel, @NonNull TextView txtPlayerName,
      @NonNull TextView txtPlayerXp, @NonNull TextView txtSpeedometer,
      @NonNull TextView txtViewModeBadge) {
    // Plain assignments only. No view is configured here, so building a binding changes nothing in
    // the layout.
    this.rootView = rootView;
    this.arStreetWebView = arStreetWebView;
    this.btnDevPanelLink = btnDevPanelLink;
    this.btnExitGame = btnExitGame;
    this.btnHelpLink = btnHelpLink;
    this.btnOpenCrafting = btnOpenCrafting;
    this.btnOpenInventory = btnOpenInventory;
    this.btnToggleActionLog = btnToggleActionLog;
    this.btnToggleRadius = btnToggleRadius;
    this.cardActionLogWindow = cardActionLogWindow;
    this.cardDebugWindow = cardDebugWindow;
    this.cardNotificationOverlay = cardNotificationOverlay;
    this.cardTopHud = cardTopHud;
    this.fabDeployTurret = fabDeployTurret;
    this.fabRecenterGps = fabRecenterGps;
    this.fabToggleViewMode = fabToggleViewMode;
    this.firstPersonStreetView = firstPersonStreetView;
    this.imgHudAvatar = imgHudAvatar;
    this.layoutActivePowerups = layoutActivePowerups;
    this.layoutBottomBar = layoutBottomBar;
    this.mapView = mapView;
    this.scrollActionLog = scrollActionLog;
    this.txtActionLog = txtActionLog;
    this.txtActivePowerupBanner = txtActivePowerupBanner;
    this.txtCompassHeading = txtCompassHeading;
    this.txtDebugMonsterInfo = txtDebugMonsterInfo;
    this.txtGameVersion = txtGameVersion;
    this.txtNotificationOverlayBody = txtNotificationOverlayBody;
    this.txtNotificationOverlayTitle = txtNotificationOverlayTitle;
    this.txtOnlinePlayers = txtOnlinePlayers;
    this.txtPlayerLevel = txtPlayerLevel;
    this.txtPlayerName = txtPlayerName;
    this.txtPlayerXp = txtPlayerXp;
    this.txtSpeedometer = txtSpeedometer;
    this.txtViewModeBadge = txtViewModeBadge;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same instance on every call: the root that inflate produced or that the caller
    // passed to bind.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the inflated root stays detached
    // and gets no layout params from any container.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater give the root the parent's layout
    // params without attaching it. With true, inflate would return the parent instead of the
    // layout's own root, and that is not the view bind needs.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Attaching by hand after inflation keeps root as the layout's own top view for the bind call
    // below.
    if (attachToParent) {
      parent.addView(root);
    }
    // This can still throw if the inflated layout lacks any required id.
    return bind(root);
  }

  /**
   * Accepts any root view, not only one from inflate. Lookups run in field order, so when several
   * ids are missing, only the first in that order is reported.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A failed lookup breaks out of the block with the id of the missing view.
    int id;
    // Only the return at the end of this block leaves the method normally, so any exit through its
    // closing brace is a failure with id already set.
    missingId: {
      // id is overwritten before each lookup so that a break leaves it naming the view that was
      // not found.
      id = R.id.arStreetWebView;
      // findChildViewById returns null when nothing under rootView carries this id. Because its
      // result type is inferred from the variable, a view with this id but a different class fails
      // with a ClassCastException rather than being reported as missing.
      ArStreetWebView arStreetWebView = ViewBindings.findChildViewById(rootView, id);
      // A null here skips all remaining lookups.
      if (arStreetWebView == null) {
        break missingId;
      }

      id = R.id.btnDevPanelLink;
      MaterialButton btnDevPanelLink = ViewBindings.findChildViewById(rootView, id);
      if (btnDevPanelLink == null) {
        break missingId;
      }

      id = R.id.btnExitGame;
      MaterialButton btnExitGame = ViewBindings.findChildViewById(rootView, id);
      if (btnExitGame == null) {
        break missingId;
      }

      id = R.id.btnHelpLink;
      TextView btnHelpLink = ViewBindings.findChildViewById(rootView, id);
      if (btnHelpLink == null) {
        break missingId;
      }

      id = R.id.btnOpenCrafting;
      MaterialButton btnOpenCrafting = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenCrafting == null) {
        break missingId;
      }

      id = R.id.btnOpenInventory;
      MaterialButton btnOpenInventory = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenInventory == null) {
        break missingId;
      }

      id = R.id.btnToggleActionLog;
      TextView btnToggleActionLog = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleActionLog == null) {
        break missingId;
      }

      id = R.id.btnToggleRadius;
      SwitchMaterial btnToggleRadius = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleRadius == null) {
        break missingId;
      }

      id = R.id.cardActionLogWindow;
      MaterialCardView cardActionLogWindow = ViewBindings.findChildViewById(rootView, id);
      if (cardActionLogWindow == null) {
        break missingId;
      }

      id = R.id.cardDebugWindow;
      MaterialCardView cardDebugWindow = ViewBindings.findChildViewById(rootView, id);
      if (cardDebugWindow == null) {
        break missingId;
      }

      // Assigned to a CardView variable, so a MaterialCardView at this id would also pass, being a
      // subclass.
      id = R.id.cardNotificationOverlay;
      CardView cardNotificationOverlay = ViewBindings.findChildViewById(rootView, id);
      if (cardNotificationOverlay == null) {
        break missingId;
      }

      id = R.id.cardTopHud;
      MaterialCardView cardTopHud = ViewBindings.findChildViewById(rootView, id);
      if (cardTopHud == null) {
        break missingId;
      }

      id = R.id.fabDeployTurret;
      FloatingActionButton fabDeployTurret = ViewBindings.findChildViewById(rootView, id);
      if (fabDeployTurret == null) {
        break missingId;
      }

      id = R.id.fabRecenterGps;
      FloatingActionButton fabRecenterGps = ViewBindings.findChildViewById(rootView, id);
      if (fabRecenterGps == null) {
        break missingId;
      }

      id = R.id.fabToggleViewMode;
      FloatingActionButton fabToggleViewMode = ViewBindings.findChildViewById(rootView, id);
      if (fabToggleViewMode == null) {
        break missingId;
      }

      id = R.id.firstPersonStreetView;
      FirstPersonStreetView firstPersonStreetView = ViewBindings.findChildViewById(rootView, id);
      if (firstPersonStreetView == null) {
        break missingId;
      }

      id = R.id.imgHudAvatar;
      ImageView imgHudAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imgHudAvatar == null) {
        break missingId;
      }

      id = R.id.layoutActivePowerups;
      LinearLayout layoutActivePowerups = ViewBindings.findChildViewById(rootView, id);
      if (layoutActivePowerups == null) {
        break missingId;
      }

      id = R.id.layoutBottomBar;
      LinearLayout layoutBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomBar == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.scrollActionLog;
      ScrollView scrollActionLog = ViewBindings.findChildViewById(rootView, id);
      if (scrollActionLog == null) {
        break missingId;
      }

      id = R.id.txtActionLog;
      TextView txtActionLog = ViewBindings.findChildViewById(rootView, id);
      if (txtActionLog == null) {
        break missingId;
      }

      id = R.id.txtActivePowerupBanner;
      TextView txtActivePowerupBanner = ViewBindings.findChildViewById(rootView, id);
      if (txtActivePowerupBanner == null) {
        break missingId;
      }

      id = R.id.txtCompassHeading;
      TextView txtCompassHeading = ViewBindings.findChildViewById(rootView, id);
      if (txtCompassHeading == null) {
        break missingId;
      }

      id = R.id.txtDebugMonsterInfo;
      TextView txtDebugMonsterInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtDebugMonsterInfo == null) {
        break missingId;
      }

      id = R.id.txtGameVersion;
      TextView txtGameVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtGameVersion == null) {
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

      id = R.id.txtOnlinePlayers;
      TextView txtOnlinePlayers = ViewBindings.findChildViewById(rootView, id);
      if (txtOnlinePlayers == null) {
        break missingId;
      }

      id = R.id.txtPlayerLevel;
      TextView txtPlayerLevel = ViewBindings.findChildViewById(rootView, id);
      if (txtPlayerLevel == null) {
        break missingId;
      }

      id = R.id.txtPlayerName;
      TextView txtPlayerName = ViewBindings.findChildViewById(rootView, id);
      if (txtPlayerName == null) {
        break missingId;
      }

      id = R.id.txtPlayerXp;
      TextView txtPlayerXp = ViewBindings.findChildViewById(rootView, id);
      if (txtPlayerXp == null) {
        break missingId;
      }

      id = R.id.txtSpeedometer;
      TextView txtSpeedometer = ViewBindings.findChildViewById(rootView, id);
      if (txtSpeedometer == null) {
        break missingId;
      }

      // This is the 34th and last lookup. Reaching the return below means every child view was
      // found.
      id = R.id.txtViewModeBadge;
      TextView txtViewModeBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtViewModeBadge == null) {
        break missingId;
      }

      // The root itself must be a RelativeLayout, or this cast throws a ClassCastException even
      // though all lookups succeeded. Arguments must follow the constructor's parameter order
      // exactly.
      return new ActivityMainBinding((RelativeLayout) rootView, arStreetWebView, btnDevPanelLink,
          btnExitGame, btnHelpLink, btnOpenCrafting, btnOpenInventory, btnToggleActionLog,
          btnToggleRadius, cardActionLogWindow, cardDebugWindow, cardNotificationOverlay,
          cardTopHud, fabDeployTurret, fabRecenterGps, fabToggleViewMode, firstPersonStreetView,
          imgHudAvatar, layoutActivePowerups, layoutBottomBar, mapView, scrollActionLog,
          txtActionLog, txtActivePowerupBanner, txtCompassHeading, txtDebugMonsterInfo,
          txtGameVersion, txtNotificationOverlayBody, txtNotificationOverlayTitle,
          txtOnlinePlayers, txtPlayerLevel, txtPlayerName, txtPlayerXp, txtSpeedometer,
          txtViewModeBadge);
    }
    // Turns the numeric id into its resource name, for example "com.lantelix.game:id/mapView", so
    // the message names the missing view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing ensures a caller never receives a binding with null fields. Because of the lookup
    // order, if both btnExitGame and mapView are absent, the message names btnExitGame.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
