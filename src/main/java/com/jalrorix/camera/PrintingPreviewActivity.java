/*
 * Shows the photo whose URI arrives as the launching intent's data, and lets the user stamp an
 * encrypted QR code near the top and a selfie thumbnail near the bottom before printing or
 * sharing. bitmapOriginal holds the unmodified decode, and bitmapWorked holds what is displayed
 * and printed; bitmapQR and bitmapSelfie cache the overlays, while isQRed and isSelfied record
 * which ones are on. Each toggle button swaps its own click listener between a "Yes" and a "No"
 * class, so the same button adds and removes its overlay. A selfie is taken through the camera
 * intent, and onActivityResult only stores it; the next onResume redecodes the original and
 * re-stamps every active overlay.
 */
package com.jalrorix.camera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.print.PrintHelper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jalrorix.print.PrintDialogActivity;
import com.jalrorix.share.SharePhotoActivity;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.QRCodeEncoder;
import com.jalrorix.user.User;
import com.jalrorix.utilities.QRCodeUtils;
import com.google.zxing.BarcodeFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Overlays are painted into a new bitmap rather than layered as views, so removing one always
 * means rebuilding bitmapWorked from bitmapOriginal and reapplying whatever is still enabled.
 */
public class PrintingPreviewActivity extends AppCompatActivity {

	private final static String			TAG							= "PrintingPreviewActivity";

	/**
	 * Content URI of the photo being previewed. It is both the decode source and the item handed
	 * to the share screen.
	 */
	private Uri							ph_uri;
	private PrintingPreviewActivity		activity;
	private ImageView					image_preview;
	private Intent						intent;

	private ImageButton					btn_qr;
	private ImageButton					btn_selfie;
	private ImageButton					btn_erase;
	private ImageButton					btn_print;
	private ImageButton					btn_share;

	private Toolbar						my_toolbar;

	private Bitmap						bitmapOriginal;
	/**
	 * Either the same object as bitmapOriginal or the latest Overlay result; this is the bitmap
	 * that printing uses.
	 */
	private Bitmap						bitmapWorked;
	private Bitmap						bitmapQR;
	private Bitmap						bitmapSelfie;

	/**
	 * Built in onResume as "userID=<id>#photoID=<name>" and encrypted only when the QR bitmap is
	 * first generated.
	 */
	private String						qrCodeString;
	private String						photoName;
	private String						userId;
	private boolean						isQRed						= false;
	private boolean						isSelfied					= false;
	/**
	 * "vertical" when height exceeds width, otherwise "horizontal". Overlay uses it to pick fixed
	 * pixel offsets.
	 */
	private String						orientation					= null;
	private String						titolo						= null;

	/**
	 * Matches the camera intent started by SelfieYesListener with its result in onActivityResult.
	 */
	private static final int			CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE		= 100;

	private QRCodeEncoder				qrCodeEncoder;

	/**
	 * File URI the camera app is told to write the selfie to; onActivityResult decodes from its
	 * path.
	 */
	private Uri selfieUri;

	/**
	 * Subfolder of the public DCIM directory used for selfie captures and print fallback JPEGs.
	 */
	private static String path_temp = "Temp";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printing_preview);
		activity = this;
		image_preview = (ImageView) findViewById(R.id.image_preview);
		intent = getIntent();
		ph_uri = intent.getData();

		btn_qr = (ImageButton) findViewById(R.id.prw_qrBtn);
		btn_qr.setOnClickListener(new QrcodeYesListener());
		btn_selfie = (ImageButton) findViewById(R.id.prw_selfieBtn);
		btn_selfie.setOnClickListener(new SelfieYesListener());
		btn_erase = (ImageButton) findViewById(R.id.prw_eraseBtn);
		btn_erase.setOnClickListener(new EraseListener());
		btn_print = (ImageButton) findViewById(R.id.prw_printBtn);
		btn_print.setOnClickListener(new PrintClickListener());
		btn_share = (ImageButton) findViewById(R.id.prw_shareBtn);
		btn_share.setOnClickListener(new ShareClickListener());

		titolo = this.getResources().getString(R.string.preview_print);

		my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(my_toolbar);
		if ( my_toolbar != null) {
			my_toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector);
			getSupportActionBar().setTitle(titolo);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume redecodes the photo, so earlier overlays baked into bitmapWorked are
		// discarded and re-stamped below from the flags.
		if (ph_uri != null)
		{
			try
			{
				bitmapOriginal = MediaStore.Images.Media.getBitmap(getContentResolver(), ph_uri);


				int img_height = bitmapOriginal.getHeight();
				int img_width = bitmapOriginal.getWidth();

				float density = getResources().getDisplayMetrics().density;

				// A square image, where width equals height, falls to "horizontal"; for example,
				// 1200 wide by 800 high is also horizontal.
				if (img_height > img_width)
				{
					// uso vertical
					orientation = "vertical";
				}
				else
				{
					// uso horizontal
					orientation = "horizontal";
				}

				bitmapWorked=bitmapOriginal;
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		// Keeps the last path segment and then its text before the first dot; for example,
		// ".../photos/4711.jpg" yields "4711".
		String photoIDToken = "";
		StringTokenizer tokenizer = new StringTokenizer(ph_uri.getPath(),"/");

		while(tokenizer.hasMoreTokens())
			photoIDToken = tokenizer.nextToken();

		StringTokenizer tok = new StringTokenizer(photoIDToken , ".");
		photoName = tok.nextToken();
		userId = User.GetDataWithKeyAndEncrypt(this, "SocialMatic_userId");
		qrCodeString = "userID=" + userId + "#photoID=" + photoName;

		// Selfie is stamped before the QR code so that, when both are on, the QR is drawn onto the
		// already selfied image.
		if (bitmapSelfie != null && isSelfied)
		{
			bitmapWorked = Overlay(bitmapWorked, bitmapSelfie, orientation, "down");
		}

		if (bitmapQR != null && isQRed)
		{
			bitmapWorked = Overlay(bitmapWorked, bitmapQR, orientation, "up");
		}

		image_preview.setImageBitmap(bitmapWorked);
	}

	@Override
	public void onBackPressed()
	{
		BackFunction();
	}

	/**
	 * Releases the bitmaps after finish() so the preview is cleared as the screen closes without a
	 * transition animation.
	 */
	public void BackFunction() {
		finish();
		overridePendingTransition(0, 0);
		ReleaseBitmaps();
	}

	/**
	 * Each bitmap is recycled only if still live, then nulled. The ImageView is cleared last so it
	 * no longer draws a recycled bitmap.
	 */
	private void ReleaseBitmaps() {
		if(bitmapOriginal != null && !bitmapOriginal.isRecycled())
		{
			bitmapOriginal.recycle();
			bitmapOriginal=null;
		}

		if(bitmapQR!= null && !bitmapQR.isRecycled())
		{
			bitmapQR.recycle();
			bitmapQR=null;
		}

		if(bitmapSelfie!= null && !bitmapSelfie.isRecycled())
		{
			bitmapSelfie.recycle();
			bitmapSelfie=null;
		}

		if(bitmapWorked!= null && !bitmapWorked.isRecycled())
		{
			bitmapWorked.recycle();
			bitmapWorked=null;
		}
		image_preview.setImageBitmap(null);
	}

	/**
	 * Returns a new bitmap the size and config of bmp1 with bmp1 drawn at the origin and bmp2
	 * pasted at fixed pixel coordinates chosen by position and orientation. The coordinates do not
	 * depend on the image size. A combination matching none of the four branches returns a blank
	 * bitmap of that size, and any exception yields null.
	 */
	private Bitmap Overlay(Bitmap bmp1, Bitmap bmp2, String orientation, String position)
	{
		Bitmap bmOverlay =null;
		try
		{

			float density = getResources().getDisplayMetrics().density;

			bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
			Canvas canvas = new Canvas(bmOverlay);
			if (position.equalsIgnoreCase("up") && orientation.equalsIgnoreCase("horizontal"))
			{
				canvas.drawBitmap(bmp1, new Matrix(), null);
				canvas.drawBitmap(bmp2, 672, 30, null); //drawBitmap(bitmap_source,x_where_to_put_it,y_pos,paint)
			}
			else if (position.equalsIgnoreCase("down") && orientation.equalsIgnoreCase("horizontal"))
			{
				canvas.drawBitmap(bmp1, new Matrix(), null);
				canvas.drawBitmap(bmp2, 712, 430, null); //drawBitmap(bitmap_source,x_where_to_put_it,y_pos,paint)
			}
			else if (position.equalsIgnoreCase("up") && orientation.equalsIgnoreCase("vertical"))
			{
				canvas.drawBitmap(bmp1, new Matrix(), null);
				canvas.drawBitmap(bmp2, 387, 30, null); //drawBitmap(bitmap_source,x_where_to_put_it,y_pos,paint)
			}
			else if (position.equalsIgnoreCase("down") && orientation.equalsIgnoreCase("vertical"))
			{
				canvas.drawBitmap(bmp1, new Matrix(), null);
				canvas.drawBitmap(bmp2, 430, 722, null); //drawBitmap(bitmap_source,x_where_to_put_it,y_pos,paint)
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG, "Errore nel metodo Overlay (" + ex.toString() + ")");
			ex.printStackTrace();
			bmOverlay = null;
		}
		return bmOverlay;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results for other request codes are ignored. Failure or cancellation resets the selfie
		// toggle so the next click launches the camera again.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)
		{
			if (resultCode == RESULT_OK)
			{
				if (selfieUri != null)
				{
					Bitmap bitmap = BitmapFactory.decodeFile(selfieUri.getPath(), new BitmapFactory.Options());
					// extractThumbnail center-crops and scales to 150x150 and, with
					// OPTIONS_RECYCLE_INPUT, recycles the full-size decode itself.
					bitmapSelfie = ThumbnailUtils.extractThumbnail(bitmap, 150,150, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					if (bitmap != null)
						bitmap.recycle();

					try
					{
						// A missing EXIF tag returns -1, which is not NORMAL, so the block still
						// runs. With an unhandled value the matrix stays identity and createBitmap
						// only copies the thumbnail.
						int orientation = new ExifInterface(selfieUri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
						if (orientation != ExifInterface.ORIENTATION_NORMAL)
						{
							Matrix matrix = new Matrix();

							if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
							{
								matrix.postRotate(180);
							}
							else if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
							{
								matrix.postRotate(90);
							}
							else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
							{
								matrix.postRotate(270);
							}
							bitmapSelfie = Bitmap.createBitmap(bitmapSelfie, 0, 0, bitmapSelfie.getWidth(), bitmapSelfie.getHeight(), matrix, true);
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					// Listener is swapped here, but the selfie is stamped by onResume, which runs
					// after this callback when the activity returns to the foreground.
					if (bitmapSelfie != null)
					{
						btn_selfie.setOnClickListener(new SelfieNoListener());
						isSelfied = true;
					}
					else
					{
						isSelfied = false;
						btn_selfie.setSelected(false);
						btn_selfie.setOnClickListener(new SelfieYesListener());
					}
				}
				else
				{
					isSelfied = false;
					bitmapSelfie = null;
					btn_selfie.setSelected(false);
					btn_selfie.setOnClickListener(new SelfieYesListener());
				}
			}
			else
			{
				isSelfied = false;
				bitmapSelfie = null;
				btn_selfie.setSelected(false);
				btn_selfie.setOnClickListener(new SelfieYesListener());
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		ReleaseBitmaps();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				BackFunction();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


	/**
	 * Adds the QR overlay. The listener is removed first so repeated taps cannot run the work
	 * twice; on failure the flag is cleared and the "Yes" listener is reinstalled.
	 */
	private class QrcodeYesListener implements View.OnClickListener {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {

			try
			{
				btn_qr.setOnClickListener(null);
				isQRed = true;

				// QR bitmap is generated once, 190 pixels, from the encrypted qrCodeString, and
				// reused on later toggles until Erase clears it.
				if (bitmapQR == null)
				{
					float density = getResources().getDisplayMetrics().density;

					String _qrCodeString = QRCodeUtils.encrypt("<QR_CODE_KEY>", qrCodeString);

					qrCodeEncoder = new QRCodeEncoder(_qrCodeString, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 190);
					bitmapQR = qrCodeEncoder.encodeAsBitmapForPhoto(activity);
				}

				bitmapWorked = Overlay(bitmapWorked, bitmapQR, orientation, "up");
				image_preview.setImageBitmap(bitmapWorked);
				btn_qr.setOnClickListener(new QrcodeNoListener());
				btn_qr.setSelected(true);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				isQRed = false;
				btn_qr.setOnClickListener(new QrcodeYesListener());
			}
		}
	}

	/**
	 * Removes the QR overlay by restarting from the original and reapplying only the selfie, if
	 * that is enabled.
	 */
	private class QrcodeNoListener implements View.OnClickListener {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {

			btn_qr.setOnClickListener(null);
			isQRed = false;
			try
			{
				bitmapWorked = bitmapOriginal;

				if (isSelfied)
				{
					bitmapWorked = Overlay(bitmapWorked, bitmapSelfie, orientation, "down");
				}

				image_preview.setImageBitmap(bitmapWorked);
				btn_qr.setOnClickListener(new QrcodeYesListener());
				btn_qr.setSelected(false);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Marks the selfie as enabled before any capture. With no cached selfie, the button stays
	 * without a listener until onActivityResult installs one.
	 */
	private class SelfieYesListener implements View.OnClickListener {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {

			btn_selfie.setOnClickListener(null);
			btn_selfie.setSelected(true);
			isSelfied = true;

			if (bitmapSelfie == null)
			{
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				selfieUri = getOutputMediaFileUri(); // create a file to save the image
				intent.putExtra(MediaStore.EXTRA_OUTPUT, selfieUri); // set the image file name

				startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			}
			else
			{
				bitmapWorked = Overlay(bitmapWorked, bitmapSelfie, orientation, "down");
				image_preview.setImageBitmap(bitmapWorked);
				btn_selfie.setOnClickListener(new SelfieNoListener());
			}
		}
	}

	/**
	 * Mirror of QrcodeNoListener: restarts from the original and keeps only the QR overlay, if
	 * that is enabled.
	 */
	private class SelfieNoListener implements View.OnClickListener {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {

			btn_selfie.setOnClickListener(null);
			btn_selfie.setSelected(false);
			isSelfied = false;
			bitmapWorked = bitmapOriginal;

			if (isQRed)
			{
				bitmapWorked = Overlay(bitmapWorked, bitmapQR, orientation, "up");
			}

			image_preview.setImageBitmap(bitmapWorked);

			btn_selfie.setOnClickListener(new SelfieYesListener());

		}
	}

	/**
	 * Also drops the cached overlays, so the next QR tap regenerates the code and the next selfie
	 * tap launches the camera again.
	 */
	private class EraseListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			bitmapWorked = bitmapOriginal;
			image_preview.setImageBitmap(bitmapWorked);

			bitmapQR = null;
			isQRed = false;
			bitmapSelfie = null;
			isSelfied = false;

			btn_qr.setSelected(false);
			btn_selfie.setSelected(false);

			btn_qr.setOnClickListener(null);
			btn_selfie.setOnClickListener(null);

			btn_qr.setOnClickListener(new QrcodeYesListener());
			btn_selfie.setOnClickListener(new SelfieYesListener());


		}
	}

	private class PrintClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			PrintHelper photoPrinter = new PrintHelper(activity);
			// When system printing is available, the composited bitmap is scaled to fit the page.
			if(PrintHelper.systemSupportsPrint())
			{
				photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
				photoPrinter.printBitmap("Socialmatic", bitmapWorked);
			}
			else
			{
				// No system print support: save the photo as a JPEG and hand it to the print dialog
				Uri uriToPrint = getOutputMediaFileUri();

				FileOutputStream fos = null;

				try
				{
					fos = new FileOutputStream(new File(uriToPrint.getPath()));
					// Writes a full-quality JPEG to a new timestamped file under DCIM/Temp, then
					// passes that file URI with an image/jpeg type to PrintDialogActivity.
					bitmapWorked.compress(Bitmap.CompressFormat.JPEG, 100, fos);

					// Invio la foto alla stampante
					Intent print_intent = new Intent(activity, PrintDialogActivity.class);
					print_intent.putExtra("title", "Socialmatic");
					print_intent.setDataAndType(uriToPrint, "image/jpeg");
					startActivity(print_intent);

				} catch (FileNotFoundException e) {

					e.printStackTrace();
				}
				finally
				{
					try
					{
						if(fos!=null)
							fos.close();
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
					}
				}
			}
		}
	}

	private class ShareClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			ShareAction();

		}
	}

	/**
	 * Shares ph_uri, the source photo, rather than bitmapWorked, so overlays are not part of what
	 * is shared. Reuses the intent field.
	 */
	private void ShareAction()
	{
		intent = new Intent(this, SharePhotoActivity.class);
		intent.setData(ph_uri);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	private static Uri getOutputMediaFileUri(){
		return Uri.fromFile(getOutputMediaFile());
	}

	/**
	 * Returns null when the folder cannot be created. Names have one-second resolution, so two
	 * calls within the same second produce the same path.
	 */
	private static File getOutputMediaFile(){
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.
		File photoFile = null;

		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM), path_temp);

			/* Create the storage directory if it does not exist*/
		if (! mediaStorageDir.exists()){
			if (! mediaStorageDir.mkdirs()){
				Log.d("Socialmatic Mobile App", "failed to create directory"+ mediaStorageDir.getPath());
				return null;
			}
		}

			/* Create a media file name*/
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		photoFile = new File(mediaStorageDir.getPath() + File.separator
				+ timeStamp + ".jpg");

		return photoFile;
	}
}
