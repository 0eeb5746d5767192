package com.rockerhieu.emojicon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the emoji codes in a text as their images.
 * The emoji tables are the assets emoji_1 ... emoji_6, one emoji a line: its code as typed in
 * text, a comma, and the name of its drawable, e.g. "[smile],emoji_smile". Lines without both
 * parts, or naming no drawable, are skipped.
 */
public class FaceConversionUtil {
    private static final String TAG = "FaceConversionUtil";

    /** Size of an emoji drawn in text, in dp. */
    private static final int EMOJI_SIZE_DP = 20;

    /** An emoji code: a name in square brackets. */
    private static final Pattern CODE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    private static FaceConversionUtil instance;

    /** The lines of emoji_1 ... emoji_6, one list per file; null until read. */
    public List<List<String>> allemojiLists;

    /** The emoji of each file, in file and line order. */
    private volatile List<List<Emojicon>> emojiPages = new ArrayList<List<Emojicon>>();

    /** Emoji code to drawable id. */
    private volatile Map<String, Integer> emojiMap = new HashMap<String, Integer>();

    private FaceConversionUtil() {
    }

    public static synchronized FaceConversionUtil getInstace() {
        if (instance == null) {
            instance = new FaceConversionUtil();
        }
        return instance;
    }

    /**
     * Reads the emoji tables from the assets.
     */
    public synchronized void getFileText(Context context) {
        List<List<String>> lists = FileUtils.getEmojiFile(context);
        List<List<Emojicon>> pages = new ArrayList<List<Emojicon>>();
        Map<String, Integer> map = new HashMap<String, Integer>();
        if (lists != null) {
            for (List<String> lines : lists) {
                List<Emojicon> page = new ArrayList<Emojicon>();
                for (String line : lines) {
                    Emojicon emojicon = parseLine(context, line);
                    if (emojicon != null) {
                        page.add(emojicon);
                        map.put(emojicon.getCharacter(), emojicon.getId());
                    }
                }
                pages.add(page);
            }
        }
        emojiPages = pages;
        emojiMap = map;
        allemojiLists = lists;
    }

    private Emojicon parseLine(Context context, String line) {
        int comma = line.lastIndexOf(',');
        if (comma <= 0) {
            return null;
        }
        String code = line.substring(0, comma).trim();
        String name = line.substring(comma + 1).trim();
        if (code.length() == 0 || name.length() == 0) {
            return null;
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            Log.w(TAG, "no drawable " + name + " for " + code);
            return null;
        }
        return new Emojicon(id, code);
    }

    /**
     * The emoji of each table, read first if that has not happened yet.
     */
    List<List<Emojicon>> getEmojiPages(Context context) {
        if (allemojiLists == null) {
            getFileText(context);
        }
        return emojiPages;
    }

    /**
     * The text with each known emoji code in it shown as the emoji's image; other text is left as
     * it is. A null text gives an empty string, as callers append the result to a view.
     */
    public SpannableString getExpressionString(Context context, String str) {
        if (str == null) {
            str = "";
        }
        SpannableString spannableString = new SpannableString(str);
        if (allemojiLists == null) {
            getFileText(context);
        }
        Map<String, Integer> map = emojiMap;
        Matcher matcher = CODE_PATTERN.matcher(str);
        while (matcher.find()) {
            Integer id = map.get(matcher.group());
            if (id != null) {
                spannableString.setSpan(newImageSpan(context, id), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * One emoji to put into an edit text: its code, shown as the drawable imgId.
     */
    public SpannableString addFace(Context context, int imgId, String spannableString) {
        SpannableString spannable = new SpannableString(spannableString == null ? "" : spannableString);
        if (imgId != 0 && spannable.length() > 0) {
            spannable.setSpan(newImageSpan(context, imgId), 0, spannable.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    private ImageSpan newImageSpan(Context context, int id) {
        Drawable drawable = context.getResources().getDrawable(id);
        int size = FileUtils.dip2px(EMOJI_SIZE_DP, context);
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }
}
