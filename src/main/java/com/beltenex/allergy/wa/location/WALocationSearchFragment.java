/*
 * Lets the user type a city or postal code, looks it up through the shared repository on a
 * background thread, and shows the matches in a list that the host handles through a callback
 * interface. Pressing Enter in the search field starts the query. Each returned location from a
 * supported country becomes a LocationDetails. When the stream completes, an empty batch is
 * reported to the listener; otherwise the batch is adjusted, de-duplicated by "city, state
 * abbreviation", sorted and loaded into the adapter. The list field backs the adapter, so clicks
 * and row rendering read the same entries the adapter holds. The host must call setFragmentEvent
 * for events to reach it, and the pending search is disposed when the view is destroyed.
 */
package com.beltenex.allergy.wa.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beltenex.allergy.R;
import com.beltenex.allergy.util.Utils;
import com.beltenex.allergy.wa.model.WAStateProvinceAbbreviation;
import com.beltenex.allergylib.models.AWLocation;
import com.beltenex.allergylib.repo.AWRepository;
import com.beltenex.allergylib.util.StringUtils;
import com.beltenex.allergylib.util.Trace;
import com.beltenex.allergylib.webservices.beans.LocationDetails;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WALocationSearchFragment extends Fragment {

    /**
     * Callbacks to the host; each call site checks for a null listener, so until setFragmentEvent
     * is called these events are dropped.
     */
    public interface WALocationSearchFragmentEvent {
        public void onCancelClicked();
        public void onLocationSelected(LocationDetails locationDetails);
        public void requestNoResultsDialog();
    }

    private WALocationSearchFragmentEvent listener;
    /**
     * Backing store of the adapter: ArrayAdapter keeps a reference to the list it is given, so
     * adapter.clear and addAll change this list, and list.get in the click handler and getView see
     * the same rows.
     */
    private List<LocationDetails> list = new ArrayList<LocationDetails>();
    private SimpleListAdapter adapter;
    /**
     * Subscription of the most recent search; a new search overwrites it, and onDestroyView
     * disposes it so no results arrive after the view is gone.
     */
    private Disposable searchDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_search_fragment, container, false);
        // The adapter must exist before configureListView attaches it; resource id 0 is passed
        // because getView inflates its own row layout.
        adapter = new SimpleListAdapter(getActivity(), 0, list);
        configureListView(view);
        configureCancelButton(view);
        configureSearchField(view);

        return view;
    }

    private void configureListView(View view) {
        final ListView listView = (ListView) view.findViewById(R.id.location_search_list_view);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The tapped row's LocationDetails goes straight to the host; with no listener the
                // tap does nothing.
                if (listener != null)
                    listener.onLocationSelected(list.get(index));
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state, including the start of a drag, dismisses the soft
                // keyboard so it does not cover the results.
                hideKeyboard(listView);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            private void hideKeyboard(ListView listView) {
                InputMethodManager imm = (InputMethodManager)getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
            }
        });
    }

    private void configureSearchField(View view) {
        final EditText edittext = (EditText) view.findViewById(R.id.location_search_edittext);
        edittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down half of Enter triggers a search, so one press does not run the
                // query again on the matching key-up.
                if ( keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_ENTER:
                            searchForCityOrZipcode(edittext);
                            // Returning true consumes Enter so the field does not also handle it;
                            // other keys return false and are typed normally.
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }

            private void searchForCityOrZipcode(EditText edittext) {
                String input = edittext.getText().toString();
                getLocationByNameOrZipCode(input);
            }
        });
    }

    /**
     * Each call collects results into its own local list, so two overlapping searches never mix
     * their entries; completion hands that list to processResults.
     */
    private void getLocationByNameOrZipCode(final String input) {

        AWRepository repo = AWRepository.getInstance();

        final List<LocationDetails> locationDetailsList = new ArrayList<>();
        try {
             // The text is URL-encoded as UTF-8 before it goes into the request, e.g. "San Jose"
             // becomes "San+Jose".
             repo.getLocationByNameOrZipCode(URLEncoder.encode(input, "UTF-8"))
                    .flatMap(awLocations -> {
                        // The repository emits whole lists; flatMap turns each list into single
                        // AWLocation items so onNext can filter them one at a time.
                        return Observable.fromIterable(awLocations);
                    })
                    .doOnError(throwable -> {
                        // A failed request shows the error dialog here; the subscriber's onError
                        // only logs it.
                        Utils.showErrorDialog(getActivity());
                    })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<AWLocation>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            searchDisposable = d;
                        }

                        @Override
                        public void onNext(AWLocation location) {
                            // Locations whose country is not supported are dropped here, so a
                            // response made up only of unsupported places still ends in the
                            // no-results path.
                            if (location != null && StringUtils.isLocationSupported(location.getCountry().getID())) {
                                LocationDetails locationDetails = new LocationDetails();
                                locationDetails.setCity(location.getEnglishName());
                                locationDetails.setCountry(location.getCountry().getID());
                                // countryCode comes from the administrative area's country ID, not
                                // the location's country; modifyPuertoRicoResults tests this
                                // field.
                                locationDetails.setCountryCode(location.getAdministrativeArea().getCountryID());
                                locationDetails.setAdminArea(location.getAdministrativeArea().getEnglishName());
                                locationDetails.setZipCode(location.getPrimaryPostalCode());
                                locationDetails.setPrimaryPostalCode(location.getPrimaryPostalCode());
                                locationDetailsList.add(locationDetails);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Trace.e("aw", "Error fetching data: " + e.getLocalizedMessage());
                        }

                        @Override
                        public void onComplete() {
                            // An empty batch, whether the service found nothing or every item was
                            // filtered out, asks the host for its no-results dialog and leaves the
                            // current list unchanged.
                            if(locationDetailsList == null || locationDetailsList.isEmpty()) {
                                if (listener != null) {
                                    listener.requestNoResultsDialog();
                                }
                            } else {
                                processResults(input,locationDetailsList);
                            }
                        }
                    });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Trace.e("aw", "URL Encoding type not supported");
        }
    }

    /**
     * Entries whose country code is "PR" get their admin area replaced by "PR", so the city-state
     * key and the shown label use that value instead of the area's English name.
     */
    private void modifyPuertoRicoResults(List<LocationDetails> locationList) {
        for (LocationDetails location : locationList) {
            if (location.getCountryCode() != null && location.getCountryCode().equals("PR")) {
                location.setAdminArea("PR");
            }
        }
    }

    private void processResults(String input, List<LocationDetails> locationList) {
        // Runs before de-duplication because the key built by getCityState depends on the admin
        // area.
        modifyPuertoRicoResults(locationList);

        // Old rows are cleared first, so each completed search replaces the list rather than
        // appending to it.
        adapter.clear();
        List<LocationDetails> finalLocationList = removeDuplicateCityStates(locationList);
        sortByExactCityMatchFirst(input, finalLocationList);
        // ArrayAdapter.addAll exists only from API level 11, so older systems add the items one by
        // one.
        if (Build.VERSION.SDK_INT < 11) {
            for (int i = 0; i < finalLocationList.size(); i++)
                adapter.add(finalLocationList.get(i));
        } else {
            adapter.addAll(finalLocationList);
        }

    }

    /**
     * Keeps one entry per "city, state abbreviation" key, e.g. two "Springfield, IL" results
     * collapse to one; on a collision the later entry overwrites the earlier. The map's order is
     * lost, but the sort that follows sets the final order.
     */
    private List<LocationDetails> removeDuplicateCityStates(List<LocationDetails> locationDetailsList) {
        Map<String, LocationDetails> locationDetailsMap = new HashMap<>();
        for (LocationDetails locationDetails : locationDetailsList) {
            locationDetailsMap.put(getCityState(locationDetails), locationDetails);
        }
        return new ArrayList<>(locationDetailsMap.values());
    }

    private String getCityState(LocationDetails locationDetails) {
        // Uses the same label format as getView, so duplicates are judged by exactly what the user
        // would see.
        String stateAbbreviation = WAStateProvinceAbbreviation.getAbbreviation(getActivity(), locationDetails.getAdminArea());
        return locationDetails.getCity() + ", " + stateAbbreviation;
    }

    /**
     * The match test ignores case: an entry matches when its label contains the input followed by
     * a comma. Input "salem" becomes "SALEM,", which matches "Salem, OR" and also "Winston-Salem,
     * NC". Matches sort before non-matches, and ties fall back to the case-sensitive compareTo on
     * the labels.
     */
    private void sortByExactCityMatchFirst(final String input, List<LocationDetails> locationDetailsList) {
        Collections.sort(locationDetailsList, new Comparator<LocationDetails>() {
            @Override
            public int compare(LocationDetails locationDetails, LocationDetails locationDetails2) {
                String cityState1 = getCityState(locationDetails);
                String cityState2 = getCityState(locationDetails2);

                boolean firstEquals = cityState1.toUpperCase().contains(input.toUpperCase()+",");
                boolean secondEquals = cityState2.toUpperCase().contains(input.toUpperCase()+",");

                if (firstEquals && !secondEquals) {
                    return -1;
                } else if (!firstEquals && secondEquals) {
                    return 1;
                }

                return cityState1.compareTo(cityState2);
            }
        });
    }

    /**
     * Rows show "city, state abbreviation", read from the fragment's list by position rather than
     * through getItem.
     */
    private class SimpleListAdapter extends ArrayAdapter<LocationDetails> {
        public SimpleListAdapter(Context context, int textViewResourceId,
                                 List<LocationDetails> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // A null parent with attachToRoot false returns the row's own root view; the lint
            // warning about losing layout params is suppressed for this call.
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.simple_list, null, false);

            TextView textView = (TextView) view.findViewById(R.id.simple_list_textview);
            LocationDetails item = list.get(position);

            String stateAbbreviation = WAStateProvinceAbbreviation.getAbbreviation(getActivity(), item.getAdminArea());
            String cityStateTextValue = item.getCity() + ", " + stateAbbreviation;
            textView.setText(cityStateTextValue);
            view.setContentDescription(cityStateTextValue);
            return view;
        }

    }

    private void configureCancelButton(View view) {
        Button button = (Button)view.findViewById(R.id.location_search_header_cancel);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onCancelClicked();
                }
            }
        });
    }

    /**
     * The host must call this for cancel, selection and no-results events to be delivered; passing
     * null stops them.
     */
    public void setFragmentEvent(WALocationSearchFragmentEvent listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        // Disposing stops a search still in flight from calling onNext or onComplete against a
        // destroyed view; setting the field to null keeps a second call from disposing it again.
        if (searchDisposable != null) {
            searchDisposable.dispose();
            searchDisposable = null;
        }
        super.onDestroyView();
    }
}
