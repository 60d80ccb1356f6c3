/*
 * Shows the store page of one item. It loads the item's description record in the background,
 * turns the first data entry into a BookEntity and binds it to the views. The buy, contents and
 * read-more handlers all read book, which is set only once LoadBookTask succeeds; bindBook then
 * makes the controls visible. Links in the description are rerouted to the app's own mail, phone
 * and link handling, and zero prices show a free label. The full-description screen can send back
 * a request to add the item to the cart.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.sebt.courses.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import images.ImagePlaceholderOptions;
import network.ApiClient;
import network.ApiResponse;
import utils.AppUtils;
import utils.OrderHelper;
import utils.UserSession;

/**
 * The store page of one e-book (BOOK_WEB_URL) or, as the item overview, of an item of type
 * ITEM_TYPE (COURSE_WEB_URL): loads {type}/description/{id} and shows its title, author, price
 * and description; buy puts it in the cart, and a book with a table of contents opens it. Read more
 * opens the whole description, whose add to cart puts the item in the cart here.
 */
public class StoreBookDetailActivity extends AppCompatActivity {
    /**
     * Request code of the full-description screen, checked in onActivityResult.
     */
    private static final int READ_MORE = 1;
    private BookEntity book;
    private TextView titleText, authorText, priceText, descriptionText;
    private ImageView thumbnail;
    private Button buyButton, tocButton;
    private TextView readMoreText;
    private ProgressBar progressBar;
    private String itemType;
    /**
     * Set only when the session has a country, and null otherwise. It is sent as the country query
     * parameter and passed to parseBookEntity.
     */
    private String country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_book_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        titleText = findViewById(R.id.book_title);
        authorText = findViewById(R.id.book_author);
        priceText = findViewById(R.id.book_price);
        descriptionText = findViewById(R.id.book_description);
        thumbnail = findViewById(R.id.book_thumbnail);
        buyButton = findViewById(R.id.book_buy);
        progressBar = findViewById(R.id.book_progress_bar);
        // The handlers read book when clicked, not when set up, so they see the item once it has
        // loaded.
        buyButton.setOnClickListener(v -> OrderHelper.addToCart(book, this, true));
        tocButton = findViewById(R.id.book_toc);
        tocButton.setOnClickListener(v -> startActivity(new Intent(this, StoreBookTocDetailActivity.class)
                .putExtra("BOOK_TITLE", book.getTitle())
                .putExtra("BOOK_TOC", book.getBookJsonObject())));
        readMoreText = findViewById(R.id.read_more_description);
        readMoreText.setOnClickListener(v -> startActivityForResult(new Intent(this, StoreBookDescriptionDetailActivity.class)
                .putExtra("BOOK_TITLE", book.getTitle())
                .putExtra("BOOK_DESCRIPTION", book.getDescription()), READ_MORE));
        UserSession session = UserSession.getInstance(this);
        if (session.hasCountry()) {
            country = session.getCountry();
        }
        // BOOK_WEB_URL wins over COURSE_WEB_URL when both are present.
        String webUrlId = getIntent().hasExtra("BOOK_WEB_URL") ? getIntent().getStringExtra("BOOK_WEB_URL") : getIntent().getStringExtra("COURSE_WEB_URL");
        // ITEM_TYPE wins. Without it, the type follows the id extra that was given: BOOK_WEB_URL
        // gives "eBooks", and otherwise the type is "courses".
        itemType = getIntent().hasExtra("ITEM_TYPE") ? getIntent().getStringExtra("ITEM_TYPE")
                : getIntent().hasExtra("BOOK_WEB_URL") ? "eBooks" : "courses";
        new LoadBookTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webUrlId);
    }

    private void bindBook() {
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        String currency = getString(R.string.currency_symbol);
        getSupportActionBar().setTitle(book.getTitle());
        titleText.setText(book.getTitle());
        authorText.setText(book.getAuthor());
        // Each URLSpan from the HTML is swapped for a ClickableSpan over the same range, so
        // AppUtils handles the tap. It tries mail and phone links first and sends anything else to
        // the app's link handler. getSpans returns an array, so removing spans inside the loop
        // does not disturb it.
        Spannable description = (Spannable) Html.fromHtml(book.getDescription());
        for (URLSpan link : description.getSpans(0, description.length(), URLSpan.class)) {
            description.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (AppUtils.openMailOrPhoneLink(StoreBookDetailActivity.this, link.getURL())) {
                        return;
                    }
                    AppUtils.getLinkHandler(StoreBookDetailActivity.this).open(StoreBookDetailActivity.this, Uri.parse(link.getURL()));
                }
            }, description.getSpanStart(link), description.getSpanEnd(link), 0);
            description.removeSpan(link);
        }
        descriptionText.setText(description);
        // Without LinkMovementMethod the clickable spans would not receive taps.
        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        readMoreText.setText(appLevel.getLocalizedString(R.string.read_more, "read_more"));
        readMoreText.setVisibility(View.VISIBLE);
        Glide.with(this).load(book.getThumbnailUrl()).apply(ImagePlaceholderOptions.defaults()).into(thumbnail);
        // Prices are compared as strings, so only the exact text "0" counts. A price or mrp of "0"
        // shows the free label and an add button, while a price of "499" shows the currency symbol
        // with 499 and a formatted buy label.
        if (book.getPrice().equals("0") || book.getMrp().equals("0")) {
            priceText.setText(appLevel.getLocalizedString(R.string.free, "free"));
            buyButton.setText(appLevel.getLocalizedString(R.string.add, "add"));
        } else {
            priceText.setText(currency + book.getPrice());
            buyButton.setText(appLevel.getFormattedString(R.string.buy_button_lable, "buy_button_lable", currency, book.getPrice()));
        }
        buyButton.setVisibility(View.VISIBLE);
        // The contents button appears only when the book JSON has a toc key; if the JSON does not
        // parse, the button stays as the layout left it.
        try {
            if (new JSONObject(book.getBookJsonObject()).has("toc")) {
                tocButton.setText(appLevel.getLocalizedString(R.string.contents, "contents"));
                tocButton.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Adds to the cart only when the description screen returned result code 2 with
        // IS_BUTTON_CLICKED true; any other return, including back, does nothing.
        if (requestCode == READ_MORE && resultCode == 2 && data != null && data.getBooleanExtra("IS_BUTTON_CLICKED", false)) {
            OrderHelper.addToCart(book, this, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches and parses on a pool thread, then binds on the main thread; a null result means the
     * item could not be loaded.
     */
    private class LoadBookTask extends AsyncTask<String, Void, BookEntity> {
        @Override
        protected BookEntity doInBackground(String... webUrlId) {
            Map<String, String> params = new HashMap<>();
            if (country != null) {
                params.put("country", country);
            }
            // If the request throws, response keeps an empty body and AppUtils.DEFAULT_STATUS;
            // only a 200 status goes on to parsing.
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            try {
                // The type is lowercased and the id URL-encoded as UTF-8, so type eBooks with id
                // "a b" requests ebooks/description/a+b.
                response = ApiClient.get(itemType.toLowerCase() + "/description/" + URLEncoder.encode(webUrlId[0], "UTF-8"), params);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == 200) {
                try {
                    // Only the first entry of the data array is used; a missing or empty array
                    // throws JSONException and gives null.
                    return AppUtils.parseBookEntity(new JSONObject(response.getBody()).getJSONArray("data").getJSONObject(0), itemType, country);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(BookEntity result) {
            progressBar.setVisibility(View.GONE);
            // On failure book stays null and the controls keep the state the layout gave them; the
            // user sees a long toast.
            if (result == null) {
                Toast.makeText(StoreBookDetailActivity.this, ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                return;
            }
            book = result;
            bindBook();
        }
    }
}
