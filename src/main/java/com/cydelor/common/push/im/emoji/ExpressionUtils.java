/*
 * Converts between three forms of a message: raw emoji characters, [h]N[/h] notation indexed into
 * ExpressionCache, and a SpannableString with image spans. unicodeToString maps emoji to notation,
 * StringToUnicode maps notation back, and unicodeToImage uses the notation form only to find where
 * emoji sit in the raw text and covers them with scaled icons. The unicode, icon and iconString
 * tables are read by the same index.
 */
package com.cydelor.common.push.im.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.TextView;

import com.cydelor.common.push.im.ui.ExpressionCache;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtils {

    /**
     * Replaces the emoji characters of the message with image spans scaled to the view's text size.
     */
    public static SpannableString unicodeToImage(Context ctx, TextView view, String message) {
        // Matching runs on the notation form while spans are placed in the original message, so
        // match offsets must be mapped back.
        String tmp = unicodeToString(message);
        SpannableString sb = new SpannableString(message);
        Resources res = ctx.getResources();
        String regex = "\\[h\\]([0-9]+)\\[/h\\]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(tmp);
        int indexCount = 0;
        int fixInputCount = 0;
        int position;
        int start;
        while (m.find()) {
            try {
                position = Integer.parseInt(m.group().replace("[h]", "").replace("[/h]", ""));
            } catch (NumberFormatException e) {
                continue;
            }
            start = m.start();
            // Each earlier match shifts offsets by 7 and each earlier single-char emoji by one
            // more; the result is clamped to 0.
            start = start - indexCount * 7 - fixInputCount;
            if (start < 0) {
                start = 0;
            }
            if (position >= ExpressionCache.icon.length) {
                continue;
            }
            Integer imagId = ExpressionCache.icon[position];
            if (imagId == null) {
                continue;
            }
            float textSize = view.getTextSize();
            // The cast binds to textSize alone, so 15.9 gives 15 * 13 / 10 = 19 pixels.
            int size = (int) textSize * 13 / 10;
            Bitmap bmp = BitmapFactory.decodeResource(res, imagId);
            ImageSpan imageSpan = new ImageSpan(ctx, Bitmap.createScaledBitmap(bmp, size, size, true));
            // The emoji's UTF-16 length, 2 for a supplementary character and 1 otherwise, sets the
            // span width and the correction for later matches.
            int length = new String(Character.toChars(ExpressionCache.unicode[position])).length();
            if (length == 1) {
                fixInputCount++;
            }
            Log.e("emotion", "length:" + sb.length() + "   start:" + start + " expressionLength : " + length);
            // Spans that would run past the message are skipped.
            if (start < sb.length() && (start + length) <= sb.length()) {
                sb.setSpan(imageSpan, start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            indexCount++;
        }
        return sb;
    }

    /**
     * Notation into Unicode emoji characters
     */
    public static String StringToUnicode(String input) {
        LogUtils.d("emoji", input);
        String patternString = "\\[h\\]([0-9]+)\\[/h\\]";
        Pattern p = Pattern.compile(patternString);
        Matcher m = p.matcher(input);
        // The matcher walks the original input; because each replacement covers the whole text, a
        // repeated code is converted on its first match.
        while (m.find()) {

            // A position outside the unicode table is left as it is, as in unicodeToImage.
            int position = Integer.parseInt(m.group().replace("[h]", "").replace("[/h]", ""));
            if (position >= ExpressionCache.unicode.length) {
                continue;
            }
            int hexCode = ExpressionCache.unicode[position];
            input = input.replace(m.group(), new String(Character.toChars(hexCode)));
        }
        LogUtils.d("emoji", input);
        return input;
    }

    /**
     * Unicode into notation
     */
    public static String unicodeToString(String input) {
        // Empty input, as judged by StringUtils.isEmpty, gives an empty string.
        if (StringUtils.isEmpty(input)) return "";
        LogUtils.d("emoji", input);
        int size = ExpressionCache.icon.length;
        String temp = input;
        // Loops over icon.length entries, so unicode and iconString need at least that many.
        for (int i = 0; i < size; i++) {
            int emojiCode = ExpressionCache.unicode[i];
            temp = temp.replace(new String(Character.toChars(emojiCode)), ExpressionCache.iconString[i]);
        }
        LogUtils.d("emoji", temp);
        return temp;
    }

}
