/*
 * Holds direct references to the help screen's views: a ScrollView root, three buttons, six cards,
 * four text links and a header. An instance comes only from the static methods. inflate builds
 * R.layout.activity_help and hands the root to bind, while bind alone works on a view already
 * inflated. bind looks up each child by id and throws if any is absent, so every public field is
 * non-null once construction returns. The fields are final, so the references never change
 * afterwards.
 */
package com.lantelix.game.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantelix.game.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityHelpBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as ScrollView rather than
   * plain View.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field below is filled once from the matching R.id lookup in bind and is the same
   * object that sits in the inflated hierarchy, so listeners or text set through it act on the
   * visible screen.
   */
  @NonNull
  public final MaterialButton btnHelpBack;

  @NonNull
  public final MaterialButton btnOpenModsManager;

  @NonNull
  public final MaterialButton btnViewChangelog;

  @NonNull
  public final CardView cardHelpBackpack;

  @NonNull
  public final CardView cardHelpClass;

  @NonNull
  public final CardView cardHelpCompanions;

  @NonNull
  public final CardView cardHelpCrafting;

  @NonNull
  public final CardView cardHelpIntro;

  @NonNull
  public final CardView cardHelpMovement;

  @NonNull
  public final TextView lnkChangeAvatar;

  @NonNull
  public final TextView lnkOpenBackpack;

  @NonNull
  public final TextView lnkOpenCrafting;

  @NonNull
  public final TextView lnkOpenProfile;

  @NonNull
  public final TextView txtHelpHeader;

  /**
   * Private so that only bind can build an instance, which means every argument has already passed
   * its null check.
   */
  private ActivityHelpBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnHelpBack,
      @NonNull MaterialButton btnOpenModsManager, @NonNull MaterialButton btnViewChangelog,
      @NonNull CardView cardHelpBackpack, @NonNull CardView cardHelpClass,
      @NonNull CardView cardHelpCompanions, @NonNull CardView cardHelpCrafting,
      @NonNull CardView cardHelpIntro, @NonNull CardView cardHelpMovement,
      @NonNull TextView lnkChangeAvatar, @NonNull TextView lnkOpenBackpack,
      @NonNull TextView lnkOpenCrafting, @NonNull TextView lnkOpenProfile,
      @NonNull TextView txtHelpHeader) {
    this.rootView = rootView;
    this.btnHelpBack = btnHelpBack;
    this.btnOpenModsManager = btnOpenModsManager;
    this.btnViewChangelog = btnViewChangelog;
    this.cardHelpBackpack = cardHelpBackpack;
    this.cardHelpClass = cardHelpClass;
    this.cardHelpCompanions = cardHelpCompanions;
    this.cardHelpCrafting = cardHelpCrafting;
    this.cardHelpIntro = cardHelpIntro;
    this.cardHelpMovement = cardHelpMovement;
    this.lnkChangeAvatar = lnkChangeAvatar;
    this.lnkOpenBackpack = lnkOpenBackpack;
    this.lnkOpenCrafting = lnkOpenCrafting;
    this.lnkOpenProfile = lnkOpenProfile;
    this.txtHelpHeader = txtHelpHeader;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false, so the inflated root comes back
   * detached and the caller decides where to place it.
   */
  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; parent is passed only so the root's layout
    // parameters are built for it, and attaching is done by hand below. When attachToParent is
    // true, parent must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view inflated from the help layout, not just one from inflate; the root must be a
   * ScrollView, or the cast at the end throws ClassCastException.
   */
  @NonNull
  public static ActivityHelpBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id before searching, so a break out of this labeled block leaves id
    // naming the view that was not found; checks run in field order, so with btnViewChangelog and
    // txtHelpHeader both absent, the message names btnViewChangelog.
    missingId: {
      id = R.id.btnHelpBack;
      MaterialButton btnHelpBack = ViewBindings.findChildViewById(rootView, id);
      if (btnHelpBack == null) {
        break missingId;
      }

      id = R.id.btnOpenModsManager;
      MaterialButton btnOpenModsManager = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenModsManager == null) {
        break missingId;
      }

      id = R.id.btnViewChangelog;
      MaterialButton btnViewChangelog = ViewBindings.findChildViewById(rootView, id);
      if (btnViewChangelog == null) {
        break missingId;
      }

      id = R.id.cardHelpBackpack;
      CardView cardHelpBackpack = ViewBindings.findChildViewById(rootView, id);
      if (cardHelpBackpack == null) {
        break missingId;
      }

      id = R.id.cardHelpClass;
      CardView cardHelpClass = ViewBindings.findChildViewById(rootView, id);
      if (cardHelpClass == null) {
        break missingId;
      }

      id = R.id.cardHelpCompanions;
      CardView cardHelpCompanions = ViewBindings.findChildViewById(rootView, id);
      if (cardHelpCompanions == null) {
        break missingId;
      }

      id = R.id.cardHelpCrafting;
      CardView cardHelpCrafting = ViewBindings.findChildViewById(rootView, id);
      if (cardHelpCrafting == null) {
        break missingId;
      }

      id = R.id.cardHelpIntro;
      CardView cardHelpIntro = ViewBindings.findChildViewById(rootView, id);
      if (cardHelpIntro == null) {
        break missingId;
      }

      id = R.id.cardHelpMovement;
      CardView cardHelpMovement = ViewBindings.findChildViewById(rootView, id);
      if (cardHelpMovement == null) {
        break missingId;
      }

      id = R.id.lnkChangeAvatar;
      TextView lnkChangeAvatar = ViewBindings.findChildViewById(rootView, id);
      if (lnkChangeAvatar == null) {
        break missingId;
      }

      id = R.id.lnkOpenBackpack;
      TextView lnkOpenBackpack = ViewBindings.findChildViewById(rootView, id);
      if (lnkOpenBackpack == null) {
        break missingId;
      }

      id = R.id.lnkOpenCrafting;
      TextView lnkOpenCrafting = ViewBindings.findChildViewById(rootView, id);
      if (lnkOpenCrafting == null) {
        break missingId;
      }

      id = R.id.lnkOpenProfile;
      TextView lnkOpenProfile = ViewBindings.findChildViewById(rootView, id);
      if (lnkOpenProfile == null) {
        break missingId;
      }

      id = R.id.txtHelpHeader;
      TextView txtHelpHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtHelpHeader == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded.
      return new ActivityHelpBinding((ScrollView) rootView, btnHelpBack, btnOpenModsManager,
          btnViewChangelog, cardHelpBackpack, cardHelpClass, cardHelpCompanions, cardHelpCrafting,
          cardHelpIntro, cardHelpMovement, lnkChangeAvatar, lnkOpenBackpack, lnkOpenCrafting,
          lnkOpenProfile, txtHelpHeader);
    }
    // getResourceName turns the numeric id back into its readable package:type/entry form, so the
    // exception text points at the missing layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
