/*
 * Thin helper over the runtime permission API for recording audio and writing external storage.
 * Checks go through ContextCompat and requests through ActivityCompat, using request codes 1 and 2
 * so the Activity's permission result callback can tell the two apart.
 */
package com.alvatia.android.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Permissions {

    private static final int RECORD_AUDIO_REQUEST_CODE = 1;
    private static final int STORAGE_REQUEST_CODE = 2;

    private Activity activity;

    private Permissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * This is not a singleton: each call wraps the given Activity in a new object, and no state is
     * shared between them.
     */
    public static Permissions getInstance(Activity activity) {
        return new Permissions(activity);
    }

    public boolean isRecordAudioPermissionAllowed() {
        return ContextCompat.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isStoragePermissionAllowed() {
        return ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestRecordAudioPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_REQUEST_CODE);
    }

    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE);
    }
}
