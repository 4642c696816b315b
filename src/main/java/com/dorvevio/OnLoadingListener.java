/*
 * Pair of callbacks for the start and the end of a load.
 */
package com.dorvevio;

public interface OnLoadingListener {
    public void onStartLoad();
    public void onFinishLoad();
}
