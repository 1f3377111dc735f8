/*
 * Edits a repetition as a count and a unit on a CountUnitViewDayWeekMonthYear, with four preset
 * buttons that each set a count of 1 in one unit. The constructor seeds the editor from serialized
 * text, and getRepetition reads the current values back into a new Repetition. The owner can hide
 * the presets with setSetPanelVisibility.
 */
package com.solroria.widget.repetition.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solroria.taskstodo.R;
import com.solroria.widget.CountUnitViewDayWeekMonthYear;
import com.solroria.widget.repetition.Repetition;
import com.solroria.widget.repetition.RepetitionFactory;

/**
 * Editor of a repetition: a count and a unit (day, week, month, year), and a set panel with the
 * presets daily, weekly, monthly and yearly.
 */
public class CountUnitView extends LinearLayout {
    /**
     * Position i is unit i, so the order must follow Repetition.UNITS: day, week, month, year.
     */
    private static final int[] PRESET_IDS = {R.id.Repetition_Daily, R.id.Repetition_Weekly, R.id.Repetition_Monthly, R.id.Repetition_Yearly};

    protected final CountUnitViewDayWeekMonthYear countUnitView;
    protected final View setPanel;

    /**
     * @param serializedRepetition the repetition to show first, or null for every 1 day
     */
    public CountUnitView(final Context context, final String serializedRepetition) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.repetition_view, this, true);
        countUnitView = (CountUnitViewDayWeekMonthYear)findViewById(R.id.RepetitionCountUnit);
        setPanel = findViewById(R.id.Repetition_SetPanel);
        for (int i = 0; i < PRESET_IDS.length; i++) {
            // A final copy of i for the listener to capture.
            final int unit = i;
            findViewById(PRESET_IDS[i]).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A preset resets the count to 1, so the weekly button gives every 1 week.
                    setRepetition(new Repetition(1, unit));
                }
            });
        }
        final Repetition repetition = RepetitionFactory.create(serializedRepetition);
        // Text RepetitionFactory cannot read falls back to every 1 day.
        setRepetition(repetition == null ? new Repetition(1, 0) : repetition);
    }

    private void setRepetition(final Repetition repetition) {
        countUnitView.setCount(Long.valueOf(repetition.count));
        countUnitView.setUnitPosition(repetition.unit);
    }

    public Repetition getRepetition() {
        // Each call builds a new Repetition from the editor's current values.
        return new Repetition(countUnitView.getCount().longValue(), countUnitView.getUnitPosition());
    }

    public void setSetPanelVisibility(final int visibility) {
        setPanel.setVisibility(visibility);
    }
}
