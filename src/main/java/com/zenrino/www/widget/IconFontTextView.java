package com.zenrino.www.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view for the bottom-tab icons. No icon font ships with the app, so the glyph strings are
 * plain Unicode symbols drawn with the default typeface.
 */
public class IconFontTextView extends AppCompatTextView {

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
