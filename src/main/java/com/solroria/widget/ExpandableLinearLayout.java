package com.solroria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solroria.taskstodo.R;

/**
 * Toggles expansion of its content when the handle is clicked.
 * The expansion state is shown by the expansion indicator icon.
 * <p/>
 * The content, handle and expansion indicator children are given
 * by the content, handle and expansionIndicatorId attributes.
 */
public class ExpandableLinearLayout extends LinearLayout {

    /**
     * Whether or not the content can be expanded at all.
     */
    private boolean expandable = true;
    private boolean expanded = false;

    /**
     * ID of the handle child, which toggles expansion when clicked.
     */
    private final int handleId;

    /**
     * ID of the region that can be expanded or collapsed.
     */
    private final int contentId;

    /**
     * ID of the image view showing the expansion state.
     */
    private final int expansionIndicatorId;

    /**
     * The view that toggles expansion when clicked.
     */
    private View handleView;

    /**
     * The region that can be expanded or collapsed.
     */
    private View contentView;

    private ImageView expansionIndicator;

    /**
     * Without attributes, contentId reads as 0 and the constructor below throws.
     */
    public ExpandableLinearLayout(Context context) {
        this(context, null);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indices 0, 1 and 2 are taken as content, handle and expansionIndicatorId. They must
        // match the attribute order of the styleable.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLinearLayout, 0, 0);
        contentId = ta.getResourceId(0, 0);

        // A resource id of 0 means the attribute is absent.
        if (contentId == 0) {
            throw new IllegalArgumentException("The content attribute is required and must refer to a valid child.");
        }

        handleId = ta.getResourceId(1, 0);

        if (handleId == 0) {
            throw new IllegalArgumentException("The handle attribute is required and must refer to a valid child.");
        }

        expansionIndicatorId = ta.getResourceId(2, 0);

        if (expansionIndicatorId == 0) {
            throw new IllegalArgumentException("The expansionIndicatorId attribute is required and must refer to a valid child.");
        }

        ta.recycle();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        // The children exist only after inflation finishes, so the ids are resolved here. The
        // lookup covers the whole subtree, so nested views qualify.
        super.onFinishInflate();
        contentView = findViewById(contentId);
        if (contentView == null) {
            throw new IllegalArgumentException("The content attribute must refer to an existing child.");
        }
        handleView = findViewById(handleId);
        if (handleView == null) {
            throw new IllegalArgumentException("The handle attribute is must refer to an existing child.");
        }
        // The indicator id must refer to an ImageView, otherwise the cast fails.
        expansionIndicator = (ImageView) findViewById(expansionIndicatorId);
        if (expansionIndicator == null) {
            throw new IllegalArgumentException("The expansionIndicator attribute is must refer to an existing child.");
        }

        // Replaces any click listener already set on the handle.
        handleView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                setExpanded(!isExpanded());
            }
        });

        // Applies the initial state directly, leaving clickability as it is. Content shows only
        // when both expandable and expanded are set.
        contentView.setVisibility(expandable && expanded ? View.VISIBLE : View.GONE);
        expansionIndicator.setImageResource(expandable
                ? (expanded
                ? R.drawable.list_entry_activate_select_expanded
                : R.drawable.list_entry_activate_select_collapsed)
                : 0);
    }

    /**
     * Changes take effect only after onFinishInflate, since updateViews uses the child views.
     */
    public void setExpandable(boolean newVal) {
        if (expandable != newVal) {
            expandable = newVal;
            updateViews();
        }
    }

    /**
     * Setting the current value again does nothing, so no redundant view updates happen.
     */
    public void setExpanded(boolean newVal) {
        if (expanded != newVal) {
            expanded = newVal;
            updateViews();
        }
    }

    public final boolean isExpanded() {
        return expanded;
    }

    /**
     * Update the various views to reflect the current expansion state.
     */
    private void updateViews() {
        if (expandable) {
            // Clickability is set on this layout, while clicks that toggle come from the handle.
            setClickable(true);
            if (expanded) {
                contentView.setVisibility(View.VISIBLE);
                expansionIndicator.setImageResource(R.drawable.list_entry_activate_select_expanded);
            } else {
                expansionIndicator.setImageResource(R.drawable.list_entry_activate_select_collapsed);
                contentView.setVisibility(View.GONE);
            }
        } else {
            setClickable(false);
            // Resource 0 clears the indicator image.
            expansionIndicator.setImageResource(0);
            contentView.setVisibility(View.GONE);
        }
    }


    @Override
    public Parcelable onSaveInstanceState() {
        //begin boilerplate code so parent classes can save state
        Bundle bundle = new Bundle();
        // The Bundle replaces the parent's state object, which is nested under "superstate".
        bundle.putBoolean("isExpanded", expanded);
        bundle.putParcelable("superstate", super.onSaveInstanceState());

        return bundle;
        //end
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        //begin boilerplate code that allows parent classes to restore state
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }

        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("superstate"));
        //end

        setExpanded(bundle.getBoolean("isExpanded"));
        requestLayout();
    }
}
