/*
 * Callback that receives a Result and supplies a title through getTitle.
 */
package listener;

import result.Result;

public interface ResultCallback {
    void accept(Result result);

    String getTitle();
}
