/*
 * Shows the details of one store assessment. The data comes either from a BookEntity passed in the
 * intent or from the API, using the last path segment of the intent's data URL. Both paths end in
 * bindAssessment, which fills the header texts, price and discount, buy button, thumbnail and the
 * tab pager keyed by the web URL id. The buy button adds the book to the shared CartDialog cart
 * and rebuilds the options menu so the cart badge recounts. onCreate must find every view before
 * it calls onNewIntent, because binding writes into them.
 */
package com.galridex.reader.activity;

import adapters.AssessmentPagerAdapter;

import utils.AppUtils;
import utils.OrderHelper;
import utils.ShareHelper;
import utils.UserSession;

import android.app.Activity;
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

import store.items.CartDialog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

import images.ImagePlaceholderOptions;

public class StoreAssessmentDetailActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate and used as the Context for the cart helper, the back-stack check
     * and the load task's failure toast.
     */
    public Activity activity;
    private ApplicationLevel applicationLevel;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView titleView;
    private TextView authorView;
    private TextView priceView;
    private TextView discountView;
    private TextView questionCountView;
    private TextView thumbnailTitle;
    private TextView thumbnailPublisher;
    private Button buyButton;

    private String assessmentTitle;
    /**
     * Replaced from resources in onCreate before any binding, then prefixed to the MRP and price
     * texts.
     */
    private String currencySymbol = "";
    private BookEntity book;
    private UserSession userSession;
    private ProgressDialog progressDialog;
    private ImageView thumbnailImage;
    /**
     * Kept so that onDestroy can cancel a fetch that is still running.
     */
    private LoadAssessmentTask loadTask;

    /**
     * Stays null when no user is logged in; the load task then sends no country parameter and
     * passes null to the entity parser.
     */
    private String countryCode;

    /**
     * Needs a non-null book and the views found in onCreate, and may run more than once on the
     * same views (launch intent, later intents, fetch result). It also sets assessmentTitle, which
     * onNewIntent uses for the toolbar title.
     */
    private void bindAssessment() {

        assessmentTitle = book.getTitle();
        titleView.setText(book.getTitle());
        authorView.setText(book.getAuthor());
        questionCountView.setText(applicationLevel.getFormattedString(R.string.questionscount, "questionscount", book.getTotalQuestionCount()));
        viewPager.setAdapter(new AssessmentPagerAdapter(getSupportFragmentManager(), book.getWebUrlId()));
        tabLayout.setupWithViewPager(viewPager);

        // The discount arrives as text; a non-numeric value makes parseDouble throw. For a
        // discount of "12.6", the MRP is struck through and the label reads "(13% off)" through
        // Math.round.
        double discount = Double.parseDouble(book.getDiscount());
        if (discount > 0) {
            priceView.setText(currencySymbol + book.getMrp());
            priceView.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discountView.setText("(" + Math.round(Double.parseDouble(book.getDiscount())) + "% off)");
        } else {
            priceView.setText(currencySymbol + book.getMrp());
            // The strike-through is cleared explicitly because an earlier bind may have set it on
            // the same view.
            priceView.setPaintFlags(priceView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            discountView.setText("");
        }

        buyButton.setText(applicationLevel.getFormattedString(R.string.buy_button_lable, "buy_button_lable", currencySymbol, book.getPrice()));
        // The check is a string comparison, so only the exact text "0" counts as free. It
        // overrides the price, discount and button texts set just above.
        if (book.getPrice().equals("0") || book.getMrp().equals("0")) {
            priceView.setText("");
            discountView.setText(applicationLevel.getLocalizedString(R.string.free, "free"));
            buyButton.setText(applicationLevel.getLocalizedString(R.string.add, "add"));
        }

        Glide.with(this).load(book.getThumbnailUrl()).apply(ImagePlaceholderOptions.defaults()).into(thumbnailImage);
        thumbnailTitle.setText(book.getTitle());
        thumbnailPublisher.setText(book.getPublisher());
    }

    private void addToCart(View view) {
        // invalidateOptionsMenu makes onCreateOptionsMenu run again, so the badge shows the new
        // cart count.
        OrderHelper.addToCart(book, activity, true);
        invalidateOptionsMenu();
    }

    private void onCartClicked(View view) {

        // The cart is a shared singleton, so it also holds items added on other screens.
        CartDialog dialog = CartDialog.getInstance();

        if (dialog.isCartEmpty()) {
            Toast.makeText(this, applicationLevel.getLocalizedString(R.string.cartnoitems, "cartnoitems"), Toast.LENGTH_SHORT).show();
        } else {
            dialog.show(getSupportFragmentManager(), "Order Dialog Fragment");
        }
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in the task, the home screen is started first, so going
        // back lands there instead of leaving the app.
        if (AppUtils.isLastActivityInStack(activity)) {
            Intent intent = new Intent(activity, HomeScreenActivityDemo.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_store_assessment_detail);

        currencySymbol = this.getResources().getString(R.string.currency_symbol);

        applicationLevel = ApplicationLevel.getInstance();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        userSession = UserSession.getInstance(this);


        if(userSession.isLoggedIn()) {
            countryCode = userSession.getCountryCode();
        }

        viewPager = (ViewPager) findViewById(R.id.store_assessment_detail_viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        titleView = (TextView) findViewById(R.id.assessment_title);
        authorView = (TextView) findViewById(R.id.assessment_author);
        priceView = (TextView) findViewById(R.id.assessment_price);
        discountView = (TextView) findViewById(R.id.assessment_discount);
        questionCountView = (TextView) findViewById(R.id.question_count);
        thumbnailTitle = (TextView) findViewById(R.id.thumbnail_title);
        thumbnailPublisher = (TextView) findViewById(R.id.thumbnail_publisher);

        buyButton = (Button) findViewById(R.id.assessment_buy);
        thumbnailImage = (ImageView) findViewById(R.id.bs_assessment_thumbnail);
        buyButton.setOnClickListener(v -> addToCart(v));

        // The launch intent goes through the same handler as later intents, so both the extra and
        // URL cases are handled in one place.
        onNewIntent(getIntent());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.store_actionbar_menu2, menu);
        menu.findItem(R.id.store_cart_item).setTitle(applicationLevel.getLocalizedString(R.string.view_cart, "view_cart"));
        menu.findItem(R.id.share).setTitle(applicationLevel.getLocalizedString(R.string.share, "share"));

        MenuItem item = menu.findItem(R.id.store_cart_item);
        View actionView = item.getActionView();
        TextView cartItemCount = (TextView) actionView.findViewById(R.id.txtCount);
        // The badge is shown only for a non-empty cart; with three items it reads "3".
        if (CartDialog.getInstance().getCartItems().size() > 0) {
            cartItemCount.setVisibility(View.VISIBLE);
            cartItemCount.setText(String.valueOf(CartDialog.getInstance().getCartItems().size()));
        } else {
            cartItemCount.setVisibility(View.GONE);
        }

        // Clicks on the custom action view are wired here directly to the cart handler.
        actionView.setOnClickListener(v1 -> onCartClicked(v1));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {

        // After cancel, AsyncTask does not call onPostExecute, so nothing binds into a destroyed
        // activity.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // An entity extra is bound at once. Otherwise the id is the text after the last slash of
        // the data URL, so ".../assessments/description/abc-123" gives "abc-123". A null or empty
        // URL loads nothing and leaves the layout defaults.
        if (intent.hasExtra("BOOK_Entity")) {
            book = (BookEntity) intent.getSerializableExtra("BOOK_Entity");

            bindAssessment();
            if(getSupportActionBar() != null) {
                getSupportActionBar().setTitle(assessmentTitle == null ? "" : assessmentTitle);
            }
        } else {
            String url = intent.getDataString();

            if (url != null && url.length() > 0) {
                String bookId = url.substring(url.lastIndexOf("/") + 1);
                loadTask = new LoadAssessmentTask();
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookId);
            }
        }

        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case R.id.store_search: {
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            }
            case R.id.share: {
                if (this.book != null && !this.book.getWebUrlId().isEmpty()) {
                    String shareUrl = "https://" + applicationLevel.getDomain() + "/store/assessments/description/" + this.book.getWebUrlId();
                    ShareHelper shareHelper = new ShareHelper();
                    shareHelper.share(this, shareUrl);
                } else {
                    Toast.makeText(this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the assessment by id on the thread pool and reports "true" or "false".
     * doInBackground assigns book off the main thread, and onPostExecute binds it on the main
     * thread.
     */
    private class LoadAssessmentTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String productUrl = "assessments/description/";
            // This default response remains if the request throws, and its status then decides the
            // result.
            ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_STATUS);

            Map<String, String> params1 = new HashMap<>();

            if (countryCode != null) {
                params1.put("country", countryCode);
            }

            try {
                // The id is URL-encoded so that characters such as spaces or slashes stay inside
                // one path segment.
                apiResponse = ApiClient.get(productUrl + URLEncoder.encode(params[0], "UTF-8"), params1);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (apiResponse.getStatusCode() == 200) {
                try {
                    JSONObject dataObj = new JSONObject(apiResponse.getBody());
                    // Only the first element of "data" is used. An empty array or any malformed
                    // field throws JSONException, which leads to "false".
                    JSONObject bookObject = dataObj.getJSONArray("data").getJSONObject(0);

                    book = AppUtils.parseBookEntity(bookObject, "assessments", countryCode);
                    return "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog is dismissed before binding or showing the failure toast, and nulled so
            // the next fetch creates a fresh one.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (result.equals("true")) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(book.getTitle());
                }
                bindAssessment();
            } else {
                Toast.makeText(activity, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // An existing dialog is reused. It cannot be cancelled by the user, so it stays until
            // onPostExecute or onDestroy dismisses it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(StoreAssessmentDetailActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(applicationLevel.getLocalizedString(R.string.loading, "loading"));
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }
}
