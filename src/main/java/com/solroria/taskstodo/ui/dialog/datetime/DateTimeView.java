/*
 * Abstract base for the date-picker content views. A subclass passes its layout id and provides
 * getDateTime, setDateTime and getDeleteResourceId. The base inflates that layout vertically and
 * connects the optional "now" and "tomorrow" buttons to the subclass's setDateTime. It shows or
 * hides the quick-set panel according to screen shape. The DTV type parameter ties each registered
 * listener to the concrete subclass, and subclasses decide when to call notifyListeners.
 */
package com.solroria.taskstodo.ui.dialog.datetime;

import android.content.Context;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solroria.taskstodo.R;
import com.solroria.util.DisplayUtils;
import com.solroria.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class DateTimeView<DTV extends DateTimeView<?>> extends LinearLayout {

    protected ViewGroup setPanel;
    protected Button setNowButton;
    protected Button tomorrowButton;
    private final List<DateTimeViewListener<DTV>> listeners=new ArrayList<DateTimeViewListener<DTV>>();

    public abstract int getDeleteResourceId();

    public abstract void setDateTime(Time date);

    public abstract Time getDateTime();

    public DateTimeView(Context context, AttributeSet attributeSet, int layoutId){
        super(context, attributeSet);
        initView(layoutId);
    }

    public DateTimeView(Context context, int layoutId){
        super(context);
        initView(layoutId);
    }

    private void initView(int layoutId){
        setOrientation(VERTICAL);
        // A 280 dp minimum width is converted to pixels; at density 2.0 that is 560 px.
        setMinimumWidth((int)(280*DisplayUtils.getDensity(getContext())));
        ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, this, true);

        setPanel=(ViewGroup)findViewById(R.id.DateView_SetPanel);
        setNowButton=(Button)findViewById(R.id.DateView_Set_Now);
        tomorrowButton=(Button)findViewById(R.id.DateView_Set_Tomorrow);
        // All three quick-set views are looked up and may be null, so a layout without them is
        // still valid.
        if(setNowButton!=null) {
            setNowButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The inflation in initView runs inside the constructor, so these clicks call
                    // the subclass's setDateTime only after the subclass has finished building.
                    setDateTime(TimeUtils.now());
                }
            });
        }
        if(tomorrowButton!=null) {
            tomorrowButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Time time=TimeUtils.now();
                    // The day may run past the end of the month, for example to 32, and
                    // TimeUtils.normalizeAllDay is relied on to carry it into the next month.
                    time.monthDay=time.monthDay+1;
                    TimeUtils.normalizeAllDay(time);
                    setDateTime(time);
                }
            });
        }
    }

    public void updateSetPanel(){
        if(setPanel!=null){
            // The panel stays visible in portrait, or in landscape when the screen is at least 360
            // dp tall. For example, 1080 px at density 3.0 gives 360 dp and the panel is shown,
            // while 600 px at density 2.0 gives 300 dp and it is hidden.
            if(!DisplayUtils.isLandscape(getContext()) || (DisplayUtils.getScreenHeight(getContext())/DisplayUtils.getDensity(getContext())>=360f) ){
                setPanel.setVisibility(View.VISIBLE);
            }else{
                setPanel.setVisibility(View.GONE);
            }
        }
    }

    public void setSetPanelVisibility(int visibility){
        if(setPanel!=null){
            setPanel.setVisibility(visibility);
        }
    }

    public final void addListener(DateTimeViewListener<DTV> dateTimeViewListener){
        // Null listeners are dropped here, so notifyListeners can call each entry without a check.
        if(dateTimeViewListener!=null) {
            listeners.add(dateTimeViewListener);
        }
    }
    protected final void notifyListeners(){
        for(DateTimeViewListener<DTV> listener : listeners){
            listener.onDateTimeChanged();
        }
    }
}
