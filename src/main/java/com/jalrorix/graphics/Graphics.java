package com.jalrorix.graphics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * @brief Classe con i metodi standard per gestire alcuni aspetti grafici delle
 *        Activity
 * 
 *        Questa classe è utile per manipolare le risorse grafiche in modo
 *        centralizzato.
 * 
 */
@SuppressLint("NewApi")
public class Graphics
{

	public static final String TAG = "Graphics";

	/**
	 * Context used for every resource, color and asset lookup in the instance methods, so it must
	 * be set before any of them runs.
	 */
	Context contx;

	/**
	 * 
	 * @brief Costruttore della classe Graphics
	 * 
	 * @param [in] _contx Context padre
	 * 
	 */
	public Graphics( Context _contx )
	{
		try
		{
			contx = _contx;
		}
		catch ( Exception e )
		{
			Log.e( TAG, "Errore nel costruttore(" + e.toString() + ")" );
		}
	}

	/**
	 * 
	 * @brief Metodo per modificare il font di una sola volta per un array di
	 *        viste
	 * 
	 * Associa un oggetto Typeface già creato a ogni vista (a differenza di
	 * SetFont, che lo crea dal file). Utile visto che la creazione di questo
	 * oggetto è molto costosa
	 * 
	 * @param [in] viste Viste da modificare
	 * @param [in] colore Id del colore da associare, -1 per non modificarlo
	 * @param [in] font Oggetto Typeface da associare
	 * @param [in] antialias "setpaint" o "getpaint" per abilitarlo, altrimenti viene disabilitato
	 * 
	 */
	public boolean SetFontRunOnce( View[] viste, int colore, Typeface font, String antialias )
	{
		// Returns true once the loop ends even if single views fail, because the per-view overload
		// catches and logs its own exceptions. An empty array also gives true.
		boolean bolRet = false;

		try
		{
			for ( View vista : viste )
			{
				this.SetFontRunOnce( vista, colore, font, antialias );
			}

			bolRet = true;
		}
		catch ( Exception e )
		{
			Log.e( TAG, "Errore nel metodo SetFontRunOnce (" + e.toString() + ")" );
		}

		return ( bolRet );
	}

	/**
	 * @brief Metodo per modificare il font di una sola volta per una vista
	 * 
	 *        Associa un oggetto Typeface già creato a una sola vista (a
	 *        differenza di SetFont, che lo crea dal file). Utile visto che la
	 *        creazione di questo oggetto è molto costosa
	 * 
	 * @param [in] vista
	 * @param [in] colore
	 * @param [in] font
	 * @param [in] antialias
	 * 
	 */

	@SuppressWarnings( "deprecation" )
	public boolean SetFontRunOnce( View vista, int colore, Typeface font, String antialias )
	{
		boolean bolRet = false;
		// This value is ORed into the current paint flags, so flags already set on the view are
		// kept.
		final int FILTER = Paint.SUBPIXEL_TEXT_FLAG;

		try
		{
			// Views that match none of these types are left untouched, and the method still
			// returns true.
			if ( vista instanceof TextView )
			{
				( (TextView) vista ).setTypeface( font );

				// Any antialias value other than the two keywords, null included, turns
				// antialiasing off.
				if ( "setpaint".equals( antialias ) )
				{
					( (TextView) vista ).setPaintFlags( ( (TextView) vista ).getPaintFlags() | FILTER );
				}
				else if ( "getpaint".equals( antialias ) )
				{
					( (TextView) vista ).getPaint().setAntiAlias( true );
				}
				else
				{
					( (TextView) vista ).getPaint().setAntiAlias( false );
				}

				// colore is a color resource id; -1 leaves the current text color as it is.
				if ( colore != -1 )
				{
					( (TextView) vista ).setTextColor( contx.getResources().getColor( colore ) );
				}
			}
			else if ( vista instanceof Button )
			{
				( (Button) vista ).setTypeface( font );

				if ( "setpaint".equals( antialias ) )
				{
					( (Button) vista ).setPaintFlags( ( (Button) vista ).getPaintFlags() | FILTER );
				}
				else if ( "getpaint".equals( antialias ) )
				{
					( (Button) vista ).getPaint().setAntiAlias( true );
				}
				else
				{
					( (Button) vista ).getPaint().setAntiAlias( false );
				}

				if ( colore != -1 )
				{
					( (Button) vista ).setTextColor( contx.getResources().getColor( colore ) );
				}
			}
			else if ( vista instanceof AutoCompleteTextView )
			{
				( (AutoCompleteTextView) vista ).setTypeface( font );
				if ( "setpaint".equals( antialias ) )
				{
					( (AutoCompleteTextView) vista ).setPaintFlags( ( (AutoCompleteTextView) vista ).getPaintFlags() | FILTER );
				}
				else if ( "getpaint".equals( antialias ) )
				{
					( (AutoCompleteTextView) vista ).getPaint().setAntiAlias( true );
				}
				else
				{
					( (AutoCompleteTextView) vista ).getPaint().setAntiAlias( false );
				}

				if ( colore != -1 )
				{
					( (AutoCompleteTextView) vista ).setTextColor( contx.getResources().getColor( colore ) );
				}
			}
			else if ( vista instanceof RadioButton )
			{
				( (RadioButton) vista ).setTypeface( font );
				if ( "setpaint".equals( antialias ) )
				{
					( (RadioButton) vista ).setPaintFlags( ( (RadioButton) vista ).getPaintFlags() | FILTER );
				}
				else if ( "getpaint".equals( antialias ) )
				{
					( (RadioButton) vista ).getPaint().setAntiAlias( true );
				}
				else
				{
					( (RadioButton) vista ).getPaint().setAntiAlias( false );
				}

				if ( colore != -1 )
				{
					( (RadioButton) vista ).setTextColor( contx.getResources().getColor( colore ) );
				}
			}

			bolRet = true;
		}
		catch ( Exception e )
		{
			Log.e( TAG, "Errore nel metodo SetFontRunOnce (" + e.toString() + ")" );
		}

		return ( bolRet );
	}

	/**
	 * Loads the Typeface from assets on every call and casts the view to TextView. A view of
	 * another type or a missing font file is caught and gives false.
	 */
	public boolean SetFont( View vista, int colore, String percorso_font, String antialias )
	{
		boolean bolRet = false;
		final int FILTER = Paint.SUBPIXEL_TEXT_FLAG;

		try
		{
			// The path is always prefixed with "fonts/", so "a.ttf" is read as "fonts/a.ttf".
			Typeface font = Typeface.createFromAsset( contx.getAssets(), "fonts/" + percorso_font );
			( (TextView) vista ).setTypeface( font );

			if ( "setpaint".equals( antialias ) )
			{
				( (TextView) vista ).setPaintFlags( ( (TextView) vista ).getPaintFlags() | FILTER );
			}
			else if ( "getpaint".equals( antialias ) )
			{
				( (TextView) vista ).getPaint().setAntiAlias( true );
			}
			else
			{
				( (TextView) vista ).getPaint().setAntiAlias( false );
			}

			if ( colore != -1 )
			{
				( (TextView) vista ).setTextColor( contx.getResources().getColor( colore ) );
			}

			bolRet = true;

		}
		catch ( Exception e )
		{
			Log.e( TAG, "Errore nel metodo SetFont (" + e.toString() + ")" );
		}

		return ( bolRet );
	}

	/**
	 * @brief Metodo per modificare il font per un array di viste
	 * 
	 *        Ogni vista dell'array viene trattata come TextView e associata al
	 *        file font specificato
	 * 
	 * @param [in] viste Viste da modificare
	 * @param [in] colore Eventuale colore da associare al font
	 * @param [in] percorso_font Posizione relativa del font nella cartella
	 *             Assets/fonts
	 * @param [in] antialias "setpaint" o "getpaint" per abilitarlo, altrimenti viene disabilitato
	 * 
	 */
	public boolean SetFont( View[] viste, int colore, String percorso_font, String antialias )
	{
		boolean bolRet = false;
		final int FILTER = Paint.SUBPIXEL_TEXT_FLAG;

		try
		{
			// The Typeface is created once and shared by every view in the array.
			Typeface font = Typeface.createFromAsset( contx.getAssets(), "fonts/" + percorso_font );

			//NB resta cosi perchè tutti ereditano da TextView!!
			for ( View vista : viste )
			{
				( (TextView) vista ).setTypeface( font );

				if ( colore != -1 )
				{
					( (TextView) vista ).setTextColor( contx.getResources().getColor( colore ) );
				}

				if ( "setpaint".equals( antialias ) )
				{
					( (TextView) vista ).setPaintFlags( ( (TextView) vista ).getPaintFlags() | FILTER );
				}
				else if ( "getpaint".equals( antialias ) )
				{
					( (TextView) vista ).getPaint().setAntiAlias( true );
				}
				else
				{
					( (TextView) vista ).getPaint().setAntiAlias( false );
				}
			}

			// If a view fails midway, the views before it keep the new font and color while the
			// method returns false.
			bolRet = true;
		}
		catch ( Exception e )
		{
			Log.e( TAG, "Errore nel metodo SetFont (" + e.toString() + ")" );
			bolRet = false;
		}

		return ( bolRet );
	}

	/**
	 * 
	 * @brief Metodo per impostare il colore dello sfondo di un item
	 * 
	 *        Lo sfondo dell'item (vista) deve essere un GradientDrawable, a cui
	 *        viene assegnato il colore fornito
	 * 
	 * @param [in] item vista da manipolare
	 * @param [in] color_id colore che si vuole dare alla vista
	 * 
	 */
	public boolean SetBackGround( View item, int color_id )
	{
		boolean bolRet = false;

		try
		{
			// When the background is null or not a GradientDrawable, the cast fails and false is
			// returned. The color is set on the view's own background drawable.
			GradientDrawable bg_shape_login = (GradientDrawable) item.getBackground().mutate();
			bg_shape_login.setColor( contx.getResources().getColor( color_id ) );

			bolRet = true;
		}
		catch ( Exception e )
		{
			Log.e( TAG, "Errore nel metodo GradientBackgroundColor (" + e.toString() + ")" );
		}
		return ( bolRet );
	}

	/**
	 * 
	 * @brief Metodo per impostare uno sfondo ad un item
	 * 
	 *        Con questo metodo si potranno modificare tutte le viste che
	 *        eredidano da View dando la possibilità di modificare uno sfondo di
	 *        un item
	 * 
	 * @param [in] item
	 * @param [in] def_drawable_id
	 */
	public boolean SetBackGroundXml( View item, int def_drawable_id )
	{
		boolean bolRet = false;

		try
		{

			@SuppressWarnings( "deprecation" )
			Drawable drawable = contx.getResources().getDrawable( def_drawable_id );
			// Replaces any background the view already has.
			item.setBackgroundDrawable( drawable );

			bolRet = true;
		}
		catch ( Exception e )
		{
			Log.e( TAG, "Errore nel metodo GradientBackgroundXml (" + e.toString() + ")" );
		}

		return ( bolRet );
	}

	/**
	 * <h1>Metodo per ritornare il bitmap scalato nel formato specificato</h1>
	 * <p>
	 * Impostando true nell'attributo BitmapFactory.Options.inJustDecodeBounds
	 * l'immagine non e' caricata nella memoria ma si estraggono le sue
	 * dimensioni nell'oggetto BitmapFactory.Options.outWidth per la larghezza e
	 * BitmapFactory.Options.outHeight per l'altezza; poi l'immagine viene
	 * decodificata con il fattore di scala calcolato.
	 * </p>
	 * 
	 * @param [in] res : risorsa di tipo Resources
	 * @param [in] resId : risorsa di tipo Drawable
	 * @param [in] reqWidth : larghezza da richiedere
	 * @param [in] reqHeight : altezza da richiedere
	 * @return Bitmap nello specified sample size, null in caso di errore
	 */
	public static Bitmap DecodeBitmapFromResource( Resources res, int resId, int reqWidth, int reqHeight )
	{
		// The same resource is read twice. The first pass reads only outWidth and outHeight, and
		// the second decodes the pixels at the computed sample size. The result is null if
		// decoding throws.
		Bitmap bmp = null;
		try
		{
			// imposto il metodo in modo da non caricare il bitmap in memoria per
			// risparmiare risorse
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// in questo modo si leggono solo le dimensioni, senza caricare i pixel
			options.inJustDecodeBounds = true;
			// elabora
			BitmapFactory.decodeResource( res, resId, options );

			// calcolo il fattore di scale
			options.inSampleSize = Graphics.CalculateInSampleSize( options, reqWidth, reqHeight );

			// decodifica completa
			options.inJustDecodeBounds = false;
			// elaboro il bitmap
			bmp = BitmapFactory.decodeResource( res, resId, options );

		}
		catch ( Exception e )
		{
			Log.e( TAG, "Errore nel metodo DecodeBitmapFromResource (" + e.toString() + ")" );
		}
		return bmp;
	}

	/**
	 * 
	 * @brief Metodo per convertire un Uri che contenga una foto scattata con la fotocamera che ritorna il bitmap correttamente orientato con una certa larghezza mantendendo
	 * la proporzione dell'altezza
	 * 
	 * @param [in] context : Context dell'Activity padre
	 * @param [in] photoUri : Uri della foto
	 * @param [in] max_image_dimension : intero per indicare la nuova dimensione della immagine
	 * 
	 * @return Bitmap scalato, null in caso di errore
	 * 
	 */
	public static Bitmap GetCorrectlyOrientedImage( Context context, Uri photoUri, int max_image_dimension ) throws IOException
	{
		// Only IOException is caught in this method, so other exceptions reach the caller.
		Bitmap bitmap_scalato = null;
		try
		{
			//apro l'inputStream
			InputStream is = context.getContentResolver().openInputStream( photoUri );

			//definisco le opzioni per l'apertura, imposto il parametro che non necessita di ritornare il bitmap nel processo di apertura dell'immagine
			BitmapFactory.Options dbo = new BitmapFactory.Options();
			dbo.inJustDecodeBounds = true;

			// This pass reads bounds only. The stream is then closed and a fresh one is opened for
			// the pixel decode below.
			BitmapFactory.decodeStream( is, null, dbo );
			is.close();

			//recupero l'orientamento
			int rotatedWidth, rotatedHeight;
			// 0 and -1 (unreadable) both skip the rotation further down. Only 90 and 270 swap the
			// width and height used for scaling.
			int orientation = GetOrientation( context, photoUri );

			if ( orientation == 90 || orientation == 270 )
			{
				rotatedWidth = dbo.outHeight;
				rotatedHeight = dbo.outWidth;
			}
			else
			{
				rotatedWidth = dbo.outWidth;
				rotatedHeight = dbo.outHeight;
			}

			Bitmap srcBitmap;
			is = context.getContentResolver().openInputStream( photoUri );
			// The check uses the dimensions after rotation. For example, a stored 3000x4000 image
			// with orientation 90 is measured as 4000x3000.
			if ( rotatedWidth > max_image_dimension || rotatedHeight > max_image_dimension )
			{
				float widthRatio = (float) rotatedWidth / (float) max_image_dimension;
				float heightRatio = (float) rotatedHeight / (float) max_image_dimension;
				float maxRatio = Math.max( widthRatio, heightRatio );

				// Create the bitmap from file
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The ratio is truncated. With a longest side of 4000 and max_image_dimension
				// 1024, the ratio 3.9 gives a sample size of 3. Any ratio below 2 gives 1, so no
				// subsampling happens.
				options.inSampleSize = (int) maxRatio;
				srcBitmap = BitmapFactory.decodeStream( is, null, options );
			}
			else
			{
				srcBitmap = BitmapFactory.decodeStream( is );
			}
			is.close();

			// Se è necessario ruotare l'immagine per l'orientamento corretto
			if ( orientation > 0 )
			{
				Matrix matrix = new Matrix();
				matrix.postRotate( orientation );

				// Rotates the already subsampled bitmap, with filtering enabled.
				bitmap_scalato = Bitmap.createBitmap( srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true );
			}
			else
			{
				// l'immagine non necessita di rotazione
				bitmap_scalato = srcBitmap;
			}
		}
		catch ( IOException e )
		{
			Log.e( TAG, "Errore nel metodo GetCorrectlyOrientedImage (" + e.toString() + ")" );
		}
		return ( bitmap_scalato );
	}

	/**
	 * 
	 * @brief Metodo per convertire un Uri che contenga una foto in un bitmap scalato alla dimensione massima indicata
	 * e sempre ruotato di 90 gradi
	 * 
	 * @param [in] context : Context dell'Activity padre
	 * @param [in] photoUri : Uri della foto
	 * @param [in] max_image_dimension : intero per indicare la nuova dimensione della immagine
	 * 
	 * @return Bitmap scalato, null in caso di errore
	 * 
	 */
	public static Bitmap GetImage( Context context, Uri photoUri, int max_image_dimension ) throws IOException
	{
		Bitmap bitmap_scalato = null;
		try
		{

			//apro l'inputStream
			InputStream is = context.getContentResolver().openInputStream( photoUri );

			//definisco le opzioni per l'apertura, imposto il parametro che non necessita di ritornare il bitmap nel processo di apertura dell'immagine
			BitmapFactory.Options dbo = new BitmapFactory.Options();
			dbo.inJustDecodeBounds = true;

			BitmapFactory.decodeStream( is, null, dbo );
			is.close();

			// orientamento fisso a 90 gradi: larghezza e altezza sono scambiate
			int rotatedWidth, rotatedHeight;
			// The rotation is fixed, so the image is always turned by 90 degrees whatever its
			// stored orientation. Width and height are swapped before scaling for the same reason.
			int orientation = 90;

			rotatedWidth = dbo.outHeight;
			rotatedHeight = dbo.outWidth;

			Bitmap srcBitmap;
			is = context.getContentResolver().openInputStream( photoUri );
			if ( rotatedWidth > max_image_dimension || rotatedHeight > max_image_dimension )
			{
				float widthRatio = (float) rotatedWidth / (float) max_image_dimension;
				float heightRatio = (float) rotatedHeight / (float) max_image_dimension;
				float maxRatio = Math.max( widthRatio, heightRatio );

				// Create the bitmap from file
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = (int) maxRatio;
				srcBitmap = BitmapFactory.decodeStream( is, null, options );
			}
			else
			{
				srcBitmap = BitmapFactory.decodeStream( is );
			}
			is.close();

			// Se è necessario ruotare l'immagine per l'orientamento corretto
			if ( srcBitmap != null && orientation > 0 )
			{
				Matrix matrix = new Matrix();
				matrix.postRotate( orientation );

				bitmap_scalato = Bitmap.createBitmap( srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true );
			}
			else
			{
				// l'immagine non necessita di rotazione
				bitmap_scalato = srcBitmap;
			}
		}
		catch ( IOException e )
		{
			Log.e( TAG, "Errore nel metodo GetCorrectlyOrientedImage (" + e.toString() + ")" );
		}
		return ( bitmap_scalato );
	}

	/**
	 * <h1>Metodo per modificare le unita' di dimensione da dp in pixel</h1>
	 * <p>
	 * Calcolo dei pixel per un dispositivo in base alla densita' dello
	 * schermo. la formula usata e' (px) pixels = (dp) * (densityDpi / 160).
	 * </p>
	 * 
	 * @param [in] dp : valore dp input
	 * @param [in] Context : risorsa contesto
	 * @return pixel calcolati
	 * 
	 */
	public static float ConvertDpToPixel( float dp, Context context )
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Example: densityDpi 480 gives a factor of 3, so 10 dp become 30 px.
		float px = dp * ( metrics.densityDpi / 160f );
		return px;
	}

	/**
	 * <h1>Metodo per modificare le unita' di dimensione da pixel in dp</h1>
	 * <p>
	 * Vedi {@link #ConvertDpToPixel}
	 * </p>
	 * 
	 * @param [in] px : valore px input
	 * @param [in] Context : risorsa contesto
	 * @return dp calcolati
	 * 
	 */
	public static float ConvertPixelsToDp( float px, Context context )
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of ConvertDpToPixel. At densityDpi 240, 30 px become 20 dp.
		float dp = px / ( metrics.densityDpi / 160f );
		return dp;
	}

	/**
	 * @brief Get the orientation of the given image
	 * 
	 * Reads the orientation column of the image through the content resolver
	 * 
	 * @param [in] context Activity Context
	 * @param [in] photoUri Image Uri
	 * @return orientation in degrees, or -1 if it cannot be read
	 * 
	 */
	private static int GetOrientation( Context context, Uri photoUri )
	{
		int orientation_found = -1;
		try
		{
			Cursor cursor = context.getContentResolver().query( photoUri,
					new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null );

			try
			{
				// Zero rows and several rows are both treated as unreadable.
				if ( cursor.getCount() != 1 )
				{
					orientation_found = -1;
				}
				else
				{
					cursor.moveToFirst();
					orientation_found = cursor.getInt( 0 );
				}
			}
			finally
			{
				// A null cursor already fails at getCount above. That exception reaches the outer
				// catch and yields -1.
				if ( cursor != null )
				{
					cursor.close();
				}
			}
		}
		catch ( Exception e )
		{
			Log.e( TAG, "Errore nel metodo DecodeBitmapFromResource (" + e.toString() + ")" );
			orientation_found = -1;
		}
		return ( orientation_found );
	}

	/**
	 * <h1>Metodo per calcolare il fattore di scala per il bitmap considerando la
	 * dimensione richiesta</h1>
	 * 
	 * @param [in] options : {@link android.graphics.BitmapFactory.Options}
	 * @param [in] reqWidth : larghezza richiesta
	 * @param [in] reqHeight : altezza richiesta
	 * @return fattore di scala (potenza di 2), -1 in caso di errore
	 */
	public static int CalculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight )
	{
		// -1 is returned only if reading the options throws, for example when options is null.
		int inSampleSize = -1;
		try
		{
			// raw height and width image
			int height = options.outHeight;
			int width = options.outWidth;
			inSampleSize = 1;

			// If neither side exceeds the request, the result stays 1.
			if ( height > reqHeight || width > reqWidth )
			{

				final int halfHeight = height / 2;
				final int halfWidth = width / 2;

				// Doubles only while both halves still exceed the request, so each decoded side
				// stays at least as large as requested. Example: 2000x1500 with 500x500 requested
				// gives halves of 1000x750. The loop doubles from 1 to 2, then stops because 500
				// is not greater than 500, so the result is 2 and the decode is 1000x750.
				while ( ( halfHeight / inSampleSize ) > reqHeight && ( halfWidth / inSampleSize ) > reqWidth )
				{
					inSampleSize *= 2;
				}
			}
		}
		catch ( Exception e )
		{
			Log.e( TAG, "Errore nel metodo CalculateInSampleSize (" + e.toString() + ")" );
			inSampleSize = -1;
		}
		return inSampleSize;
	}

	// abbrevia un numero in forma di stringa con i suffissi K (migliaia) e M (milioni)
	public final String manageNum( String input1 )
	{
		// Only the string length is used. Lengths 4 to 6 become thousands, 7 and 8 become
		// millions, and anything else is returned unchanged. Digits are cut, not rounded: "1999"
		// becomes "1K", "12345" becomes "12K", and "1234567" becomes "1M". A null input throws.
		String coolNumStr = input1;

		if ( input1.length() == 4 )
		{
			coolNumStr = input1.substring( 0, 1 ) + "K";
		}
		else if ( input1.length() == 5 )
		{
			coolNumStr = input1.substring( 0, 2 ) + "K";
		}
		else if ( input1.length() == 6 )
		{
			coolNumStr = input1.substring( 0, 3 ) + "K";
		}
		else if ( input1.length() == 7 )
		{
			coolNumStr = input1.substring( 0, 1 ) + "M";
		}
		else if ( input1.length() == 8 )
		{
			coolNumStr = input1.substring( 0, 2 ) + "M";
		}

		return coolNumStr;
	}

}
