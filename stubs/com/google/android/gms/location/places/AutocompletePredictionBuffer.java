// Stand-in for Google Play services' AutocompletePredictionBuffer: the predictions of one query.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public class AutocompletePredictionBuffer extends DataBuffer<AutocompletePrediction> implements Result {
    AutocompletePredictionBuffer(List<AutocompletePrediction> predictions) {
        super(predictions);
    }

    @Override
    public Status getStatus() {
        // Always success here; the library's buffer can carry a failed status.
        return Status.RESULT_SUCCESS;
    }
}
