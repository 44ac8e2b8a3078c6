// Stand-in name: the app's name for play-services-tasks' TaskCompletionSource (a subclass that adds nothing).
package app.tasks;

import com.google.android.gms.tasks.TaskCompletionSource;

public class TaskSource<T> extends TaskCompletionSource<T> {
}
