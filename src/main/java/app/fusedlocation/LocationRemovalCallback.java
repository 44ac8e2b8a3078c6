/*
 * Callback stub that completes taskSource from a StatusResult, with null on success or an
 * exception from the Status. On removal it calls e() on the LocationCallbackImpl it was given,
 * which posts that callback's disconnect notice.
 */
package app.fusedlocation;

import app.tasks.TaskSource;

import com.google.android.gms.common.api.internal.TaskUtil;

public final class LocationRemovalCallback extends FusedLocationProviderCallbackStub {
    public final com.google.android.gms.location.b0_2 callback;
    public final TaskSource taskSource;

    public LocationRemovalCallback(TaskSource taskSource, LocationCallbackImpl locationCallback) {
        this.taskSource = taskSource;
        this.callback = locationCallback;
    }

    public final void onStatusResult(StatusResult statusResult) {
        TaskUtil.setResultOrApiException(statusResult.status, null, this.taskSource);
    }

    public final void onRemoved() {
        this.callback.e();
    }
}
