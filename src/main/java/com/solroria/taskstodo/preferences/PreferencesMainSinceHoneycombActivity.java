package com.solroria.taskstodo.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.solroria.taskstodo.R;
import com.solroria.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Header-based main settings. Category headers appear as separator rows. Sync headers can only be
 * selected in pro builds.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PreferencesMainSinceHoneycombActivity
	extends SherlockPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private PreferenceActivity.Header initialHeader = null;

    /**
     * Opens the first normal header, so a category or a disabled sync header is never shown first.
     */
    @Override
    public PreferenceActivity.Header onGetInitialHeader() {
	if (initialHeader != null) {
	    return initialHeader;
	}
	else {
	    return super.onGetInitialHeader();
	}
    }

    private List<PreferenceActivity.Header> headers = null;

    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
	loadHeadersFromResource(R.xml.preferences_headers, target);

	// The first type-1 header wins. If there is none, the platform default is used.
	for (PreferenceActivity.Header header : target) {
	    if (HeaderAdapter.headerType(header) == 1) {
		this.initialHeader = header;
		break;
	    }
	}

	// Kept so setListAdapter wraps these headers instead of copying them from the platform
	// adapter.
	headers = target;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	return super.onOptionsItemSelected(item);
    }

    /**
     * Create the list of headers and show it with an adapter supporting categories
     */
    @Override
    public void setListAdapter(ListAdapter adapter) {
	// Falls back to copying from the given adapter when setListAdapter runs before onBuildHeaders.
	if (headers == null) {
	    headers = new ArrayList<PreferenceActivity.Header>();
	    for (int i=0; i<adapter.getCount(); i++) {
		headers.add((PreferenceActivity.Header) adapter.getItem(i));
	    }
	}

	super.setListAdapter(new HeaderAdapter(this, headers));
    }

    private static final class HeaderAdapter
            extends ArrayAdapter<PreferenceActivity.Header> {

	// Holds the views of a header row
        protected static final class HeaderViewHolder {
	    ImageView	icon;
	    TextView	title;
	    TextView	summary;
	}

        // 0 = category, 1 = normal header, 2 = sync header
        static int headerType(PreferenceActivity.Header header) {
	    if ((header.fragment == null && header.intent == null)
		    || ((header.fragmentArguments != null)
			&& (header.fragmentArguments.getBoolean("isCategoryHeader")))) {
		return 0;
	    } else
	    if (header.id == R.id.ToodledoPreferences
		||
		header.id == R.id.GTaskPreferences)
	    {
		return 2;
	    }
	    else
	    {
		return 1;
	    }
        }

	@Override
	public final int getItemViewType(int position) {
            PreferenceActivity.Header header = getItem(position);
            return headerType(header);
	}

	@Override
    	public final boolean areAllItemsEnabled() {
	    // Category rows cannot be clicked.
	    return false; // because of categories
	}

	@Override
	public final boolean isEnabled(int position) {
	    // Sync rows are clickable only in pro builds. Category rows never are.
	    return (getItemViewType(position) == 1) ||
		    ((getItemViewType(position) == 2) && AppConfig.isPro());
	}

	@Override
	public final int getViewTypeCount() {
	    // Must cover every value headerType returns (0 to 2). A ListView only hands back a
	    // recycled view of the same type.
	    return 3;
	}

	@Override
	public final boolean hasStableIds() {
	    return true;
	}

    	private final LayoutInflater inflater;

    	public HeaderAdapter(Context context, List<PreferenceActivity.Header> objects) {
	    super(context, 0, objects);

	    inflater = (LayoutInflater)context.
		    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}

	@Override
    	public final View getView(int position, View convertView, ViewGroup parent) {
	    // Recycle view if possible
	    View view = convertView;

	    PreferenceActivity.Header header = getItem(position);
	    int headerType = headerType(header);

	    HeaderViewHolder holder;
	    if (view==null) {
		// The layout to inflate depends on the header type.
		view = null;

		// A recycled view always has the same type, so its holder has the fields this type needs.
		holder = new HeaderViewHolder();
        	switch (headerType) {
		    case 0:
		    { // Category
	    		// Create the separator view
	    		view = new TextView(this.getContext(),
			    null,
			    android.R.attr.listSeparatorTextViewStyle);
			// A category row is a bare TextView. Its icon and summary stay null, so the type-0
			// binding below may touch only the title.
			holder.title = (TextView)view;
			break;
		    }
    		    case 1:
    		    { // Normal header
			// Inflate the layout
			view = inflater.inflate(
			    R.layout.preference_header_item,
			    parent, false);

			// Set the view holder
			holder.icon = (ImageView)view.findViewById(R.id.icon);
			holder.title = (TextView)view.findViewById(R.id.title);
			holder.summary = (TextView)view.findViewById(R.id.summary);
			break;
		    }
		    // Same layout as a normal header. Sync rows differ only in their enabled state.
		    case 2:
		    {
			// Inflate the layout
			view = inflater.inflate(
			    R.layout.preference_header_item,
			    parent, false);

			// Set the view holder
			holder.icon = (ImageView)view.findViewById(R.id.icon);
			holder.title = (TextView)view.findViewById(R.id.title);
			holder.summary = (TextView)view.findViewById(R.id.summary);
			break;
		    }
		    default:
		    {
			break;
		    }
        	}

		if (view != null) {
		    view.setTag(holder);
		}
	    }
	    else {
		holder = (HeaderViewHolder)view.getTag();
	    }

	    // All view fields must be updated every time, because the
	    // view may be recycled
	    switch (headerType) {
        	case 0:
		{	// Category
		    // Set the title
		    holder.title.setText(header.getTitle(getContext().getResources()));
		    break;
		}
	        case 1:
	        case 2:
	        {	// Normal header
		    // Set the icon
		    holder.icon.setImageResource(header.iconRes);

    		    // Set the title
    		    holder.title.setText(header.getTitle(getContext().getResources()));

		    // Set the summary if available
		    CharSequence summary = header.getSummary(getContext().getResources());
		    // An empty summary is hidden so the row collapses to the title alone.
		    if (!TextUtils.isEmpty(summary)) {
			holder.summary.setVisibility(View.VISIBLE);
			holder.summary.setText(summary);
		    }
		    else {
			holder.summary.setVisibility(View.GONE);
		    }
	    	    break;
	        }
        	default:
        	{
        	    break;
        	}
	    }
	    return view;
	}
    }
}
