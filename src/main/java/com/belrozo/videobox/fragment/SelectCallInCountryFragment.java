/*
 * Shows a searchable list of dial-in countries and returns the one tapped. onCreateView collects
 * the countries from a map handed to addCallInNumberItems, sorts them by name and fills the list
 * through showCountries, which the search field calls again on every edit. The list rows and the
 * click handler both read the shown list, so a tapped position names the item that row displays.
 * The tap puts that item in the activity's result under RESULT_CALL_IN_ITEM with RESULT_OK, then
 * closes the fragment.
 */
package com.belrozo.videobox.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import us.zoom.proguard.BaseFragment;
import us.zoom.videomeetings.R;

/**
 * Picks a country to dial in from: the countries that addCallInNumberItems gives, by name, with a
 * search field. The picked one goes back to the caller as the result's RESULT_CALL_IN_ITEM.
 */
public class SelectCallInCountryFragment extends BaseFragment {
    /**
     * Extra key under which the picked CallInNumberItem goes into the result Intent; the caller
     * reads it back with the same key.
     */
    public static final String RESULT_CALL_IN_ITEM = "callInNumberItem";

    /**
     * Serializable so that putExtra can carry it in the result Intent; the list rows show its
     * toString, so a name "Chile" with code "56" reads "Chile (56)".
     */
    public static class CallInNumberItem implements Serializable {
        public final String countryName;
        public final String countryCode;
        public final String countryId;

        public CallInNumberItem(String countryName, String countryCode, String countryId) {
            this.countryName = countryName;
            this.countryCode = countryCode;
            this.countryId = countryId;
        }

        @Override
        public String toString() {
            return countryName + " (" + countryCode + ")";
        }
    }

    /**
     * Countries collected in onCreateView, sorted by name; shown holds the ones matching the
     * search and also backs the list adapter, so a list position is a position in shown.
     */
    private final List<CallInNumberItem> countries = new ArrayList<>();
    private final List<CallInNumberItem> shown = new ArrayList<>();
    private ListView listView;

    /** Adds the countries to pick from, keyed by country id. */
    public void addCallInNumberItems(@Nullable Map<String, CallInNumberItem> items) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zm_select_callin_country, container, false);
        listView = view.findViewById(R.id.listCountries);
        EditText search = view.findViewById(R.id.edtSearch);
        // Insertion-ordered map handed to addCallInNumberItems; only its values are used, and a
        // key given twice keeps just its last item.
        Map<String, CallInNumberItem> items = new LinkedHashMap<>();
        addCallInNumberItems(items);
        countries.addAll(items.values());
        // Compared ignoring case so that "chile" and "Chile" sort together instead of all
        // capitalised names coming first.
        countries.sort((a, b) -> a.countryName.compareToIgnoreCase(b.countryName));
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            Intent data = new Intent().putExtra(RESULT_CALL_IN_ITEM, shown.get(position));
            requireActivity().setResult(Activity.RESULT_OK, data);
            finishFragment(true);
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed and lowercased here because showCountries lowercases only the names and
                // compares the codes as they are.
                showCountries(s.toString().trim().toLowerCase());
            }
        });
        // Fills the list before any typing: every string contains the empty filter, so all
        // countries show. listView must already be set, since showCountries uses it.
        showCountries("");
        return view;
    }

    private void showCountries(String filter) {
        shown.clear();
        for (CallInNumberItem item : countries) {
            // A country stays if its lowercased name or its code contains the filter: typing "ch"
            // keeps "Chile", and typing "56" keeps a country whose code is "56".
            if (item.countryName.toLowerCase().contains(filter) || item.countryCode.contains(filter)) {
                shown.add(item);
            }
        }
        // A new adapter is set over the same list after each filtering, so the rows follow the new
        // contents of shown.
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, shown));
    }
}
