/*
 * Binds a list of InterestBean entries to grid cells showing the category name in the regular font
 * and the interest name in the bold font over a box background. Cells are recycled through a
 * holder kept in each view's tag, and every bind resets the text, background and fonts.
 */
package com.jalrorix.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrorix.beans.InterestBean;
import com.jalrorix.graphics.Graphics;
import com.jalrorix.socialmatic_mob.R;

import java.util.ArrayList;

public class InterestGridAdapter extends BaseAdapter {

	private Activity context;
	private LayoutInflater inflater;
	private ArrayList<InterestBean> items;
	private Graphics graph;
	private Typeface LucidaBold;
	private Typeface LucidaRegular;
	private Drawable drawable;
	
	public InterestGridAdapter(Activity context, ArrayList<InterestBean> items){
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		graph = new Graphics(context);		
		LucidaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/LucidaGrandeRegular.ttf");
		LucidaBold = Typeface.createFromAsset(context.getAssets(), "fonts/LucidaGrandeBold.ttf");
		// Each row's textItem gets its own copy of this Drawable as its background.
		drawable = context.getResources().getDrawable(R.drawable.activity_tags_rect_box);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		// The position indexes the list directly, so an out-of-range index throws; getView casts
		// the result back to InterestBean.
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View v, ViewGroup viewGroup) {
		View view = v;
		
		ViewHolder holder = null;
		
		// A new cell is inflated against viewGroup without being attached and gets a holder; a
		// recycled cell reuses the holder from its tag.
		if (view == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.fragment_dialog_interests, viewGroup, false);
			
			holder.textCategory = (TextView) view.findViewById(R.id.textCategory);
			holder.textItem = (TextView) view.findViewById(R.id.textItem);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		InterestBean currentInterest = (InterestBean) getItem(i);
		
		String currentInterestName = currentInterest.getInterestName();
		String currentCategoryName = currentInterest.getCategoryName();
		
		holder.textCategory.setText(currentCategoryName);
		
		holder.textItem.setBackgroundDrawable(drawable.getConstantState().newDrawable());
		holder.textItem.setText(currentInterestName);
		
		// Fonts are applied on every bind, after the text is set, because a recycled cell may have
		// come from any position.
		graph.SetFontRunOnce(holder.textCategory, -1, LucidaRegular, "setpaint");
		graph.SetFontRunOnce(holder.textItem, -1, LucidaBold, "setpaint");
		
		return view;
	}
	
	static class ViewHolder {
		TextView textCategory;
		TextView textItem;
	}

}
