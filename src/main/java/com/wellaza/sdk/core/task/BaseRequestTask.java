/*
 * AsyncTask base for SDK requests: subclasses expose request parameters as T and turn F inputs
 * into a K result.
 */
package com.wellaza.sdk.core.task;

import android.os.AsyncTask;

public abstract class BaseRequestTask<T,F,K> extends AsyncTask<F, Integer, K> {

    @Override
    protected K doInBackground(F... params) {
        return null;
    }

    public abstract T getRequestParam();

    @Override
    protected void onPostExecute(K o) {
        super.onPostExecute(o);
    }
}
