/*
 * List dialog whose rows come from the subclass adapter, in single-choice mode. findItemPosition
 * maps the string stored under selectedItemKey to a row, which starts checked and scrolled into
 * view. A row click is forwarded to the listener only if the listener implements
 * ItemChoiceListener.
 */
package com.solroria.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solroria.utils.R;

public abstract class ALSDialogFragmentSingleChoiceList<ItemType> extends ALSDialogFragment
        implements AdapterView.OnItemClickListener
{
    public static String selectedItemKey = "SelectedItemString";

    protected abstract ListAdapter getAdapter();

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance)
    {
        final android.view.View view = inflater.inflate(R.layout.dialog_fragment_single_choice_list, container, false);
        final ListView listView = (ListView)view.findViewById(android.R.id.list);

        listView.setAdapter(getAdapter());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);

        // getString returns null when the key is absent, so findItemPosition then receives null;
        // any negative position leaves no row checked.
        int selectedItemIndex = findItemPosition(getArguments().getString(selectedItemKey));
        if(selectedItemIndex >= 0)
        {
            listView.setItemChecked(selectedItemIndex, true);
            listView.setSelection(selectedItemIndex);
        }
            
        return view;
    }

    protected abstract int findItemPosition(String selectedItemString);

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
    {
        // The dialog is not dismissed here; that is left to the listener. Clicks are dropped when
        // there is no listener or it is not an ItemChoiceListener.
        final DialogListener listener = this.getListener();
        if(listener instanceof ItemChoiceListener)
            ((ItemChoiceListener)listener).onItemChosen(position, this, this.getTargetRequestCode());
    }
    
    @SuppressWarnings("unchecked")
    public final ItemType getItem(int position)
    {
        // The cast is unchecked, so an adapter item of another type fails with ClassCastException
        // only where the caller uses it as ItemType.
        return (ItemType)getAdapter().getItem(position);
    }
}
