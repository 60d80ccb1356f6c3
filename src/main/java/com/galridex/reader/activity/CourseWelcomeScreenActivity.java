/*
 * Shows a swipeable pager of welcome banners with page-indicator dots and a get-started button
 * that leads to org switching or login, and turns on Segment analytics when a write key is
 * configured. The page count comes from a string resource. It is used only when
 * has_welcome_screen_images is "true"; otherwise the pager shows a single page and no dots are
 * built. onCreate must attach the adapter before setupDots, because setupDots sizes dotViews and
 * pageCount from the adapter's count. The page-change listener later reads and updates those same
 * fields.
 */
package com.galridex.reader.activity;

import utils.AppUtils;
import utils.UserSession;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sebt.courses.R;
import com.segment.analytics.Analytics;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.onboarding.activities.LoginActivity;

public class CourseWelcomeScreenActivity extends AppCompatActivity {
    private LinearLayout dotsLayout;
    /**
     * One indicator per pager page, with the array index equal to the page position; it stays null
     * when welcome images are disabled.
     */
    private ImageView[] dotViews;
    /**
     * Read from the is_galridex_app boolean resource; it chooses SwitchOrgActivity over
     * LoginActivity and keeps the dots visible on the last page.
     */
    private boolean isPlatformApp = false;
    private int pageCount;
    private WelcomePagerAdapter pagerAdapter;
    private ViewPager welcomePager;

    /**
     * Shows one banner chosen from its "pos" argument; imageView is assigned in onCreateView,
     * which the framework runs before onActivityCreated reads it.
     */
    public static class WelcomeImageFragment extends Fragment {
        private ImageView imageView;

        @Override
        public void onActivityCreated(Bundle bundle) {
            super.onActivityCreated(bundle);
            // Position 0 maps to banner_1 and positions 1 to 5 map to banner_2 to banner_6, so pos
            // 3 shows banner_4; any other position keeps the layout's default image.
            int position = getArguments().getInt("pos");
            if (position != 0) {
                if (position == 1) {
                    this.imageView.setImageResource(R.drawable.banner_2);
                }
                if (position == 2) {
                    this.imageView.setImageResource(R.drawable.banner_3);
                }
                if (position == 3) {
                    this.imageView.setImageResource(R.drawable.banner_4);
                }
                if (position == 4) {
                    this.imageView.setImageResource(R.drawable.banner_5);
                }
                if (position == 5) {
                    this.imageView.setImageResource(R.drawable.banner_6);
                    return;
                }
                return;
            }
            this.imageView.setImageResource(R.drawable.banner_1);
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            View view = layoutInflater.inflate(R.layout.welcome_screen_image_view, viewGroup, false);
            this.imageView = (ImageView) view.findViewById(R.id.welcome_image);
            return view;
        }
    }

    private class WelcomePagerAdapter extends FragmentStatePagerAdapter {
        private final int cachedScreenCount;
        private final int screenCount;

        private WelcomePagerAdapter(FragmentManager fragmentManager, int behavior) {
            super(fragmentManager, behavior);
            // The resource must parse as an int, or a NumberFormatException aborts onCreate; both
            // fields get the same value and only cachedScreenCount is read.
            int parseInt = Integer.parseInt(CourseWelcomeScreenActivity.this.getResources().getString(R.string.welcome_screen_count));
            this.screenCount = parseInt;
            this.cachedScreenCount = parseInt;
        }

        @Override
        public int getCount() {
            // With the count resource set to "6" and images enabled there are 6 pages; otherwise
            // exactly one page, showing banner_1.
            return CourseWelcomeScreenActivity.this.hasWelcomeScreenImages() ? this.cachedScreenCount : 1;
        }

        @Override
        public Fragment getItem(int i) {
            // Each newly built page makes the dots visible again, which can
            // undo the hiding done for the last page.
            CourseWelcomeScreenActivity.this.dotsLayout.setVisibility(View.VISIBLE);
            Fragment welcomeImageFragment = new WelcomeImageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("pos", i);
            welcomeImageFragment.setArguments(bundle);
            return welcomeImageFragment;
        }
    }

    private boolean hasWelcomeScreenImages() {
        return getResources().getString(R.string.has_welcome_screen_images).equalsIgnoreCase("true");
    }

    private void openNextScreen(View view) {
        Intent intent = this.isPlatformApp ? new Intent(this, SwitchOrgActivity.class) : new Intent(this, LoginActivity.class);
        if (!this.isPlatformApp) {
            // The sign-up flag is added only on the LoginActivity path; SwitchOrgActivity gets no
            // extras.
            intent.putExtra("IS_SIGN_UP", AppUtils.shouldOpenSignUp(this));
        }
        startActivity(intent);
        // Finishing removes the welcome screen, so Back from the next screen does not return here.
        finish();
    }

    private void setupDots() {
        int count = this.pagerAdapter.getCount();
        this.pageCount = count;
        this.dotViews = new ImageView[count];
        for (int i = 0; i < this.pageCount; i++) {
            this.dotViews[i] = new ImageView(this);
            this.dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            // The margins below are in pixels, not dp.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(4, 0, 4, 0);
            this.dotsLayout.addView(this.dotViews[i], layoutParams);
        }
        // The pager starts at page 0, so the first dot is marked as selected before any
        // page-change event arrives.
        this.dotViews[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        this.welcomePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // In a non-platform app with 6 pages, selecting index 5 hides the dots
                // and selecting index 4 shows them again.
                if (CourseWelcomeScreenActivity.this.isPlatformApp || position != CourseWelcomeScreenActivity.this.pageCount - 1) {
                    CourseWelcomeScreenActivity.this.dotsLayout.setVisibility(View.VISIBLE);
                } else {
                    CourseWelcomeScreenActivity.this.dotsLayout.setVisibility(View.GONE);
                }
                // Every dot is first reset to unselected, and then only the dot at the new
                // position is marked.
                for (int i = 0; i < CourseWelcomeScreenActivity.this.pageCount; i = (byte) (i + 1)) {
                    CourseWelcomeScreenActivity.this.dotViews[i].setImageDrawable(CourseWelcomeScreenActivity.this.getResources().getDrawable(R.drawable.nonselecteditem_dot));
                }
                CourseWelcomeScreenActivity.this.dotViews[position].setImageDrawable(CourseWelcomeScreenActivity.this.getResources().getDrawable(R.drawable.selecteditem_dot));
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Block screenshots and screen recording
        if (ApplicationLevel.getInstance().isScreenshotBlocked()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_course_welcome_screen);
        // Read before the adapter and dots are built, since the page listener and openNextScreen
        // both depend on it.
        this.isPlatformApp = getResources().getBoolean(R.bool.is_galridex_app);
        this.welcomePager = (ViewPager) findViewById(R.id.welcome_screen_pager);
        this.dotsLayout = (LinearLayout) findViewById(R.id.view_pager_count_dots);
        this.pagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.welcomePager.setAdapter(this.pagerAdapter);
        // Without welcome images no dots or listener are created, so dotViews stays null.
        if (hasWelcomeScreenImages()) {
            setupDots();
        }
        Button button = (Button) findViewById(R.id.get_started);
        button.setOnClickListener(view -> openNextScreen(view));
        button.setVisibility(View.VISIBLE);
        // The Segment write key comes from session config; an empty key leaves analytics disabled
        // and no Analytics singleton is installed.
        String writeKey = UserSession.getInstance(this).getConfigValue("segmentSnippet", "androidId");
        if (!writeKey.isEmpty()) {
            ApplicationLevel.getInstance().setAnalyticsEnabled(true);
            try {
                Analytics.setSingletonInstance(new Analytics.Builder(this, writeKey).trackApplicationLifecycleEvents().recordScreenViews().build());
            } catch (IllegalStateException e) {
                // An Analytics instance already exists from an earlier creation; keep using it.
            }
        }
    }
}
