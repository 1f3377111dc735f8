/*
 * Adds the row-click callback that ALSDialogFragmentSingleChoiceList forwards with the target
 * request code.
 */
package com.solroria.dialog;

public interface ItemChoiceListener extends DialogListener
{
    void onItemChosen(int position, ALSDialogFragment source, int requestCode);
}
