package com.jalrorix.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;

/**
 * 
 * @brief Classe per gestire la trasformazione delle immagini da parte di
 *        picasso, adattando la dimensione dell'imageView a quella della
 *        bitmap scaricata più un padding
 * 
 */
public class PicassoTransformation implements Transformation
{
	//##################################################################################
	//##################################################################################
	//######################-- BLOCCO DEFINIZIONE OGGETTI --############################
	//##################################################################################
	//##################################################################################

	private static final boolean DEBUG = true;
	private static final String TAG = "PicassoTransformation";

	private static final int PADDING_DP = 10;

	/**
	 * This field is static, so every constructor call overwrites it and all instances use the
	 * pixel value from the latest Context.
	 */
	private static int padding = PADDING_DP;

	private Context contx = null;

	private ImageView img_view = null;

	private String orientation = "horizontal";

	//##################################################################################
	//##################################################################################
	//#################-- BLOCCO COSTRUTTORE E GESTORI EVENTI --########################
	//##################################################################################
	//##################################################################################	

	/**
	 * 
	 * @brief Costruttore della classe PicassoTransformation
	 * 
	 * @param [in] _contx Activity Padre
	 * @param [in] _img_view ImageView da trasformare, una volta scaricato il file
	 * @param [in] _orientation orientamento del controllo _img_view
	 * 
	 */
	public PicassoTransformation( Context _contx, ImageView _img_view, String _orientation )
	{
		// The ImageView is kept so that transform can resize it once the image has been
		// downloaded.
		this.contx = _contx;
		this.img_view = _img_view;
		this.orientation = _orientation;

		// Example: densityDpi 480 turns 10 dp into 30 px.
		padding = (int) Graphics.ConvertDpToPixel( PADDING_DP, this.contx );
	}

	//##################################################################################
	//##################################################################################
	//#################-- BLOCCO MAIN DELLA CLASSE PICASSO TRANSFORMATION --############
	//##################################################################################
	//##################################################################################

	@Override
	public String key()
	{
		//quando viene fatta la cache viene identificata tramite questa chiave delle risorse 
		//che è comune a tutte le immagini trasformate.
		return ( "transformation desiredWidth" );
	}

	/**
	 * 
	 * @brief Trasformazione della bitmap per picasso
	 * 
	 * Imposta larghezza e altezza dell'ImageView pari a quelle della bitmap più
	 * il padding; la bitmap viene restituita invariata
	 * 
	 * @param [in] source Bitmap da trasformare
	 * 
	 * @return source Bitmap ricevuta, anche in caso di errore
	 * 
	 */
	@Override
	public Bitmap transform( Bitmap source )
	{

		try
		{
			final int img_width = source.getWidth();
			final int img_height = source.getHeight();

			// Picasso runs transform on its worker thread, so the view is resized on the UI
			// thread. The padding is added once to each dimension, not per side. With 30 px
			// padding, a 200x100 bitmap sizes the view to 230x130.
			this.img_view.post( new Runnable()
			{
				@Override
				public void run()
				{
					if ( img_view.getLayoutParams() != null )
					{
						img_view.getLayoutParams().width = padding + img_width;
						img_view.getLayoutParams().height = padding + img_height;
						img_view.requestLayout();
					}
				}
			} );
		}
		catch ( Exception ex )
		{
			// Logging depends on DEBUG. The image still loads, at the view's current size.
			if ( PicassoTransformation.DEBUG )
			{
				Log.e( TAG, "Errore nel transform: " + ex.toString() );
			}
		}

		// The same source instance is returned unchanged, so only the view size is affected.
		return ( source );
	}
}
