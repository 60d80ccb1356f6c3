/*
 * Builds the home screen: a collapsing header with an auto-scrolling carousel of store offers and
 * its dot indicators, a profile header in the toolbar, four content tabs and a menu of shortcut
 * lists. onCreate applies the screenshot policy from the session, sizes and fills the carousel,
 * fills the profile header for a logged-in user, checks for an app update, may open the
 * after-login message, and builds the tabs. autoScrollTask, posted on autoScrollHandler, advances
 * the static currentPage every four seconds; onPause removes it and onResume posts it again. The
 * categories, courses and articles menu entries fetch on a new thread and show their chooser back
 * on the UI thread through offer or offerFailed.
 */
package com.galridex.reader.activity;

import home.StoreOffersPagerAdapter;

import utils.AppUtils;
import utils.UserSession;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.sebt.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import app.channels.ChannelListFragment;
import app.content.AppSession;
import home.HomeTab;
import network.ApiClient;
import store.LibraryFragment;
import store.items.DiscussionsFeedFragment;
import store.items.StoreCoursesFragment;

public class HomeScreenActivityDemo extends AppCompatActivity {

    ApplicationLevel applicationLevel;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    CollapsingToolbarLayout collapsingToolbar;
    private FrameLayout offerContainer;
    private AppBarLayout appBarLayout;
    private Button becomeAffiliateButton;
    private Button switchOrgButton;
    private ImageView profilePicView;
    private TextView profileEmailView;
    private ProgressBar progressBar;
    private ViewPager offersPager;
    private StoreOffersPagerAdapter offersAdapter;
    private LinearLayout dotsLayout;
    /**
     * pageCount and dotViews are sized together in setupPageIndicators; the page listener indexes
     * dotViews by page position, so both follow the adapter's count.
     */
    private int pageCount;
    private ImageView[] dotViews;
    /**
     * actionBarHeight is the theme's action bar size in pixels, and stays 0 when the theme defines
     * none.
     */
    private int pagerHeight = 0, actionBarHeight = 0;
    private UserSession settings = null;
    private TextView profileNameView;
    boolean isTransitioning = false;
    private int selectedDotIndex = -1;
    private Handler autoScrollHandler = new Handler();
    /**
     * Moves the carousel to currentPage with animation, re-posts itself four seconds later and
     * advances the counter. With 3 offers it asks for pages 0, 1, 2 and 3 (ViewPager clamps 3 to
     * the last page), then with currentPage 4 it stops. With one offer or none it does nothing and
     * is not re-posted.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (offersAdapter.getCount() > 1) {
                if (currentPage > offersAdapter.getCount()) {
                    autoScrollHandler.removeCallbacks(autoScrollTask);
                } else {
                    offersPager.setCurrentItem(currentPage, true);
                    autoScrollHandler.postDelayed(autoScrollTask, 4000);
                    currentPage += 1;
                }
            }
        }
    };
    /**
     * Static, so the after-login message opens at most once while the process lives, even when the
     * activity is recreated.
     */
    private static boolean loginMessageShown = false;
    /**
     * Next page autoScrollTask will show; static, so it is shared by every instance of this
     * screen.
     */
    private static int currentPage = 0;
    boolean isAutoScrolling = false;

    private void showUpdateDialog(String msg) {

        // Skipped while the activity is finishing, since its window is going away.
        if (!this.isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(applicationLevel.getLocalizedString(R.string.update_app, "update_app"))
                    .setMessage(Html.fromHtml(msg))
                    .setCancelable(false)
                    .setPositiveButton(applicationLevel.getLocalizedString(R.string.update, "update"), (dialog, which) -> {
                        dialog.dismiss();
                        // Clears the flag set by handleAppUpdate before leaving for the store.
                        AppUtils.forceUpdatePending = false;
                        final String appPackageName = getPackageName();
                        // Opens the store app through its market scheme; if no app handles that,
                        // the same package's store web page opens instead.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    })
                    .show();
        }
    }

    /**
     * When this is off, onCreate calls hideOffers, which hides both the carousel and the tabs.
     */
    private boolean hasStorePackages() {
        return settings.isEnabled("storePackages");
    }

    /**
     * Email and name open the profile unconditionally; the picture does so only for a logged-in
     * user.
     */
    private void openProfileFromEmail(View view) {
        openProfileScreen();
    }

    private void openProfileFromName(View view) {
        openProfileScreen();
    }

    private void openProfileIfLoggedIn(View view) {
        if (settings.isLoggedIn()) openProfileScreen();
    }

    /**
     * A session update type of forceUpdate shows the blocking store dialog with the session's
     * message; any other type starts the in-app update flow with request code 200.
     */
    private void handleAppUpdate(AppUpdateManager appUpdateManager, AppUpdateInfo appUpdate) {
        // availability 2 = update available; type 1 = immediate update flow
        if (appUpdate.updateAvailability() == 2 && appUpdate.isUpdateTypeAllowed(1)) {
            String updateType = settings.getString("androidAppUpdateType");
            if (updateType.equals("forceUpdate")) {
                // Stays pending until the user taps update in showUpdateDialog.
                AppUtils.forceUpdatePending = true;
                String updateMsg = settings.getString("androidAppUpdateMsg");
                showUpdateDialog(updateMsg);
            } else {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdate, 1, HomeScreenActivityDemo.this, 200);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showLoginMessage() {
        // Set before opening, so a recreated activity won't open the message a second time.
        loginMessageShown = true;
        String url = settings.getString("msgAfterLogin");
        openLoginWebView(url);
    }

    /**
     * Builds one dot per offer, marks the first as selected and repaints on each page change.
     * Callers must ensure at least one page, as onCreate does, because dotViews[0] is read
     * unconditionally.
     */
    private void setupPageIndicators() {
        pageCount = offersAdapter.getCount();
        dotViews = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            dotViews[i] = new ImageView(this);
            dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Margins are raw pixels, not dp, so the gap between dots shrinks visually on denser
            // screens.
            params.setMargins(4, 0, 4, 0);
            dotsLayout.addView(dotViews[i], params);
        }
        dotViews[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        offersPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot before highlighting the one at the new position.
                for (byte i = 0; i < pageCount; i++) {
                    dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
                }
                dotViews[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Opens the given address in the login web view, flagged as a login page; skipped while
     * finishing.
     */
    private void openLoginWebView(String url) {
        if (!this.isFinishing()) {
            Intent i = new Intent(this, LoginLogoutWebViewActivity.class);
            i.putExtra("URL", url);
            i.putExtra("is_login", true);
            startActivity(i);
        }
    }

    private void openProfileScreen() {
        Intent i = new Intent(this, ProfileActivity.class);
        startActivity(i);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the carousel timer while the screen is hidden.
        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacks(autoScrollTask);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch onCreate has already posted the task; removing it first keeps a single
        // pending run.
        if (offersAdapter.getCount() > 0) {
            autoScrollHandler.removeCallbacks(autoScrollTask);
            autoScrollHandler.postDelayed(autoScrollTask, 4000);
        }
    }

    public void hideOffers() {
        tabLayout.setVisibility(View.GONE);
        offerContainer.setVisibility(View.GONE);
        // Fresh params give the app bar full width and content height once the offers are gone.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        appBarLayout.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = UserSession.getInstance(this);
        applicationLevel = ApplicationLevel.getInstance();
        // The app-wide flag follows blockScreenshotsCompApp; content blocking is on when that flag
        // is, or when blockScreenshotsContentScreen is, which defaults to true.
        applicationLevel.setBlockScreenshotsApp(settings.getBoolean("blockScreenshotsCompApp", false));
        applicationLevel.setBlockScreenshotsContent(settings.getBoolean("blockScreenshotsCompApp", false) || settings.getBoolean("blockScreenshotsContentScreen", true));
        if (applicationLevel.isScreenshotBlocked()) {
            // FLAG_SECURE keeps this window out of screenshots and screen recordings.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_home_screen);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressBar = findViewById(R.id.progress_bar);
        offerContainer = findViewById(R.id.offer_container);
        appBarLayout = findViewById(R.id.app_bar);


        collapsingToolbar = findViewById(R.id.toolbar_layout);
        offersPager = findViewById(R.id.store_offers_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.viewPagerCountDots);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int viewPagerWidth = displaymetrics.widthPixels;
        int viewPagerHeight = displaymetrics.heightPixels;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        // Portrait: two thirds of the screen width plus two action bars, e.g. 1080 px wide with a
        // 168 px bar gives 720 + 336 = 1056, and a ratio of 1.0. Landscape uses the height instead
        // and passes height over width, e.g. 1080 / 2340 ≈ 0.46.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            pagerHeight = (viewPagerWidth * 2 / 3) + (actionBarHeight * 2);
            offersAdapter = new StoreOffersPagerAdapter(getSupportFragmentManager(), this, 1.0f);
        } else {
            pagerHeight = (viewPagerHeight * 2 / 3) + (actionBarHeight * 2);
            offersAdapter = new StoreOffersPagerAdapter(getSupportFragmentManager(), this, viewPagerHeight / (float) viewPagerWidth);
        }

        offersPager.setAdapter(offersAdapter);

        if (offersAdapter.getCount() > 0) {
            // Keeps every offer page alive, so swiping back and forth does not rebuild them.
            offersPager.setOffscreenPageLimit(offersAdapter.getCount());
            setupPageIndicators();
            autoScrollHandler.postDelayed(autoScrollTask, 4000);
        }
        tabLayout = findViewById(R.id.tabs);
        becomeAffiliateButton = findViewById(R.id.become_affiliate);
        switchOrgButton = findViewById(R.id.switch_org);
        // The profile header is inflated on its own and placed inside the toolbar, which is why
        // its views are found through v.
        View v = View.inflate(this, R.layout.profile, null);
        profilePicView = v
                .findViewById(R.id.profile_pic);
        profileEmailView = v.findViewById(R.id.profile_email);
        profileNameView = v.findViewById(R.id.profile_name);
        toolbar.addView(v);

        profileEmailView.setOnClickListener(view -> openProfileFromEmail(view));

        profileNameView.setOnClickListener(view -> openProfileFromName(view));

        profilePicView.setOnClickListener(view -> openProfileIfLoggedIn(view));

        // Without a login, the header keeps what the profile layout shows.
        if (settings.isLoggedIn()) {
            profileNameView.setText(settings.getUserDetail("fname"));
            profileEmailView.setText(settings.getEmail());
            profileEmailView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop_down, 0);
            String profilePicUrl = profilePicUrl();
            // Circle-cropped with a cross-fade, showing the avatar drawable until the picture
            // arrives.
            Glide.with(this).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).transition(DrawableTransitionOptions.withCrossFade()).placeholder(R.drawable.avatar).into(profilePicView);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        if (!hasStorePackages()) {
            hideOffers();
        }
        if (settings.isDeviceTimeValid() == false) {
            AppUtils.showAlertDialog(HomeScreenActivityDemo.this, applicationLevel.getLocalizedString(R.string.time_error_label, "time_error_label"), applicationLevel.getLocalizedString(R.string.time_error_message, "time_error_message"));
        }
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        // The check is asynchronous; handleAppUpdate runs only when the info request succeeds.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdate -> handleAppUpdate(appUpdateManager, appUpdate));
        // Opens 1.5 s later, for a logged-in user whose session enables it, and only if it hasn't
        // been shown in this process.
        if (settings.isLoggedIn() && (settings.isEnabled("showMsgAfterLogin")) && !loginMessageShown) {
            new Handler().postDelayed(() -> showLoginMessage(), 1500);
        }
        setupTabs();
    }

    /**
     * One tab each for the store, the library, the discussions and the community, the first three
     * in HomeTab's order (STORE, LIBRARY, REFERRERS); the selected tab's fragment fills
     * home_container. GO_TO_TAB names the tab to open on.
     */
    private void setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setText(applicationLevel.getLocalizedString(R.string.store, "store")));
        tabLayout.addTab(tabLayout.newTab().setText(applicationLevel.getLocalizedString(R.string.library, "library")));
        tabLayout.addTab(tabLayout.newTab().setText(applicationLevel.getLocalizedString(R.string.discussions, "discussions")));
        tabLayout.addTab(tabLayout.newTab().setText(applicationLevel.getLocalizedString(R.string.community, "community")));
        // Defaults to the first tab; GO_TO_TAB must name a HomeTab constant, or valueOf throws
        // IllegalArgumentException, and that constant's ordinal is the tab index.
        int tab = 0;
        String goToTab = getIntent().getStringExtra("GO_TO_TAB");
        if (goToTab != null) {
            tab = HomeTab.valueOf(goToTab).ordinal();
        }
        // The listener is added after this first selection, so showTab runs exactly once for the
        // starting tab.
        tabLayout.selectTab(tabLayout.getTabAt(tab));
        showTab(tab);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Positions 0 to 2 map to store, library and discussions, and any other value to the
     * community; each switch builds a new fragment and replaces whatever home_container held.
     */
    private void showTab(int position) {
        Fragment tab = position == 0 ? new StoreCoursesFragment() : position == 1 ? new LibraryFragment()
                : position == 2 ? new DiscussionsFeedFragment() : communityTab();
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, tab).commit();
    }

    /** The signed-in user's picture, as the header shows it and the community knows it. */
    private String profilePicUrl() {
        // The profilePicVersion detail goes in as v, so a new picture version gives a new address
        // and Glide won't reuse its cached image.
        return "https://reader-content.example/readerapi/profile/" + applicationLevel.getUserId() + "/thumb?&v=" + settings.getUserDetail("profilePicVersion");
    }

    /** The community's channels, in a community session of the signed-in user. */
    private Fragment communityTab() {
        // Re-initialised on each switch to this tab, from the session's user id, token, name,
        // email, picture and role.
        AppSession.INSTANCE.initialize(getApplication(), settings.getUserDetail("userId"), settings.getAuthToken(), null, null,
                settings.getUserDetail("fname"), settings.getEmail(), null, profilePicUrl(), settings.getUserDetail("role"), null, true, null);
        return ChannelListFragment.Companion.newInstance(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        // Titles come from the localized strings, overriding the menu resource's.
        menu.findItem(R.id.home_wishlist).setTitle(applicationLevel.getLocalizedString(R.string.wishlist, "wishlist"));
        menu.findItem(R.id.home_categories).setTitle(applicationLevel.getLocalizedString(R.string.categories, "categories"));
        menu.findItem(R.id.home_videos).setTitle(applicationLevel.getLocalizedString(R.string.videos, "videos"));
        menu.findItem(R.id.home_courses).setTitle(applicationLevel.getLocalizedString(R.string.courses, "courses"));
        menu.findItem(R.id.home_articles).setTitle(applicationLevel.getLocalizedString(R.string.articles, "articles"));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The three list entries fetch over the network, so they start a new thread and return
        // true at once; their dialog appears later.
        if (item.getItemId() == R.id.home_wishlist) {
            startActivity(new Intent(this, MyWishListActivity.class));
            return true;
        } else if (item.getItemId() == R.id.home_videos) {
            startActivity(new Intent(this, LibraryVideoCategoryActivity.class)
                    .putExtra("ITEM_TITLE", applicationLevel.getLocalizedString(R.string.videos, "videos"))
                    .putExtra("BREAD_CRUM", new ArrayList<String>()));
            return true;
        } else if (item.getItemId() == R.id.home_categories) {
            new Thread(this::showStoreCategories).start();
            return true;
        } else if (item.getItemId() == R.id.home_courses) {
            new Thread(this::showCourses).start();
            return true;
        } else if (item.getItemId() == R.id.home_articles) {
            new Thread(this::showArticles).start();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Offers the store's top categories; the one chosen opens at its first level. */
    private void showStoreCategories() {
        ArrayList<String> names = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        // Requests level 0 course filters; the chosen name opens StoreCategoryActivity at level 1.
        params.put("type", "courses");
        params.put("queryData", "{}");
        params.put("categoryLevel", "0");
        params.put("isVerticalFilters", "true");
        try {
            // Any network or JSON error, even one missing key in one entry, drops the whole list
            // and shows the failure dialog instead.
            JSONArray filters = new JSONObject(ApiClient.get("bs/organizations/" + applicationLevel.getOrgId() + "/subFilters/v3", params).getBody()).getJSONArray("verticalFilters");
            for (int i = 0; i < filters.length(); i++) {
                names.add(filters.getJSONObject(i).getJSONObject("_id").getString("galridex:resource.galridex:filter1"));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            offerFailed(applicationLevel.getLocalizedString(R.string.categories, "categories"));
            return;
        }
        offer(applicationLevel.getLocalizedString(R.string.categories, "categories"), names,
                (dialog, which) -> startActivity(new Intent(this, StoreCategoryActivity.class)
                        .putExtra("ITEM_TYPE", "courses")
                        .putExtra("ITEM_TITLE", names.get(which))
                        .putExtra("ITEM_LEVEL", 1)
                        .putExtra("BREAD_CRUM", new ArrayList<String>())));
    }

    /** Offers the courses; the one chosen opens at its first item, through the course item router. */
    private void showCourses() {
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<JSONObject> courses = new ArrayList<>();
        try {
            // courses and titles are filled in step, so a dialog index picks the matching course.
            JSONArray data = new JSONObject(ApiClient.get("courses", null).getBody()).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                courses.add(data.getJSONObject(i));
                titles.add(data.getJSONObject(i).getString("title"));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            offerFailed(applicationLevel.getLocalizedString(R.string.courses, "courses"));
            return;
        }
        offer(applicationLevel.getLocalizedString(R.string.courses, "courses"), titles,
                (dialog, which) -> startActivity(new Intent(this, EmptyActivity.class)
                        .putExtra("COURSE_ID", courses.get(which).optString("_id"))
                        .putExtra("CURRENT_ITEM_ID", firstItemId(courses.get(which)))));
    }

    /** The id of the course's first item, or null for a course that has none yet. */
    private static String firstItemId(JSONObject course) {
        // E.g. items [{id: a}, {id: b}] give a; a missing or empty items array gives null.
        JSONArray items = course.optJSONArray("items");
        return items == null || items.length() == 0 ? null : items.optJSONObject(0).optString("id");
    }

    /** Offers the organisation's blog articles; the one chosen opens in the article reader. */
    private void showArticles() {
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> urls = new ArrayList<>();
        try {
            JSONArray blogs = new JSONObject(ApiClient.get("blogs/get", null).getBody()).getJSONObject("blogs").getJSONArray("data");
            for (int i = 0; i < blogs.length(); i++) {
                // Each article's title and url come from its resource object; the url is sent on
                // as blog_id.
                JSONObject blog = blogs.getJSONObject(i).getJSONObject("galridex:resource");
                titles.add(blog.getString("galridex:title"));
                urls.add(blog.getString("galridex:url"));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            offerFailed(applicationLevel.getLocalizedString(R.string.articles, "articles"));
            return;
        }
        offer(applicationLevel.getLocalizedString(R.string.articles, "articles"), titles,
                (dialog, which) -> startActivity(new Intent(this, NewsDetailActivity.class).putExtra("blog_id", urls.get(which))));
    }

    /** Offers the names in a chooser under the title, on the UI thread; open gets the chosen one. */
    private void offer(String title, ArrayList<String> names, DialogInterface.OnClickListener open) {
        // names becomes the dialog's items, so the which index given to open is the position in
        // the caller's list.
        runOnUiThread(() -> new AlertDialog.Builder(this).setTitle(title).setItems(names.toArray(new String[0]), open).show());
    }

    /** Tells the user, on the UI thread, that the list under the title could not be loaded. */
    private void offerFailed(String title) {
        runOnUiThread(() -> AppUtils.showAlertDialog(this, title, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")));
    }
}
