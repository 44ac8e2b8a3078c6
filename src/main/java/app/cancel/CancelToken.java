package app.cancel;

import com.google.android.gms.common.internal.ICancelToken;

/**
 * The app's name for play-services-basement's ICancelToken binder interface.
 */
public interface CancelToken extends ICancelToken {
}
