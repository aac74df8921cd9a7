package com.lorvotor.elementary.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.lorvotor.elementary.R;
import com.lorvotor.elementary.entity.DetailInference;
import com.lorvotor.elementary.entity.Inference;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text of an inference quotes clues inline as "{{id#account#start#end#title}}" (the form
 * QuoteInferenceActivity returns). These helpers read that text for display.
 */
public class ContentFormatUtils {

    private static final Pattern QUOTE = Pattern.compile("\\{\\{(\\d+)#([^#}]*)#(\\d+)#(\\d+)#([^}]*)\\}\\}");

    /** What a list row shows of an inference: its prose and a label for the clues it quotes. */
    public static class FormattedText {
        public String content;
        public String label;
    }

    /** 1 when the text quotes at least one clue (sent as fat=1), else 0. */
    public static int getFatFlag(String text) {
        return QUOTE.matcher(text).find() ? 1 : 0;
    }

    /** The text as it is, with every quote coloured. */
    public static SpannableString toSpannable(Context context, String text) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = QUOTE.matcher(text);
        while (matcher.find()) {
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.head_bar_red)),
                    matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * The text as detail rows, in order: each paragraph between quotes a type-1 row, each quote a
     * type-2 row holding the quoted clue.
     */
    public static List<DetailInference> parseContent(String text) {
        List<DetailInference> rows = new ArrayList<>();
        if (text == null) {
            return rows;
        }
        Matcher matcher = QUOTE.matcher(text);
        int last = 0;
        while (matcher.find()) {
            addParagraph(rows, text.substring(last, matcher.start()));
            DetailInference quote = new DetailInference();
            quote.setInferenceType(2);
            quote.setInference(toInference(matcher));
            rows.add(quote);
            last = matcher.end();
        }
        addParagraph(rows, text.substring(last));
        return rows;
    }

    /**
     * For a list row: content is the text with each quote shown as 「title」, label counts the
     * quoted clues ("" when there are none).
     */
    public static FormattedText parseFatBody(Context context, String fatBody) {
        FormattedText formatted = new FormattedText();
        String text = fatBody != null ? fatBody : "";
        Matcher matcher = QUOTE.matcher(text);
        StringBuffer content = new StringBuffer();
        int quotes = 0;
        while (matcher.find()) {
            quotes++;
            matcher.appendReplacement(content, Matcher.quoteReplacement("「" + matcher.group(5) + "」"));
        }
        matcher.appendTail(content);
        formatted.content = content.toString().trim();
        formatted.label = quotes > 0 ? "引用了" + quotes + "条线索" : "";
        return formatted;
    }

    private static void addParagraph(List<DetailInference> rows, String paragraph) {
        String trimmed = paragraph.trim();
        if (trimmed.length() > 0) {
            DetailInference row = new DetailInference();
            row.setInferenceType(1);
            row.setText(trimmed);
            rows.add(row);
        }
    }

    private static Inference toInference(Matcher quote) {
        return new Inference(Integer.parseInt(quote.group(1)), quote.group(2),
                Integer.parseInt(quote.group(3)), Integer.parseInt(quote.group(4)), quote.group(5));
    }
}
