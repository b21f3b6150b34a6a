/*
 * Renders the settings header list. Headers with neither a fragment nor an intent become category
 * rows that can't be clicked or focused. Other headers become entry rows, with a one-line layout
 * or, when a summary resolves, a two-line layout. A new view is inflated on every getView call,
 * and the title is set last for every non-null header.
 */
package ch.pete.wakeupwell.settings;

import android.content.Context;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.pete.wakeupwell.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

/**
 * Adapter for the settings headers; headers without fragment or intent are shown as category rows.
 */
@SuppressWarnings({ "PMD.FormalParameterNamingConventions", "PMD.ClassNamingConventions", "PMD.LawOfDemeter" })
class HeaderAdapter extends ArrayAdapter<PreferenceActivity.Header> {
    // The system inflater is fetched once from the constructor's context and reused for every row.
    private final LayoutInflater inflater;

    public HeaderAdapter(final Context context, final List<PreferenceActivity.Header> objects) {
        // Resource id 0 is passed because getView inflates its own layouts and never asks
        // ArrayAdapter for a default row.
        super(context, 0, objects);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view;
        TextView titleView;
        final PreferenceActivity.Header header = getItem(position);
        // A null item also takes the category path, so it still yields a row instead of failing on
        // the header fields.
        if (header == null || (header.fragment == null && header.intent == null)) {
            // A disabled separator bar or 'empty'.
            view = inflater.inflate(android.R.layout.preference_category, parent, false);
            view.setClickable(false);
            view.setFocusable(false);
            titleView = view.findViewById(android.R.id.title);

        } else {
            // The summary is resolved against resources, so a header may carry literal text or a
            // resource id; null selects the single-line layout.
            final CharSequence summary = header.getSummary(getContext().getResources());
            if (summary == null) {
                view = inflater
                        .inflate(R.layout.header_entry_single, parent, false);
            } else { //include summary
                view = inflater.inflate(R.layout.header_entry_double, parent, false);
                final TextView description = view.findViewById(R.id.summary);
                description.setText(summary);
            }

            titleView = view.findViewById(R.id.title);
        }

        // For a null header the row keeps no title, and the case is reported to Crashlytics
        // instead of throwing.
        if (header != null) {
            titleView.setText(header.getTitle(getContext().getResources()));
        } else {
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("header == null"));
        }

        return view;
    }
}
