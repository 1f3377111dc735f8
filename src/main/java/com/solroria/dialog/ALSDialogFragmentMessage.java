/*
 * Message dialog whose body is a single TextView. MessageResource is applied first, and a non-null
 * Message text then replaces it, so the literal text wins.
 */
package com.solroria.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroria.utils.R;

public class ALSDialogFragmentMessage extends ALSDialogFragment
{
    private int getMessageResource() {
        return getArguments().getInt("MessageResource", 0);
    }

    public CharSequence getMessage()
    {
        return getArguments().getCharSequence("Message");
    }

    /**
     * Shows a title whenever one is set, skipping the base class's orientation and screen-size
     * checks.
     */
    @Override
    protected final boolean shouldUseCustomTitle() {
        return hasTitle();
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance)
    {
        final View view = inflater.inflate(R.layout.dialog_fragment_message, container, false);
        final TextView message = (TextView)view.findViewById(R.id.message);

        if(getMessageResource() != 0)
            message.setText(getMessageResource());

        final CharSequence tempMessage = getMessage();
        if(tempMessage != null)
            message.setText(tempMessage);

        return view;
    }
    
}
