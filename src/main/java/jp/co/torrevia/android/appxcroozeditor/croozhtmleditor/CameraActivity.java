/*
 * Full-screen camera screen that captures one JPEG into PostActivity.EDIT_FOLDER_PATH and returns
 * its name and path to the caller. The SurfaceHolder callback owns the camera: it opens and
 * configures it when the preview surface is created, starts the preview when the surface changes,
 * and releases it when the surface is destroyed. A touch anywhere on the screen or a press of the
 * shutter button calls takePicture, guarded by isPressed. The picture callback writes the bytes,
 * then finishes with RESULT_OK, or with RESULT_CANCELED if the write fails.
 */
package jp.co.torrevia.android.appxcroozeditor.croozhtmleditor;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import jp.co.torrevia.android.appxcroozeditor.R;
import jp.co.torrevia.android.appxcroozeditor.Utils.Reflect;

public class CameraActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout layoutCameraMain;
	private RelativeLayout layoutRelative;
	private Button btnShutter;
	private Button btnCancel;
	
	private LayoutInflater inflater;
	private View myView;
	
	private Camera myCamera;
	private SurfaceView surfaceCamera;
	/**
	 * Set on the first touch or shutter press and not cleared here, so later presses are ignored;
	 * the activity finishes once the picture is saved.
	 */
	private boolean isPressed;
	
	/**
	 * Preview size picked in surfaceCreated. It stays null when no supported sizes are reported,
	 * and surfaceChanged then keeps the camera's current size.
	 */
	private Size size;
	
	private SurfaceHolder.Callback mSurfaceListener = new SurfaceHolder.Callback() {
		
		public void surfaceCreated(SurfaceHolder holder){
			Parameters myParameters;
			
			
			
			// Opens the camera only when none is held, so a repeated surfaceCreated reuses the
			// existing instance.
			if(myCamera == null) {
				try {
					myCamera = Camera.open();
					myParameters = myCamera.getParameters();
					List<Size> sizes = Reflect.getSupportedPreviewSizes(myParameters);
					if (sizes != null && sizes.size() > 0) {
						// Takes the first reported size as is, without comparing it to the
						// surface's width or height.
						size = sizes.get(0);
						myParameters.setPreviewSize(size.width, size.height);
						myCamera.setParameters(myParameters);
					}
					myCamera.setPreviewDisplay(holder);
				} catch (IOException ioexception) {
					Log.e("surfaceCreated", ioexception.toString());
					// On a display error the camera is released and nulled, so surfaceChanged
					// skips the preview and presses do nothing.
					myCamera.release();
					myCamera = null;
				}
			}
		}
		
		public void surfaceDestroyed(SurfaceHolder holder){
			if(myCamera !=null) {
				// Clears the preview callback and stops the preview before release, then nulls the
				// field so a later surfaceCreated opens a fresh camera.
				myCamera.setPreviewCallback(null);
				myCamera.stopPreview();
				myCamera.release();
				myCamera = null;
			}
		}
		
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			// カメラを開けなかった場合はプレビューしない
			if (myCamera == null) {
				return;
			}
			Parameters myParameters = myCamera.getParameters();
			// Reapplies the size chosen in surfaceCreated, if one was reported, instead of the w
			// and h passed in, then starts the preview. This is the only place the preview starts.
			if (size != null) {
				myParameters.setPreviewSize(size.width, size.height);
			}
			myCamera.setParameters(myParameters);
			myCamera.startPreview();
		}
	};
	
	private ShutterCallback mShutterListener = new ShutterCallback() {
		public void onShutter(){
		}
	};
	
	private PictureCallback mPictureListener = new PictureCallback() {
		public void onPictureTaken(byte[] imageData, Camera c) {
			if(imageData !=null) {
				
				String fileName = "";
				String filePath = "";
				try {
					// A millisecond timestamp makes the name, e.g. image_ followed by the millis
					// and .jpg, so each capture gets its own file in the edit folder.
					fileName = "image_" + System.currentTimeMillis() + ".jpg";
					filePath = PostActivity.EDIT_FOLDER_PATH + File.separator + fileName;
					FileOutputStream myFOS = new FileOutputStream(filePath);
					myFOS.write(imageData);
					myFOS.close();
				} catch (Exception e) {
					Toast.makeText(CameraActivity.this, "\u64ae\u5f71\u30a4\u30e1\u30fc\u30b8\u306e\u4fdd\u5b58\u306b\u5931\u6557\u3057\u307e\u3057\u305f", Toast.LENGTH_SHORT).show();
					Log.e("saveCameraImage",e.toString());
					// 保存できなかった写真は渡さない
					setResult(RESULT_CANCELED);
					finish();
					return;
				}
				
				// 呼び出し元アクティビティにデータを渡す
				Intent intent = new Intent();
				intent.putExtra("fileName", fileName);
				intent.putExtra("filePath", filePath);
				// 成功
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};
	
	private static Method Parameters_getSupportedPreviewSizes;
	
	static {
		initCompatibility();
	}
	
	private static void initCompatibility() {
		try {
			Parameters_getSupportedPreviewSizes = 
				Parameters.class.getMethod("getSupportedPreviewSizes");
		} catch (NoSuchMethodException e) {
		}
	}
	
	/**
	 * アクティビティが最初に生成された時に呼び出される
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		isPressed = false;
		
		// Switches to fullscreen with no title bar. requestWindowFeature has to run before
		// setContentView, which is why it comes first here.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// レイアウトをセットする
		setContentView(R.layout.layout_camera_main);
		
		surfaceCamera = (SurfaceView)findViewById(R.id.surfaceCamera);
		SurfaceHolder hd = surfaceCamera.getHolder();
		hd.addCallback(mSurfaceListener);
		// The push-buffers type is what older Android versions need for a camera preview surface;
		// later versions ignore this call.
		hd.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		layoutCameraMain = (LinearLayout)findViewById(R.id.layoutCameraMain);
		inflater = LayoutInflater.from(this);
		// The overlay holding the shutter and cancel buttons is inflated separately and added into
		// layoutCameraMain, so its buttons are looked up on myView.
		myView= inflater.inflate(R.layout.layout_camera_preview, null);
		layoutRelative = (RelativeLayout)myView.findViewById(R.id.layoutCameraPreview);
		layoutCameraMain.addView(layoutRelative);
		
		btnShutter = (Button)myView.findViewById(R.id.btnShutter);
		btnCancel = (Button)myView.findViewById(R.id.btnCancel);

		btnShutter.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		
	}
	
	
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch-down on the screen starts a capture, just like the shutter button, and
		// returning true consumes every touch event.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//シャッター音が終わるまでこの処理を無視する→cameraの仕様か、同時にシャッターが押されるとエラー
			if(!isPressed){
				isPressed = true;
				if(myCamera != null) {
					myCamera.takePicture(mShutterListener, null, mPictureListener);
				}
			}
			break;
		}
		return true;
	}

	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnShutter:
			//シャッター音が終わるまでこの処理を無視する→cameraの仕様か、同時にシャッターが押されるとエラー
			if(!isPressed){
				isPressed = true;
				if(myCamera != null) {
					myCamera.takePicture(mShutterListener, null, mPictureListener);
				}
			}
			break;
		case R.id.btnCancel:
			// Finishes without setResult, so the caller receives the default RESULT_CANCELED with
			// no data.
			finish();
			break;
		}
	}
	
	private Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
		final double ASPECT_TOLERANCE = 0.05;
		double targetRatio = (double) w / h;
		if (sizes == null) return null;
		
		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		
		int targetHeight = h;
		
		// Try to find an size match aspect ratio and size
		for(Size size : sizes) {
			double ratio = (double)size.width / size.height;
			if(Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
			if(Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}
		
		// Cannot find the one match the aspect ratio, ignore the requirement
		if(optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for(Size size : sizes) {
				if(Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		} 
		
		return optimalSize;
		
	}

}
