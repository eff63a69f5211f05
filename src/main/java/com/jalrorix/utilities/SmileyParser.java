/*
 * Scans text left to right and puts an ImageSpan over each emoticon it finds, returning a new
 * builder. TEXTS and ICONS are parallel arrays: the picture for TEXTS[k] is ICONS[k].
 */
package com.jalrorix.utilities;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.jalrorix.socialmatic_mob.R;

/**
 * Replaces text emoticons such as ":)" with their pictures.
 */
public class SmileyParser {
    private static final String[] TEXTS = {":D", ":)", ":(", ";)"};
    private static final int[] ICONS = {R.drawable.emo_laugh, R.drawable.emo_smile, R.drawable.emo_sad, R.drawable.emo_wink};
    private final Context context;

    public SmileyParser(Context context) {
        this.context = context;
    }

    public CharSequence addSmileySpans(CharSequence text) {
        SpannableStringBuilder out = new SpannableStringBuilder(text);
        String plain = text.toString();
        int i = 0;
        while (i < plain.length()) {
            int matched = -1;
            // At each position the first entry in TEXTS order that matches wins.
            for (int k = 0; k < TEXTS.length && matched < 0; k++) {
                if (plain.startsWith(TEXTS[k], i)) {
                    matched = k;
                }
            }
            if (matched >= 0) {
                out.setSpan(new ImageSpan(context, ICONS[matched]), i, i + TEXTS[matched].length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // After a match the scan jumps past it, so matches never overlap: ":):(" gets two
                // pictures, and in ":D)" the ")" stays text.
                i += TEXTS[matched].length();
            } else {
                i++;
            }
        }
        return out;
    }
}
