/*
 * Shows the details of one store package. onCreate wires up the views and passes the launching
 * intent to onNewIntent, which extracts a package identifier and starts PackageDetailLoadTask off
 * the main thread. The task fetches the package description and copies it, along with its per-type
 * item counts, into a new entity. On success, onPostExecute stores it in packageEntity and calls
 * bindPackageDetails to fill in the header, price, tabs and buy button. The buy button adds the
 * package to the cart and rebuilds the options menu so the cart badge shows the new item count,
 * while share, search and cart actions come from the toolbar menu.
 */
package com.galridex.reader.activity;

import adapters.PackageTabAdapter;

import utils.AppUtils;
import utils.ShareHelper;
import utils.UserSession;
import utils.OrderHelper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.sebt.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.PackageEntity;

import store.items.CartDialog;

import images.ImagePlaceholderOptions;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

public class StorePackageDetailActivity extends AppCompatActivity {

    private UserSession userSession;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView priceText, discountText;
    private Button buyButton;
    /**
     * Filled from the currency_symbol string resource in onCreate and placed in front of every
     * price shown.
     */
    private String currencySymbol = "";
    private ProgressDialog progressDialog;
    private TextView titleText, publisherText, countText;
    private TextView thumbnailTitle, thumbnailPublisher;
    /**
     * Stays null unless the session has a country set; the load request sends it as the country
     * query parameter only when it is non-null.
     */
    private String countryCode;
    private ImageView thumbnailImage;
    private PackageDetailLoadTask loadTask;
    /**
     * Set on the main thread when a load succeeds, and read there too; it stays null until the
     * first load succeeds.
     */
    private PackageEntity packageEntity;
    /**
     * Static, so it holds the id of the most recently bound package across all instances of this
     * activity; it is assigned only in bindPackageDetails.
     */
    public static String packageId = "";
    private ApplicationLevel appLevel;
    /**
     * Item counts parsed from the package entity in bindPackageDetails; each one decides whether
     * its tab and its part of the count text appear.
     */
    int bookCount = 0;
    int assessmentCount = 0;
    int videoCount = 0;
    int courseCount = 0;

    @Override
    public void onBackPressed() {
        // When AppUtils says so, the home screen is started first, and then the normal back
        // handling still finishes this activity.
        if (AppUtils.isLastActivityInStack(this)) {
            Intent intent = new Intent(this, HomeScreenActivityDemo.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currencySymbol = getResources().getString(R.string.currency_symbol);
        appLevel = ApplicationLevel.getInstance();
        setContentView(R.layout.activity_store_package_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        userSession = UserSession.getInstance(this);
        if (userSession.hasCountry()) {
            countryCode = userSession.getCountry();
        }

        viewPager = findViewById(R.id.bookStoreBookDetailViewPager);
        tabLayout = findViewById(R.id.tabs);
        priceText = findViewById(R.id.bs_item_price);
        discountText = findViewById(R.id.bs_item_discount);
        titleText = findViewById(R.id.bs_book_detail_title);
        publisherText = findViewById(R.id.bs_book_detail_author);
        countText = findViewById(R.id.bs_item_count);
        thumbnailTitle = findViewById(R.id.thumbnail_title);
        thumbnailPublisher = findViewById(R.id.thumbnail_publisher);
        buyButton = findViewById(R.id.bs_book_buy);
        thumbnailImage = findViewById(R.id.bs_book_detail_thumbnail);
        // Clicks go through onBuyClicked, which reads the packageEntity filled in by the load
        // task.
        buyButton.setOnClickListener(this::onBuyClicked);
        // onNewIntent is reused for the first launch, so the initial intent and any later ones go
        // through the same id extraction and load.
        onNewIntent(getIntent());
    }

    /**
     * Runs on the main thread, and only after the load task reported success. The four counts are
     * parsed from strings, and tabs are added in a fixed order: eBooks, assessments, videos, then
     * courses, each only when its count is above zero. The description tab is always added last,
     * so a package with no items still shows one tab.
     */
    private void bindPackageDetails() {

        String title = packageEntity.getPackageTitle();

        bookCount = Integer.parseInt(packageEntity.getBookCount());
        videoCount = Integer.parseInt(packageEntity.getVideoCount());
        assessmentCount = Integer.parseInt(packageEntity.getAssessmentCount());
        courseCount = Integer.parseInt(packageEntity.getCourseCount());
        packageId = packageEntity.getPackageId();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle((title == null) ? "" : title);
        }

        thumbnailTitle.setText(packageEntity.getPackageTitle());
        thumbnailPublisher.setText(packageEntity.getPublisher());

        Glide.with(this).load(packageEntity.getThumbnailUrl()).apply(ImagePlaceholderOptions.defaults()).into(thumbnailImage);

        String countTxt = "";
        ArrayList<String> tabList = new ArrayList<>();

        // Every later part starts with a comma; only the eBook part has none, so it leads without
        // one when present.
        if (bookCount > 0) {
            countTxt = bookCount + " eBook(s) ";
            tabList.add(appLevel.getLocalizedString(R.string.ebooks,"ebooks"));
        }

        if (assessmentCount > 0) {
            countTxt += "," + assessmentCount + " Assessment(s)";
            tabList.add(appLevel.getLocalizedString(R.string.STORE_ASSESSMENTS_TAB,"STORE_ASSESSMENTS_TAB"));
        }

        if (videoCount > 0) {
            countTxt += "," + videoCount + " Video(s)";
            tabList.add(appLevel.getLocalizedString(R.string.videos,"videos"));
        }

        if (courseCount > 0) {
            countTxt += "," + courseCount + " Course(s)";
            tabList.add(appLevel.getLocalizedString(R.string.courses,"courses"));
        }

        tabList.add(appLevel.getLocalizedString(R.string.coursedescription,"coursedescription"));

        // Removes the comma left at the front when there are no eBooks: with 0 books, 2
        // assessments and 3 videos the text is ",2 Assessment(s),3 Video(s)" and becomes "2
        // Assessment(s),3 Video(s)".
        if (countTxt.length() > 0 && countTxt.charAt(0) == ',') {
            countTxt = countTxt.substring(1);
        }

        // The adapter gets the same ordered tab titles plus the package's web URL id, so tab
        // positions follow the list built above.
        viewPager.setAdapter(new PackageTabAdapter(getSupportFragmentManager(), tabList, this, packageEntity.getWebUrlId()));
        tabLayout.setupWithViewPager(viewPager);

        String discount = packageEntity.getDiscount();

        // A positive discount shows the MRP struck through and the discount rounded, so 33.4
        // becomes "(33% off)"; the buy button below carries the actual price.
        if (Double.parseDouble(discount) > 0) {
            priceText.setText(currencySymbol + packageEntity.getMrp());
            priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discountText.setText("(" + Math.round(Double.parseDouble(discount)) + "% off)");
        } else {
            priceText.setText(currencySymbol + packageEntity.getMrp());
            discountText.setText("");
        }

        titleText.setText(packageEntity.getPackageTitle());

        publisherText.setText(packageEntity.getPublisher());
        buyButton.setText(appLevel.getFormattedString(R.string.buy_button_lable,"buy_button_lable",currencySymbol, packageEntity.getPrice()));
        countText.setText(countTxt);

        // A price or MRP of exactly "0" overrides everything set above: the price text is cleared,
        // the discount line shows the free label and the button shows the add label.
        if (packageEntity.getPrice().equals("0") || packageEntity.getMrp().equals("0")) {
            priceText.setText("");
            discountText.setText(appLevel.getLocalizedString(R.string.free,"free"));
            buyButton.setText(appLevel.getLocalizedString(R.string.add,"add"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.store_actionbar_menu2, menu);
        menu.findItem(R.id.share).setTitle(appLevel.getLocalizedString(R.string.share, "share"));
        menu.findItem(R.id.store_cart_item).setTitle(appLevel.getLocalizedString(R.string.view_cart, "view_cart"));
        View actionView = menu.findItem(R.id.store_cart_item).getActionView();
        TextView textView = actionView.findViewById(R.id.txtCount);

        if (CartDialog.getInstance().getCartItems().size() > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.valueOf(CartDialog.getInstance().getCartItems().size()));
        } else {
            textView.setVisibility(View.GONE);
        }

        actionView.setOnClickListener(this::onCartClicked);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The order item is built from the loaded packageEntity and handed to OrderHelper.addToCart
     * with true as its third argument; the menu is then invalidated so onCreateOptionsMenu
     * recomputes the badge.
     */
    private void onBuyClicked(View view) {
        OrderHelper.addToCart(AppUtils.packageToOrderItem(packageEntity), this, true);
        invalidateOptionsMenu();
    }

    /**
     * The shared CartDialog is shown only when it holds items; otherwise a short toast with the
     * empty-cart label appears.
     */
    private void onCartClicked(View view) {
        CartDialog dialogFragment = CartDialog.getInstance();
        boolean isEmpty = dialogFragment.isCartEmpty();
        if (isEmpty) {
            Toast.makeText(this, appLevel.getLocalizedString(R.string.cartnoitems, "cartnoitems"), Toast.LENGTH_SHORT).show();
        } else {
            dialogFragment.show(getSupportFragmentManager(), "Order Dialog Fragment");
        }
    }

    /**
     * Loads one package on a background thread and reports the outcome as the string "true" or
     * "false" rather than a boolean; onPostExecute compares it against "true".
     */
    private class PackageDetailLoadTask extends AsyncTask<String, Void, String> {

        private PackageEntity loadedEntity;

        @Override
        protected String doInBackground(String... params) {
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            Map<String, String> queryParams = new HashMap<>();
            if (countryCode != null) {
                queryParams.put("country", countryCode);
            }

            try {
                response = ApiClient.get("packages/description/" + URLEncoder.encode(params[0], "UTF-8"), queryParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (response.getStatusCode() == 200) {
                JSONObject jsonObject = null;
                try {
                    // Only the first element of the data array is used; a missing key or an empty
                    // array throws JSONException and the task returns "false".
                    jsonObject = new JSONObject(response.getBody()).getJSONArray("data").getJSONObject(0);
                    BookEntity bookEntity = AppUtils.parseBookEntity(jsonObject, "packages", countryCode);
                    PackageEntity packageEntity = new PackageEntity();

                    packageEntity.setPackageId(bookEntity.getBookId());
                    packageEntity.setPackageTitle(bookEntity.getTitle());
                    packageEntity.setPublisher(bookEntity.getPublisher());
                    packageEntity.setPrice(bookEntity.getPrice());
                    packageEntity.setMrp(bookEntity.getMrp());
                    packageEntity.setDiscount(bookEntity.getDiscount());
                    packageEntity.setDescription(bookEntity.getDescription());
                    packageEntity.setThumbnailUrl(bookEntity.getThumbnailUrl());
                    packageEntity.setPackageObject(bookEntity.getBookJsonObject());
                    packageEntity.setWebUrlId(bookEntity.getWebUrlId());

                    // Each count is the length of its array and is set only when its key exists;
                    // otherwise the entity keeps whatever count it had when it was constructed.
                    if (jsonObject.has("galridex:books")) {
                        JSONArray books = jsonObject.getJSONArray("galridex:books");
                        packageEntity.setBookCount("" + books.length());
                    }

                    if (jsonObject.has("galridex:assessments")) {
                        JSONArray assessments = jsonObject.getJSONArray("galridex:assessments");
                        packageEntity.setAssessmentCount("" + assessments.length());
                    }

                    if (jsonObject.has("galridex:videos")) {
                        JSONArray videos = jsonObject.getJSONArray("galridex:videos");
                        packageEntity.setVideoCount("" + videos.length());
                    }

                    if (jsonObject.has("galridex:courses")) {
                        JSONArray courses = jsonObject.getJSONArray("galridex:courses");
                        packageEntity.setCourseCount("" + courses.length());
                    }

                    loadedEntity = packageEntity;
                    return "true";

                } catch (JSONException e) {
                    e.printStackTrace();
                    return "false";
                }
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            if (s.equals("true")) {
                packageEntity = loadedEntity;
                bindPackageDetails();
            } else {
                Toast.makeText(StorePackageDetailActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(StorePackageDetailActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(appLevel.getLocalizedString(R.string.loading,"loading"));
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // If your activity is being pulled down, stop the task as well
        if (loadTask != null)
            loadTask.cancel(true);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadTask = new PackageDetailLoadTask();
        String webUrlId;
        if (intent.hasExtra("PACKAGE_URL")) {
            webUrlId = intent.getStringExtra("PACKAGE_URL");
        } else {
            String dataString = intent.getDataString();
            if (dataString != null && dataString.length() > 0) {
                int lastIndex = dataString.lastIndexOf("/");
                webUrlId = dataString.substring(lastIndex + 1);
            } else {
                webUrlId = "";
            }
        }
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webUrlId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.share:
                if (packageEntity != null && !packageEntity.getWebUrlId().isEmpty()) {
                    String bookUrl = "https://" + appLevel.getDomain() + "/store/packages/description/" + packageEntity.getWebUrlId();
                    ShareHelper shareHelper = new ShareHelper();
                    shareHelper.share(this, bookUrl);
                } else {
                    Toast.makeText(this, appLevel.getLocalizedString(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.store_search:
                startActivity(new Intent(this, SearchActivity.class));
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
