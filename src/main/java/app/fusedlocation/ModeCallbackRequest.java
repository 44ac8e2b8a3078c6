package app.fusedlocation;

import app.api.StatusCallbackBase;
import app.tasks.TaskSource;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;

/**
 * Carries an enabled flag and a TaskSource alongside the status callback.
 */
public final class ModeCallbackRequest extends StatusCallbackBase {
    public final Object enabled;
    public final TaskSource taskSource;

    public ModeCallbackRequest(Boolean enabled, TaskSource taskSource) {
        this.enabled = enabled;
        this.taskSource = taskSource;
    }

    /**
     * Code 1 of the status callback: the task gets the carried value, or fails with the status.
     */
    public final void onResult(Status status) {
        TaskUtil.setResultOrApiException(status, this.enabled, this.taskSource);
    }
}
