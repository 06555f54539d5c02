/*
 * String helpers for display. HTML is converted to Spanned with the API that fits the platform
 * version, integers are parsed with null on failure, strings are checked for blankness, and HTML
 * can be turned into text with clickable links.
 */
package pl.sysazo.Common;

import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;

public class TextHelper {

    // Konwersja

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // A null input gives an empty span instead of throwing.
        if(html==null){
            return new SpannableString("");
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        }else{
            return Html.fromHtml(html);
        }
    }


    public static Integer parseInt(String val){
        try{
            // Both null and "12a" return null instead of throwing, and "+7" parses to 7.
            return Integer.parseInt(val);
        }catch (NumberFormatException nex){
            return null;
        }
    }

    /**
     * Metoda pomocnicza
     */
    public static boolean IsNullOrEmpty(String Value) {
        // Null, "" and whitespace-only strings such as "  " all count as empty.
        return (Value == null || Value.equals("") || Value.trim().equals("") || Value.isEmpty() || Value.trim().isEmpty());
    }

    /**
     * Pomagamy parsować html
     */
    public static SpannableString fromHtmllLinkedText(String html) {
        // Newlines become <br/> first, because HTML parsing would otherwise collapse them to
        // spaces.
        html=html.replace("\n","<br/>");
        Spanned spannedText =  fromHtml(html);
        // Links from the HTML are captured before Linkify runs, because addLinks removes existing
        // URLSpans; they are re-applied in the loop below.
        URLSpan spans[] = spannedText.getSpans(0, spannedText.length(), URLSpan.class);
        SpannableString spannableString = new SpannableString(spannedText);
        Linkify.addLinks(spannableString, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        // Each addLinks call first clears existing URLSpans, so the automatic links that remain
        // come from this ALL pass, which also covers email addresses.
        Linkify.addLinks(spannableString, Linkify.ALL);
        for (URLSpan span : spans) {
            int end = spannedText.getSpanEnd(span);
            spannableString.setSpan(span, spannedText.getSpanStart(span), end, 0);
        }
        return spannableString;
    }
}
