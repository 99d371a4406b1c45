/*
 * Scans barcodes from the live camera preview and hands the first accepted one back to the calling
 * activity as a result. Each preview frame goes to decodeFrame, which decodes it on a background
 * thread. A decoded text is passed to handleBarcode on the UI thread, which filters it, and
 * returnResult then sets the result and finishes. The paused and decoding flags are shared between
 * these threads: paused follows onPause/onResume, and decoding keeps at most one decode running at
 * a time.
 */
package com.eltaza.dokodemo;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.zxing.Result;
import com.eltaza.dokodemo.view.CameraView;

import decoder.FrameDecoder;

import app.support.AdIdProvider;

public class BarcodeActivity extends Activity {

    private CameraView cameraView;
    private View barcodeTextDesc;
    private ProgressBar guideLine;
    private ObjectAnimator progressAnimator;
    private ObjectAnimator alphaAnimator;
    private AdIdProvider productStore;
    private String barcode;
    /**
     * True between onPause and onResume; both the decode thread and handleBarcode drop results
     * while it is set.
     */
    private boolean paused = false;
    /**
     * Set before a decode thread starts and cleared on every exit path of that decode, so onFrame
     * skips frames while a decode is in flight.
     */
    private boolean decoding = false;

    /**
     * Fades the hint text from alpha 0.2 up to 1.0 and back over 2000 ms, repeating until
     * returnResult cancels it.
     */
    private void startPulseAnimation() {
        alphaAnimator = ObjectAnimator.ofFloat(barcodeTextDesc, "alpha", 0.2f, 1.0f, 0.2f);
        alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        alphaAnimator.setDuration(2000);
        alphaAnimator.start();
    }

    /**
     * Fills the guide line from 0 to 100 over 500 ms, repeating indefinitely. The listener
     * switches to the search color on start and back to the normal color on end or cancel.
     */
    private void startProgressAnimation() {
        progressAnimator = ObjectAnimator.ofInt(guideLine, "progress", 0, 100);
        progressAnimator.setDuration(500);
        progressAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                resetProgress();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                completeProgress();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                completeProgress();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        progressAnimator.start();
    }

    /**
     * Ignores the barcode while paused, when it is empty, or when the store already holds it.
     * onCreate adds barcodes that a caller reports as not found, so they are not returned again.
     */
    private void handleBarcode(String barcode) {
        if (paused) {
            Log.d("CameraPreview", "paused");
            return;
        } else if (TextUtils.isEmpty(barcode)) {
            Log.d("CameraPreview", "empty");
            return;
        } else if (productStore.containsJanCode(barcode)) {
            Log.d("CameraPreview", "This barcode is not found");
            return;
        }

        // The flag is turned back on only by the onAutoFocus callback.
        cameraView.setOneShotAfterAutoFocus(false);

        startProgressAnimation();
        returnResult();
    }

    /**
     * Reads the barcode field set by decodeFrame, not handleBarcode's parameter. When called from
     * the UI thread, runOnUiThread runs the block immediately.
     */
    private void returnResult() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling fires onAnimationCancel and onAnimationEnd, which restore the full
                // line in its normal color before finishing.
                progressAnimator.cancel();
                alphaAnimator.cancel();

                Intent returnIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("barcode", barcode);
                returnIntent.putExtras(bundle);
                setResult(RESULT_OK, returnIntent);

                finish();
            }
        });
    }

    private void completeProgress() {
        guideLine.setProgress(100);
        guideLine.getProgressDrawable().setColorFilter(getResources().getColor(R.color.camera_preview_horizontal_line), PorterDuff.Mode.SRC_IN);
    }

    private void resetProgress() {
        guideLine.setProgress(0);
        guideLine.getProgressDrawable().setColorFilter(getResources().getColor(R.color.camera_preview_horizontal_line_search), PorterDuff.Mode.SRC_IN);
    }

    /**
     * The frame must match the camera's current preview size, because decoding reads the width and
     * height from cameraView on the worker thread.
     */
    private void decodeFrame(final byte[] frame) {

        // Frames arriving while this flag is set are skipped
        decoding = true;
        new Thread(new Runnable() {
            @Override
            public void run() {

                final Camera.Size size = cameraView.getPreviewSize();
                Result result = FrameDecoder.decode(frame, size.width, size.height);
                if (result == null) {
                    // No barcode was found in this frame, so the flag is cleared and the next
                    // frame can be tried.
                    decoding = false;
                    return;
                }

                String text = FrameDecoder.getText(result);
                // Checks paused again because the activity may have paused while decoding ran.
                if (paused) {
                    decoding = false;
                    return;
                }

                barcode = text;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared on the UI thread before the result is handled.
                        decoding = false;
                        handleBarcode(barcode);
                    }
                });
            }
        }).start();
    }

    private void showNotFoundMessage() {
        Toast.makeText(BarcodeActivity.this, getText(R.string.unable_to_find_relevant_products), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productStore = AdIdProvider.barcodeStore(this);

        setContentView(R.layout.activity_barcode);
        cameraView = (CameraView) findViewById(R.id.cameraPreview);
        barcodeTextDesc = findViewById(R.id.barcode_text_desc_3);
        guideLine = (ProgressBar) findViewById(R.id.barcode_guide_line);
        guideLine.getProgressDrawable().setColorFilter(getResources().getColor(R.color.camera_preview_horizontal_line), PorterDuff.Mode.SRC_IN);
        cameraView.setCameraCallback(new CameraView.CameraCallback() {
            @Override
            public void onFrame(byte[] data) {
                if (decoding) {
                    return;
                }
                decodeFrame(data);
            }

            @Override
            public void onAutoFocus() {
                cameraView.setOneShotAfterAutoFocus(true);
            }
        });

        ImageButton closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        startPulseAnimation();
        // A caller can pass a barcode that found no products. It is recorded so later scans of it
        // are ignored, and the user sees a toast.
        String notFoundBarcode = getIntent().getStringExtra("not-found-barcode");
        if (notFoundBarcode != null) {
            productStore.addJanCode(notFoundBarcode);
            showNotFoundMessage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.stopPreview();
        // Stops frames first, then marks the activity paused so any decode still in flight is
        // discarded.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.startPreview();
        paused = false;
    }
}
