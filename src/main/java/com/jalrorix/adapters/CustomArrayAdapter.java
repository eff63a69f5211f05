/*
 * Styles each row of a list or spinner. The base ArrayAdapter builds or reuses the row from the
 * layout resource and fills in its text. getView then applies the typeface loaded once in the
 * constructor, the text colour unless it is 0, and the background resource.
 */
package com.jalrorix.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * An ArrayAdapter whose rows get the given font, text colour (0 keeps the layout's) and background.
 */
public class CustomArrayAdapter<T> extends ArrayAdapter<T> {
    private final Typeface typeface;
    private final int textColor;
    private final int background;

    public CustomArrayAdapter(Context context, int layoutRes, T[] items, String fontAssetPath, int textColor, int background) {
        this(context, layoutRes, Arrays.asList(items), fontAssetPath, textColor, background);
    }

    public CustomArrayAdapter(Context context, int layoutRes, List<T> items, String fontAssetPath, int textColor, int background) {
        super(context, layoutRes, items);
        // The font is loaded once per adapter, so every row shares one Typeface object.
        this.typeface = Typeface.createFromAsset(context.getAssets(), fontAssetPath);
        this.textColor = textColor;
        this.background = background;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs the layout resource's root view to be a TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(typeface);
        if (textColor != 0) {
            view.setTextColor(textColor);
        }
        // This is set on every call because a recycled row keeps whatever its last position set.
        view.setBackgroundResource(background);
        return view;
    }
}
