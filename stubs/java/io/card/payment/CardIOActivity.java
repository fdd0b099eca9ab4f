// Stand-in for card.io's CardIOActivity (no camera scanner here): started, it finishes cancelled, as a scan
// nobody made; a scan result comes back as the EXTRA_SCAN_RESULT extra (a CreditCard) when a test or the
// start supplies one. canReadCardWithCamera() asks the device for a camera.
package io.card.payment;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;

public class CardIOActivity extends Activity {

    public static final String EXTRA_REQUIRE_EXPIRY = "io.card.payment.requireExpiry";
    public static final String EXTRA_REQUIRE_CVV = "io.card.payment.requireCVV";
    public static final String EXTRA_REQUIRE_POSTAL_CODE = "io.card.payment.requirePostalCode";
    public static final String EXTRA_REQUIRE_CARDHOLDER_NAME = "io.card.payment.requireCardholderName";
    public static final String EXTRA_SUPPRESS_MANUAL_ENTRY = "io.card.payment.suppressManual";
    public static final String EXTRA_SCAN_RESULT = "io.card.payment.scanResult";

    public static boolean canReadCardWithCamera() {
        // Only a camera is needed here; card.io's own check also requires a processor its scanner
        // supports.
        return Camera.getNumberOfCameras() > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
