/*
 * Holds one flow item's child views for a RecyclerView adapter, so each view is looked up once and
 * not on every bind. The static newInstance factory looks up every child of the inflated item
 * layout by resource id and passes the results, in a fixed order, to the constructor. The
 * constructor stores each reference in a final field, and the getters hand those same references
 * back to binding code. The holder keeps no other state: it sets no text, listeners or visibility
 * itself.
 */
package com.jalrorix.flow;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorix.socialmatic_mob.R;

/**
 * Implementation of view holder for social matic flow item.
 *
 */
public class RecyclerItemFlowViewHolder extends RecyclerView.ViewHolder {

  /**
   * Reference to the card wrapping the item, found by R.id.cardView; like every other field it is
   * final, so it stays bound to this item view for the holder's life.
   */
  private final CardView cardView;

  /**
   * Layout groups that binding code can show, hide or fill as a unit; each is located by an id of
   * the same name in newInstance.
   */
  private final RelativeLayout container;
  private final LinearLayout cont_nameuser;
  private final RelativeLayout box_see;
  private final RelativeLayout box_pin;
  private final RelativeLayout container_map_cities_tags;

  /**
   * Image slots for the post photo, the map image and the author's avatar; loading images into
   * them is left to the caller.
   */
  private final ImageView photo;
  private final ImageView gmap;
  private final ImageView avatar;
  private final RelativeLayout cont_view_cool;
  private final TextView label_cool_view;
  private final TextView label_type_item;

  /**
   * Text slots for the post header and its counters; several read from ids with different names,
   * such as data_post from R.id.shot and visualizzazioni from R.id.box_visualizzazioni.
   */
  private final TextView user;
  private final TextView titolo;
  private final TextView data_post;
  private final TextView commenti;
  private final TextView accepts_offer;
  private final TextView partecipanti;
  private final TextView visualizzazioni;
  private final ImageView icon_cool;
  private final TextView cools;
  private final TextView see_counter;
  private final TextView pin_counter;

  /**
   * Two fixed rows, each an author name plus a text, so the item can show at most two comments
   * inline.
   */
  private final TextView name_user_first_comment;
  private final TextView first_comment;
  private final TextView name_user_second_comment;
  private final TextView second_comment;

  /**
   * Row of buttons looked up under R.id.container_bottoni_evento_offerta, kept apart from the
   * bottoni_foto row so each row can be toggled separately.
   */
  private final LinearLayout bottoni_evento_offerta;

  private final LinearLayout bottoni_foto;
  private final LinearLayout container_button_cities_tags;
  /**
   * Typed as a RelativeLayout, not a ProgressBar, so the layout's R.id.progressBar element must be
   * a RelativeLayout or the cast in newInstance fails.
   */
  private final RelativeLayout progressBar;
  private final Button bottone_cool;
  private final Button bottone_path;

  /**
   * Buttons from both rows are held individually, so listeners can be attached to each without
   * searching the tree again.
   */
  private final Button bottone_commenta;
  private final Button bottone_cool_foto;
  private final Button bottone_commenta_foto;
  private final Button btn_cities;
  private final Button btn_tags;
  private final ImageButton bottone_share;
  private final RelativeLayout box_cool;
  private final RelativeLayout cont_view_message;
  /**
   * Kept as plain View because only visibility or layout is needed; newInstance does no cast for
   * them, so any view type works under these ids.
   */
  private final View line_info_add;
  private final View line_info_event_offer;

  /**
   * Takes every child view as a positional argument in the order listed here, which differs from
   * the field declaration order. Many neighbouring parameters share a type such as TextView or
   * Button, so swapping two arguments still compiles but binds the wrong view to a field. Callers
   * other than newInstance must match this order exactly.
   */
  public RecyclerItemFlowViewHolder(final View parent, final RelativeLayout container,
                                    final LinearLayout cont_nameuser,
                                    final RelativeLayout box_see,
                                    final RelativeLayout box_pin,
                                    final RelativeLayout container_map_cities_tags,
                                    final ImageView photo,
                                    final ImageView gmap, final ImageView avatar,
                                    final RelativeLayout cont_view_cool,
                                    final TextView label_cool_view, final TextView user,
                                    final TextView label_type_item,
                                    final TextView titolo, final TextView data_post,
                                    final TextView commenti,
                                    final TextView name_user_first_comment,
                                    final TextView first_comment,
                                    final TextView name_user_second_comment,
                                    final TextView second_comment,
                                    final TextView accepts_offer, final TextView partecipanti,
                                    final TextView visualizzazioni,
                                    final ImageView icon_cool, final TextView cools,
                                    final TextView see_counter,
                                    final TextView pin_counter,
                                    final LinearLayout bottoni_evento_offerta,
                                    final LinearLayout bottoni_foto,
                                    final LinearLayout container_button_cities_tags,
                                    final RelativeLayout progressBar,
                                    final Button bottone_cool, final Button bottone_path,
                                    final Button bottone_commenta,
                                    final Button bottone_cool_foto,
                                    final Button bottone_commenta_foto,
                                    final Button btn_cities, final Button btn_tags,
                                    final ImageButton bottone_share,
                                    final RelativeLayout box_cool,
                                    final RelativeLayout cont_view_message,
                                    final View line_info_add,
                                    final View line_info_event_offer, final CardView cardView) {
    // Passes the inflated item root to RecyclerView.ViewHolder, which exposes it as itemView and
    // uses it when recycling.
    super(parent);


    // Each argument is stored as received, with no null check, so a view missing from the layout
    // surfaces only later, when a getter's result is used.
    this.container = container;

    this.cont_nameuser = cont_nameuser;
    this.box_see = box_see;
    this.box_pin = box_pin;
    this.container_map_cities_tags = container_map_cities_tags;

    this.photo = photo;
    this.gmap = gmap;
    this.avatar = avatar;
    this.label_cool_view = label_cool_view;
    this.cont_view_cool = cont_view_cool;

    this.user = user;
    this.label_type_item = label_type_item;
    this.titolo = titolo;
    this.data_post = data_post;
    this.commenti = commenti;

    this.name_user_first_comment = name_user_first_comment;
    this.first_comment = first_comment;
    this.name_user_second_comment = name_user_second_comment;
    this.second_comment = second_comment;

    this.accepts_offer = accepts_offer;
    this.partecipanti = partecipanti;
    this.visualizzazioni = visualizzazioni;

    this.icon_cool = icon_cool;
    this.cools = cools;

    this.see_counter = see_counter;
    this.pin_counter = pin_counter;

    this.bottoni_evento_offerta = bottoni_evento_offerta;

    this.bottoni_foto = bottoni_foto;
    this.container_button_cities_tags = container_button_cities_tags;
    this.progressBar = progressBar;
    this.bottone_cool = bottone_cool;
    this.bottone_path = bottone_path;
    this.bottone_commenta = bottone_commenta;
    this.bottone_cool_foto = bottone_cool_foto;
    this.bottone_commenta_foto = bottone_commenta_foto;
    this.btn_cities = btn_cities;
    this.btn_tags = btn_tags;

    this.bottone_share = bottone_share;
    this.box_cool = box_cool;

    this.cont_view_message = cont_view_message;
    this.line_info_add = line_info_add;
    this.line_info_event_offer = line_info_event_offer;

    // The card is assigned last, matching its last position in the parameter list.
    this.cardView = cardView;
  }

  /**
   * Builds a holder for an already inflated item view. Each child is found with
   * parent.findViewById, which searches parent and its descendants and returns null when no view
   * carries the id. Each result is then cast to the expected widget type, so a type mismatch
   * throws ClassCastException here rather than during binding.
   */
  public static RecyclerItemFlowViewHolder newInstance(final View parent) {

    // The layout root container is the first lookup; the lookups run in no required order because
    // they only read the view tree.
    final RelativeLayout container =
        (RelativeLayout) parent.findViewById(R.id.container);

    final ImageView photo = (ImageView) parent.findViewById(R.id.photo_image);
    final ImageView avatar = (ImageView) parent.findViewById(R.id.avatar);

    final TextView titolo = (TextView) parent.findViewById(R.id.titolo_testo);
    final TextView user = (TextView) parent.findViewById(R.id.user);

    // The date text lives under R.id.shot, not under an id named after the field.
    final TextView data_post = (TextView) parent.findViewById(R.id.shot);

    final RelativeLayout cont_view_cool =
        (RelativeLayout) parent.findViewById(R.id.cont_view_cool);
    final TextView label_cool_view = (TextView) parent.findViewById(R.id.label_cool_view);

    final TextView commenti = (TextView) parent.findViewById(R.id.commenti);

    // The id expression is split across lines but is still the single constant
    // R.id.name_user_first_comment.
    final TextView name_user_first_comment = (TextView) parent.findViewById(R.id
        .name_user_first_comment);

    final TextView first_comment = (TextView) parent.findViewById(R.id.first_comment);

    final TextView name_user_second_comment = (TextView) parent.findViewById(R.id
        .name_user_second_comment);

    final TextView second_comment = (TextView) parent.findViewById(R.id.second_comment);

    final ImageView icon_cool = (ImageView) parent.findViewById(R.id.icon_cool);
    final TextView cools = (TextView) parent.findViewById(R.id.cools);

    final TextView see_counter = (TextView) parent.findViewById(R.id.see_counter);
    final TextView pin_counter = (TextView) parent.findViewById(R.id.pin_counter);

    final RelativeLayout box_cool =
        (RelativeLayout) parent.findViewById(R.id.box_cool);

    // The share control is an ImageButton under R.id.share_btn, unlike the other actions, which
    // are Buttons.
    final ImageButton bottone_share =
        (ImageButton) parent.findViewById(R.id.share_btn);

    final Button bottone_cool =
        (Button) parent.findViewById(R.id.button_cool);
    final Button bottone_commenta =
        (Button) parent.findViewById(R.id.button_commenta);

    final TextView label_type_item = (TextView) parent.findViewById(R.id.label_type_item);

    // The LinearLayout casts here require those ids to be LinearLayouts in the item layout; a
    // RelativeLayout there would throw.
    final LinearLayout bottoni_evento_offerta = (LinearLayout) parent.findViewById(
        R.id.container_bottoni_evento_offerta);

    final LinearLayout container_button_cities_tags = (LinearLayout) parent.findViewById(
        R.id.container_button_cities_tags);

    final LinearLayout cont_nameuser = (LinearLayout) parent.findViewById(
        R.id.cont_nameuser);

    // Cast to RelativeLayout, so the element behind R.id.progressBar must be a container, not a
    // progress widget.
    final RelativeLayout progressBar = (RelativeLayout) parent.findViewById(
        R.id.progressBar);
    final RelativeLayout cont_view_message = (RelativeLayout) parent.findViewById(
        R.id.cont_view_message);

    // No cast, so these lookups cannot fail on type; they yield null only if the id is absent.
    final View line_info_add = parent.findViewById(R.id.line_info_add);
    final View line_info_event_offer = parent.findViewById(R.id.line_info_event_offer);

    final TextView accepts_offer = (TextView) parent.findViewById(R.id.accepts_offer);
    // Both counters come from ids prefixed with box_, while their fields drop the prefix.
    final TextView visualizzazioni = (TextView) parent.findViewById(R.id.box_visualizzazioni);
    final TextView partecipanti = (TextView) parent.findViewById(R.id.box_partecipanti);

    final Button bottone_cool_foto =
        (Button) parent.findViewById(R.id.button_cool_foto);
    // The button for bottone_path is found under R.id.button_see_the_path.
    final Button bottone_path = (Button) parent.findViewById(R.id.button_see_the_path);
    final Button bottone_commenta_foto =
        (Button) parent.findViewById(R.id.button_commenta_foto);
    final Button btn_cities =
        (Button) parent.findViewById(R.id.button_cities);
    final Button btn_tags =
        (Button) parent.findViewById(R.id.button_tags);

    final RelativeLayout box_see = (RelativeLayout) parent.findViewById(R.id.box_see);
    final RelativeLayout box_pin = (RelativeLayout) parent.findViewById(R.id.box_pin);

    final RelativeLayout container_map_cities_tags = (RelativeLayout) parent.findViewById(R.id
        .container_map_cities_tags);

    final ImageView gmap = (ImageView) parent.findViewById(R.id.gmap);

    final LinearLayout bottoni_foto = (LinearLayout) parent.findViewById(
        R.id.container_bottoni_foto);

    // findViewById also checks parent itself, so this works whether the card is the item root or a
    // descendant.
    final CardView cardView = (CardView) parent
        .findViewById(R.id.cardView);

    // Arguments are listed in the constructor's parameter order, not in the order the lookups ran;
    // any new view must be added in matching positions in both places.
    return new RecyclerItemFlowViewHolder(parent, container, cont_nameuser, box_see, box_pin,
        container_map_cities_tags, photo, gmap, avatar, cont_view_cool,
        label_cool_view, user, label_type_item, titolo, data_post, commenti, name_user_first_comment,
        first_comment, name_user_second_comment, second_comment,
        accepts_offer, partecipanti, visualizzazioni,
        icon_cool, cools, see_counter, pin_counter, bottoni_evento_offerta, bottoni_foto,
        container_button_cities_tags, progressBar, bottone_cool, bottone_path, bottone_commenta,
        bottone_cool_foto, bottone_commenta_foto, btn_cities, btn_tags, bottone_share, box_cool,
        cont_view_message, line_info_add, line_info_event_offer, cardView);
  }

  /**
   * Getters return the stored references directly, so changes made through them act on the live
   * item views of this holder.
   */
  public RelativeLayout getContainer() {
    return container;
  }

  public CardView getCardView() {
    return cardView;
  }

  public LinearLayout getCont_nameuser() {
    return cont_nameuser;
  }

  public RelativeLayout getBox_see() {
    return box_see;
  }

  public RelativeLayout getBox_pin() {
    return box_pin;
  }

  public ImageView getPhoto() {
    return photo;
  }

  public ImageView getGmap() {
    return gmap;
  }

  public ImageView getAvatar() {
    return avatar;
  }

  public RelativeLayout getCont_view_cool() {
    return cont_view_cool;
  }

  public TextView getLabel_cool_view() {
    return label_cool_view;
  }

  public TextView getUser() {
    return user;
  }

  public TextView getLabel_type_item() {
    return label_type_item;
  }

  public TextView getTitolo() {
    return titolo;
  }

  public TextView getData_post() {
    return data_post;
  }

  public TextView getCommenti() {
    return commenti;
  }

  public TextView getAccepts_offer() {
    return accepts_offer;
  }

  public TextView getPartecipanti() {
    return partecipanti;
  }

  public TextView getVisualizzazioni() {
    return visualizzazioni;
  }

  /**
   * Returns icon_cool although its name is camel case, unlike the underscore style of the
   * neighbouring getters.
   */
  public ImageView getIconCool() {
    return icon_cool;
  }

  public TextView getCools() {
    return cools;
  }

  public TextView getSee_counter() {
    return see_counter;
  }

  public TextView getPin_counter() {
    return pin_counter;
  }

  public RelativeLayout getContainer_map_cities_tags() {
    return container_map_cities_tags;
  }

  public LinearLayout getBottoni_evento_offerta() {
    return bottoni_evento_offerta;
  }

  public LinearLayout getBottoni_foto() {
    return bottoni_foto;
  }

  public LinearLayout getContainer_button_cities_tags() {
    return container_button_cities_tags;
  }

  public RelativeLayout getProgressBar() {
    return progressBar;
  }

  public Button getBottone_cool() {
    return bottone_cool;
  }

  public Button getBottone_path() {
    return bottone_path;
  }

  public Button getBottone_commenta() {
    return bottone_commenta;
  }

  public Button getBottone_cool_foto() {
    return bottone_cool_foto;
  }

  public Button getBottone_commenta_foto() {
    return bottone_commenta_foto;
  }

  public Button getBtn_cities() {
    return btn_cities;
  }

  public Button getBtn_tags() {
    return btn_tags;
  }

  public ImageButton getBottone_share() {
    return bottone_share;
  }

  public RelativeLayout getBox_cool() {
    return box_cool;
  }

  public RelativeLayout getCont_view_message() {
    return cont_view_message;
  }

  public View getLine_info_add() {
    return line_info_add;
  }

  /**
   * Returns the line_info_event_offer view, the second plain-View divider found in newInstance; it
   * can be null if the layout lacks that id.
   */
  public View getline_info_event_offer() {
    return line_info_event_offer;
  }

  /**
   * Getters for the two inline comment rows; binding code fills the first pair before the second
   * and can hide either row when fewer comments exist.
   */
  public TextView getName_user_first_comment() {
    return name_user_first_comment;
  }

  public TextView getFirst_comment() {
    return first_comment;
  }

  public TextView getName_user_second_comment() {
    return name_user_second_comment;
  }

  /**
   * Last getter; it returns second_comment as stored, or null if R.id.second_comment was absent
   * from the layout.
   */
  public TextView getSecond_comment() {
    return second_comment;
  }
}
