/*
 * A concrete count-unit view whose spinner lists the CountUnit_Units string array, with each entry
 * formatted using the current count. The adapter reads the outer view's count on every getItem
 * call. As a result, the labels follow the typed number whenever the base class notifies the
 * adapter.
 */
package com.solroria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.solroria.taskstodo.R;

import java.text.MessageFormat;

public class CountUnitViewDayWeekMonthYear extends CountUnitView<String> {

    public CountUnitViewDayWeekMonthYear(Context context) {
        super(context);
    }

    public CountUnitViewDayWeekMonthYear(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountUnitViewDayWeekMonthYear(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final SpinnerAdapter createUnitAdapter() {
        return new UnitAdapter(getContext());
    }

    /**
     * <code>{0}</code> in all strings of this adapter gets replaced
     * by {@link CountUnitView#getCount()}, or 0 when there is no count.
     */
    final class UnitAdapter extends ArrayAdapter<String> {
        public UnitAdapter(Context context) {
            super(context,
                    android.R.layout.simple_spinner_item,
                    context.getResources().getStringArray(R.array.CountUnit_Units));
            // The closed spinner uses simple_spinner_item, while the opened list uses the dropdown
            // layout.
            this.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public final String getItem(int position) {
            String unit = super.getItem(position);
            Long count = CountUnitViewDayWeekMonthYear.this.getCount();
            // MessageFormat replaces {0} with the count; for example, "{0} days" with a count of 3
            // gives "3 days". A null count is formatted as 0, and large counts get locale
            // grouping, such as 1,234.
            return MessageFormat.format(unit, count == null ? 0L : count);
        }
    }
}
