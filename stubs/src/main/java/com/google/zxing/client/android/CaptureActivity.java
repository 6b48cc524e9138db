// Stand-in for the barcode scanner library's capture activity, written for this project. The camera
// scanner is a device; this activity only hands back a scan that its intent already carries.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows "Scanner". When the starting intent has a "SCAN_RESULT" text, it returns RESULT_OK with
 * that text under the same extra name and finishes, as the real scanner does after a scan.
 * Otherwise it stays until back is pressed, which returns RESULT_CANCELED (an activity's default
 * result).
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView text = new TextView(this);
        text.setText("Scanner");
        setContentView(text);

        String scanResult = getIntent().getStringExtra("SCAN_RESULT");
        if (scanResult != null) {
            Intent result = new Intent();
            result.putExtra("SCAN_RESULT", scanResult);
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
