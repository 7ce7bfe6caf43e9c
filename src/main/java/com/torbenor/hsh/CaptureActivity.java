/*
 * Shows the camera preview in portrait on a SurfaceView and decodes preview frames one at a time
 * as QR codes. The camera, opened in onResume, and the surface, announced by surfaceCreated,
 * become ready in either order, so each path starts the preview only when the other is already
 * present, with hasSurface recording the surface side. A frame that decodes finishes the activity
 * with RESULT_OK and the text, a frame that fails asks for the next frame, and onPause releases
 * the camera.
 */
package com.torbenor.hsh;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.mycontrol.ToastControl;

import java.io.IOException;
import java.util.List;

/**
 * 扫一扫：逐帧识别相机预览中的二维码，识别出的文字放在"RESULT"中返回调用界面
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface = false;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_capture);
		surfaceHolder = ((SurfaceView) findViewById(R.id.surfaceview)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws when the camera is busy or not permitted and returns null when
			// there is no back camera; either way the screen closes as cancelled.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			ToastControl.showToast(getApplicationContext(), "无法打开相机", CommonValues.ToastShowTime);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Continuous focus is set only if the device lists it; otherwise the default focus mode
		// stays.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// 竖屏显示
		camera.setDisplayOrientation(90);
		// A one-shot callback delivers a single frame and then clears itself; onPreviewFrame
		// re-arms it after each frame that fails to decode.
		camera.setOneShotPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared and the preview stopped before release, and camera becomes
			// null so surfaceCreated will not start a preview on a released camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 预览帧为NV21格式，前width*height个字节即亮度
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop covers the whole frame, and the final false leaves the image unmirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("RESULT", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// 这一帧没有识别出二维码，取下一帧
			camera.setOneShotPreviewCallback(this);
		} finally {
			// reset runs after success and failure alike, clearing the reader's state before the
			// next frame.
			reader.reset();
		}
	}

	public void returnBack(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
