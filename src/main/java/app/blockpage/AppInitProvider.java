/*
 * Hooks activity-lifecycle tracking into the application when the platform creates this provider,
 * and marks the process observer as created. The provider holds no data: every query, type,
 * insert, delete and update call returns null or zero.
 */
package app.blockpage;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

public class AppInitProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		Context context = getContext();

		// getAndSet(true) lets only the first call register the tracker callbacks, so they are not
		// added twice if onCreate runs again in the process.
		if (!ActivityTracker.initialized.getAndSet(true)) {
			Application application = (Application) context.getApplicationContext();

			application.registerActivityLifecycleCallbacks(new ActivityTracker.LifecycleCallbacks());
		}

		ProcessObserver processObserver = ProcessObserver.INSTANCE;
        // A Handler built with no looper binds to the calling thread's looper, which is the main
        // thread for provider onCreate.
        processObserver.handler = new Handler();
        processObserver.lifecycle.handleEvent(Lifecycle.LifecycleEvent.ON_CREATE);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ProcessObserver.ObserverCallbacks(processObserver));

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
}
