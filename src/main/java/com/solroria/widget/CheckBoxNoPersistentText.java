package com.solroria.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Same as a {@link CheckBox}, except it does not save its text in bundles
 * (such as instance bundle).
 */

public class CheckBoxNoPersistentText extends CheckBox {

    public CheckBoxNoPersistentText(Context context) {
        super(context);
    }

    public CheckBoxNoPersistentText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxNoPersistentText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Keeps the text the view already has, so the current layout or resources decide the label
     * rather than the saved state.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        CharSequence text = getText();  // Capture text before the base call that resets it.

        super.onRestoreInstanceState(state);

        // Puts back the text captured above and drops whatever the base class restored.
        setText(text);
    }
}
