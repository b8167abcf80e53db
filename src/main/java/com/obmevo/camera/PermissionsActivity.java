package com.obmevo.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import base.BaseActivity;

/**
 * Asks for the camera permission and opens the camera screen once it is granted.
 */
public class PermissionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
    }

    /*
    Called when the Allow camera button was clicked
    */
    public void btnAllow_Click(View v) {
        // Request code 1. The result handler does not check the code; it only looks at the first
        // grant.
        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty arrays. The length check keeps this screen open
        // then, as it does on a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing keeps this screen off the back stack.
            finish();
        }
    }
}
