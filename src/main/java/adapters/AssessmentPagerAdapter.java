/*
 * Feeds a view pager one tab, the description of the assessment with the given id, loaded by
 * ItemTabFragment from assessments/description/<id>.
 */
package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galridex.applicationlevel.ApplicationLevel;
import com.sebt.courses.R;

/** The assessment page's tab: its description. */
public class AssessmentPagerAdapter extends FragmentStatePagerAdapter {
    private final String webUrlId;

    public AssessmentPagerAdapter(FragmentManager fragmentManager, String webUrlId) {
        // Only the page on screen is resumed; other pages stay created but paused.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.webUrlId = webUrlId;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Fragment getItem(int position) {
        // A null content key makes ItemTabFragment show the item's HTML description rather than a
        // title list.
        return ItemTabFragment.newInstance("assessments/description/" + webUrlId, null);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ApplicationLevel.getInstance().getLocalizedString(R.string.coursedescription, "coursedescription");
    }
}
