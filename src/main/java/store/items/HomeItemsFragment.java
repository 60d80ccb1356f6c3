/*
 * Shows a grid of store items of one type (courses, eBooks, packages, assessments or videos) and
 * opens the matching detail screen when one is tapped. onCreateView builds the grid and captures
 * the arguments. onActivityCreated, which runs after it, reads them and either shows a supplied
 * item list or starts a search. ItemsLoadTask fetches pages of 12 items from the organization's
 * subFilters endpoint, using the shared fields skip, queryData, itemType, categoryLevel, country
 * and searchQuery. It appends each page to the adapter and clears the adapter's static loading
 * flag.
 */
package store.items;

import adapters.StoreItemsAdapter;

import common.AnalyticsTracker;
import utils.AppUtils;
import utils.UserSession;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sebt.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.StoreAssessmentDetailActivity;
import com.galridex.reader.activity.StoreBookDetailActivity;
import com.galridex.reader.activity.StorePackageDetailActivity;
import com.galridex.reader.activity.StoreVideoDetailActivity;
import com.galridex.reader.entities.BookEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

/**
 * Receives item taps from StoreItemsAdapter, logs a product-click analytics event, then launches
 * the detail activity chosen by itemType.
 */
public class HomeItemsFragment extends  Fragment implements StoreItemsAdapter.OnItemClickListener {

    /**
     * Host activity stored in onAttach; it is used as the context for the adapter, the intents,
     * the toast and the user session.
     */
    Activity activity;
    public String itemType = "";
    private RecyclerView itemsList;
    private ProgressBar footerProgressBar;
    /**
     * The running page load, if any; it is cancelled before a replacement starts and when the view
     * is destroyed.
     */
    public ItemsLoadTask loadTask;
    /**
     * Offset of the last requested page; onPreExecute raises it by 12 before each request.
     */
    private int skip = 0;
    /**
     * JSON object text sent as the queryData filter; a search starts from an empty object.
     */
    private String queryData = "";
    private StoreItemsAdapter adapter;
    private Bundle arguments;
    private String categoryLevel = "";
    private UserSession user;
    private String country;
    private TextView noDataText;
    private boolean isSearch = false;
    private String searchQuery = "";
    private ApplicationLevel appLevel;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // country stays null when the session has none, and the request then leaves out the
        // country parameter.
        appLevel = ApplicationLevel.getInstance();
        user = UserSession.getInstance(activity);
        if (user.hasCountry()) {
            country = user.getCountry();
        }

        // A search clears the filters and loads the first page from the network, while an
        // ITEM_LIST argument only shows the items already passed in.
        if (arguments != null && arguments.containsKey("IS_SEARCH")) {
            isSearch = true;
            queryData = new JSONObject().toString();
            categoryLevel = "1";
            // The load task advances the offset by 12 before requesting, so the first page starts at 0
            skip = -12;
            itemType = arguments.getString("ITEM_TYPE");
            searchQuery = arguments.getString("SEARCH_QUERY");

            adapter = new StoreItemsAdapter(activity, new ArrayList<BookEntity>(), this,this);
            itemsList.setAdapter(adapter);

            // Cancelling the previous task keeps two loads from appending pages or moving skip at
            // the same time.
            if (loadTask != null)
                loadTask.cancel(true);

            loadTask = new ItemsLoadTask();
            // The thread pool executor lets this load run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else if (arguments != null && arguments.containsKey("ITEM_LIST")) {
            ArrayList<BookEntity> items = (ArrayList<BookEntity>) arguments.getSerializable("ITEM_LIST");
            itemType = arguments.getString("ITEM_TYPE");
            // These values are kept so that any ItemsLoadTask run for this fragment requests the
            // same type, filter and category level as the supplied list.
            queryData = arguments.getString("OUERY_DATA");
            categoryLevel = arguments.getString("ITEM_LEVEL");
            adapter = new StoreItemsAdapter(activity, items, this,this);
            itemsList.setAdapter(adapter);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields, including adapter, skip and loadTask, across
        // configuration changes instead of being rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the paging offset is saved; onCreateView reads it back when a saved state exists.
        outState.putInt("skip", skip);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_items_grid_view,container,false);

        if(savedInstanceState != null) {
            skip = savedInstanceState.getInt("skip");
        }else {
            // A fresh view with no saved state starts from offset 0.
            skip = 0;
        }

        itemsList = (RecyclerView) view.findViewById(R.id.store_items_list);
        footerProgressBar = (ProgressBar) view.findViewById(R.id.store_footer_progress_bar);
        noDataText = (TextView) view.findViewById(R.id.no_data_text);
        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        itemsList.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.store_columns_count_list)));
        // The arguments are captured here because onActivityCreated runs after onCreateView and
        // reads them from this field.
        arguments = getArguments();
        return view;
    }

    @Override
    public void onDestroyView() {
        if(loadTask != null)
            loadTask.cancel(true);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(final BookEntity book) {
        // Analytics failures are swallowed so that a bad payload never stops navigation below.
        try {
            JSONObject payload = new JSONObject();
            payload.put(AnalyticsTracker.EventKeys.INSTANCE.getProductId(), book.bookId);
            payload.put(AnalyticsTracker.EventKeys.INSTANCE.getSource(), "search_bar");

            // Only the packages type is flagged as a package; every other type, including an
            // unknown one, logs false.
            if (itemType.equalsIgnoreCase("packages")) {
                payload.put(AnalyticsTracker.EventKeys.INSTANCE.getIsPackage(), true);
            } else {
                payload.put(AnalyticsTracker.EventKeys.INSTANCE.getIsPackage(), false);
            }

            if (book.isProductVariant()) {
                payload.put(AnalyticsTracker.EventKeys.INSTANCE.getIsVariant(), true);
            } else{
                payload.put(AnalyticsTracker.EventKeys.INSTANCE.getIsVariant(), false);
            }

            payload.put(AnalyticsTracker.EventKeys.INSTANCE.getLayoutType(), "vertical");
            payload.put(AnalyticsTracker.EventKeys.INSTANCE.getPrice(), book.getPrice());
            payload.put(AnalyticsTracker.EventKeys.INSTANCE.getCategory(), book.getCategory());
            AnalyticsTracker.INSTANCE.logEvent(AnalyticsTracker.Events.INSTANCE.getProductClicked(), payload);
        } catch (Exception ignore) {

        }
        // The intent extra depends on the type: most types pass the item's web URL id, while
        // assessments pass the whole BookEntity. Any other itemType returns without opening a
        // screen.
        Intent in = null;

        if (itemType.equalsIgnoreCase("courses")) {
            in = AppUtils.getItemOverviewIntent(activity);
            in.putExtra("COURSE_WEB_URL", book.getWebUrlId());
        }
        else if (itemType.equalsIgnoreCase("eBooks")) {
            in = new Intent(activity, StoreBookDetailActivity.class);
            in.putExtra("BOOK_WEB_URL", book.getWebUrlId());
        }
        else if (itemType.equalsIgnoreCase("packages")) {
            in = new Intent(activity, StorePackageDetailActivity.class);
            in.putExtra("PACKAGE_URL", book.getWebUrlId());
        }
        else if (itemType.equalsIgnoreCase("assessments")) {
            in = new Intent(activity, StoreAssessmentDetailActivity.class);
            in.putExtra("BOOK_Entity", book);
        }
        else if (itemType.equalsIgnoreCase("videos")) {
            in = new Intent(activity, StoreVideoDetailActivity.class);
            in.putExtra("VIDEO_WEB_URL", book.getWebUrlId());
        }
        else {
            return;
        }

        activity.startActivity(in);
    }

    public int getSkip() {
        return skip;
    }

    /**
     * Fetches one page on a worker thread and appends it to the grid on the main thread.
     */
    public class ItemsLoadTask extends AsyncTask<String, String, ArrayList<BookEntity>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The offset grows before the request, so a search that starts at -12 asks for offsets
            // 0, 12, 24 and so on.
            skip = skip + 12;
            footerProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<BookEntity> doInBackground(String... mParams) {

            ApiResponse mainResponse = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            Map<String, String> params = new HashMap<String, String>();

            try {
                // When the packageName string contains "gate" or "mba", filter1 is added to the
                // query JSON. If queryData is not valid JSON, the exception is caught and no
                // queryData parameter is sent.
                String defaultQueryData = null;
                if(getResources().getString(R.string.packageName).contains("gate")) {
                    JSONObject queryMap = new JSONObject(queryData);
                    queryMap.put("galridex:resource.galridex:filter1", "gate");
                    defaultQueryData = queryMap.toString();

                } else if(getResources().getString(R.string.packageName).contains("mba")) {
                    JSONObject queryMap = new JSONObject(queryData);
                    queryMap.put("galridex:resource.galridex:filter1", "mba");
                    defaultQueryData = queryMap.toString();
                } else {
                    defaultQueryData = queryData;
                }
                params.put("queryData", defaultQueryData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // searchQuery is sent only in search mode; the other parameters are always present.
            if (isSearch) {
                params.put("searchQuery", searchQuery);
            }
            params.put("type", itemType);
            // The page size matches the step of 12 added to skip in onPreExecute.
            params.put("limit", 12 + "");
            params.put("skip", skip + "");
            params.put("isVerticalFilters", "false");
            params.put("categoryLevel", categoryLevel + "");
            params.put("apiVersion", "6");
            if (country != null) {
                params.put("country", country);
            }

            // If the request throws, mainResponse keeps its default status code, so null is
            // returned, as for any status other than 200.
            try {
                String URI = "bs/organizations/" + appLevel.getOrgId() + "/subFilters/v3";
                mainResponse = ApiClient.get(URI, params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (mainResponse.getStatusCode() != 200) {
                return null;
            }

            ArrayList<BookEntity> list = new ArrayList<BookEntity>();

            // Only a 200 response is parsed, reading the sub-home.data array. A JSON error yields
            // an empty list or the items parsed before the error.
            if (mainResponse.getStatusCode() == 200) {

                JSONObject response;
                try {
                    response = new JSONObject(mainResponse.getBody());

                    JSONObject data = response.getJSONObject("sub-home");
                    JSONArray resultsArray = data.getJSONArray("data");

                    // Courses are parsed with the user session and user data, while every other
                    // type goes through the generic store-item parser with itemType.
                    if (itemType.equalsIgnoreCase("courses")) {
                        for (byte i = 0; i < resultsArray.length(); i++) {
                            BookEntity course = AppUtils.parseBookEntity(user, resultsArray.getJSONObject(i), country, user.getPricingInfo());
                            list.add(course);
                        }
                    } else {
                        for (byte i = 0; i < resultsArray.length(); i++) {
                            JSONObject packageData = resultsArray.getJSONObject(i);
                            BookEntity item =  AppUtils.parseBookEntity(packageData, itemType, country);
                            list.add(item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A failed request returned null above, so it shows the toast instead of the no-data
            // text.
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<BookEntity> courseEntities) {
            // The fragment may have been detached while the request ran; touching views or
            // resources after that could fail.
            if (getActivity() == null || !isAdded())
                return;
            footerProgressBar.setVisibility(View.GONE);
            if (courseEntities != null) {
                if (courseEntities.size() > 0) {
                    noDataText.setVisibility(View.GONE);
                    // Pages are appended, not replaced, so the grid grows with each load.
                    adapter.addItems(courseEntities);
                } else if (adapter.getItemCount() == 0) {
                    noDataText.setText(appLevel.getLocalizedString(R.string.no_data_found, "no_data_found"));
                    noDataText.setVisibility(View.VISIBLE);
                }
            } else {
                // A failed page gives its offset back, so scrolling to the end can ask for it again.
                skip = skip - 12;
                Toast.makeText(activity, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
            // The adapter's static flag is reset after every result, empty or not, so that another
            // page can be requested.
            if (StoreItemsAdapter.isLoadingMore) {
                StoreItemsAdapter.isLoadingMore = false;
            }
        }
    }

}
