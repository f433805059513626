/*
 * Holds typed references to the id-bearing views of the activity_profile layout, so callers do not
 * repeat findViewById lookups. Callers get an instance from inflate, which inflates the layout and
 * hands the root to bind, or they call bind directly on a root that is already inflated. bind
 * looks up all 27 child views by id under the root and builds the object only when each one is
 * found. Otherwise it throws, naming the first id that is absent. The constructor is private and
 * every field is final, so an instance is tied to the one view tree it was bound to.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lantelix.game.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityProfileBinding implements ViewBinding {
  /**
   * The top view of the inflated layout, reachable only through getRoot. It is typed as
   * ConstraintLayout because bind casts the root to that class before constructing.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field below is non-null by construction: bind calls the constructor only after
   * every lookup returned a view, so callers can use these views without null checks.
   */
  @NonNull
  public final TextView btnChangeAvatarLink;

  @NonNull
  public final TextView btnHelpPageLink;

  @NonNull
  public final MaterialButton btnOpenBackpackFromProfile;

  @NonNull
  public final MaterialButton btnOpenNpcsList;

  @NonNull
  public final MaterialButton btnProfileBack;

  @NonNull
  public final CardView cardArmorSlot;

  @NonNull
  public final CardView cardAvatarStats;

  @NonNull
  public final CardView cardWeaponSlot;

  @NonNull
  public final ImageView imgArmorSlot;

  @NonNull
  public final ImageView imgProfileAvatar;

  @NonNull
  public final ImageView imgWeaponSlot;

  @NonNull
  public final LinearLayout layoutEquippedSlots;

  @NonNull
  public final LinearLayout layoutProfileButtons;

  @NonNull
  public final LinearLayout layoutProfileLinks;

  @NonNull
  public final TextView txtArmorSlotName;

  @NonNull
  public final TextView txtEquipmentLabel;

  @NonNull
  public final TextView txtProfileAtk;

  @NonNull
  public final TextView txtProfileDef;

  @NonNull
  public final TextView txtProfileHeader;

  @NonNull
  public final TextView txtProfileHp;

  @NonNull
  public final TextView txtProfileLevel;

  @NonNull
  public final TextView txtProfileMana;

  @NonNull
  public final TextView txtProfileName;

  @NonNull
  public final TextView txtProfileRadius;

  @NonNull
  public final TextView txtProfileStamina;

  @NonNull
  public final TextView txtProfileXp;

  @NonNull
  public final TextView txtWeaponSlotName;

  /**
   * Private, so bind is the only caller, which is what keeps the non-null promise of the fields.
   * The arguments come in the same order as the fields are declared.
   */
  private ActivityProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnChangeAvatarLink, @NonNull TextView btnHelpPageLink,
      @NonNull MaterialButton btnOpenBackpackFromProfile, @NonNull MaterialButton btnOpenNpcsList,
      @NonNull MaterialButton btnProfileBack, @NonNull CardView cardArmorSlot,
      @NonNull CardView cardAvatarStats, @NonNull CardView cardWeaponSlot,
      @NonNull ImageView imgArmorSlot, @NonNull ImageView imgProfileAvatar,
      @NonNull ImageView imgWeaponSlot, @NonNull LinearLayout layoutEquippedSlots,
      @NonNull LinearLayout layoutProfileButtons, @NonNull LinearLayout layoutProfileLinks,
      @NonNull TextView txtArmorSlotName, @NonNull TextView txtEquipmentLabel,
      @NonNull TextView txtProfileAtk, @NonNull TextView txtProfileDef,
      @NonNull TextView txtProfileHeader, @NonNull TextView txtProfileHp,
      @NonNull TextView txtProfileLevel, @NonNull TextView txtProfileMana,
      @NonNull TextView txtProfileName, @NonNull TextView txtProfileRadius,
      @NonNull TextView txtProfileStamina, @NonNull TextView txtProfileXp,
      @NonNull TextView txtWeaponSlotName) {
    this.rootView = rootView;
    this.btnChangeAvatarLink = btnChangeAvatarLink;
    this.btnHelpPageLink = btnHelpPageLink;
    this.btnOpenBackpackFromProfile = btnOpenBackpackFromProfile;
    this.btnOpenNpcsList = btnOpenNpcsList;
    this.btnProfileBack = btnProfileBack;
    this.cardArmorSlot = cardArmorSlot;
    this.cardAvatarStats = cardAvatarStats;
    this.cardWeaponSlot = cardWeaponSlot;
    this.imgArmorSlot = imgArmorSlot;
    this.imgProfileAvatar = imgProfileAvatar;
    this.imgWeaponSlot = imgWeaponSlot;
    this.layoutEquippedSlots = layoutEquippedSlots;
    this.layoutProfileButtons = layoutProfileButtons;
    this.layoutProfileLinks = layoutProfileLinks;
    this.txtArmorSlotName = txtArmorSlotName;
    this.txtEquipmentLabel = txtEquipmentLabel;
    this.txtProfileAtk = txtProfileAtk;
    this.txtProfileDef = txtProfileDef;
    this.txtProfileHeader = txtProfileHeader;
    this.txtProfileHp = txtProfileHp;
    this.txtProfileLevel = txtProfileLevel;
    this.txtProfileMana = txtProfileMana;
    this.txtProfileName = txtProfileName;
    this.txtProfileRadius = txtProfileRadius;
    this.txtProfileStamina = txtProfileStamina;
    this.txtProfileXp = txtProfileXp;
    this.txtWeaponSlotName = txtWeaponSlotName;
  }

  /**
   * Returns the object that was passed to bind. It is the top of the tree, not one of the 27 child
   * views, and is what an activity would pass to setContentView.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Form with no parent: the root gets no layout params from a parent during inflation and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when a parent is given. The parent then only supplies
    // layout params for the root, and the layout's own root is returned, not the parent. Attaching
    // is done separately below, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    // Attaching happens after inflation and calls parent.addView, so attachToParent true needs a
    // non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs whether or not the root was attached, so a layout that lacks one of the ids
    // surfaces here as the exception thrown by bind.
    return bind(root);
  }

  /**
   * Binds a view tree that is already inflated. Each id is searched for among the descendants of
   * rootView. rootView must be a ConstraintLayout: the cast at the return throws
   * ClassCastException, but only after all lookups have succeeded.
   */
  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block and its id is reported.
    int id;
    // id is assigned before each lookup, so after a break it still holds the id that failed. The
    // return inside the block is the only way out on success.
    missingId: {
      // Lookups run in the order the fields are declared, and that order decides which id is
      // reported. For example, if both btnProfileBack and txtProfileXp are absent, the error names
      // btnProfileBack because the search stops there.
      id = R.id.btnChangeAvatarLink;
      // findChildViewById takes its result type from the variable it is assigned to. A view that
      // has this id but a different class fails with ClassCastException, not with the missing-view
      // error.
      TextView btnChangeAvatarLink = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeAvatarLink == null) {
        break missingId;
      }

      id = R.id.btnHelpPageLink;
      TextView btnHelpPageLink = ViewBindings.findChildViewById(rootView, id);
      if (btnHelpPageLink == null) {
        break missingId;
      }

      id = R.id.btnOpenBackpackFromProfile;
      MaterialButton btnOpenBackpackFromProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenBackpackFromProfile == null) {
        break missingId;
      }

      id = R.id.btnOpenNpcsList;
      MaterialButton btnOpenNpcsList = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenNpcsList == null) {
        break missingId;
      }

      id = R.id.btnProfileBack;
      MaterialButton btnProfileBack = ViewBindings.findChildViewById(rootView, id);
      if (btnProfileBack == null) {
        break missingId;
      }

      id = R.id.cardArmorSlot;
      CardView cardArmorSlot = ViewBindings.findChildViewById(rootView, id);
      if (cardArmorSlot == null) {
        break missingId;
      }

      id = R.id.cardAvatarStats;
      CardView cardAvatarStats = ViewBindings.findChildViewById(rootView, id);
      if (cardAvatarStats == null) {
        break missingId;
      }

      id = R.id.cardWeaponSlot;
      CardView cardWeaponSlot = ViewBindings.findChildViewById(rootView, id);
      if (cardWeaponSlot == null) {
        break missingId;
      }

      id = R.id.imgArmorSlot;
      ImageView imgArmorSlot = ViewBindings.findChildViewById(rootView, id);
      if (imgArmorSlot == null) {
        break missingId;
      }

      id = R.id.imgProfileAvatar;
      ImageView imgProfileAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imgProfileAvatar == null) {
        break missingId;
      }

      id = R.id.imgWeaponSlot;
      ImageView imgWeaponSlot = ViewBindings.findChildViewById(rootView, id);
      if (imgWeaponSlot == null) {
        break missingId;
      }

      id = R.id.layoutEquippedSlots;
      LinearLayout layoutEquippedSlots = ViewBindings.findChildViewById(rootView, id);
      if (layoutEquippedSlots == null) {
        break missingId;
      }

      id = R.id.layoutProfileButtons;
      LinearLayout layoutProfileButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutProfileButtons == null) {
        break missingId;
      }

      id = R.id.layoutProfileLinks;
      LinearLayout layoutProfileLinks = ViewBindings.findChildViewById(rootView, id);
      if (layoutProfileLinks == null) {
        break missingId;
      }

      id = R.id.txtArmorSlotName;
      TextView txtArmorSlotName = ViewBindings.findChildViewById(rootView, id);
      if (txtArmorSlotName == null) {
        break missingId;
      }

      id = R.id.txtEquipmentLabel;
      TextView txtEquipmentLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtEquipmentLabel == null) {
        break missingId;
      }

      id = R.id.txtProfileAtk;
      TextView txtProfileAtk = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileAtk == null) {
        break missingId;
      }

      id = R.id.txtProfileDef;
      TextView txtProfileDef = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileDef == null) {
        break missingId;
      }

      id = R.id.txtProfileHeader;
      TextView txtProfileHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileHeader == null) {
        break missingId;
      }

      id = R.id.txtProfileHp;
      TextView txtProfileHp = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileHp == null) {
        break missingId;
      }

      id = R.id.txtProfileLevel;
      TextView txtProfileLevel = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileLevel == null) {
        break missingId;
      }

      id = R.id.txtProfileMana;
      TextView txtProfileMana = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileMana == null) {
        break missingId;
      }

      id = R.id.txtProfileName;
      TextView txtProfileName = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileName == null) {
        break missingId;
      }

      id = R.id.txtProfileRadius;
      TextView txtProfileRadius = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileRadius == null) {
        break missingId;
      }

      id = R.id.txtProfileStamina;
      TextView txtProfileStamina = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileStamina == null) {
        break missingId;
      }

      id = R.id.txtProfileXp;
      TextView txtProfileXp = ViewBindings.findChildViewById(rootView, id);
      if (txtProfileXp == null) {
        break missingId;
      }

      id = R.id.txtWeaponSlotName;
      TextView txtWeaponSlotName = ViewBindings.findChildViewById(rootView, id);
      if (txtWeaponSlotName == null) {
        break missingId;
      }

      // Reached only when all 27 lookups returned non-null. Only at this point is rootView cast to
      // ConstraintLayout.
      return new ActivityProfileBinding((ConstraintLayout) rootView, btnChangeAvatarLink,
          btnHelpPageLink, btnOpenBackpackFromProfile, btnOpenNpcsList, btnProfileBack,
          cardArmorSlot, cardAvatarStats, cardWeaponSlot, imgArmorSlot, imgProfileAvatar,
          imgWeaponSlot, layoutEquippedSlots, layoutProfileButtons, layoutProfileLinks,
          txtArmorSlotName, txtEquipmentLabel, txtProfileAtk, txtProfileDef, txtProfileHeader,
          txtProfileHp, txtProfileLevel, txtProfileMana, txtProfileName, txtProfileRadius,
          txtProfileStamina, txtProfileXp, txtWeaponSlotName);
    }
    // getResourceName turns the numeric id that failed into its full name, of the form
    // package:type/entry, such as something ending in id/txtProfileXp. The message therefore names
    // the view in the layout instead of showing an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is a NullPointerException rather than a resource exception. Code that catches
    // only Resources.NotFoundException will not intercept a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
