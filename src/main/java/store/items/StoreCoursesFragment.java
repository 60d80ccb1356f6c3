/*
 * Shows a paged grid of store items of one type, fetched from the organization's sub-filters
 * endpoint. onAttach caches the ApplicationLevel, onCreateView binds the list and progress views,
 * and onActivityCreated reads the item type and country, builds the BookAdapter with this fragment
 * as its listener, and starts the first load. Each load runs a CourseLoadTask: onPreExecute sets
 * the page offset and spinners, doInBackground requests and parses one page of up to 12 items off
 * the main thread, and onPostExecute appends them to the adapter. The shared skip, loadingMore and
 * loadTask fields carry paging state between these calls.
 */
package store.items;

import adapters.BookAdapter;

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
import com.galridex.reader.entities.BookEntity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

/**
 * Store fragment listing items of one type, loaded page by page.
 */

public class StoreCoursesFragment extends Fragment implements BookAdapter.CourseItemListener
{
    /**
     * Set in onAttach and used for every localized label, so it must be set before
     * onActivityCreated or onPostExecute run.
     */
    private ApplicationLevel appLevel;
    private RecyclerView coursesList;
    private ProgressBar progressBar, footerProgressBar;
    private BookAdapter adapter;
    /**
     * List handed to the adapter at construction; onActivityCreated only starts a load while it is
     * empty.
     */
    private ArrayList<BookEntity> courses = new ArrayList<BookEntity>();
    private Bundle arguments;
    /**
     * Sent as the request's type parameter; also picks which empty-result message is shown.
     */
    public String type = "courses";
    /**
     * Offset of the current page, always a multiple of 12: 0 for the first page, 12 for the
     * second, 24 for the third.
     */
    private int skip = 0;
    private String country;
    private TextView noDataText;
    private UserSession userSession;
    /**
     * When empty, an empty JSON object string ("{}") is sent instead.
     */
    private String queryData = "";
    private int categoryLevel = 1;

    /**
     * Cancels any running load before starting a new one, so only the latest task is tracked in
     * loadTask. The flag is stored before execution because onPreExecute reads it to choose
     * between resetting and advancing skip.
     */
    @Override
    public void loadItems(boolean more)
    {
        loadingMore = more;
        if(loadTask != null)
            loadTask.cancel(true);
        loadTask = new CourseLoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the item screen for a tapped entry, passing its web URL id and product type as extras.
     */
    @Override
    public void onItemClick(BookEntity bEntity)
    {
        Intent intent = AppUtils.getItemOverviewIntent(getActivity());
        intent.putExtra("COURSE_WEB_URL", bEntity.getWebUrlId());
        intent.putExtra("ITEM_TYPE", bEntity.getProductType());
        startActivity(intent);
    }

    /**
     * One page load; each instance is executed once from loadCourses on the thread pool executor.
     */
    public class CourseLoadTask extends AsyncTask<Void, String, ArrayList<BookEntity>>
    {
        @Override
        protected ArrayList<BookEntity> doInBackground(Void... params)
        {
            // Starts with the default status code so that, if the request throws, the status check
            // below fails and null is returned.
            ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_STATUS);

            Map<String, String> params1 = new HashMap<>();
            params1.put("type", type);
            params1.put("limit", "12");
            params1.put("skip", skip + "");
            params1.put("isVerticalFilters", "true");
            params1.put("queryData", queryData.length() > 0 ? queryData : new JSONObject().toString());
            params1.put("categoryLevel", categoryLevel + "");
            params1.put("apiVersion", "6");

            if(country != null)
                params1.put("country", country);

            try
            {
                // The org id is read from the ApplicationLevel singleton at request time, not from
                // the cached appLevel field.
                apiResponse = ApiClient.get("bs/organizations/" + ApplicationLevel.getInstance().getOrgId() + "/subFilters/v3", params1);

            } catch (IllegalStateException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }

            if (apiResponse.getStatusCode() != HttpURLConnection.HTTP_OK)
                return null;

            ArrayList<BookEntity> items = new ArrayList<>();
            if (apiResponse.getStatusCode() == HttpURLConnection.HTTP_OK)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(apiResponse.getBody());
                    // Expects the items under sub-home.data; a missing key throws JSONException,
                    // which is caught and leaves whatever items were parsed so far.
                    JSONArray results = jsonObject.getJSONObject("sub-home").getJSONArray("data");
                    BookEntity bookEntity = null;
                    JSONObject object = null;
                    for (int i = 0; i < results.length(); i++)
                    {
                        object = results.getJSONObject(i);
                        // Each item is parsed with the user's country and pricing info.
                        bookEntity = AppUtils.parseBookEntity(userSession, object, country, userSession.getPricingInfo());
                        items.add(bookEntity);
                    }


                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<BookEntity> items)
        {

            // The task can finish after the fragment is detached; touching views or resources then
            // would fail, so results are dropped.
            if (!isAdded() || getActivity() == null) return;

            footerProgressBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // Clears the flag so a later loadCourses call must set it again for another page.
            loadingMore = false;

            if (items != null)
            {
                adapter.addItems(items);

                // Checks the adapter's total count rather than this page's size, so an empty later
                // page does not show the message over items already listed.
                if (adapter.getItemCount() == 0)
                {
                    if(type.equalsIgnoreCase("courses"))
                        noDataText.setText(appLevel.getLocalizedString(R.string.no_course_found, "no_course_found"));
                    else
                        noDataText.setText(appLevel.getLocalizedString(R.string.no_data_found, "no_data_found"));

                    noDataText.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // A failed page gives its offset back, so scrolling to the end can ask for it again.
                if(skip > 0)
                    skip -= 12;
                Toast.makeText(getActivity(), appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }

            // Clears the adapter's shared reload flag once any load completes.
            if(BookAdapter.isLoadingMore)
                BookAdapter.isLoadingMore = false;
        }

        /**
         * Runs on the main thread before doInBackground, so skip is already updated when the
         * request reads it.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            noDataText.setVisibility(View.GONE);

            if(loadingMore)
            {
                // next page of 12 items
                skip += 12;
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            }
            else
            {
                // A fresh load restarts at offset 0 and shows the full-screen spinner instead of
                // the footer one.
                skip = 0;
                progressBar.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Exposes the current page offset through the listener interface.
     */
    @Override
    public int getSkipCount()
    {
        return skip;
    }

    /**
     * The most recent load task, kept so loadCourses can cancel it.
     */
    public CourseLoadTask loadTask;
    private String filterId = "-1";
    private String sortBy = "createdDate";
    private boolean loadingMore = false;

    /**
     * Needs the views from onCreateView and appLevel from onAttach, so it relies on the fragment
     * lifecycle running those first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if(getActivity() != null)
            getActivity().setTitle(appLevel.getLocalizedString(R.string.store, "store"));

        arguments = getArguments();
        if(arguments != null)
        {
            // An ITEM_TYPE argument overrides the default "courses" type.
            if(arguments != null && arguments.containsKey("ITEM_TYPE"))
                type = arguments.getString("ITEM_TYPE");
        }

        userSession = UserSession.getInstance(getActivity());

        // Without a stored country the country parameter is omitted from requests.
        if(userSession.hasCountry())
            country = userSession.getCountry();

        String currency = userSession.getCurrencySymbol();
        // Falls back to the bundled currency symbol when the session has none.
        if(currency.isEmpty())
        {
            currency = getResources().getString(R.string.currency_symbol);
        }
        adapter = new BookAdapter(getActivity(), courses, currency, false, this);
        coursesList.setAdapter(adapter);

        if(courses.size() == 0)
            loadItems(false);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        appLevel = ApplicationLevel.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.store_courses_fragment, container, false);

        coursesList = (RecyclerView) view.findViewById(R.id.course_items_list);
        progressBar = (ProgressBar) view.findViewById(R.id.course_progress_bar);
        footerProgressBar = (ProgressBar) view.findViewById(R.id.course_footer_progress_bar);
        noDataText = (TextView)view.findViewById(R.id.no_data_text);
        // The column count comes from an integer resource so it can vary by configuration.
        coursesList.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.store_courses_columns_count_list)));

        return view;
    }
}
