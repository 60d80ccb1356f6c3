/*
 * Hosts the discussion feed as a view pager whose pages come from DiscussionsPagerAdapter, with a
 * tab bar above it. onAttach stores the activity and ApplicationLevel, onCreateView binds the
 * pager and tab bar and builds the three localized tab titles only when feed tabs are enabled for
 * the session, and onActivityCreated wires adapter, tabs and custom tab views. The tab bar is
 * hidden when there is at most one tab or when the host is a MessageActivity.
 */
package store.items;

import adapters.DiscussionsPagerAdapter;

import utils.UserSession;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.community.activities.MessageActivity;
import com.google.android.material.tabs.TabLayout;
import com.sebt.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.customviews.UnScrollableViewPager;

/*
 * Discussion feed fragment with tabs.
 */

public class DiscussionsFeedFragment extends Fragment
{
    ApplicationLevel appLevel;

    private Activity activity;
    private TabLayout tabLayout;
    private UnScrollableViewPager viewPager;
    private String[] tabTitles;
    /**
     * Icons matched by index to the All, Mine and Trending titles, so they must stay in the same
     * order and count as tabTitles.
     */
    private final int[] tabIcons = {
            R.drawable.ic_all,
            R.drawable.ic_my_feed,
            R.drawable.ic_trending
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if(getActivity() != null)
            getActivity().setTitle(appLevel.getLocalizedString(R.string.publicforum, "publicforum"));

        // tabTitles stays null when feed tabs are disabled and is passed to the adapter as is.
        viewPager.setAdapter(new DiscussionsPagerAdapter(getChildFragmentManager(), tabTitles));
        tabLayout.setupWithViewPager(viewPager);

        // Keeps every tab's page alive off screen, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount());

        // Each tab gets a custom view from custom_tab with its title and a left icon; the loop
        // indexes tabTitles and tabIcons, so at most three tabs are supported.
        if (tabLayout.getTabCount() > 1)
        {
            for (int i = 0; i < tabLayout.getTabCount(); i++)
            {
                TextView tabLabel = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
                tabLabel.setText(tabTitles[i]);
                tabLabel.setCompoundDrawablesWithIntrinsicBounds(tabIcons[i], 0, 0, 0);
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.setCustomView(tabLabel);
            }
        }
        else
        {
            tabLayout.setVisibility(View.GONE);
        }

        // Inside MessageActivity the tab bar is always hidden, even with several tabs.
        if(getActivity() instanceof  MessageActivity)
            tabLayout.setVisibility(View.GONE);
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Stored here because onCreateView needs it to get the UserSession.
        this.activity = activity;
        appLevel = ApplicationLevel.getInstance();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_discussions_feed, container, false);
        viewPager = (UnScrollableViewPager) view.findViewById(R.id.store_home_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        if (UserSession.getInstance(activity).isFeedTabsEnabled())
            tabTitles = new String[]{appLevel.getLocalizedString(R.string.all, "all"), appLevel.getLocalizedString(R.string.mine, "mine"), appLevel.getLocalizedString(R.string.trending, "trending")};

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
