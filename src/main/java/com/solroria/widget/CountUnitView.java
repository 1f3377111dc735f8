/*
 * An abstract vertical layout that inflates a count text field and a unit spinner; subclasses
 * supply the spinner's adapter. Each text edit notifies that adapter, so unit labels that depend
 * on the count are redrawn. Spinner selection changes call the onSelectionChanged hook. getCount
 * parses the field and falls back to defaultCount for text it cannot parse. initView runs in every
 * constructor and fills the field with the starting default of 1.
 */
package com.solroria.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.solroria.taskstodo.R;

/**
 * A view for counting something, and specifying a measurement unit. For example, a certain number of "Hours" or "Days".
 */

public abstract class CountUnitView<UnitItemType> extends LinearLayout {
    protected EditText countEditor;
    protected Spinner unitSpinner;
    /**
     * Returned by getCount when the field cannot be parsed; starts at 1.
     */
    protected Long defaultCount = 1L;

    public CountUnitView(Context context) {
        super(context);
        initView();
    }

    public CountUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CountUnitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated layout to this view lets the findViewById calls below locate
        // Count and Unit.
        li.inflate(R.layout.count_unit_view, this, true);

        countEditor = (EditText) findViewById(R.id.Count);
        unitSpinner = (Spinner) findViewById(R.id.Unit);

        // createUnitAdapter runs during the superclass constructor, so a subclass implementation
        // cannot rely on its own fields having been initialized yet.
        unitSpinner.setAdapter(createUnitAdapter());

        countEditor.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Redraws the spinner's items so that labels built from the count follow the typed
                // number.
                notifyUnitAdapterChanged();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                onSelectionChanged();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                onSelectionChanged();
            }
        });

        // setDefaultCount stores the current value again, and setCount puts 1 into the field.
        setDefaultCount(defaultCount);
        setCount(defaultCount);
    }

    public void setDefaultCount(Long defaultCount) {
        this.defaultCount = defaultCount;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        countEditor.setEnabled(enabled);
        unitSpinner.setEnabled(enabled);
    }

    protected void onSelectionChanged() {
    }

    protected final void notifyUnitAdapterChanged() {
        SpinnerAdapter unitAdapter = getUnitAdapter();
        if (unitAdapter instanceof BaseAdapter) {
            ((BaseAdapter) unitAdapter).notifyDataSetChanged();
        }
    }

    protected abstract SpinnerAdapter createUnitAdapter();

    protected SpinnerAdapter getUnitAdapter() {
        return unitSpinner.getAdapter();
    }

    public void setCount(Long count) {
        // A null count clears the field, after which getCount returns defaultCount because the
        // empty string fails to parse.
        countEditor.setText(count == null ? "" : "" + count);
    }

    public Long getCount() {
        Long count;

        try {
            Editable editableCount = countEditor.getText();
            // "12" gives 12 and "-3" gives -3. "", "abc" and values outside Long's range throw
            // NumberFormatException, so the catch returns defaultCount.
            count = editableCount == null ? defaultCount : Long.valueOf(editableCount.toString());
        } catch (NumberFormatException ignored) {
            count = defaultCount;
        }

        return count;
    }

    public void setUnitPosition(int pos) {
        unitSpinner.setSelection(pos);
    }

    public int getUnitPosition() {
        return unitSpinner.getSelectedItemPosition();
    }

    public UnitItemType getDisplayedUnit() {
        // This is an unchecked cast of the adapter item at the selected position to the type
        // parameter. With no selection, the position is AdapterView.INVALID_POSITION (-1).
        return (UnitItemType) unitSpinner.getAdapter().getItem(getUnitPosition());
    }
}
