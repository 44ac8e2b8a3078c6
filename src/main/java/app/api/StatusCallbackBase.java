package app.api;

import com.google.android.gms.common.api.internal.IStatusCallback;

/**
 * The app's name for play-services-base's IStatusCallback.Stub: code 1 hands the Status to onResult.
 */
public abstract class StatusCallbackBase extends IStatusCallback.Stub {
}
