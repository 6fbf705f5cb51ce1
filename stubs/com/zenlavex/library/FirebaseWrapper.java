// Stand-in for the maker's Firebase wrapper: it keeps the activity it was set up with; nothing
// connects to Firebase here.
package com.zenlavex.library;

import android.app.Activity;

public class FirebaseWrapper {

    public static Activity activity;

    public static void init(Activity activity) {
        FirebaseWrapper.activity = activity;
    }
}
