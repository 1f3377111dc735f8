/*
 * A CheckedTextView that toggles its own checked state when clicked, then calls the caller's click
 * listener. It defaults to the theme's multiple-choice check mark and keeps the checked flag
 * across instance-state save and restore. initView registers the internal listener through super,
 * so later setOnClickListener calls only replace the forwarded listener stored in clickListener.
 * The nested SavedState carries the flag in a Parcel, moving between onSaveInstanceState,
 * writeToParcel, CREATOR and onRestoreInstanceState.
 */
package com.solroria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;

/**
 * A checkable text view that can be used inline in listviews.
 *
 * @see android.widget.CheckedTextView
 */

public class CheckedTextViewStandalone extends CheckedTextView {

    /**
     * Listener run after the view has toggled itself; null means there is no extra callback.
     */
    protected OnClickListener clickListener = null;

    public CheckedTextViewStandalone(Context context) {
        super(context);
        initView();
    }

    public CheckedTextViewStandalone(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CheckedTextViewStandalone(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // The listener is registered through super so that the overridden setOnClickListener does
        // not capture it. Because the toggle runs first, the user listener already sees the new
        // checked state.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                CheckedTextViewStandalone.this.toggle();
                if (clickListener != null)
                    clickListener.onClick(view);
            }
        });
        this.setGravity(Gravity.CENTER_VERTICAL);
        // default checkbox style
        int[] attrs = {android.R.attr.listChoiceIndicatorMultiple};
        // Reads the theme's multiple-choice indicator drawable. The TypedArray is recycled once
        // the drawable has been taken from it.
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs);
        Drawable checkboxResource = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        this.setCheckMarkDrawable(checkboxResource);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Does not register anything with the view. The internal listener from initView reads this
        // field on each click.
        clickListener = l;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        //begin boilerplate code so parent classes can save state
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        //end

        ss.checked = isChecked();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        //begin boilerplate code that allows parent classes to restore state
        SavedState ss = (SavedState) state;
        // The cast expects the state produced by onSaveInstanceState here; any other Parcelable
        // type throws ClassCastException.
        super.onRestoreInstanceState(ss.getSuperState());
        //end

        setChecked(ss.checked);
        requestLayout();
    }

    static class SavedState extends BaseSavedState {
        boolean checked;

        /**
         * Constructor called from {@link CheckedTextViewStandalone#onSaveInstanceState()}
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            // Reads back the Boolean written by writeToParcel. The read must follow the super
            // state, in the same order the values were written.
            checked = (Boolean) in.readValue(null);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(checked);
        }

        @Override
        public String toString() {
            return "CheckedTextViewStandalone.SavedState{" +
                    Integer.toHexString(System.identityHashCode(this)) +
                    " checked=" + checked + "}";
        }

        /**
         * Required by the Parcelable contract; it rebuilds a SavedState from a Parcel through the
         * private constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public final SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public final SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
