/*
 * Hosts the settings as a header list that opens the General, Notification and Advanced fragments,
 * with two panes on large screens. onCreate inserts a toolbar above the list as the action bar,
 * creates the billing manager and logs the launching intent. Headers are captured in
 * onBuildHeaders or setListAdapter and shown through HeaderAdapter. Two headers are handled here:
 * one opens the Play Store redeem page and the other starts a donation purchase. As
 * ChangeListener, the activity passes screen views, purchase results and messages to WearHelper
 * logging along with the shared preferences.
 */
package ch.pete.wakeupwell.settings;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.ChangeListener;
import ch.pete.wakeupwell.library.GA_Categories;
import ch.pete.wakeupwell.library.WearHelper;
import ch.pete.wakeupwell.library.billing.BillingManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

/*
A {@link android.preference.PreferenceActivity} that presents a set of application settings. On
handset devices, settings are presented as a single list. On tablets,
settings are split by category, with category headers shown to the left of
the list of settings.
*/
@SuppressWarnings({"PMD.ShortVariable", "PMD.PreserveStackTrace", "PMD.AtLeastOneConstructor"})
public class SettingsActivity extends AppCompatPreferenceActivity implements ChangeListener {

    // The default shared preferences, set in onCreate and passed to every WearHelper logging call.
    private SharedPreferences sharedPreferences;

    private BillingManager purchaseHandler;
    // The same list the framework fills, kept so that onGetInitialHeader and setListAdapter can
    // reuse it.
    private List<PreferenceActivity.Header> headers;

    /*
    A helper function to determine if the current device has a large or xlarge screen.
     */
    private static boolean isLargeScreen(final Context context) {
        // Masks the size bits out of screenLayout. Large and xlarge compare at or above
        // SIZE_LARGE, so both enable multi-pane.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onKeyChanged(final String key) {
        WearHelper.logScreenView(key, sharedPreferences, this);
    }

    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected boolean isValidFragment(final String fragmentName) {
        // Fragment names must match one of these class names exactly.
        return fragmentName.equals(GeneralPreferenceFragment.class.getName())
                || fragmentName.equals(NotificationPreferenceFragment.class.getName())
                || fragmentName.equals(AdvancedPreferenceFragment.class.getName());
    }

    @Override
    public void onMessage(final String msg) {
        trackEvent(GA_Categories.PURCHASE, msg);
    }

    @Override
    public void onPurchaseRecorded(final String sku, final int responseCode) {
        WearHelper.logPurchaseEvent(sku, responseCode, sharedPreferences, this);
    }

    @Override
    public void trackEvent(final GA_Categories category, final String action) {
        WearHelper.logGaEvent(category, action, null, null, sharedPreferences, this);
    }

    @Override
    @SuppressWarnings("PMD.UnusedFormalParameter")
    public void onBuildHeaders(final List<Header> target) {
        // Keeps a reference to the framework's target list, so the headers loaded here are the
        // ones onGetInitialHeader reads.
        headers = target;
        loadHeadersFromResource(R.xml.pref_headers, headers);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //  Instantiate a BillingManager.
        purchaseHandler = new BillingManager(this, this);

        final View content = findViewById(android.R.id.list);
        // Climbs three parents from the list view to the enclosing layout. The cast below throws
        // ClassCastException if that ancestor is not a LinearLayout.
        final ViewParent root = content.getParent().getParent().getParent();
        final LinearLayout parentLinear = (LinearLayout) root;

        final View toolbarContainer = LayoutInflater.from(this).inflate(R.layout.toolbar, parentLinear, false);
        // Index 0 places the toolbar above the list content.
        parentLinear.addView(toolbarContainer, 0);
        final Toolbar toolbar = toolbarContainer.findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        final Intent launcherIntent = getIntent();
        // Both stay null when there is no intent; a missing action or missing extras are logged as
        // "none".
        String launcherAction = null;
        String launcherExtra = null;
        if (launcherIntent != null) {
            launcherAction = launcherIntent.getAction();
            if (launcherAction == null) {
                launcherAction = "none";
            }
            final Bundle extras = launcherIntent.getExtras();
            if (extras != null) {
                launcherExtra = extras.toString();
            } else {
                launcherExtra = "none";
            }
        }
        WearHelper.logGaEvent(GA_Categories.MAIN_INTENT, launcherAction, launcherExtra, null, sharedPreferences, this);

    }

    // set a fragment as initial screen
    @Override
    public Header onGetInitialHeader() {
        // Index 1 is the second header loaded from pref_headers; with fewer headers this throws.
        return headers.get(1);
    }

    @Override //click on list
    @SuppressWarnings({"PMD.AvoidFinalLocalVariable", "PMD.LawOfDemeter"})
    public void onHeaderClick(final Header header, final int position) {

        // Headers are matched by id from pref_headers, and all others fall through to the
        // framework, which opens their fragment or intent.
        if (header.id == R.id.play_store_header) {
            try {
                final Uri uri = Uri.parse("https://play.google.com/redeem");
                // ActivityNotFoundException means no app can view the link, so a toast is shown
                // instead.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (final ActivityNotFoundException e) {
                Toast.makeText(this, R.string.play_store_app_not_found, Toast.LENGTH_LONG).show();
            }
        } else if (header.id == R.id.purchase_header) {
            if (purchaseHandler != null) {
                purchaseHandler.purchase("donation", this, true, null);
            } else {
                Toast.makeText(this, R.string.purchase_problem, Toast.LENGTH_LONG).show();
                FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("purchaseHandler null"));
            }
        } else {
            super.onHeaderClick(header, position);
        }
    }

    @SuppressWarnings("PMD.OverrideBothEqualsAndHashCode")
    @Override
    public boolean onIsMultiPane() {
        return isLargeScreen(this);
    }

    @Override //enable back to settings overview
    @SuppressWarnings("PMD.LawOfDemeter")
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home acts as back, returning from a fragment to the header list.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the header-list screen; each fragment logs its own name from its onResume.
        onKeyChanged(SettingsActivity.class.getSimpleName());
    }

    /*
    Collects the headers once and shows them through the custom header adapter.
      */
    @Override
    @SuppressWarnings("PMD.LooseCoupling")
    public void setListAdapter(final ListAdapter adapter) {
        // When onBuildHeaders has already filled headers, the adapter's items are ignored and the
        // saved list is wrapped.
        if (headers == null) {
            headers = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++) {
                headers.add((PreferenceActivity.Header) adapter.getItem(i));
            }
        }
        super.setListAdapter(new HeaderAdapter(this, headers));
    }

}
