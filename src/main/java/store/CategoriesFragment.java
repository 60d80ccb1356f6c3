/*
 * Builds a plain ListView of category titles with counts from the ITEM_VRT_LIST argument and sends
 * a tap to a category activity. The store activity opens when the arguments hold ITEM_TYPE, and
 * the library video activity opens otherwise.
 */
package store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galridex.reader.activity.LibraryVideoCategoryActivity;
import com.galridex.reader.activity.StoreCategoryActivity;
import com.galridex.reader.entities.StoreCategoryEntity;

import java.util.ArrayList;

/**
 * The sub-categories of a store level (ITEM_TYPE given) or a library video level, with their
 * counts; a tap opens that category's level one deeper (ITEM_LEVEL, BREAD_CRUM, QUERY_DATA).
 */
public class CategoriesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // This argument must be present. A title "Science" with count 14 becomes the row "Science
        // (14)".
        ArrayList<StoreCategoryEntity> categories = (ArrayList<StoreCategoryEntity>) args.getSerializable("ITEM_VRT_LIST");
        ArrayList<String> rows = new ArrayList<>();
        for (StoreCategoryEntity category : categories) {
            rows.add(category.getTitle() + " (" + category.getCount() + ")");
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            boolean store = args.containsKey("ITEM_TYPE");
            Intent intent = new Intent(getActivity(), store ? StoreCategoryActivity.class : LibraryVideoCategoryActivity.class);
            if (store) {
                intent.putExtra("ITEM_TYPE", args.getString("ITEM_TYPE"));
            }
            // Only ITEM_TITLE comes from the tapped row. ITEM_TYPE, QUERY_DATA, BREAD_CRUM and
            // ITEM_LEVEL are copied unchanged from this fragment's arguments, and ITEM_LEVEL falls
            // back to 0 when it is absent.
            intent.putExtra("ITEM_TITLE", categories.get(position).getTitle());
            intent.putExtra("QUERY_DATA", args.getString("QUERY_DATA"));
            intent.putExtra("BREAD_CRUM", args.getStringArrayList("BREAD_CRUM"));
            intent.putExtra("ITEM_LEVEL", args.getInt("ITEM_LEVEL"));
            startActivity(intent);
        });
        return list;
    }
}
