/*
 * Callbacks ALSDialogFragment delivers to its target fragment or activity; only positive and
 * negative clicks carry the request code.
 */
package com.solroria.dialog;

public interface DialogListener
{
    void onPositiveClick(ALSDialogFragment source, int requestCode);
    void onNeutralClick(ALSDialogFragment source);
    void onNegativeClick(ALSDialogFragment source, int requestCode);
    void onDismissed();
    void onCancelled();
}
