/*
 * Dialog for editing a repetition: it shows a CountUnitView seeded from the serialized
 * "EnglishCountUnit" argument above the shared button row, and getCountUnit reads back what the
 * user set.
 */
package com.solroria.widget.repetition.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solroria.dialog.ALSDialogFragment;
import com.solroria.taskstodo.R;
import com.solroria.widget.repetition.Repetition;

/**
 * Dialog editing the repetition given in the "EnglishCountUnit" argument (serialized). The
 * negative button means "no repetition".
 */
public class CountUnitDialogFragment extends ALSDialogFragment {
    private CountUnitView countUnitView;

    public CountUnitDialogFragment() {
        // The button texts are passed as arguments; setStringResource comes from the base class.
        withArgs("TitleTextResource", R.string.EditTask_Repetition,
                "PositiveButtonTextResource", setStringResource,
                "NegativeButtonTextResource", R.string.noRepetition,
                "NeutralButtonTextResource", android.R.string.cancel);
    }

    @Override
    protected final View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstance) {
        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // A null or unreadable argument starts the editor at every 1 day.
        countUnitView = new CountUnitView(getActivity(), getArguments().getString("EnglishCountUnit"));
        layout.addView(countUnitView);
        // The buttons are attached below the editor in the same vertical layout.
        inflater.inflate(R.layout.dialog_buttons, layout, true);
        return layout;
    }

    public final Repetition getCountUnit() {
        // Valid only after createContentView has run, since countUnitView is null until then.
        return countUnitView.getRepetition();
    }
}
