/*
 * Drives DispatchRunnable through three of the behaviours chosen by its first constructor
 * argument. One reads a URL into a task, one removes a stored messaging token before completing a
 * task, and one sets the status bar appearance of an activity. Each test builds real collaborators
 * under Robolectric and checks only the observable outcome: the task result or exception, the
 * preference entry, or the insets controller's state.
 */
package app.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.core.view.WindowInsetsControllerCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.GmsRpc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableTest {

	@Test
	public void downloadCompletesTheTaskWithItsBytesOrItsError() throws Exception {
		// The temp file holds three known bytes, so the task must return exactly those. Appending
		// ".gone" gives a path that does not exist, so the second read has to fail.
		File image = File.createTempFile("image", ".png");
		Files.write(image.toPath(), new byte[] {1, 2, 3});
		TaskSource<Object> done = new TaskSource<>();
		TaskSource<Object> failed = new TaskSource<>();

		// run() is called directly on the test thread, so both task sources are settled before the
		// assertions read them.
		new DispatchRunnable(7, new wa.s_2(image.toURI().toURL()), done).run();
		new DispatchRunnable(7, new wa.s_2(new File(image.getPath() + ".gone").toURI().toURL()), failed).run();

		assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) done.getTask().getResult());
		// The failed task must carry the FileNotFoundException from opening the missing file
		// itself, not an exception that wraps it.
		assertTrue(failed.getTask().getException() instanceof FileNotFoundException);
	}

	@Test
	public void deleteTokenRemovesTheStoredKeyThenCompletes() throws Exception {
		ba.e_2 app = new ba.e_2("app", "1234");
		FirebaseMessaging messaging = new FirebaseMessaging(app, RuntimeEnvironment.getApplication(), new GmsRpc(app));
		SharedPreferences store = FirebaseMessaging.d(RuntimeEnvironment.getApplication()).a;
		// commit() writes synchronously, unlike apply(), so the key is stored before the runnable
		// looks for it.
		store.edit().putString("|T|1234|*", "token").commit();
		TaskSource<Void> completion = new TaskSource<>();

		// Tasks.await refuses the main thread, so the runnable runs on a worker as it would in the library.
		Thread worker = new Thread(new DispatchRunnable(6, messaging, completion));
		worker.start();
		// join() waits until the runnable has finished on the worker, so the completion task and
		// the preferences are final when checked.
		worker.join();

		assertTrue(completion.getTask().isSuccessful());
		assertFalse(store.contains("|T|1234|*"));
	}

	@Test
	public void statusBarStyleSetsLightIconsOnlyForDark() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(activity.getWindow(), activity.getWindow().getDecorView());

		// The controller reads the decor view's current flags, so the same instance sees each
		// change: "dark" sets the light status bar appearance and "light" clears it again.
		new DispatchRunnable(14, activity, "dark").run();
		assertTrue(controller.isAppearanceLightStatusBars());
		new DispatchRunnable(14, activity, "light").run();
		assertFalse(controller.isAppearanceLightStatusBars());
	}
}
