/*
 * Supplies the TaskSource that LocationStatusCallbackStub completes when its code 1 transaction
 * arrives.
 */
package app.fusedlocation;

import app.tasks.TaskSource;

public final class StatusCallbackHolder extends LocationStatusCallbackStub {
    public final TaskSource taskSource;

    public StatusCallbackHolder(TaskSource taskSource) {
        this.taskSource = taskSource;
    }
}
