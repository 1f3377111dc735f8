/*
 * Base dialog fragment that keeps its configuration (title, button labels, theme) in the fragment
 * arguments, which the framework restores with the fragment, and builds the dialog from them.
 * Subclasses supply the body through createContentView. onCreateView then applies the title and
 * binds the optional PositiveButton, NeutralButton and NegativeButton views found in that body.
 * Clicks, Back, cancel and dismiss go to a DialogListener found on the target fragment or else on
 * the host activity; with no listener the dialog dismisses itself. onCreate reads the arguments
 * without a null check, so configure the fragment through the with and set methods before it is
 * created.
 */
package com.solroria.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.solroria.util.BundleBuilder;
import com.solroria.util.DisplayUtils;
import com.solroria.util.SdkVersion;
import com.solroria.utils.R;

public abstract class ALSDialogFragment extends SherlockDialogFragment implements DialogListener
{
    public static final int setStringResource = R.string.set;
    
    /**
     * Body returned by createContentView and kept for getContentView; null until onCreateView
     * runs.
     */
    protected View contentView;
    /**
     * Button views are looked up in the body by id during onCreateView, and each stays null if the
     * layout lacks it. Until then the setters below only store arguments.
     */
    protected View buttonPanel = null;
    protected Button positiveButton = null;
    protected Button neutralButton = null;
    protected Button negativeButton = null;

    /**
     * An existing bundle is updated in place with putAll, so keys given later replace earlier
     * ones. Without a bundle, a clone of arguments becomes the fragment's bundle, or an empty
     * bundle when arguments is null. Returns the fragment for chaining.
     */
    private static Fragment mergeArguments(Fragment fragment, Bundle arguments)
    {
        final Bundle holder = fragment.getArguments();
        if(holder != null)
        {
            if(arguments != null)
                holder.putAll(arguments);
        }
        else
        {
            if(arguments != null)
                fragment.setArguments((Bundle)arguments.clone());
            else
                fragment.setArguments(new Bundle());
        }

        return fragment;
    }

    /**
     * Callers pass alternating keys and values, as the subclasses' constructors do;
     * BundleBuilder.of turns them into a bundle that is merged into the arguments.
     */
    public final Fragment withArgs(Object... params)
    {
        return mergeArguments(this, BundleBuilder.of(params));
    }

    public final Fragment withArguments(Bundle bundle)
    {
        return mergeArguments(this, bundle);
    }

    public final Fragment withArg(String key, Object value)
    {
        return mergeArguments(this, BundleBuilder.of(key, value));
    }
    /**
     * Title settings come from arguments, where 0 or null means not set; getArguments() must
     * already be non-null here.
     */
    public final int getTitleIconResource() {
        return getArguments().getInt("TitleIconResource", 0);
    }

    public final int getTitleTextResource() {
        return getArguments().getInt("TitleTextResource", 0);
    }

    public final CharSequence getTitleText()
    {
        return getArguments().getCharSequence("TitleText");
    }

    private int getPositiveButtonTextResource() {
        return getArguments().getInt("PositiveButtonTextResource", 0);
    }

    private int getNegativeButtonTextResource() {
        return getArguments().getInt("NegativeButtonTextResource", 0);
    }

    private int getNeutralButtonTextResource() {
        return getArguments().getInt("NeutralButtonTextResource", 0);
    }

    private CharSequence getPositiveButtonText()
    {
        return getArguments().getCharSequence("PositiveButtonText");
    }

    private CharSequence getNegativeButtonText()
    {
        return getArguments().getCharSequence("NegativeButtonText");
    }

    private CharSequence getNeutralButtonText()
    {
        return getArguments().getCharSequence("NeutralButtonText");
    }

    /**
     * Stores the label and, if the button is already bound, applies it at once: 0 hides the button
     * and resets its text to the platform OK string. Before onCreateView only the argument is
     * kept, and onCreateView applies it later.
     */
    public final void setPositiveButtonTextResource(int textResource)
    {
        withArg("PositiveButtonTextResource", textResource);

        if(positiveButton != null)
        {
            positiveButton.setVisibility(textResource == 0 ? View.GONE : View.VISIBLE);
            positiveButton.setText(textResource == 0 ? android.R.string.ok : textResource);
        }
    }

    /**
     * Same as the positive setter, but a 0 resource leaves R.string.delete as the hidden label.
     */
    public final void setNegativeButtonTextResource(int textResource)
    {
        withArg("NegativeButtonTextResource", textResource);

        if(negativeButton != null)
        {
            negativeButton.setText(textResource == 0 ? R.string.delete : textResource);
            negativeButton.setVisibility(textResource == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A null text hides a bound button and blanks its label. In onCreateView a stored
     * PositiveButtonText wins over PositiveButtonTextResource, so text set here outranks a
     * resource set earlier.
     */
    public final void setPositiveButtonText(CharSequence text)
    {
        withArg("PositiveButtonText", text);

        if(positiveButton != null)
        {
            positiveButton.setVisibility(text == null ? View.GONE : View.VISIBLE);
            positiveButton.setText(text == null ? "" : text);
        }
    }

    public final void setYesNoButtons()
    {
        setPositiveButtonTextResource(android.R.string.yes);
        setNegativeButtonTextResource(android.R.string.no);
    }

    /**
     * Cancel goes on the neutral button, not the negative one, so its click reaches onNeutralClick
     * without a request code.
     */
    public final void setOkCancelButtons()
    {
        setPositiveButtonTextResource(android.R.string.ok);
        
        withArg("NeutralButtonTextResource", android.R.string.cancel);

        if(neutralButton != null)
        {
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(android.R.string.cancel);
        }
    }

    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);

        // An explicit ThemeResource argument is applied first. The second setStyle call passes
        // getTheme() back, so that theme is kept while only the title style changes.
        if(getArguments().containsKey("ThemeResource"))
            setStyle(SherlockDialogFragment.STYLE_NORMAL, getArguments().getInt("ThemeResource"));

        // With a custom title on Honeycomb or later, the window keeps its own title bar, which
        // onCreateView fills in. Otherwise the window has no title, and on older versions
        // wrapWithTitle adds an inflated title when a custom title is wanted.
        if(shouldUseCustomTitle() && SdkVersion.isAtLeastHoneycomb())
            setStyle(SherlockDialogFragment.STYLE_NORMAL, getTheme());
        else
            setStyle(SherlockDialogFragment.STYLE_NO_TITLE, getTheme());
    }

    protected final boolean hasTitle()
    {
        return getTitleTextResource() != 0 || getTitleIconResource() != 0 || getTitleText() != null;
    }

    /**
     * A title is used only when one is set and the screen is in portrait or has a large or
     * extra-large size. For example, a normal-size phone held in landscape gets no title.
     * Subclasses may override this rule.
     */
    protected boolean shouldUseCustomTitle()
    {
        final boolean shouldUseCustomTitle = DisplayUtils.isPortrait(getActivity())
                || DisplayUtils.isLargeScreenSize(getActivity())
                || DisplayUtils.isXLargeScreenSize(getActivity());

        return hasTitle() && shouldUseCustomTitle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState)
    {
        // This dialog subclass sends content through wrapWithTitle and handles Back itself, so
        // that canDismiss can veto it.
        final Dialog dialog = new Dialog(getActivity(), this.getTheme())
        {
            @Override
            public final void setContentView(View view) { super.setContentView(wrapWithTitle(view)); }
            @Override
            public final void setContentView(int layoutResId) { throw new IllegalStateException("Adjust TTDDialogFragment"); }
            @Override
            public final void setContentView(View view, ViewGroup.LayoutParams layoutParams) { super.setContentView(wrapWithTitle(view), layoutParams); }

            private View wrapWithTitle(View view)
            {
                // Only before Honeycomb does the title go into the content itself, matching the
                // no-title window style chosen in onCreate.
                if(shouldUseCustomTitle() && SdkVersion.isAtLeastHoneycomb() == false)
                {
                    final View titleLayout = getLayoutInflater().inflate(R.layout.dialog_title, null);
                    final TextView titleView = (TextView)titleLayout.findViewById(R.id.dialogTitle);

                    if(getTitleIconResource() != 0)
                        titleView.setCompoundDrawablesWithIntrinsicBounds(getTitleIconResource(), 0, 0, 0);

                    if(getTitleTextResource() != 0)
                        titleView.setText(getTitleTextResource());
                    
                    // The literal title text is set after the resource, so it wins when both are
                    // present.
                    if(getTitleText() != null)
                        titleView.setText(getTitleText());

                    if(hasTitle())
                        titleLayout.setVisibility(View.VISIBLE);
                    else
                        titleLayout.setVisibility(View.GONE);

                    final LinearLayout linearLayout = new LinearLayout(getActivity());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.addView(titleLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The title takes its natural height at the top, while the body gets height 0
                    // with weight 1 and so fills whatever height remains.
                    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                    lp.weight = 1;
                    linearLayout.addView(view, lp);

                    return linearLayout;
                } else
                    return view;
            }

            @Override
            public final boolean onKeyDown(int keyCode, KeyEvent event)
            {
                // Back is handled at key down and consumed, so the platform key handling in super
                // never sees it; all other keys pass through.
                if(event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    switch(keyCode)
                    {
                        case KeyEvent.KEYCODE_BACK:
                        {
                            this.onBackPressed();
                            return true;
                        }
                    }
                }
                return super.onKeyDown(keyCode, event);
            }

            @Override
            public final void onBackPressed()
            {
                // The platform Back behaviour, which cancels a cancelable dialog, runs only when
                // canDismiss allows it.
                if(canDismiss())
                    super.onBackPressed();
            }
        };
        // A touch outside cancels directly and goes to onCancel without consulting canDismiss.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    public final View getContentView()
    {
        return contentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance)
    {
        // The body has to exist first, since the title icon and the buttons are handled against
        // it.
        contentView = this.createContentView(inflater, container, savedInstance);

        // +++ Title
        if(getTitleTextResource() != 0)
            getDialog().setTitle(getTitleTextResource());
        if(getTitleText() != null)
            getDialog().setTitle(getTitleText());

        if(getTitleIconResource() != 0)
        {
            // The left-icon feature must be requested before the dialog gets its content.
            // DialogFragment sets the content after onCreateView returns, so this point is early
            // enough.
            getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);
            getDialog().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, getTitleIconResource());
        }
        // --- Title

        // +++ Buttons
        buttonPanel = contentView.findViewById(R.id.buttonPanel);
        positiveButton = (Button)contentView.findViewById(R.id.PositiveButton);
        neutralButton = (Button)contentView.findViewById(R.id.NeutralButton);
        negativeButton = (Button)contentView.findViewById(R.id.NegativeButton);

        if(positiveButton != null)
        {
            positiveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v) { onPositiveButtonClick(); }
            });

            // Each button follows the same precedence: the literal text argument first, then the
            // text resource argument, and otherwise hidden with a default label. For example,
            // PositiveButtonText "Buy" together with a PositiveButtonTextResource shows "Buy".
            if(getPositiveButtonText() != null)
            {
                positiveButton.setText(getPositiveButtonText());
                positiveButton.setVisibility(View.VISIBLE);
            } else if(getPositiveButtonTextResource() != 0)
            {
                positiveButton.setText(getPositiveButtonTextResource());
                positiveButton.setVisibility(View.VISIBLE);
            } else {
                positiveButton.setText(android.R.string.ok);
                positiveButton.setVisibility(View.GONE);
            }
        }

        if(neutralButton != null)
        {
            neutralButton.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v) { onNeutralButtonClick(); }
            });

            if(getNeutralButtonText() != null)
            {
                neutralButton.setText(getNeutralButtonText());
                neutralButton.setVisibility(View.VISIBLE);
            } else if(getNeutralButtonTextResource() != 0)
            {
                neutralButton.setText(getNeutralButtonTextResource());
                neutralButton.setVisibility(View.VISIBLE);
            } else {
                // The neutral button also keeps the OK string as its hidden label.
                neutralButton.setText(android.R.string.ok);
                neutralButton.setVisibility(View.GONE);
            }
        }

        if(negativeButton != null)
        {
            negativeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v) { onNegativeButtonClick(); }
            });

            if(getNegativeButtonText() != null)
            {
                negativeButton.setText(getNegativeButtonText());
                negativeButton.setVisibility(View.VISIBLE);
            } else if(getNegativeButtonTextResource() != 0)
            {
                negativeButton.setText(getNegativeButtonTextResource());
                negativeButton.setVisibility(View.VISIBLE);
            } else {
                // Without either argument the hidden button is labelled with the platform "no" string.
                negativeButton.setText(android.R.string.no);
                negativeButton.setVisibility(View.GONE);
            }
        }

        /* Visibility */
        if(buttonPanel != null)
        {
            // The panel stays visible if at least one bound button ended up visible; when none is
            // visible, the whole panel is removed from the layout.
            boolean showButtons = positiveButton != null && positiveButton.getVisibility() == View.VISIBLE;
            showButtons = showButtons || (neutralButton != null && neutralButton.getVisibility() == View.VISIBLE);
            showButtons = showButtons || (negativeButton != null && negativeButton.getVisibility() == View.VISIBLE);

            buttonPanel.setVisibility(showButtons ? View.VISIBLE : View.GONE);
        }
        // --- Buttons

        onContentReady();

        return contentView;
    }

    /**
     * Gate for Back: returning false keeps the dialog open. The base version returns true, and
     * subclasses override it to block or redirect Back.
     */
    public boolean canDismiss()
    {
        DialogListener listener = getListener();
        if(listener != null)
        {
            this.getTargetRequestCode();
        }

        return true;
    }

    @Override
    public void onDismiss(DialogInterface arg0)
    {
        // The listener is told after the framework has handled the dismissal.
        super.onDismiss(arg0);

        DialogListener listener = getListener();
        if(listener != null)
        {
            listener.onDismissed();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);

        DialogListener listener = getListener();
        if(listener != null)
        {
            listener.onCancelled();
        }
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance);

    /**
     * With a listener present, the listener decides whether to dismiss; ALSDialogFragment's own
     * implementations do dismiss. Without a listener the dialog closes itself. The target request
     * code lets the listener tell dialogs apart.
     */
    protected void onPositiveButtonClick()
    {
        DialogListener listener = getListener();
        if(listener != null)
        {
            listener.onPositiveClick(this, this.getTargetRequestCode());
        } else
            this.dismiss();
    }

    /**
     * Final and without a request code, unlike the positive and negative handlers.
     */
    protected final void onNeutralButtonClick()
    {
        DialogListener listener = getListener();
        if(listener != null)
        {
            listener.onNeutralClick(this);
        }
        else
            this.dismiss();
    }

    protected void onNegativeButtonClick()
    {
        DialogListener listener = getListener();
        if(listener != null)
        {
            listener.onNegativeClick(this, this.getTargetRequestCode());
        } else
            this.dismiss();
    }

    /**
     * The target fragment takes precedence over the host activity, and the result is null when
     * neither implements DialogListener. A dialog given only a request code through
     * setTargetFragment(null, id) therefore reaches the activity.
     */
    protected final DialogListener getListener()
    {
        Fragment target = this.getTargetFragment();
        if(target instanceof DialogListener)
            return (DialogListener)target;

        FragmentActivity host = this.getActivity();
        if(host instanceof DialogListener)
            return (DialogListener)host;

        return null;
    }

    /**
     * Hook called at the end of onCreateView, once the body, title and buttons are set up; empty
     * by default.
     */
    public void onContentReady()
    {}

    /** Shows this dialog in the target fragment's manager, tagged with the target request code */
    public final void showForTarget()
    {
        final Fragment targetFragment = this.getTargetFragment();
        if(targetFragment == null)
            throw new IllegalStateException("Set target fragment");

        // The tag suffix comes from getTargetRequestCode, so the same code always yields the same
        // tag.
        super.show(targetFragment.getFragmentManager(), tagFor(getTargetRequestCode()));
    }

    /**
     * Shows the dialog in the given manager under tagFor of the target request code. With no code
     * set, that is the Fragment default of 0.
     */
    public final void showTagged(FragmentManager manager)
    {
        super.show(manager, tagFor(getTargetRequestCode()));
    }

    /**
     * Tag shared by show and lookup: tagFor(7) gives "Dialog 7". GoProDialog and NagDialog pass it
     * to findFragmentByTag to avoid showing a second copy.
     */
    public static String tagFor(int requestCode)
    {
        return "Dialog "+requestCode;
    }

    @Override
    public void dismiss()
    {
        // Without a fragment manager, before showing or after removal, the call does nothing, so
        // the click handlers can call dismiss unconditionally.
        if(getFragmentManager() != null)
            super.dismiss();
    }

    /**
     * These DialogListener methods let an ALSDialogFragment act as the target of another one: each
     * callback just dismisses the source, and only onPositiveClick may be overridden.
     */
    @Override
    public void onPositiveClick(ALSDialogFragment source, int requestCode)
    {
        source.dismiss();
    }

    @Override
    public final void onNegativeClick(ALSDialogFragment source, int requestCode)
    {
        source.dismiss();
    }

    @Override
    public final void onNeutralClick(ALSDialogFragment source)
    {
        source.dismiss();
    }

    @Override
    public final void onDismissed()
    {}

    @Override
    public final void onCancelled()
    {}
}
