/*
 * Displays a live preview from a Camera object that the caller has already opened, and turns on
 * auto focus when the device supports it. The view registers itself as its holder's callback.
 * Surface creation attaches the camera and starts the preview, and each size change stops and
 * restarts it. Surface destruction stops the preview and releases the camera, so after that the
 * view no longer has a camera. The drawing view and its flag are only stored and returned for
 * other code.
 */
package com.jalrorix.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class SM_CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Enables the lifecycle debug logs written in each surface callback.
	 */
	private static final boolean	DEBUG				= true;

	private static String			TAG					= "SM_CameraPreview";

	private Camera					camera;
	private Context					context;
	private SurfaceHolder			sm_holder;
	private List<Camera.Size>		supported_preview_size;
	private Camera.Size				preview_size;
	private boolean					drawingViewSet		= false;
	private DrawingView				drawingView;

	private int						height				= 0;

	private int						width				= 0;

	@SuppressWarnings("deprecation")
	public SM_CameraPreview(Context context, Camera _camera)
	{
		super(context);

		camera = _camera;

		sm_holder = getHolder();
		sm_holder.addCallback(this);

		// deprecated setting, but required on Android versions prior to 3.0
		sm_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Focus mode changes only when FOCUS_MODE_AUTO is listed; otherwise the camera's current
		// parameters are left untouched.
		Camera.Parameters params = camera.getParameters();
		List<String> FocusModes = params.getSupportedFocusModes();
		if(FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
		{
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			camera.setParameters(params);
		}
	}

	/**
	 * Parameter name shadows the field, so the preview attaches to the holder passed in here.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder sm_holder)
	{
		try
		{
			if (DEBUG)
			{
				Log.d(TAG, "surfaceCreated()");
			}
			if (camera != null)
			{
				// The Surface has been created, now tell the camera where to draw the preview.
				camera.setPreviewDisplay(sm_holder);
				camera.startPreview();

			}

		}
		catch (IOException e)
		{
			Log.e(TAG, "Error nel metodo: surfaceCreated" + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (DEBUG)
		{
			Log.d(TAG, "surfaceDestroyed()");
		}

		try
		{
			// Order matters: the preview stops and its callback is cleared before release, and the
			// field is nulled so surfaceCreated skips a released camera.
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;

		}
		catch (Exception ex)
		{
			Log.e(TAG, "Errore nello surfaceDestroyed: " + ex.getMessage());
			ex.printStackTrace();

		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		if (DEBUG)
		{
			Log.d(TAG, "surfaceChanged => w=" + w + ", h=" + h);
		}

		try
		{
			if (holder.getSurface() == null)
			{
				// preview surface does not exist
				return;
			}

			// stop preview before making changes
			try
			{
				// stopPreview is wrapped separately so that a failure to stop, for example when no
				// preview is running yet, does not prevent the restart below.
				camera.stopPreview();
			}
			catch (Exception ex)
			{
			}
			// restart the preview on the holder
			try
			{
				//Configure your preview display
				camera.setPreviewDisplay(sm_holder);
				camera.startPreview();
			}
			catch (Exception e)
			{
				Log.d(TAG, "Error starting camera preview: " + e.getMessage());
			}

		}
		catch (Exception ex)
		{
			Log.e(TAG, "Error nel metodo: surfaceCreated" + ex.getMessage());
		}
	}

	public boolean isDrawingViewSet()
	{
		return drawingViewSet;
	}

	public void setDrawingViewSet(boolean drawingViewSet)
	{
		this.drawingViewSet = drawingViewSet;
	}

	public DrawingView getDrawingView()
	{
		return drawingView;
	}

	public void setDrawingView(DrawingView drawingView)
	{
		this.drawingView = drawingView;
	}
}
