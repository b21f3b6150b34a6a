package ch.pete.wakeupwell.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

/**
 * Class handles the creation of toolbars.
 * A PreferenceActivity that forwards its lifecycle and content calls to an
 * AppCompat delegate, so it can show an AppCompat action bar.
 */
@SuppressWarnings("PMD.CyclomaticComplexity")
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    /**
     * Created lazily so that it exists for calls that come before onCreate.
     */
    private AppCompatDelegate delegate;

    @Override
    public void addContentView(final View view, final ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    /**
     * Support library version of {@link android.app.Activity#getActionBar}.
     *
     * @return AppCompat's action bar
     */
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    /**
     * @return The {@link MenuInflater} for this Activity.
     */
    @SuppressWarnings("PMD.LawOfDemeter")
    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    /**
     * Support library version of {@link android.app.Activity#invalidateOptionsMenu}.
     */
    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Both delegate calls run before super.onCreate, so the delegate is set up before the
        // framework builds the content.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The delegate is torn down after the activity's own onDestroy.
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    @SuppressWarnings("PMD.CallSuperFirst")
    protected void onStop() {
        // The delegate is notified after the activity has stopped.
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    @SuppressWarnings("PMD.CommentRequired")
    protected void onTitleChanged(final CharSequence title, final int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(final int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(final View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    /**
     * Sets the given toolbar as this activity's action bar.
     * <p>
     *
     * @param toolbar Toolbar to set as the Activity's action bar
     */
    public void setSupportActionBar(final Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }
}
