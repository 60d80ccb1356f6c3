/*
 * Reads the offer list once, at construction, from the user session settings and builds one
 * OfferFragment per entry. Each page's title, image URL and height ratio travel as fragment
 * arguments. A page the FragmentManager restores from saved state therefore rebuilds itself
 * without the adapter. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed.
 */
package home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bumptech.glide.Glide;
import com.galridex.reader.activity.ImageZoomerActivity;
import com.sebt.courses.R;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.UserSession;

/**
 * The home's offer banners, one page each, from the organisation's "storeOffers" setting
 * ({title, imageUrl}). ratio scales the banner's height to the screen's shape; a banner's image,
 * tapped, opens zoomable.
 */
public class StoreOffersPagerAdapter extends FragmentStatePagerAdapter {
    private final JSONArray offers;
    private final float ratio;

    public StoreOffersPagerAdapter(FragmentManager fragmentManager, Context context, float ratio) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        JSONArray stored = UserSession.getInstance(context).getSettings().optJSONArray("storeOffers");
        // optJSONArray gives null when storeOffers is missing or is not an array. That becomes an
        // empty list, so getCount is 0 and no pages are shown.
        this.offers = stored == null ? new JSONArray() : stored;
        this.ratio = ratio;
    }

    @Override
    public int getCount() {
        return offers.length();
    }

    @Override
    public Fragment getItem(int position) {
        JSONObject offer = offers.optJSONObject(position);
        Bundle args = new Bundle();
        // optString turns a missing title or imageUrl into an empty string, and the page treats an
        // empty imageUrl as no image.
        args.putString("title", offer.optString("title"));
        args.putString("imageUrl", offer.optString("imageUrl"));
        args.putFloat("ratio", ratio);
        Fragment fragment = new OfferFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static class OfferFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.store_offer_item, container, false);
            ImageView image = view.findViewById(R.id.offer_image);
            ((TextView) view.findViewById(R.id.offer_title)).setText(getArguments().getString("title"));
            int width = getResources().getDisplayMetrics().widthPixels;
            // Height is two thirds of the screen width times ratio. On a screen 1080 px wide with
            // a ratio of 1.5, 1080 * 2 / 3f gives 720, and times 1.5 gives 1080 px.
            image.getLayoutParams().height = (int) (width * 2 / 3f * getArguments().getFloat("ratio"));
            String imageUrl = getArguments().getString("imageUrl");
            // An empty URL skips both the Glide load and the tap handler that passes the URL to
            // ImageZoomerActivity under the URL extra.
            if (!imageUrl.isEmpty()) {
                Glide.with(this).load(imageUrl).placeholder(R.drawable.banner_1).into(image);
                image.setOnClickListener(v -> startActivity(new Intent(getActivity(), ImageZoomerActivity.class).putExtra("URL", imageUrl)));
            }
            return view;
        }
    }
}
