// Stand-in for Google Play services' GeoDataApi: autocompletes from a text file of place names,
// one a line, named by the system property places.file; no file gives no predictions.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoDataApi {
    private static final String PLACES_FILE_PROPERTY = "places.file";

    GeoDataApi() {
    }

    // The bounds and the filter are not used. The file is read on the calling thread.
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        String prefix = query.toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (String name : readPlaces()) {
            if (name.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                predictions.add(new AutocompletePrediction(name));
            }
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(predictions));
    }

    private static List<String> readPlaces() {
        List<String> places = new ArrayList<>();
        String path = System.getProperty(PLACES_FILE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            return places;
        }
        try {
            for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    places.add(line.trim());
                }
            }
        } catch (IOException e) {
            places.clear();
        }
        return places;
    }
}
