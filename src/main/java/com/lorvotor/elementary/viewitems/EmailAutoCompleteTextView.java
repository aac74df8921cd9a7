/*
 * Rebuilds the drop-down after every text change. It joins the part before the first '@' with each
 * domain in DOMAINS and keeps only the candidates that still start with the typed text.
 */
package com.lorvotor.elementary.viewitems;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

/**
 * E-mail input that offers the common mail domains once the name part is typed, e.g. "abc"
 * suggests "abc@qq.com", "abc@163.com" …
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    private static final String[] DOMAINS = {"@qq.com", "@163.com", "@126.com", "@sina.com", "@gmail.com"};

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Suggestions appear from the first typed character.
        setThreshold(1);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int at = text.indexOf('@');
                String name = at < 0 ? text : text.substring(0, at);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line);
                for (String domain : DOMAINS) {
                    String candidate = name + domain;
                    // An empty name, as for "" or "@qq", yields no suggestions.
                    if (name.length() > 0 && candidate.startsWith(text)) {
                        adapter.add(candidate);
                    }
                }
                setAdapter(adapter);
            }
        });
    }
}
