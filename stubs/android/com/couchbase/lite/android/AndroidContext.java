// Small stand-in for Couchbase Lite, written from this app's calls (DatabaseUtility).
// Stands for com.couchbase.lite.android.AndroidContext, the Android context handed to a Manager.
package com.couchbase.lite.android;

import android.content.Context;

public class AndroidContext {

    private final Context mContext;

    public AndroidContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
