/*
 * Builds one ItemTabFragment per title for a package page, and every tab reads
 * packages/description/<id>. Each title is matched against the localized names of four content
 * kinds to pick the JSON key that tab lists. A title that matches none gets no key, so that tab
 * shows the package description.
 */
package adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galridex.applicationlevel.ApplicationLevel;
import com.sebt.courses.R;

import java.util.ArrayList;

/**
 * The package page's tabs, in the order of their titles: the e-books, assessments, videos and
 * courses the package holds, then its description.
 */
public class PackageTabAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<String> titles;
    private final String webUrlId;
    private final String[][] contents;

    public PackageTabAdapter(FragmentManager fragmentManager, ArrayList<String> titles, Context context, String webUrlId) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
        this.webUrlId = webUrlId;
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        // Pairs of a localized tab name and its JSON key. Only the exact text match in getItem
        // links a title to a key; the order of the pairs does not matter.
        contents = new String[][]{
                {appLevel.getLocalizedString(R.string.ebooks, "ebooks"), "galridex:books"},
                {appLevel.getLocalizedString(R.string.STORE_ASSESSMENTS_TAB, "STORE_ASSESSMENTS_TAB"), "galridex:assessments"},
                {appLevel.getLocalizedString(R.string.videos, "videos"), "galridex:videos"},
                {appLevel.getLocalizedString(R.string.courses, "courses"), "galridex:courses"}};
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        String content = null;
        // The whole table is scanned for each tab. A title equal to no name leaves content null.
        for (String[] tab : contents) {
            if (tab[0].equals(titles.get(position))) {
                content = tab[1];
            }
        }
        return ItemTabFragment.newInstance("packages/description/" + webUrlId, content);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
