/*
 * Base for a details-pane editor of one DbItem. showItem loads or creates the item, has the
 * subclass fill the fields and set font-scaled text sizes, shows the pane, and may start voice
 * input. Save, Cancel and Delete are menu items that appear only while the pane is shown. The
 * shown flag and the item id go into the saved state, so a recreated fragment reopens the same
 * item. Voice fields registered with registerSpeechView are matched to results by their list
 * index, which is folded into the request code.
 */
package com.solroria.taskstodo.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.solroria.dialog.ALSDialogFragment;
import com.solroria.dialog.DialogListener;
import com.solroria.speech.SpeechInput;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.DbItem;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Details pane editing one item. Leaving the editor saves it (isEditorActive); Cancel leaves
 * without saving. The editors fill their fields in populateFields and build the edited item in
 * getEditedItem.
 */
public abstract class TTDEditorFragment extends SherlockFragment implements DetailsPane<DbItem>, DialogListener
{
  // Request codes of the speech inputs are SPEECH_REQUEST + index of the registered view.
  private static final int SPEECH_REQUEST = 4096;

  /**
   * Null until showItem runs; an item without an id is new and not yet stored.
   */
  protected DbItem currentItem = null;
  protected TaskDatabase taskDb = null;
  /**
   * Drives the menu items and is saved with the state; the view's visibility is not used for this.
   */
  private boolean shown = false;
  /**
   * speechFields and speechPrompts are parallel lists: index i holds the field and prompt for
   * request code SPEECH_REQUEST + i.
   */
  private final List<EditText> speechFields = new ArrayList<EditText>();
  private final List<Integer> speechPrompts = new ArrayList<Integer>();

  /**
   * May return null; showItem then creates a new item instead.
   */
  protected abstract DbItem loadItemById(Context context, Long itemId);

  protected abstract DbItem createNewItem();

  protected abstract void populateFields(DbItem item);

  protected abstract DbItem getEditedItem();

  protected abstract View getEditorView();

  protected abstract void setTextSizes(float smallSize, float labelSize, float inputSize);

  /**
   * Saves the edited item when it changed. true lets the editor be left.
   */
  protected abstract boolean isEditorActive();

  /**
   * Actions of the editor: 7 asks to delete the item, others come from bindSpeechButton.
   */
  public abstract void onActionSelected(int actionId, Bundle arguments);

  /**
   * Only a stored item (one with an id) can be deleted, so the Delete item is hidden for a new
   * one.
   */
  protected boolean canDelete()
  {
    return currentItem != null && currentItem.getId() != null;
  }

  /**
   * Closes the pane through the host without calling isEditorActive, so changes are dropped.
   */
  protected void cancelEditing()
  {
    ((MasterDetailsHost<?>)getActivity()).closeDetails();
  }

  public final boolean canLeave()
  {
    return isEditorActive();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    taskDb = TaskDatabase.getInstance(getActivity());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // A recreated editor shows its item again; the views then restore what was typed.
    if (savedInstanceState != null && savedInstanceState.getBoolean("Editor_shown")) {
      // The id is saved only when present, so -1 means a new item, which is then recreated empty.
      final long id = savedInstanceState.getLong("Editor_itemId", -1L);
      showItem(getActivity(), null, null, id == -1L ? null : id, false);
    }
    else if (!shown) {
      // Without a shown state the pane stays hidden until showItem is called.
      getView().setVisibility(View.GONE);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putBoolean("Editor_shown", shown);
    if (currentItem != null && currentItem.getId() != null) {
      outState.putLong("Editor_itemId", currentItem.getId());
    }
  }

  @Override
  public void showItem(Context context, Integer animationResourceId, DbItem item, Long id, boolean voiceRecognition)
  {
    // A passed item takes precedence over an id; the id is used only when item is null.
    currentItem = (item != null) ? item : (id != null) ? loadItemById(context, id) : null;
    if (currentItem == null) {
      // This also happens when an id was given but loadItemById found nothing.
      currentItem = createNewItem();
    }
    populateFields(currentItem);
    final float scale = AppPreferences.getFontScale(context);
    // The sizes are small, label and input text; for example, a scale of 1.5 gives 18, 21 and 27.
    setTextSizes(12f * scale, 14f * scale, 18f * scale);
    showDetails(animationResourceId);
    // Voice input starts only for the first registered field; otherwise the editor view takes
    // focus.
    if (voiceRecognition && !speechFields.isEmpty()) {
      startSpeechInput(0);
    }
    else if (getEditorView() != null) {
      getEditorView().requestFocus();
    }
  }

  @Override
  public void showDetails(Integer animationResourceId)
  {
    shown = true;
    getView().setVisibility(View.VISIBLE);
    if (animationResourceId != null) {
      getView().startAnimation(AnimationUtils.loadAnimation(getActivity(), animationResourceId));
    }
    // Rebuilds the menu so that Save, Cancel and Delete appear now that shown is true.
    getSherlockActivity().supportInvalidateOptionsMenu();
  }

  @Override
  public void hideDetails(Integer animationResourceId)
  {
    shown = false;
    // The keyboard is hidden while the editor view still has its window token.
    hideKeyboard(getEditorView());
    final Context context = getActivity();
    // In split pane the empty details keep their space unless the list may use the whole width.
    getView().setVisibility(AppPreferences.isSplitPaneEnabled(context) && !AppPreferences.isSplitPaneFullscreenIfMasterOnly(context)
                            ? View.INVISIBLE : View.GONE);
    if (animationResourceId != null) {
      getView().startAnimation(AnimationUtils.loadAnimation(context, animationResourceId));
    }
    getSherlockActivity().supportInvalidateOptionsMenu();
  }

  @Override
  public final boolean isShown()
  {
    return shown;
  }

  public final void hideKeyboard(View view)
  {
    if (view != null && getActivity() != null) {
      ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  /**
   * A click on the button runs onActionSelected(actionId, null).
   */
  protected final void bindSpeechButton(View button, final int actionId)
  {
    button.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onActionSelected(actionId, null);
      }
    });
  }

  /**
   * The button fills the field by voice; it shows only with the voice recognition preference.
   */
  protected final void registerSpeechView(ImageButton button, EditText field, int promptResource)
  {
    // The index is taken before adding, so it equals the field's position in both lists.
    final int index = speechFields.size();
    speechFields.add(field);
    speechPrompts.add(promptResource);
    button.setVisibility(AppPreferences.isVoiceRecognition(getActivity()) ? View.VISIBLE : View.GONE);
    button.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        startSpeechInput(index);
      }
    });
  }

  private void startSpeechInput(int index)
  {
    SpeechInput.startVoiceRecognition(this, getActivity(), speechPrompts.get(index), SPEECH_REQUEST + index);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // For example, request code 4097 gives index 1. Codes outside the registered range give an
    // index that fails the bounds check, and the result is ignored.
    final int index = requestCode - SPEECH_REQUEST;
    if (index >= 0 && index < speechFields.size() && resultCode == Activity.RESULT_OK && data != null) {
      final List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
      if (results != null && !results.isEmpty()) {
        // Spoken text is added after what the field already holds.
        final EditText field = speechFields.get(index);
        final String text = field.getText().toString();
        // A blank field is replaced; otherwise the best result is appended after a space, so "Buy"
        // plus "milk" becomes "Buy milk".
        field.setText(text.trim().length() == 0 ? results.get(0) : text + " " + results.get(0));
        // Places the cursor at the end of the new text.
        field.setSelection(field.getText().length());
      }
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    super.onCreateOptionsMenu(menu, inflater);
    // While the pane is hidden the editor adds no menu items.
    if (shown) {
      // Ids 905 to 907 also serve as the sort order of the items.
      menu.add(Menu.NONE, 905, 905, R.string.save).setIcon(R.drawable.ic_action_accept)
          .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
      menu.add(Menu.NONE, 906, 906, android.R.string.cancel).setIcon(R.drawable.ic_action_cancel)
          .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
      if (canDelete()) {
        menu.add(Menu.NONE, 907, 907, R.string.delete).setIcon(R.drawable.ic_action_discard)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId()) {
      case 905:
        // Save closes the pane only if isEditorActive allows leaving; otherwise the pane stays
        // open.
        if (isEditorActive()) {
          ((MasterDetailsHost<?>)getActivity()).closeDetails();
        }
        return true;

      case 906:
        cancelEditing();
        return true;

      case 907:
        // Delete is passed on as action 7, and the subclass decides what to do with it.
        onActionSelected(7, null);
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onPositiveClick(ALSDialogFragment source, int requestCode)
  {
    // The base only closes the dialog; subclasses override these methods to act on the answer.
    source.dismiss();
  }

  @Override
  public void onNegativeClick(ALSDialogFragment source, int requestCode)
  {
    source.dismiss();
  }

  @Override
  public void onNeutralClick(ALSDialogFragment source)
  {
    source.dismiss();
  }

  @Override
  public void onDismissed()
  {
  }

  @Override
  public void onCancelled()
  {
  }
}
