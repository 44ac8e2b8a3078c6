package app.fusedlocation;

import app.api.StatusCallbackBase;
import app.tasks.TaskSource;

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
}
