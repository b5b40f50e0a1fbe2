// Stand-in for Firebase Remote Config (not served). fetchAndActivate gives a real play-services-tasks
// Task that succeeds (its listeners run later on the main looper); getString gives what a test put,
// else "".
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private static final Map<String, String> testValues = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** Only tests call this; a null value removes the key. */
    public static void setTestValue(String key, String value) {
        testValues.put(key, value);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(true);
    }

    public String getString(String key) {
        String value = testValues.get(key);
        return value == null ? "" : value;
    }
}
