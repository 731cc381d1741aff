/*
 * Supplies place predictions to an auto-complete text field. The Filter from getFilter runs
 * performFiltering off the UI thread, where getAutocomplete sends the typed text to the Places API
 * and blocks until it answers. publishResults then swaps in the new list on the UI thread and
 * notifies the view. getView shows each prediction's full text, and convertResultToString puts
 * that same text into the field when a row is picked.
 */
package com.dalvevan.watchcore.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dalvevan.watchcore.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * This class is a custom adapter that displays place results based on the users search term.
 */
public class PlaceAutocompleteAdapter extends BaseAdapter implements Filterable {


    private static final String TAG = "PlaceAdapter";

    /**
     * publishResults replaces the whole list and never edits it. It starts empty, so getCount is
     * zero before the first query.
     */
    private ArrayList<AutocompletePrediction> mResultList;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Passed unchanged to every query; its contents decide which places come back.
     */
    private AutocompleteFilter mPlaceFilter;

    private final Context mContext;

    public PlaceAutocompleteAdapter(Context context, GoogleApiClient googleApiClient,
                                    AutocompleteFilter filter) {
        mContext = context;
        mGoogleApiClient = googleApiClient;
        mPlaceFilter = filter;
        mResultList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        // An out-of-range position gives null instead of throwing, and getView checks for that.
        AutocompletePrediction prediction = null;
        try {
            prediction = mResultList.get(position);
        } catch (IndexOutOfBoundsException e) {
        }
        return prediction;
    }

    @Override
    public long getItemId(int position) {
        // The position is the only id, so ids change whenever the results change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AutocompletePrediction item = getItem(position);

        ViewHolder holder;
        // A recycled row keeps its ViewHolder as its tag, so findViewById runs once per inflated
        // row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_autucomplete, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (item != null) {
            // getFullText(null) returns the prediction text without any style spans.
            holder.textView.setText(item.getFullText(null));
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint, or a failed query, leaves no results with a count of zero.
                // The list that the adapter shows is replaced in publishResults, on the UI thread.
                if (constraint != null) {
                    ArrayList<AutocompletePrediction> resultList = getAutocomplete(constraint);
                    Log.d(TAG, "performfiltering " + String.valueOf(resultList));
                    if (resultList != null) {
                        results.values = resultList;
                        results.count = resultList.size();
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A missing result list becomes an empty one, so getCount never reads null.
                mResultList = results != null && results.values != null
                        ? (ArrayList<AutocompletePrediction>) results.values : new ArrayList<AutocompletePrediction>();
                // With no results the data set is marked invalid instead of changed, so the view
                // does not keep showing the old rows.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
    }

    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        // Without a connected client no request is sent and null is returned, which
        // performFiltering turns into zero results.
        if (mGoogleApiClient.isConnected()) {
            Log.i(TAG, "Starting autocomplete query for: " + constraint);

            // Submit the query to the autocomplete API and retrieve a PendingResult that will
            // contain the results when the query completes.
            LatLng latLng = new LatLng(0.0, 0.0);

            // Both corners are the same point, latitude and longitude zero, so the bounds sent
            // with the query cover no area.
            LatLngBounds bounds = new LatLngBounds(latLng, latLng);
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi
                            .getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                                    bounds, mPlaceFilter);

            // Wait for predictions, set the timeout.
            AutocompletePredictionBuffer autocompletePredictions = results.await(60, TimeUnit.SECONDS);
            // await blocks this worker thread for up to 60 seconds. On a failed status the buffer
            // is released before null is returned.
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                Log.e(TAG, "Error getting autocomplete prediction API call: " + status.toString());
                autocompletePredictions.release();
                return null;
            }

            Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");

            // Copy the results into our own data structure, because we can't hold onto the buffer.
            // AutocompletePrediction objects encapsulate the API response (place ID and description).

            return DataBufferUtils.freezeAndClose(autocompletePredictions);
        }
        Log.e(TAG, "Google API client is not connected for autocomplete query.");
        return null;
    }

    /**
     * Caches the row's text view so that getView does not look it up again on reuse.
     */
    private class ViewHolder {

        TextView textView;

        public ViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.autocompleteText);
        }
    }
}
