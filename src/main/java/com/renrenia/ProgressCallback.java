/*
 * Callback for reporting integer progress steps and then completion.
 */
package com.renrenia;

public interface ProgressCallback {
    void onProgress(int progress);

    void onComplete();
}
