package app.results;

import com.google.android.gms.common.api.Result;

/**
 * The app's name for play-services-basement's Result.
 */
public interface HasStatus extends Result {
}
