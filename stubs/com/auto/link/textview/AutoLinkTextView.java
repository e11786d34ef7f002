// Stand-in for armcha AutoLinkTextView (com.luseen.autolinklibrary 0.3.0), which Maven Central
// does not serve: not the real library. A TextView whose setAutoLinkText turns every match of the
// added modes into a clickable span in that mode's colour, reported to the click listener.
package com.auto.link.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoLinkTextView extends AppCompatTextView {

    private static final int DEFAULT_COLOR = 0xFF1E88E5;

    private final List<AutoLinkMode> modes = new ArrayList<>();
    private final List<AutoLinkMode> boldModes = new ArrayList<>();
    private final Map<AutoLinkMode, Integer> colors = new EnumMap<>(AutoLinkMode.class);
    private String customRegex;
    private boolean underLine;
    private AutoLinkOnClickListener listener;

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addAutoLinkMode(AutoLinkMode... autoLinkModes) {
        modes.addAll(Arrays.asList(autoLinkModes));
    }

    public void setCustomRegex(String regex) {
        customRegex = regex;
    }

    public void enableUnderLine() {
        underLine = true;
    }

    public void setBoldAutoLinkModes(AutoLinkMode... autoLinkModes) {
        boldModes.addAll(Arrays.asList(autoLinkModes));
    }

    public void setCustomModeColor(int color) {
        colors.put(AutoLinkMode.MODE_CUSTOM, color);
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the text with a clickable span over every match of every added mode.
     */
    public void setAutoLinkText(String text) {
        SpannableString spannable = new SpannableString(text);
        for (AutoLinkMode mode : modes) {
            String regex = mode == AutoLinkMode.MODE_CUSTOM ? customRegex : mode.getRegex();
            if (regex == null || regex.isEmpty()) {
                continue;
            }
            Matcher matcher = Pattern.compile(regex).matcher(text);
            while (matcher.find()) {
                if (matcher.end() <= matcher.start()) {
                    continue;
                }
                String matched = matcher.group();
                spannable.setSpan(new LinkSpan(mode, matched), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (boldModes.contains(mode)) {
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        setText(spannable);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private final class LinkSpan extends ClickableSpan {
        private final AutoLinkMode mode;
        private final String matched;

        LinkSpan(AutoLinkMode mode, String matched) {
            this.mode = mode;
            this.matched = matched;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (listener != null) {
                listener.onAutoLinkTextClick(mode, matched);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            Integer color = colors.get(mode);
            ds.setColor(color != null ? color : DEFAULT_COLOR);
            ds.setUnderlineText(underLine);
        }
    }
}
