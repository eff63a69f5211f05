/*
 * Supplies one white TextView per share label, with its icon drawn to the left at a size scaled by
 * screen density. Labels and icon resource ids are parallel arrays, and the row count comes from
 * the labels. getItem and getItemId both return the position.
 */
package com.jalrorix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class CustomShareButtonAdapter extends BaseAdapter {
    private final Context ctx;
    String[] data;
    int[] imagesdata;


    public CustomShareButtonAdapter(Context context, String[] objects, int[] images) {
        ctx = context;
        data = objects;
        imagesdata = images;
    }

    public int getCount() {
        return data.length;
    }

    public Object getItem(int position) {
        return position;
    }
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        float density = ctx.getResources().getDisplayMetrics().density;
        // A recycled view is assumed to be a TextView. Text, icon and styling are all set again
        // below.
        if (convertView == null) {
            text = new TextView(ctx);
        }
        else {
            text = (TextView) convertView;
        }

        text.setText(data[position]);

        Drawable image = ctx.getResources().getDrawable(imagesdata[position]);

        // icon size depends on the screen density
        if (density == 1) {
            image.setBounds(0, 0, 40, 40);
        } else if (density == 1.5) {
            image.setBounds(0, 0, 60, 60);
        } else if (density == 2) {
            image.setBounds(0, 0, 80, 80);
        } else if (density == 3) {
            image.setBounds(0, 0, 120, 120);
        }
        else if (density == 4) {
            image.setBounds(0, 0, 160, 160);
        } else {
            image.setBounds(0, 0, Math.round(40 * density), Math.round(40 * density));
        }

        text.setCompoundDrawables(image, null, null, null);
        // Padding values are raw pixels and do not scale with density.
        text.setPadding(14, 7, 7,7);
        text.setTextColor(Color.WHITE);
        /**
         * TODO sistemare le distanze del testo con l'icona
         */
        text.setCompoundDrawablePadding(10);
        text.setGravity(Gravity.CENTER_VERTICAL);

        return text;
    }


}
