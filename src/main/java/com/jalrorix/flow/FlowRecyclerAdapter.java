/*
 * Turns a shared list of Flow items (photos, events and offers) into RecyclerView rows, with one
 * loader footer row after the last item whenever the list is not empty. onBindViewHolder stores
 * the row's Flow in the shared item field and passes a type string to ItemCommonFields. That
 * method fills the fields every row has, then hands off to GetEvent, GetOffer or GetPhoto for the
 * type-specific views. Click listeners open detail, map or comment screens, or a share dialog. A
 * cool tap goes through CoolListener and MakeCool, and the WebService reply is routed back into
 * OnWSRequestComplete, which updates the row's views and the Flow item through instance fields set
 * for that request.
 */
package com.jalrorix.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorix.adapters.CustomShareButtonAdapter;
import com.jalrorix.callbacks.PicassoCallbackOne;
import com.jalrorix.comments.FlowCommentsActivity;
import com.jalrorix.device.DeviceSM;
import com.jalrorix.event.EventDetailActivity;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.interfaces.CommentFlowItem;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.listeners.PhotoActionListener;
import com.jalrorix.listeners.TagsListener;
import com.jalrorix.listeners.UserInfoListener;
import com.jalrorix.maps.MapFlowActivity;
import com.jalrorix.offers.OfferDetailActivity;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.user.User;
import com.jalrorix.utilities.BehanceClickListener;
import com.jalrorix.utilities.FacebookOnClickListener;
import com.jalrorix.utilities.QuotesUtilities;
import com.jalrorix.utilities.SuggestOnSocialmaticClickListener;
import com.jalrorix.utilities.TwitterOnClickListener;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the WebService callback itself; MakeCool wraps this adapter in an anonymous callback
 * that restores per-request state before forwarding here.
 */
public class FlowRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements WebService.WebServiceCallbackInterface {

	/**
	 * Context used for resources, Picasso loads, starting activities and the web service.
	 */
	private Activity				activity;
	private Graphics				graph;
	/**
	 * Drawable resource ids for the fallback avatars, chosen by gender in ItemCommonFields when an
	 * item has no profile photo URL.
	 */
	private int						acc_ph1, acc_ph2, acc_ph3;
	private MediaPlayer				mp;
	/**
	 * Header and name-bar backgrounds loaded once in the constructor and reused by every bind.
	 */
	private Drawable				label_type_event, label_type_offer, label_name_user, label_name_user_no_radius;
	/**
	 * Localized labels read once; the singular or plural form is chosen per row from a count, and
	 * some are format strings filled with a number.
	 */
	private String					label_partecipanti, label_partecipante, label_visualizzazioni, label_visualizzazione, label_offerta_accettata, label_offerte_accettate, label_commento_singolare, label_commento_plurale, label_cool_view_singular_str, label_cool_view_plural_str, label_all_cities, label_all_tags;
	private Drawable				button_cities_tag_disabled;
	/**
	 * One Calendar shared by all binds; each bind overwrites its time before formatting, so it
	 * only holds the date of the row bound last.
	 */
	private Calendar				calend;
	/**
	 * Short date format in the device locale, used for each row's post date.
	 */
	private DateFormat				formatter;
	/**
	 * Both values come from the same gmap_dimension integer resource.
	 */
	private int						larghezza_qr, altezza_qr;
	private float					density;

	private AnimationDrawable		animation;
	/**
	 * Dialog kind strings handed to TagsListener so the city and tag buttons open their own dialog
	 * variant.
	 */
	private static String			cities_type_dialog	= "cities", tags_type_dialog = "tags";
	/**
	 * Photo sizes derived in the constructor from the display resolution minus the card margins.
	 */
	private int						resolution_device, placeholder_picasso, width_without_margin = 0, effect_size_x, proportion_vertical, proportion_horizontal;
	/**
	 * Set to this in the constructor so the anonymous callback in MakeCool can forward to the
	 * adapter.
	 */
	private WebService.WebServiceCallbackInterface	callback;

	/**
	 * Typefaces are created from assets once and applied to row views on every bind.
	 */
	private Typeface				LucidaRegular;

	private Typeface				LucidaBold;

	private Typeface				Tahoma;

	/**
	 * Played on the cool counter each time a cool reply with status 200 is handled.
	 */
	private final Animation			myAnimation;
	/**
	 * Rounded-corner transformation (80 dp radius, not oval) applied to every avatar load.
	 */
	private Transformation			mTransformation;
	/**
	 * Static references to views of the last photo row opened in detail; curr_visualizzazioni is
	 * instead set to the views counter of the last event row bound.
	 */
	public static TextView			num_comments_flow, text_cools_flow, curr_visualizzazioni;
	public static Button			btn_cool_flow;
	/**
	 * The cool counter of the row whose cool request is being handled; set by CoolListener and
	 * restored from the reply wrapper before OnWSRequestComplete reads it.
	 */
	private TextView				curr_text_view = null;
	/**
	 * The cool button of the row whose request is in flight; disabled on tap and re-enabled by
	 * OnWSRequestComplete.
	 */
	private Button					cool_button;
	public static View				current_btn_comment;
	/**
	 * Static list shared with other code; removeFrom and OnWSRequestComplete both index into it.
	 */
	public static ArrayList<Flow>	data;
	public static RelativeLayout	box_cools_flow;
	/**
	 * Cool box and label box of the pending row, taken from indexes 1 and 3 of the cool button's
	 * tag array.
	 */
	private RelativeLayout			current_box_cool, box_label_cool_view_item = null;
	public ImageView				iconCool;

	/**
	 * Index into data of the item whose cool reply is being applied.
	 */
	private int						curr_position = 0;
	/**
	 * Cool label of the pending row, taken from index 2 of the cool button's tag array.
	 */
	private TextView				label_cool_view_item;

	/**
	 * Tag placed on comment buttons so CommentsListener can read the object type and id without
	 * touching data.
	 */
	public static class CommentHolder {
		public String	temp_object_type;
		public String	temp_photo_id;
	}

	/**
	 * Footer rows use type 0 and item rows type 1; onCreateViewHolder chooses the layout from
	 * these.
	 */
	private static final int		TYPE_ITEM = 1, TYPE_FOOTER = 0;
	/**
	 * Holds the original photo URL of the row being bound; it is also the first segment of the
	 * share tag.
	 */
	private String					url = "";

	/**
	 * The Flow being bound; onBindViewHolder sets it before ItemCommonFields, and the Get methods
	 * read it too, so the calls must stay in that order. Listeners copy the values they need at
	 * bind time instead of reading this field later.
	 */
	private Flow					item;

	/**
	 * Loads fonts, drawables, strings, the click sound and the cool animation once, so binding
	 * only reads fields; it also computes the photo sizes used by ItemCommonFields.
	 */
	public FlowRecyclerAdapter(ArrayList<Flow> data, Activity activity) {
		FlowRecyclerAdapter.data = data;
		this.activity = activity;

		graph = new Graphics(activity);
		// set fonts
		LucidaRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeRegular.ttf");
		LucidaBold = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaGrandeBold.ttf");
		Tahoma = Typeface.createFromAsset(activity.getAssets(), "fonts/Tahoma.ttf");

		acc_ph1 = R.drawable.account_photo_1;
		acc_ph2 = R.drawable.account_photo_2;
		acc_ph3 = R.drawable.account_photo_3;

		// Loaded once and reused for every cool reply.
		myAnimation = AnimationUtils.loadAnimation(activity, R.anim.textview_cool_animation);

		mTransformation = new RoundedTransformationBuilder().cornerRadiusDp(80).oval(false).build();
		// Sound played after each successful cool or uncool reply.
		mp = MediaPlayer.create(activity, R.raw.buttoncool);

		// drawables
		label_type_event = this.activity.getResources().getDrawable(R.drawable.style_generic_header_event);
		label_type_offer = this.activity.getResources().getDrawable(R.drawable.style_generic_header_offer);
		label_name_user = this.activity.getResources().getDrawable(R.drawable.style_generic_name_flow);
		label_name_user_no_radius = this.activity.getResources().getDrawable(R.drawable.style_generic_name_noradius_flow);
		// end drawables

		// stringhe
		label_commento_singolare = this.activity.getResources().getString(R.string.comment_view_singular);
		label_commento_plurale = this.activity.getResources().getString(R.string.comment_view_plural);

		label_all_cities = this.activity.getResources().getString(R.string.all_cities);
		label_all_tags = this.activity.getResources().getString(R.string.all_tags);

		label_partecipanti = this.activity.getResources().getString(R.string.partecipanti);
		label_partecipante = this.activity.getResources().getString(R.string.partecipante);
		label_visualizzazioni = this.activity.getResources().getString(R.string.visualizzazioni);
		label_visualizzazione = this.activity.getResources().getString(R.string.visualizzazione);
		label_offerta_accettata = this.activity.getResources().getString(R.string.offerta_accettata);
		label_offerte_accettate = this.activity.getResources().getString(R.string.offerte_accettate);

		button_cities_tag_disabled = this.activity.getResources().getDrawable(R.drawable.style_button_blue_disabled);

		label_cool_view_singular_str = this.activity.getResources().getString(R.string.cool_for_singular);
		label_cool_view_plural_str = this.activity.getResources().getString(R.string.cool_for_plural);

		graph = new Graphics(activity);

		// The current time set here is overwritten before every use.
		calend = Calendar.getInstance();// recupera data attuale
		formatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

		larghezza_qr = activity.getResources().getInteger(R.integer.gmap_dimension);
		altezza_qr = activity.getResources().getInteger(R.integer.gmap_dimension);
		// Screen density, passed with the gmap size to Generics.getSizeResized.
		density = activity.getResources().getDisplayMetrics().density;

		resolution_device = DeviceSM.DisplayResolution(activity);
		placeholder_picasso = R.drawable.placeholder_detail_view;

		// Removes the outer card gap on both sides; with resolution_device 1080 and a 16 px gap
		// this gives 1080 - 32 = 1048.
		width_without_margin = resolution_device - (int) (2 * activity.getResources().getDimension(R.dimen.gap_outside_card_view));

		effect_size_x = (width_without_margin);
		// Integer division runs before the multiplication: for 1048, vertical is 524 * 3 = 1572
		// and horizontal is 349 * 2 = 698, so the 3:2 and 2:3 ratios are only approximate.
		proportion_vertical = (effect_size_x / 2) * 3;
		proportion_horizontal = (effect_size_x / 3) * 2;

		// Two-element array starting as the gmap width and height, handed to
		// Generics.getSizeResized with the density.
		size = new int[] { larghezza_qr, altezza_qr };
		Generics.getSizeResized(size, larghezza_qr, altezza_qr, density);

		// Lets MakeCool's anonymous callback reach this adapter's OnWSRequestComplete without an
		// outer-class reference at each use.
		callback = this;

	}

	/**
	 * Inflates the item or footer layout by view type; getItemViewType only returns 0 or 1, so the
	 * null branch does not run for its results.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
		final RecyclerView.ViewHolder holder;
		final View view;
		// Catch for the view holder creation
		if (viewType == TYPE_ITEM) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_flow, parent, false);
			// The item holder is built through its newInstance factory from the inflated view.
			holder = RecyclerItemFlowViewHolder.newInstance(view);
		} else if (viewType == TYPE_FOOTER) {
			// Each footer created is kept in the static footerView, replacing the previous one, so
			// other code can reach the loader view.
			footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout._loader_footer, parent, false);
			holder = new RecyclerFooterFlowViewHolder(footerView);
		} else {
			holder = null;
		}
		return holder;
	}

	public static View footerView = null;

	/**
	 * Item rows are filled and their fonts set again on every bind; the footer needs no
	 * per-position data.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int pos) {
		if (viewHolder instanceof RecyclerItemFlowViewHolder) {
			final RecyclerItemFlowViewHolder holder = (RecyclerItemFlowViewHolder) viewHolder;

			final String object;

			// Must be assigned before ItemCommonFields, which reads the item from this field
			// rather than from a parameter.
			item = data.get(pos);

			// Maps the server object_type to the type string that later picks GetOffer, GetEvent
			// or GetPhoto and the ItemDetailListener branch; "classified" becomes "offer", and
			// anything other than classified or event is treated as a photo.
			if (item.object_type.equalsIgnoreCase("classified")) {
				object = "offer";
				ItemCommonFields(object, pos, holder);
			} else if (item.object_type.equalsIgnoreCase("event")) {
				object = "event";
				ItemCommonFields(object, pos, holder);
			} else {
				object = "photo";
				ItemCommonFields(object, pos, holder);
			}

			/*
			 * FONT : inizio
			 */

			/*
			 * SET FONT : LUCIDA BOLD : inizio
			 */
			View[] itemTextFlowLucidaBold = { holder.getUser(), holder.getBtn_cities(), holder.getBtn_tags(), holder.getLabel_cool_view(), holder.getCommenti(), holder.getName_user_first_comment(), holder.getName_user_second_comment() };
			// Bold font for user names, the city and tag buttons, the cool label and the comment
			// header.
			graph.SetFontRunOnce(itemTextFlowLucidaBold, -1, LucidaBold, "setpaint");
			/*
			 * SET FONT : LUCIDA BOLD : fine
			 */

			/*
			 * SET FONT : LUCIDA REGULAR : inizio
			 */
			View[] itemTextFlowLucidaRegular = { holder.getLabel_type_item(), holder.getTitolo(), holder.getData_post(), holder.getSee_counter(), holder.getCools(), holder.getPin_counter(), holder.getAccepts_offer(), holder.getVisualizzazioni(), holder.getPartecipanti(), holder.getBottone_cool_foto(), holder.getBottone_path(), holder.getBottone_commenta_foto(), holder.getBottone_cool(), holder.getBottone_commenta() };
			graph.SetFontRunOnce(itemTextFlowLucidaRegular, -1, LucidaRegular, "setpaint");
			/*
			 * SET FONT : LUCIDA REGULAR : fine
			 */

			View[] itemTextCommentTahoma = { holder.getFirst_comment(), holder.getSecond_comment() };
			// Comment bodies use Tahoma, unlike the rest of the row.
			graph.SetFontRunOnce(itemTextCommentTahoma, -1, Tahoma, "setpaint");

			/*
			 * FONT : fine
			 */

		} else if (viewHolder instanceof RecyclerFooterFlowViewHolder) {
			// The footer shows only the loader layout, so there is nothing to bind.
			final RecyclerFooterFlowViewHolder footer = (RecyclerFooterFlowViewHolder) viewHolder;
		}
	}

	/**
	 * Filled in the constructor from the gmap dimension pair.
	 */
	private int[]		size;

	/**
	 * Adds one slot for the footer only when there are items: null or empty data gives 0, and 5
	 * items give 6, with the footer at position 5.
	 */
	@Override
	public int getItemCount() {
		// one extra position for the loader footer when there are items
		return data == null ? 0 : data.isEmpty() ? data.size() : data.size() + 1;

	}

	@Override
	public int getItemViewType(int position) {
		// Only the last adapter position is a footer; every other position maps to an item at the
		// same index in data.
		return isPositionFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
	}

	private boolean isPositionFooter(int position) {
		// Relies on getItemCount: with n items the footer sits at index n, which is one past the
		// last data index.
		return position == getItemCount() - 1;
	}

	/**
	 * Truncates data from position to the end, then refreshes the whole list. For size 10 and
	 * position 7 it removes indexes 9, 8 and 7, leaving 7 items.
	 */
	public void removeFrom(int position) {
		final int size = data.size();
		// Walks backwards so each removal takes the current last element and no index shifts; a
		// position at or past the size removes nothing, and a negative one reaches remove(-1),
		// which throws.
		for (int i = size - 1; i >= position; i--) {
			data.remove(i);
		}
		// A full refresh also moves the footer, since getItemCount depends on the new size.
		notifyDataSetChanged();
	}

	/**
	 * Fills the fields shared by every item type, then dispatches on type. The whole body runs in
	 * one try block, so any exception (for example a non-numeric counter) stops binding at that
	 * point and leaves the remaining views with whatever a recycled row last showed.
	 */
	private void ItemCommonFields(final String type, final int pos, final RecyclerItemFlowViewHolder holder) {
		try {

			// Middle fallback avatar, used when the gender is neither M nor W.
			int avatar_locale = acc_ph2;

			final int comments_total;

			String avatar_url, numOfCool;
			String poster_username_comment_one, poster_username_comment_two;

			String titolo_item;

			String msg_comment = "";
			String orientation;

			// Only "vertical", in any letter case, gets the tall size; every other value,
			// including an empty one, gets the wide size.
			orientation = item.image_orientation.toLowerCase();
			// Stored in the url field so the same value can later lead the share tag.
			url = item.originalphoto_url;

			// orientation vertical = width / 2 * 3
			if (orientation.equals("vertical"))
			{
				// The existing LayoutParams are changed in place, so requestLayout below is needed
				// for the new size to take effect.
				holder.getPhoto().getLayoutParams().height = proportion_vertical;
				holder.getPhoto().getLayoutParams().width = effect_size_x;
			}
			else
			{
				// orientation horizontal = width / 3 * 2
				holder.getPhoto().getLayoutParams().height = proportion_horizontal;
				holder.getPhoto().getLayoutParams().width = effect_size_x;
			}
			// Must run after both size changes so the photo is measured again before Picasso's
			// fit() reads its size.
			holder.getPhoto().requestLayout();

			// fit() scales the image to the photo view's laid-out size, which is why the size is
			// set first.
			Picasso.with(activity).load(url)
			        .fit()
			        .into(holder.getPhoto());

			
			// ItemDetailListener's photo branch reads this holder back from the clicked view's
			// tag.
			holder.getPhoto().setTag(holder);
			// Uses the five-argument constructor, so the photo URL and orientation extras are sent
			// as empty strings.
			holder.getPhoto().setOnClickListener(new ItemDetailListener(type, item.object_id, item.object_type, item.object_title, pos));

			// recover avatar profile
			avatar_url = item.subject_photo_profile_url;
			// An empty profile URL falls back to a bundled avatar picked by gender, ignoring
			// letter case: "M" gives acc_ph3, "W" gives acc_ph1, and anything else acc_ph2.
			if (avatar_url.equals("")) {
				String gender = item.subject_user_gender;
				if (gender.equalsIgnoreCase("M"))
					avatar_locale = acc_ph3;
				else if (gender.equalsIgnoreCase("W"))
					avatar_locale = acc_ph1;
				else
					avatar_locale = acc_ph2;
				Picasso.with(activity).load(avatar_locale).noFade().transform(mTransformation).into(holder.getAvatar(), new PicassoCallbackOne(holder.getAvatar()));
			} else
				Picasso.with(activity).load(avatar_url).noFade().transform(mTransformation).into(holder.getAvatar(), new PicassoCallbackOne(holder.getAvatar()));
			// Avatar and user name both open the same user info listener built from subject_id.
			holder.getAvatar().setOnClickListener(new UserInfoListener(activity, String.valueOf(item.subject_id), null, null));

			// recover item title
			titolo_item = Html.fromHtml(item.object_title).toString();

			// The title has had HTML removed; the same plain text also goes into the share tag.
			holder.getTitolo().setText(titolo_item);

			// assign user's name to the views
			holder.getUser().setText(item.subject_username);

			// get comment metadata
			CommentFlowItem[] currComments = item.comments;

			// At most the first two comments are shown. One comment uses the singular label; two
			// or more use the plural label formatted with the item's comment_counter rather than
			// the array length; none hides the block. A poster named "user_deleted" is shown with
			// the localized user_deleted string.
			comments_total = currComments.length;
			String userDeleted = activity.getString(R.string.user_deleted);
			if (comments_total == 1) {
				msg_comment = label_commento_singolare;
				holder.getCont_view_message().setVisibility(View.VISIBLE);
				poster_username_comment_one = currComments[0].poster_username;
				holder.getName_user_first_comment().setText(poster_username_comment_one.equalsIgnoreCase("user_deleted") ? userDeleted : poster_username_comment_one);
				QuotesUtilities.setupMentionsHashtagsLinkIntentAndDisplayEmoticon(currComments[0].body, holder.getFirst_comment(), activity);
				holder.getName_user_first_comment().setVisibility(View.VISIBLE);
				holder.getFirst_comment().setVisibility(View.VISIBLE);

				// The second-comment views must be hidden here because a recycled row may still
				// show two comments.
				holder.getName_user_second_comment().setVisibility(View.GONE);
				holder.getSecond_comment().setVisibility(View.GONE);
			} else if (comments_total > 1) {
				String num_commenti = item.comment_counter;
				// comment_counter goes through graph.manageNum before being inserted into the
				// plural format string.
				msg_comment = String.format(label_commento_plurale, graph.manageNum(num_commenti));
				holder.getCont_view_message().setVisibility(View.VISIBLE);
				poster_username_comment_one = currComments[0].poster_username;
				holder.getName_user_first_comment().setText(poster_username_comment_one.equalsIgnoreCase("user_deleted") ? userDeleted : poster_username_comment_one);
				QuotesUtilities.setupMentionsHashtagsLinkIntentAndDisplayEmoticon(currComments[0].body, holder.getFirst_comment(), activity);
				holder.getName_user_first_comment().setVisibility(View.VISIBLE);
				holder.getFirst_comment().setVisibility(View.VISIBLE);

				poster_username_comment_two = currComments[1].poster_username;
				holder.getName_user_second_comment().setText(poster_username_comment_two.equalsIgnoreCase("user_deleted") ? userDeleted : poster_username_comment_two);
				QuotesUtilities.setupMentionsHashtagsLinkIntentAndDisplayEmoticon(currComments[1].body, holder.getSecond_comment(), activity);
				holder.getName_user_second_comment().setVisibility(View.VISIBLE);
				holder.getSecond_comment().setVisibility(View.VISIBLE);
			} else {
				// No comments: every comment view is hidden, and msg_comment stays empty for the
				// header.
				holder.getCont_view_message().setVisibility(View.GONE);
				holder.getName_user_first_comment().setVisibility(View.GONE);
				holder.getFirst_comment().setVisibility(View.GONE);

				holder.getName_user_second_comment().setVisibility(View.GONE);
				holder.getSecond_comment().setVisibility(View.GONE);
			}
			holder.getCommenti().setText(msg_comment);
			// A value of "1" makes the Get methods show the uncool style and text; any other value
			// shows the cool style.
			String user_cool_flag = item.user_cool.toString();

			/*
			 * LISTENER COMMENTS : inizio
			 */
			final CommentHolder obj_comment = new CommentHolder();
			// Copies the type and id at bind time, so the comment listeners do not depend on the
			// shared item field later.
			obj_comment.temp_object_type = item.object_type;
			String photo_Id = item.object_id;
			obj_comment.temp_photo_id = photo_Id;
			holder.getCommenti().setTag(obj_comment);
			holder.getCommenti().setEnabled(true);
			// Re-enabling is needed because CommentsListener disables the view on each tap.
			holder.getCommenti().setOnClickListener(new CommentsListener(pos));

			// Comparing references works here because type always comes from the string literals
			// in onBindViewHolder, which Java interns.
			if (type == "event") {
				curr_visualizzazioni = holder.getVisualizzazioni();
			}

			holder.getUser().setOnClickListener(new UserInfoListener(activity, String.valueOf(item.subject_id), null, null));

			// struttura url + object type + qr details + item title + item id
			holder.getBottone_share().setTag(url + "<>" + item.object_type + "<>" + item.qr_details + "<>" + titolo_item + "<>" + item.object_id);
			// The poster's subject_id is compared with the stored user id when the share dialog
			// opens, to decide which providers are offered.
			holder.getBottone_share().setOnClickListener(
					new ShareFlowOnClickListener(activity, item.subject_id, User.GetDataWithKeyAndEncrypt(activity, "SocialMatic_userId")));

			numOfCool = item.object_cools.toString();
			// The counter text goes through graph.manageNum, while the cool label below uses the
			// raw value.
			holder.getCools().setText(graph.manageNum(numOfCool));
			// + object type + item id + action type + counter
			holder.getBox_cool().setTag(item.object_type + "<>" + item.object_id + "<>" + "get-coolers" + "<>" + holder.getCools());
			// PhotoActionListener is built with only the activity, so these tags carry the object
			// type, id and the get-coolers action.
			holder.getCont_view_cool().setTag(item.object_type + "<>" + item.object_id + "<>" + "get-coolers" + "<>" + holder.getCools());
			// Listeners are added only for a positive count and cleared otherwise, so a recycled
			// row does not keep a previous item's listener; a non-numeric object_cools throws and
			// stops the bind.
			if (Integer.parseInt(item.object_cools) > 0) {
				holder.getBox_cool().setOnClickListener(new PhotoActionListener(activity));
				holder.getCont_view_cool().setOnClickListener(new PhotoActionListener(activity));
			} else {
				holder.getBox_cool().setOnClickListener(null);
				holder.getCont_view_cool().setOnClickListener(null);
			}

			// Only exactly 1 uses the singular label; 0 and higher counts use the plural one.
			if (Integer.parseInt(item.object_cools) == 1) {
				holder.getLabel_cool_view().setText(String.format(label_cool_view_singular_str, numOfCool));
			} else
				holder.getLabel_cool_view().setText(String.format(label_cool_view_plural_str, numOfCool));
			// The type string picks the branch; event and offer hide the photo buttons, and photos
			// also get the path button.
			if (type == "event") {
				GetEvent(user_cool_flag, obj_comment, pos, holder);
			} else if (type == "offer") {
				GetOffer(user_cool_flag, obj_comment, pos, holder);
			} else {

				GetPhoto(user_cool_flag, obj_comment, pos, holder);
				// Photo rows open the map screen from the path button with the photo URL and
				// orientation included.
				holder.getBottone_path().setEnabled(true);
				holder.getBottone_path().setOnClickListener(
						new ItemDetailListener("paths", item.object_id, item.object_type, item.object_title, item.photo_url, item.image_orientation, pos));

			}
		} catch (Exception ex) {
			// Binding errors are logged and swallowed, so a bad item leaves its row partly filled
			// instead of crashing the list.
			Log.e("FlowRecyclerAdapter", "Errore nel metodo ItemCommonFields (" + ex.toString() + ")");
			ex.printStackTrace();
		}

	}

	/**
	 * Sets up an event row: event header, map container without the city and tag buttons, views
	 * and participants counters, and the shared cool and comment buttons. Views hidden at the
	 * start may be shown again further down, for example the map when the item has an upload city.
	 */
	private void GetEvent(final String user_cool_flag, final CommentHolder obj_comment, final int pos, final RecyclerItemFlowViewHolder holder) {
		try {
			// setBackgroundDrawable shares the one drawable loaded in the constructor across rows.
			holder.getLabel_type_item().setBackgroundDrawable(label_type_event);
			holder.getLabel_type_item().setVisibility(View.VISIBLE);
			holder.getLabel_type_item().setText(R.string.circle_event_str);

			holder.getContainer_map_cities_tags().setVisibility(View.VISIBLE);
			holder.getContainer_button_cities_tags().setVisibility(View.GONE);

			// The map starts hidden and is shown only below when an upload city exists, so a
			// recycled row does not keep an old map.
			holder.getGmap().setVisibility(View.GONE);
			holder.getBox_see().setVisibility(View.GONE);
			holder.getBox_pin().setVisibility(View.GONE);

			// Event and offer rows share this info line; GetPhoto hides it.
			holder.getline_info_event_offer().setVisibility(View.VISIBLE);

			holder.getAccepts_offer().setVisibility(View.GONE);
			holder.getVisualizzazioni().setVisibility(View.VISIBLE);
			holder.getPartecipanti().setVisibility(View.VISIBLE);

			holder.getData_post().setVisibility(View.VISIBLE);

			// Event and offer rows use the name background without radius; photos use the rounded
			// one.
			holder.getCont_nameuser().setBackgroundDrawable(label_name_user_no_radius);
			holder.getBottoni_evento_offerta().setVisibility(View.GONE);

			/*
			 * SHOW EVENT COOL
			 */
			if (user_cool_flag.equals("1")) {
				// A fresh drawable is loaded for each bind here, unlike the header drawables
				// cached in fields.
				Drawable res_orange = activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_orange_item);
				holder.getBottone_cool().setBackgroundDrawable(res_orange);
				holder.getBottone_cool().setText(R.string.uncool);
			} else {
				Drawable res = activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_item_selector);
				holder.getBottone_cool().setBackgroundDrawable(res);
				holder.getBottone_cool().setText(R.string.cool);
			}
			/*
			 * SHOW EVENT COOL : fine
			 */

			holder.getBottoni_foto().setVisibility(View.GONE);
			// The event and offer button bar is shown at this point, after being hidden above.
			holder.getBottoni_evento_offerta().setVisibility(View.VISIBLE);
			// A separate try block so a failure loading the map does not stop the date, counters
			// and listeners from being set.
			try {
				if (activity != null) {
					String upload_city = item.upload_city.toString();
					// Only a non-empty upload city shows the map and makes it open the map screen.
					if (upload_city != null && !upload_city.isEmpty()) {
						holder.getGmap().setVisibility(View.VISIBLE);
						holder.getGmap().setOnClickListener(
								new ItemDetailListener("paths", item.object_id, item.object_type, item.object_title, item.photo_url, item.image_orientation, pos));
						// The map image URL comes from the item; the callback takes the map view
						// and a true flag.
						Picasso.with(activity).load(item.map_upload_img_url.toString()).noFade().into(holder.getGmap(), new PicassoCallbackOne(holder.getGmap(), true));
					}
				}
			} catch (Exception ex) {
				Log.e("FlowRecyclerAdapter", ex.toString());
			}

			// upload_date holds seconds; appending "000" turns it into milliseconds as text, for
			// example "1700000000" becomes 1700000000000.
			calend.setTimeInMillis(Long.valueOf(item.upload_date + "000"));
			holder.getData_post().setText(formatter.format(calend.getTime()));

			// Exactly 1 uses the singular participant label; every other count uses the plural
			// one.
			if (Integer.parseInt(item.attended_users) == 1)
				holder.getPartecipanti().setText(item.attended_users + " " + label_partecipante);
			else
				holder.getPartecipanti().setText(item.attended_users + " " + label_partecipanti);

			// This test is true for 1 and for negative values; 0 and counts above 1 get the plural
			// label.
			if (Integer.parseInt(item.views) != 0 && Integer.parseInt(item.views) <= 1)
				holder.getVisualizzazioni().setText(item.views + " " + label_visualizzazione);
			else // 0 o piu' visualizzazioni
				holder.getVisualizzazioni().setText(item.views + " " + label_visualizzazioni);

			// Stores the cool flag under the button's own id as key; MakeCool reads it to choose
			// the cool or uncool endpoint and then flips it.
			holder.getBottone_cool().setTag(holder.getBottone_cool().getId(), user_cool_flag);

			holder.getBottone_cool_foto().setTag(holder.getBottone_cool_foto().getId(), user_cool_flag);
			// Order matters: CoolListener reads index 0 as the counter, 1 as the cool box, 2 as
			// the label and 3 as the label box.
			Object[] aryObjTag = new Object[] { holder.getCools(), holder.getBox_cool(), holder.getLabel_cool_view(), holder.getCont_view_cool() };
			holder.getBottone_cool().setTag(aryObjTag);
			// The listener receives the type, id and adapter position needed for the request and
			// its reply.
			holder.getBottone_cool().setOnClickListener(new CoolListener(item.object_type, item.object_id, pos));
			// CommentsListener reads this CommentHolder tag when tapped.
			holder.getBottone_commenta().setTag(obj_comment);
			holder.getBottone_commenta().setEnabled(true);
			holder.getBottone_commenta().setOnClickListener(new CommentsListener(pos));
		} catch (Exception ex) {
			Log.e("FlowRecyclerAdapter", "Errore nel metodo GetEvent (" + ex.toString() + ")");
			ex.printStackTrace();
		}

	}

	/**
	 * Sets up an offer row: offer header, no map container, the accepted-offers counter instead of
	 * views and participants, and the same cool and comment wiring as events.
	 */
	private void GetOffer(final String user_cool_flag, final CommentHolder obj_comment, final int pos, final RecyclerItemFlowViewHolder holder) {
		try {
			holder.getLabel_type_item().setBackgroundDrawable(label_type_offer);

			holder.getLabel_type_item().setText(R.string.circle_offer_str);
			holder.getLabel_type_item().setVisibility(View.VISIBLE);

			// Hiding the whole container also hides the map and the city and tag buttons for
			// offers.
			holder.getContainer_map_cities_tags().setVisibility(View.GONE);

			holder.getBox_see().setVisibility(View.GONE);
			holder.getBox_pin().setVisibility(View.GONE);

			holder.getData_post().setVisibility(View.VISIBLE);
			holder.getline_info_event_offer().setVisibility(View.VISIBLE);
			holder.getAccepts_offer().setVisibility(View.VISIBLE);
			holder.getVisualizzazioni().setVisibility(View.GONE);
			holder.getPartecipanti().setVisibility(View.GONE);

			// Photo buttons are hidden because offers use the event and offer button bar.
			holder.getCont_nameuser().setBackgroundDrawable(label_name_user_no_radius);
			holder.getBottoni_foto().setVisibility(View.GONE);
			holder.getBottoni_evento_offerta().setVisibility(View.GONE);

			/*
			 * SHOW OFFER COOL
			 */
			if (user_cool_flag.equals("1")) {
				// "1" shows the orange uncool style; any other flag shows the cool selector.
				Drawable res_orange = activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_orange_item);
				holder.getBottone_cool().setBackgroundDrawable(res_orange);
				holder.getBottone_cool().setText(R.string.uncool);
			} else {
				Drawable res = activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_item_selector);
				holder.getBottone_cool().setBackgroundDrawable(res);
				holder.getBottone_cool().setText(R.string.cool);
			}
			/*
			 * SHOW OFFER COOL : fine
			 */
			holder.getBottoni_evento_offerta().setVisibility(View.VISIBLE);
			// Same seconds-to-milliseconds step as in GetEvent.
			calend.setTimeInMillis(Long.valueOf(item.upload_date + "000"));
			holder.getData_post().setText(formatter.format(calend.getTime()));
			// Exactly 1 accepting user uses the singular label; 0 and higher counts use the plural
			// one.
			if (Integer.parseInt(item.accepting_users) == 1)
				holder.getAccepts_offer().setText(item.accepting_users + " " + label_offerta_accettata);
			else
				holder.getAccepts_offer().setText(item.accepting_users + " " + label_offerte_accettate);

			// The cool flag is stored under the button id key, as in GetEvent.
			holder.getBottone_cool().setTag(holder.getBottone_cool().getId(), user_cool_flag);

			// Same four-view order that CoolListener expects.
			Object[] aryObjTag = new Object[] { holder.getCools(), holder.getBox_cool(), holder.getLabel_cool_view(), holder.getCont_view_cool() };
			holder.getBottone_cool().setTag(aryObjTag);
			// Offer rows use the shared cool button, not the photo one.
			holder.getBottone_cool().setOnClickListener(new CoolListener(item.object_type, item.object_id, pos));
			holder.getBottone_commenta().setTag(obj_comment);
			holder.getBottone_commenta().setEnabled(true);
			holder.getBottone_commenta().setOnClickListener(new CommentsListener(pos));
		} catch (Exception ex) {
			Log.e("FlowRecyclerAdapter", "Errore nel metodo GetOffer (" + ex.toString() + ")");
			ex.printStackTrace();
		}

	}

	/**
	 * Sets up a photo row: see and pin counters, city and tag buttons with counts, the optional
	 * map, and the photo-specific cool and comment buttons. Views used only by events and offers
	 * are hidden, since a recycled row may have shown them.
	 */
	private void GetPhoto(final String user_cool_flag, final CommentHolder obj_comment, final int pos, final RecyclerItemFlowViewHolder holder) {
		try {
			holder.getData_post().setVisibility(View.VISIBLE);
			holder.getBox_see().setVisibility(View.VISIBLE);
			holder.getBox_pin().setVisibility(View.VISIBLE);
			holder.getData_post().setVisibility(View.VISIBLE);
			holder.getContainer_map_cities_tags().setVisibility(View.VISIBLE);

			holder.getContainer_button_cities_tags().setVisibility(View.VISIBLE);

			// Hidden first and shown again below only when an upload city exists.
			holder.getGmap().setVisibility(View.GONE);

			// Photo rows have no type header.
			holder.getLabel_type_item().setVisibility(View.GONE);
			holder.getAccepts_offer().setVisibility(View.GONE);
			holder.getVisualizzazioni().setVisibility(View.GONE);
			holder.getPartecipanti().setVisibility(View.GONE);
			holder.getline_info_event_offer().setVisibility(View.GONE);

			// Photos use the rounded name background; events and offers use the one without
			// radius.
			holder.getCont_nameuser().setBackgroundDrawable(label_name_user);

			holder.getBottoni_evento_offerta().setVisibility(View.GONE);
			/*
			 * SHOW PHOTO COOL
			 */
			if (user_cool_flag.equals("1")) {
				// The photo's own cool button gets the style here, not the shared one used by
				// events and offers.
				Drawable res_orange = activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_orange_item);
				holder.getBottone_cool_foto().setBackgroundDrawable(res_orange);
				holder.getBottone_cool_foto().setText(R.string.uncool);
			} else {
				Drawable res = activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_item_selector);
				holder.getBottone_cool_foto().setBackgroundDrawable(res);
				holder.getBottone_cool_foto().setText(R.string.cool);
			}
			/*
			 * SHOW PHOTO COOL ; fine
			 */
			holder.getBottoni_foto().setVisibility(View.VISIBLE);

			// Read outside the inner try, so an exception here goes to the outer catch and stops
			// the rest of the bind.
			String upload_city = item.upload_city.toString();
			try {
				// The map is shown only for a non-empty upload city; it opens the map screen with
				// the photo URL and orientation.
				if (activity != null && upload_city != null && !upload_city.isEmpty()) {
					holder.getGmap().setVisibility(View.VISIBLE);
					holder.getGmap().setOnClickListener(
							new ItemDetailListener("paths", item.object_id, item.object_type, item.object_title, item.photo_url, item.image_orientation, pos));

					Picasso.with(activity).load(item.map_upload_img_url.toString()).noFade().into(holder.getGmap(), new PicassoCallbackOne(holder.getGmap(), true));

				}
			} catch (Exception ex) {
				Log.e("FlowRecyclerAdapter", ex.toString());
			}

			holder.getBottoni_foto().setVisibility(View.VISIBLE);

			// Seconds-to-milliseconds step as in GetEvent, for example "1700000000" becomes
			// 1700000000000.
			calend.setTimeInMillis(Long.valueOf(item.upload_date + "000"));
			holder.getData_post().setText(formatter.format(calend.getTime()));

			// See and pin counters are formatted with graph.manageNum.
			String manageNumSee = item.photo_see_counter.toString();
			holder.getSee_counter().setText(graph.manageNum(manageNumSee));
			String manageNumPin = item.pin_counter.toString();
			holder.getPin_counter().setText(graph.manageNum(manageNumPin));

			// The cool flag is stored under the photo cool button's id; MakeCool reads it from
			// whichever button was tapped.
			holder.getBottone_cool_foto().setTag(holder.getBottone_cool_foto().getId(), user_cool_flag);

			// Same four-view order that CoolListener reads.
			Object[] aryObjTag = new Object[] { holder.getCools(), holder.getBox_cool(), holder.getLabel_cool_view(), holder.getCont_view_cool() };

			holder.getBottone_cool_foto().setTag(aryObjTag);

			// Photo rows send cool requests from the photo cool button.
			holder.getBottone_cool_foto().setOnClickListener(new CoolListener(item.object_type, item.object_id, pos));
			holder.getBottone_commenta_foto().setTag(obj_comment);
			holder.getBottone_commenta_foto().setEnabled(true);
			holder.getBottone_commenta_foto().setOnClickListener(new CommentsListener(pos));

			// The viewers list opens only when the see counter is positive; otherwise the listener
			// is cleared so a recycled row does not keep one.
			if (Integer.parseInt(item.photo_see_counter) > 0) {
				// Tag format is type, id, action name and an empty last segment, separated by
				// "<>".
				holder.getBox_see().setTag(item.object_type + "<>" + item.object_id + "<>get-viewers" + "<>");
				holder.getBox_see().setOnClickListener(new PhotoActionListener(activity));
			} else
				holder.getBox_see().setOnClickListener(null);

			// Same rule for pins, with the get-moovers action.
			if (Integer.parseInt(item.pin_counter) > 0) {
				holder.getBox_pin().setTag(item.object_type + "<>" + item.object_id + "<>get-moovers" + "<>");
				holder.getBox_pin().setOnClickListener(new PhotoActionListener(activity));
			} else
				holder.getBox_pin().setOnClickListener(null);

			// The button shows the exact count from 1 to 9 and "9+" above that; 12 cities show
			// "9+", and 0 shows "0" with the disabled style and no listener.
			String value_cities = Integer.toString(item.photo_cities.length);
			if (item.photo_cities.length == 0) {
				value_cities = Integer.toString(item.photo_cities.length);
				holder.getBtn_cities().setOnClickListener(null);
				holder.getBtn_cities().setBackgroundDrawable(button_cities_tag_disabled);
			} else {
				if (item.photo_cities.length <= 9)
					value_cities = Integer.toString(item.photo_cities.length);
				else if (item.photo_cities.length > 9) {
					value_cities = "9+";
				}
				// An enabled button gets the brown selector and opens the city dialog listing all
				// cities.
				Drawable res_city = activity.getResources().getDrawable(R.drawable.style_button_brown_selector);
				holder.getBtn_cities().setBackgroundDrawable(res_city);
				holder.getBtn_cities().setOnClickListener(new TagsListener(activity, cities_type_dialog, item.photo_cities, label_all_cities));
			}
			holder.getBtn_cities().setText(value_cities);
			// Tags follow the same rule as cities: 0 disabled, 1 to 9 exact, more than 9 shown as
			// "9+".
			String value_tags = Integer.toString(item.photo_tags.length);
			if (item.photo_tags.length == 0) {
				holder.getBtn_tags().setOnClickListener(null);
				holder.getBtn_tags().setBackgroundDrawable(button_cities_tag_disabled);
			} else {
				if (item.photo_tags.length <= 9)
					value_tags = Integer.toString(item.photo_tags.length);
				else if (item.photo_tags.length > 9) {
					value_tags = "9+";
				}
				// Tags use the gray selector instead of the brown one.
				Drawable res_city = activity.getResources().getDrawable(R.drawable.style_button_gray_selector);
				holder.getBtn_tags().setBackgroundDrawable(res_city);
				holder.getBtn_tags().setOnClickListener(new TagsListener(activity, tags_type_dialog, item.photo_tags, label_all_tags));
			}
			holder.getBtn_tags().setText(value_tags);
		} catch (Exception ex) {
			// Errors stop the rest of the photo setup and are only logged.
			Log.e("FlowRecyclerAdapter", "Errore nel metodo GetPhoto (" + ex.toString() + ")");
			ex.printStackTrace();
		}
	}

	/**
	 * Opens a screen chosen by type: photo detail, map ("paths"), event detail or offer detail.
	 * Any other type does nothing.
	 */
	private class ItemDetailListener implements View.OnClickListener {

		/**
		 * Defaults used when the five-argument constructor leaves them unset: photo URL and
		 * orientation stay empty.
		 */
		private String	type			= "photo";
		private String	item_id			= "";
		private String	object			= "";
		private String	titolo			= "";
		private String	url_photo		= "";
		private String	orientation		= "";
		private int		pos				= -1;

		/**
		 * Constructor used for the photo tap; photo URL and orientation keep their empty defaults.
		 */
		public ItemDetailListener(String _type, String _item_id, String _object, String _titolo, int _pos) {
			this.type = _type;
			this.item_id = _item_id;
			this.object = _object;
			this.titolo = _titolo;
			this.pos = _pos;
		}

		/**
		 * Constructor used for the map and path buttons, which send the photo URL and orientation
		 * too.
		 */
		public ItemDetailListener(String _type, String _item_id, String _object, String _titolo, String url_photo, String orientation, int _pos) {
			this.type = _type;
			this.item_id = _item_id;
			this.object = _object;
			this.titolo = _titolo;
			this.url_photo = url_photo;
			this.orientation = orientation;
			this.pos = _pos;
		}

		@Override
		public void onClick(View vista) {
			try {
				Intent intent;
				Bundle bundle;

				// The photo branch expects the clicked view's tag to be the row holder set in
				// ItemCommonFields; another tag type would throw and only be logged.
				if (type.equals("photo")) {
					RecyclerItemFlowViewHolder holder = (RecyclerItemFlowViewHolder) vista.getTag();
					// salvo puntatori ai dati(visite, cool, commenti)
					FlowRecyclerAdapter.num_comments_flow = holder.getCommenti();
					// These static fields keep the opened row's comment, cool box, counter and
					// photo cool button reachable while the detail screen is open.
					FlowRecyclerAdapter.box_cools_flow = holder.getBox_cool();
					FlowRecyclerAdapter.text_cools_flow = holder.getCools();
					FlowRecyclerAdapter.btn_cool_flow = holder.getBottone_cool_foto();
					// The photo detail screen gets the id, type, title, URL, orientation and
					// adapter position.
					intent = new Intent(activity, PhotoDetailActivity.class);

					bundle = new Bundle();
					bundle.putString("item_id", item_id);
					bundle.putString("object_type", object);
					bundle.putString("titolo", titolo);
					bundle.putString("photo_url", url_photo);
					bundle.putString("orientation", orientation);
					bundle.putInt("position", Integer.valueOf(pos));
					intent.putExtras(bundle);
					// Passing 0, 0 removes the transition animation for every branch.
					activity.startActivity(intent);// avvio activity
					activity.overridePendingTransition(0, 0);
				} else if (type.equals("paths")) {
					intent = new Intent(activity, MapFlowActivity.class);
					// Only the map branch adds NEW_TASK, and it sends no position.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					bundle = new Bundle();
					bundle.putString("item_id", item_id);
					bundle.putString("object_type", object);
					bundle.putString("titolo", titolo);
					bundle.putString("photo_url", url_photo);
					bundle.putString("orientation", orientation);
					intent.putExtras(bundle);
					activity.startActivity(intent);// avvio activity
					activity.overridePendingTransition(0, 0);
				} else if (type.equals("event")) {
					// Event and offer screens get the id, type, title and position, but no photo
					// URL.
					intent = new Intent(activity, EventDetailActivity.class);
					bundle = new Bundle();
					bundle.putString("item_id", item_id);
					bundle.putString("object_type", object);
					bundle.putString("titolo", titolo);
					bundle.putInt("position", pos);
					intent.putExtras(bundle);
					activity.startActivity(intent);// avvio activity
					activity.overridePendingTransition(0, 0);
				} else if (type.equals("offer")) {
					intent = new Intent(activity, OfferDetailActivity.class);
					bundle = new Bundle();
					bundle.putString("item_id", item_id);
					bundle.putString("object_type", object);
					bundle.putString("titolo", titolo);
					bundle.putInt("position", pos);
					intent.putExtras(bundle);
					activity.startActivity(intent);// avvio activity
					activity.overridePendingTransition(0, 0);
				}

			} catch (Exception ex) {
				// Failures to start a screen are logged and the tap is ignored.
				Log.e("FlowRecyclerAdapter", "Errore nel metodo ItemDetailListener (" + ex.toString() + ")");
			}

		}
	}

	/**
	 * Applies a cool reply to the row saved for it. Only status 200 changes the button, labels,
	 * counters and the Flow item; every path then re-enables the button, either after the update
	 * or in the catch.
	 */
	@Override
	public void OnWSRequestComplete(Result res, int status, String do_type) {
		try {
			if (status == 200) {
				// curr_position is restored by MakeCool's wrapper just before this call; if data
				// has shrunk in the meantime, get throws and the catch re-enables the button.
				Flow item_curr = data.get(curr_position);
				// A non-numeric count throws here, before any view changes, and goes to the catch.
				int cools_num = Integer.parseInt(res.numOfCool);

				// A do_type of "1" shows the uncool style and stores "1" in user_cool; anything
				// else shows the cool style and stores "0".
				if (do_type.equalsIgnoreCase("1")) {

					Drawable ris;
					ris = activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_orange_item);
					cool_button.setBackgroundDrawable(ris);

					cool_button.setText(R.string.uncool);
					item_curr.user_cool = "1"; // new value for user_cool

				} else {
					Drawable ris;
					ris = activity.getResources().getDrawable(R.drawable.style_button_bottom_sx_item);
					cool_button.setBackgroundDrawable(ris);

					cool_button.setText(R.string.cool);
					item_curr.user_cool = "0"; // new value for user_cool

				}
				// Exactly 1 uses the singular format; the label shows the count through manageNum,
				// while the counter below shows the plain integer.
				if (cools_num == 1){
					label_cool_view_item.setText(String.format(label_cool_view_singular_str, graph.manageNum(res.numOfCool)));
				} else{
					label_cool_view_item.setText(String.format(label_cool_view_plural_str, graph.manageNum(res.numOfCool)));
				}
				curr_text_view.setText(String.valueOf(cools_num));
				
				// Animation and sound run on every status-200 reply, cool or uncool.
				curr_text_view.startAnimation(myAnimation);
				mp.start();
				// Same rule as at bind time: the coolers list opens only when the new count is
				// positive.
				if (cools_num > 0) {
					current_box_cool.setOnClickListener(new PhotoActionListener(activity));
					box_label_cool_view_item.setOnClickListener(new PhotoActionListener(activity));
				} else {
					current_box_cool.setOnClickListener(null);
					box_label_cool_view_item.setOnClickListener(null);
				}

				// Saving the new count in the Flow item keeps it after the row is bound again.
				item_curr.object_cools = res.numOfCool;
			}

			// Any exception thrown earlier in this block skips this line, and the catch below
			// re-enables the button instead.
			cool_button.setEnabled(true);
		} catch (Exception ex) {
			Log.e("FlowRecyclerAdapter", "Errore nel metodo OnWSRequestComplete (" + ex.toString() + ")");
			cool_button.setEnabled(true);
		}
	}

	/**
	 * Flow replies forwarded from MakeCool's wrapper end here and change nothing.
	 */
	@Override
	public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id) {

	}

	/**
	 * Opens the comments screen for the tapped row's object and reports the adapter position
	 * through the intent.
	 */
	private class CommentsListener implements View.OnClickListener {

		/**
		 * Adapter position sent as the position extra; the no-argument constructor leaves it 0.
		 */
		private int	pos;

		public CommentsListener() {
		}

		public CommentsListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {

			try {
				// disattiva pulsante commento
				v.setEnabled(false);
				// The view was disabled above to block repeated taps; ItemCommonFields and the Get
				// methods enable it again on the next bind, so if anything here throws it stays
				// disabled until then.
				CommentHolder comments_holder = (CommentHolder) v.getTag();
				// The id and type are set both as static fields on FlowCommentsActivity and as
				// extras.
				FlowCommentsActivity.m_photo_id = comments_holder.temp_photo_id; // salvo id foto da riutilizzare
				FlowCommentsActivity.comment_type = comments_holder.temp_object_type; // salvo tipo di oggetto
				Intent i = new Intent(activity, FlowCommentsActivity.class);
				i.putExtra("photo_id", "" + comments_holder.temp_photo_id);
				i.putExtra("from", "FlowAdapter");
				i.putExtra("position", pos);
				// Started for a result with request code 100, so the activity can tell this launch
				// apart in its result handling.
				activity.startActivityForResult(i, 100);
				activity.overridePendingTransition(0, 0);
			} catch (Exception ex) {
				Log.e("FlowRecyclerAdapter", "Errore nel metodo CommentsListener (" + ex.toString() + ")");
			}

		}
	}

	/**
	 * Captures the tapped row's views from the button tag into adapter fields and starts MakeCool
	 * for the stored object.
	 */
	public class CoolListener implements View.OnClickListener {
		private String	object_type	= "";
		private String	object_id	= "";
		private int		pos			= 0;

		public CoolListener(String _object_type, String _object_id, int _pos) {
			this.object_type = _object_type;
			this.object_id = _object_id;
			this.pos = _pos;
		}

		@Override
		public void onClick(View vista) {
			// The clicked view must be a Button whose tag is the four-element array set in
			// GetEvent, GetOffer or GetPhoto.
			cool_button = (Button) vista;
			// Disabled until OnWSRequestComplete re-enables it, which blocks a second request from
			// the same button while one is pending.
			cool_button.setEnabled(false);
			// Indexes 0 to 3 must match the order used when the array was built: counter, cool
			// box, label, label box.
			Object[] _cools = (Object[]) ((Button) vista).getTag();
			curr_text_view = (TextView) _cools[0];
			current_box_cool = (RelativeLayout) _cools[1];
			label_cool_view_item = (TextView) _cools[2];
			
			box_label_cool_view_item = (RelativeLayout) _cools[3];
			// The adapter fields set above are read by MakeCool when it builds the request.
			MakeCool(object_type, object_id, cool_button, pos);
		}// onClick
	}

	/**
	 * Builds and sends the cool or uncool POST for one object. It flips the button's stored flag
	 * right away and captures the row's views and position so the reply is applied to the row that
	 * sent it.
	 */
	private void MakeCool(String objectType, String objectID, Button cool_button, int pos) {
		try {
			// When the stored value is empty, the device id from DeviceSM is used instead; if
			// DeviceSM cannot provide one, the empty value is sent.
			String deviceId = User.GetDataWithKeyAndEncrypt(activity, "");
			if (deviceId.equals("")) {
				DeviceSM dev = new DeviceSM(activity);
				if (dev.GetDeviceID()) {
					deviceId = dev.device_id;
				}
			}

			// Auth token and user id come from stored user data and go into the POST form.
			String authToken = User.GetDataWithKeyAndEncrypt(activity, "SocialMatic_AuthToken");
			String userId = User.GetDataWithKeyAndEncrypt(activity, "SocialMatic_userId");

			String url = activity.getString(R.string.socialmatic_base_url);
			// The flag stored under the button id decides the endpoint: "0" calls make_cool_url
			// and flips the flag to "1"; any other value calls make_uncool_url and flips it to
			// "0".
			String do_type = cool_button.getTag(cool_button.getId()).toString();
			String new_do_type = "0";

			if (do_type.equals("0")) {
				url += activity.getString(R.string.make_cool_url);
				new_do_type = "1";
			} else
				url += activity.getString(R.string.make_uncool_url);

			// These final copies keep this request's row views and position for the reply, even if
			// later taps replace the adapter fields.
			final Button req_button = cool_button;
			final TextView req_text_view = curr_text_view;
			final RelativeLayout req_box_cool = current_box_cool;
			final TextView req_label = label_cool_view_item;
			final RelativeLayout req_box_label = box_label_cool_view_item;
			final int req_position = pos;
			// The wrapper restores this request's fields, then forwards to the adapter through
			// callback.
			WebService ws = new WebService(new WebService.WebServiceCallbackInterface() {
				@Override
				public void OnWSRequestComplete(Result res, int status, String do_type) {
					FlowRecyclerAdapter.this.cool_button = req_button;
					curr_text_view = req_text_view;
					current_box_cool = req_box_cool;
					label_cool_view_item = req_label;
					box_label_cool_view_item = req_box_label;
					curr_position = req_position;
					// Must run after the fields are restored, because OnWSRequestComplete reads
					// them instead of taking parameters.
					callback.OnWSRequestComplete(res, status, do_type);
				}

				@Override
				public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id) {
					callback.OnWSFlowRequestComplete(array_flow, status, action, action_id);
				}
			}, activity);
			// Form fields sent URL-encoded: token, device id, user id, object type and object id.
			ArrayList<NameValuePair> name_value_pairs = new ArrayList<NameValuePair>();
			name_value_pairs.add(new BasicNameValuePair("authtoken", authToken));
			name_value_pairs.add(new BasicNameValuePair("deviceID", deviceId));
			name_value_pairs.add(new BasicNameValuePair("userID", userId));
			name_value_pairs.add(new BasicNameValuePair("objectType", objectType));
			name_value_pairs.add(new BasicNameValuePair("objectID", objectID));

			// Flipped before the request is sent, so the button's stored flag already shows the
			// expected new state.
			cool_button.setTag(cool_button.getId(), new_do_type);
			// A tap on another row before the reply arrives overwrites this position and the view
			// fields set in CoolListener; the reply puts this row's back before it is handled.
			curr_position = pos;
			// The value sent with the request is the flag from before the flip.
			ws.SetDoType(do_type);
			ws.SetActionType("Cool_Request");
			try {
				// If UTF-8 encoding fails, this is logged and the request is still executed
				// without this entity.
				ws.SetEntity(new UrlEncodedFormEntity(name_value_pairs, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				Log.d("FlowRecyclerAdapter", "SetEntity");
			}
			// The URL and method are passed as the two execute arguments.
			ws.execute(new String[] { url, "POST" });

		} catch (Exception ex) {
			// Failures while building the request are only logged.
			Log.e("FlowRecyclerAdapter", "Errore nel metodo MakeCool (" + ex.toString() + ")");
		}
	}

	/**
	 * Holder for the loader footer row; it keeps no views beyond the root.
	 */
	private class RecyclerFooterFlowViewHolder extends RecyclerView.ViewHolder {

		public RecyclerFooterFlowViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Shows a single-choice share dialog. The poster sees Facebook, Twitter, Behance and Suggest;
	 * anyone else sees Facebook, Twitter and Suggest. Choices are dispatched by index in
	 * DialogOnClickListener.
	 */
	private class ShareFlowOnClickListener implements View.OnClickListener {

		private String	ownerID;
		private String	userID;
		/**
		 * This activity field hides the adapter's own activity inside this listener and its inner
		 * class.
		 */
		Activity		activity	= null;

		public ShareFlowOnClickListener(Activity activity, String ownerID, String userID) {
			this.activity = activity;
			this.ownerID = ownerID;
			this.userID = userID;
		}

		@Override
		public void onClick(View v) {
			// The dialog builder uses the holo dark theme.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
			builder.setTitle("Share via");
			builder.setCancelable(true);
			builder.setIcon(android.R.drawable.ic_menu_more);

			// Ignoring letter case, a matching poster id and stored user id means the viewer is
			// the poster, which adds the Behance choice.
			if (this.ownerID.equalsIgnoreCase(this.userID)) {
				String[] providerNames = { activity.getResources().getString(R.string.share_facebook), activity.getResources().getString(R.string.share_twitter),
						activity.getResources().getString(R.string.share_behance), activity.getResources().getString(R.string.share_suggest) };
				// The list length is passed so the dialog listener can tell which list is shown,
				// since index 2 means Behance or Suggest depending on it.
				final int providerNumb = providerNames.length;
				// Item 0 starts checked; the icon array must stay in the same order as
				// providerNames.
				builder.setSingleChoiceItems(
						new CustomShareButtonAdapter(this.activity, providerNames, new int[] { R.drawable.facebook, R.drawable.twitter, R.drawable.behance,
								R.drawable.suggest_sm }), 0, new DialogOnClickListener(v, providerNumb));

			} else {
				// The list without Behance, shown when the viewer is not the poster.
				String[] providerNames = { activity.getResources().getString(R.string.share_facebook), activity.getResources().getString(R.string.share_twitter),
						activity.getResources().getString(R.string.share_suggest) };
				final int providerNumb = providerNames.length;
				builder.setSingleChoiceItems(
						new CustomShareButtonAdapter(this.activity, providerNames, new int[] { R.drawable.facebook, R.drawable.twitter, R.drawable.suggest_sm }),
						0, new DialogOnClickListener(v, providerNumb));
			}

			// A new dialog is created on every tap of the share button.
			AlertDialog dialog = builder.create();
			dialog.show();

		}

		/**
		 * Maps a tapped index to a share listener and passes it the share tag string set on the
		 * share button in ItemCommonFields.
		 */
		private class DialogOnClickListener implements DialogInterface.OnClickListener {
			private View	view;
			private int		providerLength;

			public DialogOnClickListener(View v, int providerLength) {
				view = v;
				this.providerLength = providerLength;
			}

			/**
			 * The index always refers to the list built in onClick; it is never mapped through the
			 * provider names.
			 */
			@Override
			public void onClick(DialogInterface dialog, int item) {

				// Index 0 is Facebook and 1 is Twitter in both lists; those listeners receive the
				// dialog.
				if (item == 0) {
					new FacebookOnClickListener(activity, view.getTag().toString(), dialog).onClick(view);
				} else if (item == 1) {
					new TwitterOnClickListener(activity, view.getTag().toString(), dialog).onClick(view);
				} else if (item == 2) {
					// With three providers index 2 is Suggest, and the dialog is also dismissed
					// here after it runs.
					if (this.providerLength == 3) { // indica profilo non di Ownerid == UserId
						new SuggestOnSocialmaticClickListener(activity, view.getTag().toString(), dialog).onClick(view);
						dialog.dismiss();
					} else {
						// With four providers index 2 is Behance, and Suggest moves to index 3.
						new BehanceClickListener(activity, view.getTag().toString(), dialog).onClick(view);
					}
				} else if (item == 3) {
					// Only reached with the four-provider list; Suggest is dismissed here as in
					// the three-provider case.
					new SuggestOnSocialmaticClickListener(activity, view.getTag().toString(), dialog).onClick(view);
					dialog.dismiss();
				}

			}
		}

	}

}
