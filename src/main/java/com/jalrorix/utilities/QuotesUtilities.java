/*
 * Text helpers for comments and captions. One turns HTML into emoticon-decorated text whose app
 * links open screens inside the app. Two set up "#" and "@" completion on a
 * MultiAutoCompleteTextView through PrefixTokenizer. One strips characters outside the basic
 * plane.
 */
package com.jalrorix.utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.jalrorix.adapters.SuggestFriendsAdapter;
import com.jalrorix.beans.SocialmaticLinkParams;
import com.jalrorix.user.User;

import java.util.Map;

/**
 * Comment and caption text: links to app screens, #hashtag and @mention suggestions, emoticons.
 */
public class QuotesUtilities {

    /**
     * Shows the HTML text with emoticons; each link whose path is an app link (a profile, an
     * item, a search) opens that screen.
     */
    public static void setupMentionsHashtagsLinkIntentAndDisplayEmoticon(String text, TextView tv, final Activity a) {
        if (text == null) {
            tv.setText("");
            return;
        }
        // Emoticon spans are added to the HTML result; the builder keeps the URLSpans from
        // fromHtml so they can be found next.
        Spanned html = Html.fromHtml(text);
        SpannableStringBuilder out = new SpannableStringBuilder(new SmileyParser(a).addSmileySpans(html));
        for (URLSpan span : out.getSpans(0, out.length(), URLSpan.class)) {
            Uri uri = Uri.parse(span.getURL());
            // The path and query, with no leading slash, are what buildUrlIntentIfCompliant
            // checks, for example "/user?id=7" becomes "user?id=7".
            String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
            if (uri.getEncodedQuery() != null) {
                path += "?" + uri.getEncodedQuery();
            }
            final SocialmaticLinkParams params = SocialmaticLinkParams.buildUrlIntentIfCompliant(
                    path.startsWith("/") ? path.substring(1) : path);
            // A null means the link is not an app link, so its original URLSpan is kept.
            if (params == null) {
                continue;
            }
            int start = out.getSpanStart(span);
            int end = out.getSpanEnd(span);
            // The URLSpan is removed before the ClickableSpan is added over the same range, so a
            // tap runs only the in-app handler.
            out.removeSpan(span);
            out.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(a, params.getIntentClass());
                    // Every intent parameter is copied as a string extra.
                    for (Map.Entry<String, String> e : params.getIntentParams().entrySet()) {
                        intent.putExtra(e.getKey(), e.getValue());
                    }
                    a.startActivity(intent);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(out);
        // Without LinkMovementMethod the TextView does not pass taps to the spans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** "#" tokens, completed from the hashtags used most recently. */
    public static void setupHashTagForHashTagSuggestions(MultiAutoCompleteTextView v, Activity a) {
        HashTagQueue queue = new HashTagQueue();
        queue.convertStringToArraylist(User.GetDataWithKeyAndEncrypt(a, "HashTagQueue"));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(a, android.R.layout.simple_dropdown_item_1line);
        for (String tag : queue.getList()) {
            // Tags may be stored with or without "#"; each suggestion is shown with exactly one.
            adapter.add(tag.startsWith("#") ? tag : "#" + tag);
        }
        v.setAdapter(adapter);
        // A threshold of 1 shows suggestions after a single character of the token.
        v.setThreshold(1);
        v.setTokenizer(new PrefixTokenizer('#'));
    }

    /** "@" tokens, completed with the users the server suggests. */
    public static void setupMentionsForFriendsSuggestions(MultiAutoCompleteTextView v, Activity a) {
        v.setAdapter(new SuggestFriendsAdapter(a, ""));
        v.setThreshold(1);
        v.setTokenizer(new PrefixTokenizer('@'));
    }

    /** Drops emoji and other characters outside the basic plane, and control characters. */
    public static String stripUnicodeChars(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            if (Character.charCount(cp) == 1 && (!Character.isISOControl(cp) || cp == '\n' || cp == '\t')
                    && Character.getType(cp) != Character.SURROGATE && Character.getType(cp) != Character.PRIVATE_USE) {
                out.appendCodePoint(cp);
            }
            // Advancing by charCount skips both halves of a surrogate pair.
            i += Character.charCount(cp);
        }
        return out.toString();
    }

    /** Tokens start at the prefix character and end at a space. */
    static class PrefixTokenizer implements MultiAutoCompleteTextView.Tokenizer {
        private final char prefix;

        PrefixTokenizer(char prefix) {
            this.prefix = prefix;
        }

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            // Scans back from the cursor to the nearest prefix or space.
            while (i > 0 && text.charAt(i - 1) != prefix && text.charAt(i - 1) != ' ') {
                i--;
            }
            // With "hi #ca" and the cursor at 6 the scan stops at 4, so the token starts at the
            // "#" at 3; with "hi ca" it stops after the space and returns the cursor, an empty
            // token, so nothing is completed.
            return i > 0 && text.charAt(i - 1) == prefix ? i - 1 : cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            while (i < text.length() && text.charAt(i) != ' ') {
                i++;
            }
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            String token = text.toString();
            // A chosen suggestion without the prefix gets it added, and every completed token ends
            // with a space so the next word starts a new token.
            if (token.length() > 0 && token.charAt(0) != prefix) {
                token = prefix + token;
            }
            return token + " ";
        }
    }
}
