/*
 * Main screen that combines a navigation drawer with a tabbed ViewPager and routes drawer choices
 * to the premium dialog, feedback, sharing, the about box or settings. onCreate must run first: it
 * wires the views, the drawer toggle and the shared preferences the other callbacks use, restores
 * purchases and builds the wear connector that onResume connects. The ChangeListener analytics
 * callbacks all hand their data plus mPrefs to WearHelper. mResumed, set by onResume and cleared
 * by onPause, answers canShowOverlay for the feedback dialogs.
 */
package ch.pete.wakeupwell.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import ch.pete.wakeupwell.AppUtils;
import ch.pete.wakeupwell.ChangeListener;
import ch.pete.wakeupwell.FeedbackDialogs;
import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.WearConnector;
import ch.pete.wakeupwell.library.GA_Categories;
import ch.pete.wakeupwell.library.WearHelper;
import ch.pete.wakeupwell.library.billing.BillingManager;
import ch.pete.wakeupwell.settings.SettingsActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

@SuppressWarnings({"FieldCanBeLocal", "ConstantConditions"})
public class MainActivity extends AppCompatActivity implements ChangeListener, FeedbackDialogs.OverlayGate {

  private DrawerLayout mDrawerLayout;
  // Created in onCreate and then used by onPostCreate, onConfigurationChanged and
  // onOptionsItemSelected, so those rely on onCreate having run.
  private ActionBarDrawerToggle mDrawerToggle;
  // Default shared preferences, passed to every WearHelper logging call and read for the premium
  // flag when the drawer starts moving.
  private SharedPreferences mPrefs;
  private BillingManager mPurchaseManager;
  private WearConnector mWearConnector;
  private NavigationView mNavigationView;
  // True only between onResume and onPause; canShowOverlay returns it.
  private boolean mResumed;


  // Each known item opens one screen, then the drawer is closed for every id, matched or not.
  // Returning false tells NavigationView not to mark the tapped item as selected.
  private class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
      switch (menuItem.getItemId()) {
        case R.id.action_premium:
          new PremiumDialogFragment().show(getSupportFragmentManager(),
              PremiumDialogFragment.class.getSimpleName());
          break;

        case R.id.action_feedback:
          FeedbackDialogs.showLikeDialog(MainActivity.this);
          break;

        case R.id.action_share:
          shareApp();
          break;

        case R.id.action_about:
          showAboutDialog();
          break;

        case R.id.action_settings:
          Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
          startActivity(intent);
          break;
      }
      mDrawerLayout.closeDrawer(mNavigationView);

      return false;
    }
  }

  // Makes the drawer header as tall as toolbar plus tab strip, and sets both header and navigation
  // view width to 2.56 times that height, truncated to int. Example: toolbar 56 px and tabs 48 px
  // give height 104 and width (int) 266.24 = 266. Heights are only real after layout, which is why
  // onCreate calls this from a global layout listener; a missing toolbar, tab strip or header view
  // skips the resize.
  private void resizeDrawerTop() {
    View toolbar = findViewById(R.id.toolbar);
    View tabLayout = findViewById(R.id.tablayout);
    if ((toolbar != null) && (tabLayout != null)) {
      final int toolbarHeight = toolbar.getHeight();
      final int tabLayoutHeight = tabLayout.getHeight();

      ImageView drawerTop = findViewById(R.id.drawer_top);
      if (drawerTop != null) {
        ViewGroup.LayoutParams lp = drawerTop.getLayoutParams();
        lp.height = toolbarHeight + tabLayoutHeight;
        lp.width = (int) (2.56 * lp.height);
        mNavigationView.getLayoutParams().width = lp.width;
        drawerTop.setLayoutParams(lp);
      }
    }
  }

  // Builds the about dialog from a custom layout: app name and version at the top, then underlined
  // contact, privacy policy and EULA links, each of which starts an intent and logs a UI event
  // when tapped. After showing it, the dialog is logged as a screen view through onKeyChanged.
  private void showAboutDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    View view = getLayoutInflater().inflate(R.layout.dialog_about, null, false);
    TextView nameTextView = view.findViewById(R.id.app_name);

    nameTextView.setText(getText(R.string.app_name));
    ((TextView) view.findViewById(R.id.version)).setText(AppUtils.getAppVersion(this));

    TextView eMail = view.findViewById(R.id.contact_email);
    eMail.setPaintFlags(eMail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    OnClickListener onMailClickListener = new OnClickListener() {
      @Override
      public void onClick(View view) {
        AppUtils.sendFeedbackEmail(MainActivity.this);
        trackEvent(GA_Categories.UI, "contact");
      }
    };
    eMail.setOnClickListener(onMailClickListener);

    TextView privacyPolicyShow = view.findViewById(R.id.privacy_policy_show);
    privacyPolicyShow.setPaintFlags(eMail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    OnClickListener onPrivacyPolicyClickListener = new OnClickListener() {
      @Override
      public void onClick(View view) {
        // The device's default language is appended as a lang query parameter, so a German locale
        // adds "?lang=de" after the policy URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
            getString(R.string.privacy_policy_url)
                + "?lang=" + Locale.getDefault().getLanguage()));
        startActivity(intent);
        trackEvent(GA_Categories.UI, "privacyPolicy");
      }
    };
    privacyPolicyShow.setOnClickListener(onPrivacyPolicyClickListener);

    TextView eulaShow = view.findViewById(R.id.eula_show);
    eulaShow.setPaintFlags(eMail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    OnClickListener onEulaClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
            getString(R.string.eula_url)
                + "?lang=" + Locale.getDefault().getLanguage()));
        startActivity(intent);
        trackEvent(GA_Categories.UI, "eula");
      }
    };
    eulaShow.setOnClickListener(onEulaClickListener);

    AlertDialog aboutDialog = builder.setView(view).create();
    // The no-title feature is requested before show(), because window features must be set before
    // the dialog installs its content.
    aboutDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    aboutDialog.show();

    onKeyChanged("AboutDialog");
  }

  private void shareApp() {
    FragmentManager fm = getSupportFragmentManager();
    ShareDialogFragment dialog = new ShareDialogFragment();
    dialog.show(fm, ShareDialogFragment.class.getSimpleName());
  }

  @Override
  public void onKeyChanged(String key) {
    WearHelper.logScreenView(key, mPrefs, this);
  }

  @Override
  public void onMessage(String message) {
    trackEvent(GA_Categories.PURCHASE, message);
  }

  @Override
  public void onPurchaseRecorded(String sku, int responseCode) {
    WearHelper.logPurchaseEvent(sku, responseCode, mPrefs, this);
  }

  @Override
  public void trackEvent(GA_Categories category, String action) {
    WearHelper.logGaEvent(category, action, null, null, mPrefs, this);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The toggle must see configuration changes so it can update its drawer indicator.
    mDrawerToggle.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Content must be set before any findViewById call below.
    setContentView(R.layout.main);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // Loaded before the drawer toggle is built, since its settling callback reads the premium flag
    // from these preferences.
    mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

    mNavigationView = findViewById(R.id.drawer);
    if (mNavigationView != null) {
      mNavigationView.setNavigationItemSelectedListener(new NavigationItemListener());
    } else {
      // A missing drawer view is recorded as a non-fatal report instead of failing here.
      FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("mNavigationView == null"));
    }

    mDrawerLayout = findViewById(R.id.drawer_layout);
    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open,
        R.string.drawer_close) {
      @Override
      public void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);
        // STATE_SETTLING is reached as the drawer starts animating open or shut, so the premium
        // item is hidden once the stored flag is true and the menu reflects a purchase made since
        // the last opening.
        if (newState == DrawerLayout.STATE_SETTLING) {
          boolean isPremium = mPrefs.getBoolean(getString(R.string.key_boolean_premium), false);
          mNavigationView.getMenu().findItem(R.id.action_premium).setVisible(!isPremium);
        }
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
          actionBar.setTitle(R.string.app_name);
        }
      }

      @Override
      public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
          actionBar.setTitle(R.string.app_name);
        }
      }
    };
    // Registering the toggle as drawer listener makes the callbacks above run and lets the home
    // icon follow the drawer state.
    mDrawerLayout.addDrawerListener(mDrawerToggle);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }

    // Set up the ViewPager
    ViewPager viewPager = findViewById(R.id.viewpager);
    viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), this));

    // Give the TabLayout the ViewPager
    TabLayout tabLayout = findViewById(R.id.tablayout);
    // Tabs take their labels from the adapter's getPageTitle.
    tabLayout.setupWithViewPager(viewPager);

    mPurchaseManager = new BillingManager(this, this);
    // Purchases are restored on every onCreate.
    mPurchaseManager.restorePurchases();

    // Only built here; onResume calls connect() each time the activity comes to the foreground.
    mWearConnector = new WearConnector(this);

    // size the drawer header once the layout is known
    mDrawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // Ensure we call this only once
            resizeDrawerTop();
            // Removing the listener after the first layout pass keeps the resize from running on
            // every later layout.
            mDrawerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }
        });

    Intent intent = getIntent();
    if (intent != null) {
      // An intent carrying the "purchase_premium" extra opens the drawer, where the premium item
      // sits; onNewIntent does the same for intents delivered to a running instance.
      if (intent.hasExtra("purchase_premium")) {
        mDrawerLayout.openDrawer(mNavigationView);
      }
    }
    // At this point mResumed is still false, since onResume has not run yet.
    FeedbackDialogs.maybeShowFeedback(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);

    // The four debug items are hidden every time the menu is built.
    menu.findItem(R.id.action_debug_copy).setVisible(false);
    menu.findItem(R.id.action_debug_copy_db_in).setVisible(false);
    menu.findItem(R.id.action_reset_enjoy_overlay).setVisible(false);
    menu.findItem(R.id.action_consume_premium).setVisible(false);

    return true;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (intent != null) {
      if (intent.hasExtra("purchase_premium")) {
        mDrawerLayout.openDrawer(mNavigationView);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Pass the event to ActionBarDrawerToggle, if it returns
    // true, then it has handled the app icon touch event
    if (mDrawerToggle.onOptionsItemSelected(item)) {
      return true;
    }
    // Handle your other action bar items...
    switch (item.getItemId()) {
      case R.id.action_reset_enjoy_overlay: {
        FeedbackDialogs.resetOverlayShown(this);
        return true;
      }
      case R.id.action_consume_premium:
        return true;

      case R.id.action_debug_copy_db_in:
        AppUtils.restoreFromSdCard("wakeupwell.db", this);
        return true;

      case R.id.action_debug_copy:
        AppUtils.backupToSdCard(this);
        break;

      case android.R.id.home:
        onBackPressed();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  protected void onPause() {
    // Cleared before super.onPause so canShowOverlay is false as soon as pausing starts.
    mResumed = false;
    super.onPause();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Syncs the drawer indicator with the drawer's open or closed state, which is only settled
    // after onCreate and state restoration have finished.
    mDrawerToggle.syncState();
  }

  @Override
  protected void onResume() {
    super.onResume();
    mResumed = true;
    mWearConnector.connect();
  }

  // True only while the activity is resumed.
  @Override
  public boolean canShowOverlay() {
    return mResumed;
  }
}
