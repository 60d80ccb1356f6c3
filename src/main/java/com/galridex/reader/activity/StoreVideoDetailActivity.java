/*
 * Shows the store detail page for one video and a horizontal, paged list of related videos.
 * onCreate and every later onNewIntent resolve a web URL id from the intent and start
 * VideoDescriptionTask. When that succeeds, it fills the shared book field, shows the description
 * text and calls bindBookDetails. It then starts RelatedVideosTask, whose results go into
 * RelatedVideosAdapter; binding the last list row loads the next page. Both tasks and the
 * adapter share the book, country, skip and relatedTask fields, and onDestroy cancels whichever
 * tasks are still stored.
 */
package com.galridex.reader.activity;

import utils.AppUtils;
import utils.OrderHelper;
import utils.ShareHelper;
import utils.UserSession;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sebt.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import store.items.CartDialog;

import listeners.StoreItemMenuClickListener;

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

import images.ImagePlaceholderOptions;

public class StoreVideoDetailActivity extends AppCompatActivity {
    private TextView titleText;
    private TextView publisherText;
    private TextView priceText;
    private TextView discountText;
    private ImageView thumbnail;
    private Button buyButton;
    /**
     * Set on the background thread of VideoDescriptionTask and read afterwards on the main thread;
     * it stays null until the first description load succeeds, so everything that reads it runs
     * after that point.
     */
    private BookEntity book;
    /**
     * Raw description from the API, kept unparsed so the read-more screen receives the full text
     * rather than the stripped version shown inline.
     */
    private String description = "";
    private String title = "";
    private String country;
    private UserSession userSession;
    private ApplicationLevel app;
    private RelativeLayout progressBar;
    private LinearLayout descriptionContainer;
    private RelatedVideosAdapter relatedAdapter;
    private VideoDescriptionTask descriptionTask;
    private RelatedVideosTask relatedTask;
    private String currencySymbol = "";
    private RequestManager requestManager;
    // advanced by 12 before each related-videos request, so the first request uses 0
    private int skip = -12;
    private TextView descriptionText;


    /**
     * Fills the header views from book, so it must run only after a successful description load
     * has set book.
     */
    private void bindBookDetails() {
        title = book.getTitle();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        buyButton.setVisibility(View.VISIBLE);
        // Thumbnail loads through the activity-scoped Glide manager from onCreate, with a
        // placeholder from ImagePlaceholderOptions.
        requestManager.load(book.getThumbnailUrl()).apply(ImagePlaceholderOptions.defaults()).into(thumbnail);
        publisherText.setText(book.getPublisher());
        titleText.setText(book.getTitle());

        String discount = book.getDiscount();
        String mrp = book.getMrp();
        // Discount must be a numeric string; a non-numeric value throws NumberFormatException
        // here.
        double discountVal = Double.parseDouble(discount);

        // A positive discount shows the MRP struck through with a rounded percent, e.g. discount
        // "33.4" gives "(33% OFF)". Otherwise the strike flag is cleared, since the TextView keeps
        // paint flags across rebinds.
        if (discountVal > 0.0) {
            priceText.setText(currencySymbol + mrp);
            priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discountText.setText("(" + Math.round(Double.parseDouble(discount)) + "% OFF)");
        } else {
            priceText.setText(currencySymbol + mrp);
            priceText.setPaintFlags(priceText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            discountText.setText("");
        }

        buyButton.setText("BUY " + currencySymbol + book.getPrice());

        // Checked last so it overrides the labels set above; only the exact string "0" counts as
        // free, so a value such as "0.0" still shows a price.
        if (book.getPrice().equals("0") || mrp.equals("0")) {
            priceText.setText("");
            discountText.setText("FREE");
            buyButton.setText("ADD");
        }
    }

    /**
     * The third argument of buyItem is passed as true; its meaning lies inside OrderHelper.
     */
    private void onBuyClicked(View view) {
        OrderHelper.addToCart(book, this, true);
    }

    private void onReadMoreClicked(View view) {
        // Hands over the unparsed description held in the description field, not the stripped text
        // shown in descriptionText.
        Intent intent = new Intent(this, StoreBookDescriptionDetailActivity.class);
        intent.putExtra("BOOK_TITLE", title);
        intent.putExtra("BOOK_DESCRIPTION", description);
        startActivity(intent);
    }

    /**
     * Click handler for the cart's custom action view. Android does not route clicks on an action
     * view to onOptionsItemSelected, so the same empty-cart check is repeated here.
     */
    private void onCartClicked(View view) {
        CartDialog cartDialog = CartDialog.getInstance();

        if (cartDialog.isCartEmpty()) {
            Toast.makeText(this, ApplicationLevel.getInstance().getLocalizedString(R.string.cartnoitems,
                    "cartnoitems"), Toast.LENGTH_SHORT).show();
        } else {
            cartDialog.show(getSupportFragmentManager(), "Order Dialog Fragment");
        }
    }

    @Override
    public void onBackPressed() {
        // When AppUtils says so, HomeActivity is started before super finishes this screen, so
        // back lands on home instead of leaving the app.
        if (AppUtils.isLastActivityInStack(this)) {
            Intent intent = new Intent(this, HomeScreenActivityDemo.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_video_detail);
        requestManager = Glide.with(this);

        // The currency symbol is read once and prefixed to every price in the header and in the
        // related list.
        currencySymbol   = getResources().getString(R.string.currency_symbol);
        app = ApplicationLevel.getInstance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        userSession = UserSession.getInstance(this);

        // country stays null unless the session has one, and both tasks add the country parameter
        // only when it is non-null.
        if(userSession.hasCountry()) {
            country = userSession.getCountry();
        }

        progressBar = (RelativeLayout) findViewById(R.id.video_description_progress_bar);
        descriptionContainer = (LinearLayout) findViewById(R.id.description_container);
        descriptionText = (TextView) findViewById(R.id.description_text);
        TextView readmoreText = (TextView) findViewById(R.id.read_more_description);
        titleText = (TextView) findViewById(R.id.video_title);
        publisherText = (TextView) findViewById(R.id.video_publisher);
        priceText = (TextView) findViewById(R.id.item_price);
        discountText = (TextView) findViewById(R.id.item_discount);
        buyButton = (Button) findViewById(R.id.video_buy_btn);
        thumbnail = (ImageView) findViewById(R.id.video_thumbnail);
        readmoreText.setText(app.getLocalizedString(R.string.read_more, "read_more"));
        RecyclerView videosHorizontalList = (RecyclerView) findViewById(R.id.related_videos_horizontal_list);
        Window window = StoreVideoDetailActivity.this.getWindow();
        // Translucent status lets the layout draw behind the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(StoreVideoDetailActivity.this, LinearLayoutManager.HORIZONTAL, false);
        videosHorizontalList.setLayoutManager(horizontalLayoutManager);
        relatedAdapter = new RelatedVideosAdapter();
        videosHorizontalList.setAdapter(relatedAdapter);

        buyButton.setOnClickListener((view) -> onBuyClicked(view));

        readmoreText.setOnClickListener((view) -> onReadMoreClicked(view));
        // Routes the launching intent through onNewIntent, so the first launch and later intents
        // share one loading path.
        onNewIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.store_actionbar_menu2, menu);
        MenuItem shareMenuItem = menu.findItem(R.id.share);
        // Share starts hidden, and nothing in this class makes it visible again.
        shareMenuItem.setVisible(false);
        MenuItem cartItemmenu = menu.findItem(R.id.store_cart_item);
        cartItemmenu.setTitle(app.getLocalizedString(R.string.view_cart, "view_cart"));
        View cartItem = menu.findItem(R.id.store_cart_item).getActionView();
        TextView cartCountText = (TextView) cartItem.findViewById(R.id.txtCount);
        CartDialog cartDialog = CartDialog.getInstance();

        // The badge count shows only for a non-empty cart; with zero items it is GONE rather than
        // showing "0".
        if (cartDialog.getCartItems().size() > 0) {
            cartCountText.setVisibility(View.VISIBLE);
            cartCountText.setText(String.valueOf(cartDialog.getCartItems().size()));
        } else {
            cartCountText.setVisibility(View.GONE);
        }

        cartItem.setOnClickListener((view) -> onCartClicked(view));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // cancel(true) stops onPostExecute from running, so a late result cannot touch views of a
        // destroyed activity.
        if (descriptionTask != null) {
            descriptionTask.cancel(true);
        }

        if (relatedTask != null) {
            relatedTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Resolution order: an explicit VIDEO_WEB_URL extra wins. Otherwise the last path segment
        // of the data URI is used, e.g. a URI ending in "/description/abc" yields "abc". With
        // neither, an empty id is requested.
        String webUrl = "";
        if (intent.hasExtra("VIDEO_WEB_URL")) {
            webUrl = intent.getStringExtra("VIDEO_WEB_URL");
        } else {
            String dataString = intent.getDataString();

            if(dataString != null && dataString.length() > 0) {
                webUrl = dataString.substring(dataString.lastIndexOf("/") + 1);
            }
        }

        // Earlier tasks are cancelled and the related list is reset before a new task is stored.
        if (descriptionTask != null) {
            descriptionTask.cancel(true);
        }
        if (relatedTask != null) {
            relatedTask.cancel(true);
        }
        skip = -12;
        relatedAdapter.items.clear();
        relatedAdapter.loadingStarted = false;
        relatedAdapter.notifyDataSetChanged();
        descriptionTask = new VideoDescriptionTask();
        descriptionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, webUrl);
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.store_cart_item) {
            CartDialog cartDialog = CartDialog.getInstance();

            if (cartDialog.isCartEmpty()) {
                Toast.makeText(this, ApplicationLevel.getInstance().getLocalizedString(R.string.cartnoitems,
                        "cartnoitems"),
                        Toast.LENGTH_SHORT).show();
            } else {
                cartDialog.show(getSupportFragmentManager(), "Order Dialog Fragment");
            }
            return true;

        } else if (itemId == R.id.share) {
            // Sharing needs a web URL id; when it is empty, the user sees a generic error toast
            // instead.
            if (!book.getWebUrlId().isEmpty()) {
                String finalSharingUrl = "https://" + app.getDomain() + "/store/videos/description/"
                        + book.getWebUrlId();
                ShareHelper shareHelper = new ShareHelper();
                shareHelper.share(this, finalSharingUrl);
            } else {
                Toast.makeText(this, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
            }

            return true;

        } else if (itemId == android.R.id.home) {
            onBackPressed();
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class VideoDescriptionTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... values) {

            // Starts with a placeholder response, so when the request throws, the status check
            // below still has a non-null object to read.
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            ApplicationLevel.getInstance().getOrgId();
            Map<String, String> params = new HashMap<String, String>();

            if (country != null) {
                params.put("country", country);
            }

            try {
                response =
                        ApiClient.get("videos/description/"
                                + URLEncoder.encode(values[0], "UTF-8"), params);

            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            // Only status 200 is parsed; any other status returns "false", which onPostExecute
            // turns into a toast.
            if (response.getStatusCode() == 200) {

                try {
                    JSONObject jsonObj = new JSONObject(response.getBody());
                    JSONArray descriptionArray = jsonObj.getJSONArray("data");
                    // Uses the first entry of data; an empty array throws JSONException and the
                    // load reports "false".
                    book = AppUtils.parseBookEntity(descriptionArray.getJSONObject(0), "videos", country);

                    // Results are passed as the strings "true" and "false" rather than booleans,
                    // and onPostExecute compares them with equals.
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
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);

            if (result.equals("true")) {
                description = book.getDescription();

                // An empty value or the literal "{}" counts as no description and hides the whole
                // container. Otherwise the HTML is parsed, and only the body's plain text is
                // shown.
                if (description != null && description.length() > 0 && !description.equals("{}")) {
                    Document document = Jsoup.parse(description);
                   descriptionText.setText(document.body().text());

                } else {
                    descriptionContainer.setVisibility(View.GONE);

                }

                // Related videos are requested only after book is known, because their URL needs
                // book.getBookId().
                relatedTask = new RelatedVideosTask();
                relatedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                bindBookDetails();

            } else {
                Toast.makeText(StoreVideoDetailActivity.this,
                        getResources().getString(R.string.somethingwentwrong),
                        Toast.LENGTH_SHORT).show();

            }
        }
    }

    private class RelatedVideosAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {

        /**
         * Accumulates related videos across pages; addBooks only appends to it.
         */
        private ArrayList<BookEntity> items = new ArrayList<>();
        /**
         * Set true once a next-page request has been started from onBindViewHolder, which keeps
         * later binds of the last row from starting another.
         */
        private boolean loadingStarted = false;

        private void loadNextPage() {
            // After a load, skip holds the offset just requested, so a full page leaves
            // items.size() equal to skip + 12. Example: the first page used skip 0; 12 items give
            // 12 < 12 false, so the next page loads. 7 items give 7 < 12, which marks the end.
            int offset = items.size();
            if (offset  < (skip + 12)) {
                // this means it is the last page since returned item count is less than limit
                return;
            }
            loadingStarted = true;
            // Any running related request is cancelled before the stored reference is replaced.
            if (relatedTask != null) {
                relatedTask.cancel(true);
            }
            relatedTask = new RelatedVideosTask();
            relatedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private boolean isLastPosition(int position) {
            return ((items.size() - 1) == position);
        }

        public void addBooks(ArrayList<BookEntity> books) {
            if (books != null) {
                items.addAll(books);
            }
            loadingStarted = false;
            // Refreshes the whole list even when books is null, so the last row is rebound and its
            // progress indicator is updated.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;

            // Reaching the last row is what triggers paging. The spinner shows on that row only
            // when loadNextPage actually started a request, not when it found the end of the data.
            if (isLastPosition(position) && !loadingStarted) {
                loadNextPage();
                if (loadingStarted) {
                    videoViewHolder.loadingProgress.setVisibility(View.VISIBLE);
                }
            } else {
                videoViewHolder.loadingProgress.setVisibility(View.GONE);
            }

            videoViewHolder.titleText.setText(items.get(position).getTitle());

            // Free items, with price or MRP equal to "0", show "Free" and clear the strike flag
            // left by any earlier bind of this recycled holder.
            if (items.get(position).getPrice().equals("0") || items.get(position).getMrp().equals("0")) {
                videoViewHolder.mrpText.setText("");
                videoViewHolder.mrpText.setPaintFlags(videoViewHolder.mrpText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                videoViewHolder.priceText.setText("Free");

            } else {
                // The discount must parse as a number, as in bindBookDetails.
                double dis = Double.parseDouble(items.get(position).getDiscount());

                if (dis > 0) {
                    videoViewHolder.mrpText.setText(currencySymbol
                            + items.get(position).getMrp());
                    videoViewHolder.mrpText.setPaintFlags(videoViewHolder.mrpText
                            .getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    videoViewHolder.priceText.setText(currencySymbol
                            + items.get(position).getPrice());

                } else {
                    videoViewHolder.mrpText.setText(currencySymbol
                            + items.get(position).getMrp());
                    videoViewHolder.mrpText.setPaintFlags(videoViewHolder.mrpText
                            .getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    videoViewHolder.priceText.setText("");
                }
            }

            requestManager.load(items.get(position).getThumbnailUrl()).apply(ImagePlaceholderOptions.defaults()).into(videoViewHolder.thumbnailImage);
            // The position stored as a tag is read back by openVideo to find the tapped item.
            videoViewHolder.thumbnailImage.setTag(position);
            // The item itself is stored on the overflow view, where StoreItemMenuClickListener
            // receives the clicked view.
            videoViewHolder.overflowMenu.setTag(items.get(position));
        }

        @NonNull
        @Override
        public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .store_end_level_video_grid_view_item, parent, false);
            VideoViewHolder resourceViewHolder = new VideoViewHolder(itemView);

            return resourceViewHolder;
        }

        private class VideoViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            private TextView mrpText;
            private TextView priceText;
            private TextView titleText;
            private ImageView thumbnailImage;
            private ImageView overflowMenu;
            private ProgressBar loadingProgress;

            public VideoViewHolder(View view) {
                super(view);
                mrpText = (TextView) view.findViewById(R.id.mrp_store_item);
                priceText = (TextView) view.findViewById(R.id.price_store_item);
                titleText = (TextView) view.findViewById(R.id.store_item_title);
                thumbnailImage = (ImageView) view.findViewById(R.id.img_store_item);
                overflowMenu = (ImageView) view.findViewById(R.id.store_item_overflow_menu);
                loadingProgress = (ProgressBar) view.findViewById(R.id.small_progress_bar);

                overflowMenu.setOnClickListener(new StoreItemMenuClickListener(StoreVideoDetailActivity.this));
                thumbnailImage.setOnClickListener((view1) -> openVideo(view1));

            }

            private void openVideo(View view) {
                // The position comes from the tag set in onBindViewHolder, so it always matches
                // the row as it was last bound.
                int pos = (Integer) view.getTag();
                BookEntity entity = items.get(pos);
                Intent intent = new Intent(StoreVideoDetailActivity.this,
                        StoreVideoDetailActivity.class);
                intent.putExtra("VIDEO_WEB_URL", entity.getWebUrlId());
                // Finishes this screen and opens a new instance of the same activity for the
                // chosen video, so screens do not pile up on the back stack.
                finish();
                startActivity(intent);
            }
        }
    }

    private class RelatedVideosTask extends AsyncTask<Void, Void, String> {

        /**
         * Filled on the background thread and handed to the adapter in onPostExecute; each task
         * instance has its own list.
         */
        ArrayList<BookEntity> books = new ArrayList<>();

        @Override
        protected String doInBackground(Void... voids) {

            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_STATUS);

            Map<String, String> params = new HashMap<String, String>();
            // The limit of 12 must match the step used in onPreExecute and the page-size check in
            // loadNextPage.
            params.put("queryData", "{}");
            params.put("type", "videos");
            // Reads skip after onPreExecute has advanced it on the main thread, e.g. -12 becomes 0
            // for the first request.
            params.put("skip", "" + skip);
            params.put("limit", "12");

            if (country != null) {
                params.put("country", country);
            }

            try {
                response =
                        ApiClient.get("bs/organizations/"
                                + ApplicationLevel.getInstance().getOrgId()
                                + "/content/"
                                + book.getBookId()
                                + "/related/get", params);

            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == 200) {

                try {
                    JSONObject jsonObj = new JSONObject(response.getBody());
                    JSONArray descriptionArray = jsonObj.getJSONArray("data");

                    // Parses every returned entry in order; one malformed entry throws
                    // JSONException, and the whole page is discarded as "false".
                    for (byte i = 0; i < descriptionArray.length(); i++) {
                        books.add(AppUtils.parseBookEntity(descriptionArray.getJSONObject(i), "videos", country));
                    }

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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A failed page adds nothing, restores the offset and shows a message, so a later
            // bind of the last row can request it again.
            if (result.equals("true")) {
                relatedAdapter.addBooks(books);
            } else {
                skip = skip - 12;
                relatedAdapter.loadingStarted = false;
                Toast.makeText(StoreVideoDetailActivity.this,
                        getResources().getString(R.string.somethingwentwrong),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so each request, including the first,
            // uses the advanced offset: -12, then 0, 12, 24.
            skip = skip + 12;
        }
    }
}
