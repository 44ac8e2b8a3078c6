package app.tasks;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * The app's name for play-services-tasks' TaskCompletionSource; it adds nothing.
 */
public class TaskSource<T> extends TaskCompletionSource<T> {
}
