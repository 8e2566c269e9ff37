/*
 * Shows a camera scanner view that decodes a single barcode. It returns the barcode's text to the
 * caller under the SCAN_RESULT extra with RESULT_OK and then closes. Leaving by back returns no
 * data.
 */
package com.aldemex.general.QR.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aldemex.general.R;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * 扫描二维码，扫到后以 RESULT_OK 返回，结果在 extra "scan_result" 里
 */
public class QRCodeScanActivity extends Activity {

    /**
     * Callers read the scanned text from the result Intent under this key in onActivityResult.
     */
    public static final String SCAN_RESULT = "scan_result";

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scan);
        barcodeView = findViewById(R.id.qrcode_scan_view);
        barcodeView.setStatusText(getString(R.string.qrcode_scan_hint));
        // decodeSingle stops after the first successful decode, so this callback finishes the
        // activity once per scan.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                Intent data = new Intent();
                data.putExtra(SCAN_RESULT, result.getText());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera preview runs only while the activity is in the foreground. resume and pause
        // must stay paired with the activity lifecycle.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
