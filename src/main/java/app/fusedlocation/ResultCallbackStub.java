package app.fusedlocation;

import app.tasks.TaskSource;

import com.google.android.gms.common.api.internal.TaskUtil;

/**
 * Callback that completes a {@link TaskSource} from a {@link StatusResult}.
 */
public final class ResultCallbackStub extends FusedLocationProviderCallbackStub {
    /**
     * 0 = completes the task with the payload
     * 1 = completes the task with null and notifies the payload listener on removal
     */
    public final int kind;
    /**
     * A Boolean for kind 0 and a FusedLocationListenerImpl for kind 1. onRemoved casts according
     * to kind.
     */
    public final Object payload;
    public final TaskSource taskSource;

    /**
     * Kind 0 completes the task with this Boolean when the status result arrives.
     */
    public ResultCallbackStub(Boolean bool, TaskSource taskSource) {
        kind = 0;
        this.payload = bool;
        this.taskSource = taskSource;
    }

    public void onStatusResult(StatusResult statusResult) {
        // Every kind other than 0 takes the null-result path.
        switch (kind) {
            case 0:
                TaskUtil.setResultOrApiException(statusResult.status, payload, this.taskSource);
                break;
            default:
                TaskUtil.setResultOrApiException(statusResult.status, null, this.taskSource);
        }
    }

    public void onRemoved() {
        // Kind 0 ignores removal. Any other kind casts the payload, so it must hold a listener of
        // the expected type.
        switch (kind) {
            case 0:
                break;
            default:
                ((com.google.android.gms.location.y_2) payload).i();
        }
    }

    /**
     * Constructs a callback whose removal notifies the given listener.
     *
     * @param taskSource       The {@link TaskSource} to complete when the status result arrives
     * @param locationListener The listener notified when the callback is removed
     */
    public ResultCallbackStub(TaskSource taskSource, FusedLocationListenerImpl locationListener) {
        kind = 1;
        this.taskSource = taskSource;
        this.payload = locationListener;
    }
}
