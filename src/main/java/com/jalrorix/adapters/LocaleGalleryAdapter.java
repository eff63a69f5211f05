/*
 * Lists the .jpg and .png files in the DCIM/Camera folder, sorted by FileSortByDate, as grid cells
 * that show the file name and a Picasso-loaded thumbnail. Either constructor runs the scan once.
 * If the Camera folder is absent, a dialog reports no photos and its close button finishes the
 * activity. Each cell's PicassoCropCallback receives the crop type and the caller label PL. When
 * that label is RegisterActivity, it also receives the step, profile and JSON values from the
 * longer constructor.
 */
package com.jalrorix.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorix.callbacks.PicassoCropCallback;
import com.jalrorix.listeners.NewCropListener;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.utilities.FileSortByDate;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * Name: LocaleGalleryAdapter
 * Description: Custom Adapter For Locale Photogallery
 *
 */

public class LocaleGalleryAdapter extends BaseAdapter {

	private Activity context;
	private List<Item> items = new ArrayList<Item>();
    private LayoutInflater inflater;
    private static final String path_camera = "Camera";
    private File[] mListFile;
    /**
     * Defaults to 5 and is changed only by the longer constructor; profile and json_string stay
     * null after the shorter one.
     */
    private int step = 5;
    private String profile;
    private String json_string;
    /**
     * Set only by the shorter constructor, for PL values SMListFragment, NewOffer or NewEvent;
     * each cell's callback receives it.
     */
    private boolean flag_new = false;
    private static final String TAG = "LocaleGalleryAdapter";
	private static final boolean DEBUG=true;
	/**
	 * Number of files found by the scan, equal to items.size() once construction ends.
	 */
	public int dim =0;
	/**
	 * Holds the PL label, not an Activity; getView compares it with RegisterActivity to choose the
	 * callback overload.
	 */
	private String activity;
	private String typeToCrop;
	private float density;
	
	/*    CONSTRUCTOR LOCALGALLERY ADAPTER
	 *    PARAMS:
	 *    -CONTEXT
	 *    -String TYPE TO CROP
	 *    -String PL 
	 */
	
	public LocaleGalleryAdapter(final Activity context, String typeToCrop, String PL) {
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
		this.typeToCrop = typeToCrop;
		activity = PL;
		// Resets the static value shared through NewCropListener before any of this gallery's
		// cells exist.
		NewCropListener.sUrl = null;
		inflater = LayoutInflater.from(context);
		if(PL.equals("SMListFragment") || PL.equals("NewOffer") ||  PL.equals("NewEvent") ){
			flag_new = true;
		}
		// The dialog appears only when the Camera folder is missing; an existing but empty folder
		// returns true and leaves a grid with no cells.
		if(!GetPhotoFromDisk()){ 
			final String message = context.getString(R.string.no_photo_in_album);
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        // Only the negative (close) button is set, so it is the only case handled; it
			        // finishes the calling activity.
			        case DialogInterface.BUTTON_NEGATIVE:
			        	context.finish();
			            break;
			        }
			    }
			};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(message).setNegativeButton(context.getString(R.string.close), dialogClickListener).show();
		}
	}
	
	/*    CONSTRUCTOR LOCALGALLERY ADAPTER
	 *    PARAMS:
	 *    - CONTEXT
	 *    - String TYPE TO CROP
	 *    - String PL 
	 *    - int STEP
	 *    - String PROFILE 
	 *    - String JSON STRING
	 */
	
	public LocaleGalleryAdapter(final Activity context, String typeToCrop, String PL, int step, String profile, String json_string) {
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
		this.typeToCrop = typeToCrop;
		activity = PL;
		this.step = step;
		this.profile = profile;
		this.json_string = json_string;
		NewCropListener.sUrl = null;
		inflater = LayoutInflater.from(context);
		if(!GetPhotoFromDisk()){ 
			final String message = context.getString(R.string.no_photo_in_album);
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_NEGATIVE:
			        	context.finish();
			            break;
			        }
			    }
			};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(message).setNegativeButton(context.getString(R.string.close), dialogClickListener).show();
		}
	}

	
	/*
	 * 
	 * Methods
	 * 
	 */
	
	private boolean GetPhotoFromDisk() {
		
		boolean result = false;
		File pathOriginal = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	     
		// Resolves to the Camera subfolder of the public DCIM directory; a plain file with that
		// name fails isDirectory just like a missing folder.
		File file = new File(pathOriginal, "/"+path_camera);
		if (file.isDirectory()) {
            mListFile = file.listFiles(new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    // The lower-cased name is tested, so IMG.JPG matches, while .jpeg and other
                    // extensions are left out.
                    return name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".png");
                }
            });
            // listFiles returns null on an I/O error; an empty array keeps the sort and the loop
            // working with 0 files.
            if (mListFile == null) {
                mListFile = new File[0];
            }

            Arrays.sort(mListFile, new FileSortByDate());
            dim = mListFile.length;
            
            // Items are added in sorted order, so grid position i shows mListFile[i].
            for (int i = 0; i < dim ; i++) {
            	items.add(new Item(mListFile[i].getAbsolutePath()));
            }
            result = true;
        }

		return result;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	
	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	
	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	//Inflating view

	@Override
	public View getView(final int i, View v, ViewGroup viewGroup) {
		
			View view = null;
			try {
		
			ViewHolder holder = null;

		
			// Only a new cell is inflated and given a holder; a recycled cell reuses the holder
			// from its tag.
			if(v == null){
				holder = new ViewHolder();
		
				view = inflater.inflate(R.layout.gridview_item,viewGroup, false);
				holder.img = (ImageView)view.findViewById(R.id.picture);
				// This id comes from the com.behance.sdk R class, so gridview_item must contain a
				// view with that id.
				holder.name = (TextView)view.findViewById(com.behance.sdk.R.id.text);
				holder.container_bg = (RelativeLayout) view.findViewById(R.id.container_bg);
				holder.pb = (ProgressBar) view.findViewById(R.id.photopicker_progressbar);
				view.setTag(holder);
			} else {
				view = v;
				holder = (ViewHolder)view.getTag();
			}
		
			final Item item = (Item)getItem(i);
			final File image_url = new File(item.absolutePath);	
			
			// Every call sets the text and starts a new image load, since the cell view may be new
			// or recycled even for the same position as the previous call.
			holder.name.setText(image_url.getName());
			String titolo = image_url.getName();
			
			// RegisterActivity gets the callback overload that also carries step, profile and
			// json_string, and other callers get the shorter one. Both calls use fit with
			// centerInside, which scales the image to the cell's measured size while keeping all
			// of it visible.
			if(activity.equals("RegisterActivity")){
				Picasso.with(context)
						.load(image_url)
						.noFade()
						.fit()
						.centerInside()
						.into(holder.img, new PicassoCropCallback(context, holder.img, holder.name, density, item.absolutePath, false , typeToCrop, activity, step, profile, json_string, titolo, holder.pb, flag_new));
			}
			else{
				Picasso.with(context)
						.load(image_url)
						.centerInside()
						.fit()
						.noFade()
						.into(holder.img, new PicassoCropCallback(context, holder.img, holder.name, density, item.absolutePath, false , typeToCrop, activity, titolo, holder.pb, flag_new));
			}
			
			
			return view;
			
		} catch ( Exception e ) {
			// On any exception the stack trace is printed and the exception is rethrown.
			if(DEBUG)Log.e(TAG, "Erroe nel getView "+e.toString());
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private class Item{
		/**
		 * Only the path is kept; getView builds a File from it on each bind.
		 */
		final String absolutePath;
		Item(String absolutePath){
			this.absolutePath = absolutePath;
		}
	}
	
	
	/**
	 * Stored as the cell view's tag so that recycled cells skip the findViewById lookups.
	 */
	static class ViewHolder
	{
		ImageView img;
		TextView  name;
		RelativeLayout container_bg;
		ProgressBar pb;
	}           
}
