package com.lannelia.lannelia;

import com.mapbox.api.directions.v5.models.DirectionsResponse;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

/**
 * A {@link Callback} which implements {@link #onFailure(Call, Throwable)} with logging.
 */
public abstract class SimplifiedCallback implements Callback<DirectionsResponse> {

  @Override
  public void onFailure(Call<DirectionsResponse> call, Throwable throwable) {
    // Failures are only logged; subclasses supply onResponse alone.
    Timber.e(throwable, throwable.getMessage());
  }
}
