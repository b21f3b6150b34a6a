/*
 * Pager adapter driven by the main_viewpager_titles array: its length is the page count, each
 * entry's text is the tab title, and each entry's string resource id picks the fragment.
 */
package ch.pete.wakeupwell.main;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ch.pete.wakeupwell.R;
import ch.pete.wakeupwell.calendar.CalendarFragment;
import ch.pete.wakeupwell.historylist.HistoryListFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
  private final TypedArray titles;

  public MainPagerAdapter(FragmentManager fm, Context context) {
    super(fm);
    titles = context.getResources().obtainTypedArray(R.array.main_viewpager_titles);
  }

  @Override
  public int getCount() {
    return titles.length();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return titles.getString(position);
  }

  @Override
  public Fragment getItem(int position) {
    // getResourceId gives -1 for an entry that is not a resource reference; that, or any id other
    // than calendar or history, throws. An entry pointing at R.string.history yields a new
    // HistoryListFragment.
    int id = titles.getResourceId(position, -1);
    switch (id) {
      case R.string.calendar:
        return new CalendarFragment();
      case R.string.history:
        return HistoryListFragment.newInstance();
      default:
        throw new IllegalArgumentException("unknown id " + titles.getResourceId(position, -1));
    }
  }
}
