package com.jalrorix.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrorix.cropper.CropperActivity;
import com.jalrorix.device.DeviceSM;
import com.jalrorix.event.NewEvent;
import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Photo;
import com.jalrorix.interfaces.Result;
import com.jalrorix.messages.ConversationDetailsView;
import com.jalrorix.offers.NewOffer;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.user.User;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Picks a photo from the user's own album on the server and hands it to the caller named by the
 * ACTIVITY extra, either as a result, by starting that screen, or through the cropper.
 */
public class SMGallery extends ActionBarActivity implements WebService.WebServiceCallbackInterface  {


	/*
	 * Questa activity mostra la galleria fotografica di socialMatic, questa è utilizzata come per aggiungere una immagine ad un oggetto suo (un evento, un verbale...)
	 * 
	 * activityCall, questo parametro è passato all'activity e serve per sapere il chiamante
	 * typeCrop, stesso discorso di activityCall
	 * canAviary, è un parametro che può essere passato all'activity su cui appoggiarsi per decidere se utilizzare o meno Aviary
	 */
	
	public static final String ACTIVITY = "ACTIVITY";													//Chiave Activity
	private final String TAG = "SMGallery";																//tag per il log
	private final boolean DEBUG = true;																	//flag di debug
	private final String TYPE_TO_CROP = "TYPE_TO_CROP"; 												//Chiave Type_To_Crop
	private final String IS_URL = "IS_URL";																//Chiave Is_URL
	private final String CAN_AVIARY = "CanAviary";														//Chiave CanAviary 
	private final String NUMBER_PHOTO_SHOWED = "150"; 													//numero di foto richieste per ogni chiamata al web service
	private SMGallery contx;																			//l'activity richiedente la galleria fotografica di socialMatic
	private ArrayList<ItemPhotoAlbum> items = new ArrayList<ItemPhotoAlbum>();							//L'arraylist contenente le foto ricevute dal web service
	/**
	 * Paging offset sent as numOfReceived. It grows by each accepted reply's size and goes back to
	 * 0 whenever the filter changes.
	 */
	private int numOfReceived = 0;
	private RelativeLayout progressBarSMLocale; 	// barra di caricamento
	private RelativeLayout boxSearchSmGallery; 	// box di ricerca
	private int dim_thumb = 120; 														//dimensioni della thumb
	private int colonne = 4; 															//colonne della gridView per la visualizzazione dei thumbnails
	private FileAdapter adapter;																		//l'adapter utilizzato per la gridView per la visualizzazione dei thumbnails
	private GridView gridView; 																			//la gridView per la visualizzazione dei thumbnails
	private Activity activity = null; 																	//riferimento a questa activity
	private String activityCall=""; 																	//il nome dell'activity chiamante
	private boolean canAviary=false; 																	//se usare Aviary oppure no per il crop
	private String typeCrop="";
	private ImageView imgView; 																			//l'imageView dell'elemento selezionato
	private ProgressBar pb; 																			//il progressBar utilizzato per il caricamento dell'immagine
	private EditText searchPhotosFilter;
	private Toast toast; 
	private ActionBar actionBar;
	private Photo[] photoArr;																		//la variabile JSON di ritorno dalla chiamata
	private RelativeLayout progressBar;																//progress bar da mostrare durante il caricamento
	private TextView noItemsTextView;																//testo di info (nessun elemento trovato etc)
	private TextView noItemsTextViewPhotoTitleSearch;
	private String sUrl = null;
	private String sPhotoID = null;
	
	/**
	 * True while no album request is pending. GetPhotoFromWS clears it and OnWSRequestComplete
	 * sets it again, so at most one request runs at a time.
	 */
	private boolean canLoadFlag = true;
	/**
	 * Search text when the pending request was sent. The reply handler compares it with the
	 * current text to spot edits typed in the meantime.
	 */
	private String currText = "";
	private Toolbar my_toolbar;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.activity = this;
        this.contx = this;
        String titolo = getResources().getString(R.string.socialmatic_gallery);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) 
        {
        	Intent i = getIntent();
        	
        	String tmp_aviary=i.getStringExtra(CAN_AVIARY);
        	// Any value of the extra turns Aviary on. Only its presence is checked.
        	if(tmp_aviary!=null) this.canAviary=true;
			String tmpActivityCall = i.getStringExtra(ACTIVITY);
        	if(tmpActivityCall!=null) {
	        	this.activityCall=i.getStringExtra(ACTIVITY);

	        	// TYPE_TO_CROP is read only when ACTIVITY is also present.
	        	if(i.hasExtra(TYPE_TO_CROP)){
	        		this.typeCrop=i.getStringExtra(TYPE_TO_CROP);
	        	}
        	}
        }
        
        
        setContentView(R.layout._fragment_my_gallery);
        
        /**** TOOL BAR ****/
		my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		progressBarSMLocale = (RelativeLayout) findViewById(R.id.progressBarSMLocale);
		progressBarSMLocale.setVisibility(View.GONE);
		boxSearchSmGallery = (RelativeLayout) findViewById(R.id.boxSearchSmGallery);
		boxSearchSmGallery.setVisibility(View.VISIBLE);
		progressBar = (RelativeLayout) findViewById(R.id.progressBar);	
		progressBar.setVisibility(View.VISIBLE);
    	
		
		searchPhotosFilter = (EditText) findViewById(R.id.searchPhotosFilter);
		
		searchPhotosFilter.addTextChangedListener(new TextWatcher() {
	
			   public void afterTextChanged(Editable s) {
				   // A new filter starts from an empty list at offset 0. If a request is still
				   // pending, the call below does nothing, and the reply handler issues the reload
				   // once it sees the changed text.
				   numOfReceived = 0;
				   photoArr = null;
				   
				   items.clear();
				   adapter.notifyDataSetChanged();

				   progressBar.setVisibility(View.VISIBLE);
				   noItemsTextViewPhotoTitleSearch.setVisibility(View.GONE);
				   GetPhotoFromWS();
			   }
			   
			   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				   if(DEBUG) Log.d(TAG, "before");
				   noItemsTextViewPhotoTitleSearch.setVisibility(View.GONE);
			   }
			   
			   public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				   if(DEBUG) Log.d(TAG, "ontext");
				   noItemsTextViewPhotoTitleSearch.setVisibility(View.GONE);
		   	   }
		  });
		

		
		setSupportActionBar(my_toolbar);
		if(this.my_toolbar!=null){
			this.my_toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector);
			getSupportActionBar().setTitle(titolo);
		}
		
        
        actionBar = getSupportActionBar();
		
        // Must run before the first request, because the reply handler uses the adapter and the
        // text views set up there.
        setupViews(); // inizializzazione degli elementi della vista
        GetPhotoFromWS();
    }
    
    private void GetPhotoFromWS(){
    	try{
    		// Calls made while a request is pending are dropped, not queued.
    		if(canLoadFlag){
	    		canLoadFlag = false;
	    		currText = searchPhotosFilter.getText().toString();
	    		
	    		if(DEBUG) Log.d(TAG, "GetPhotoFromWS");
				String auth_token =  User.GetDataWithKeyAndEncrypt(this,"SocialMatic_AuthToken");
				String user_id =  User.GetDataWithKeyAndEncrypt(this,"SocialMatic_userId");
	    		String device_id =  User.GetDataWithKeyAndEncrypt(this,"");
				
				WebService ws = new WebService(this,this,null,false);
				String url = this.getString(R.string.socialmatic_base_url) + this.getString(R.string.get_album_url); // costruzione dell'url appoggiandosi a quello predefinito di webservice
	
				DeviceSM d1 = new DeviceSM(this);
				if (device_id.equals("") && d1.GetDeviceID())
					device_id = d1.device_id;
				
				// Only the title filter is URL-encoded, as UTF-8. user_id is sent both as the
				// caller and as the album owner.
				url+="?deviceID="+device_id+"&userID="+user_id+"&authtoken="+auth_token+"&albumOwnerID="+user_id+"&numOfPhoto="+NUMBER_PHOTO_SHOWED+"&numOfReceived="+numOfReceived+"&title_filter="+URLEncoder.encode(searchPhotosFilter.getText().toString(),"UTF-8");
				ws.SetActionType("Get_AlbumPhoto_Request"); // impostiamo l'action type sul webservice
				ws.execute(new String[]{url,"GET"}); // eseguiamo
				
				if(DEBUG){
					// solo l'indirizzo, senza i parametri con il token
					Log.d(TAG, url.substring(0, url.indexOf('?')));
				}
    		}
		}catch(Exception e){
			if(DEBUG) Log.e(TAG,e.toString());
		}

    }
	@Override
	public void OnWSRequestComplete(Result res, int status, String action) {
		
		
		try
		{
			if(DEBUG) Log.d(TAG, "OnWSRequestComplete (stato: "+status+",action: "+action+")");
			// 404 means the search found nothing.
			if(status==404){// se non ci sono oggetti nella ricerca, visualizza la dicitura "nessun oggetto trovato"
				noItemsTextView.setVisibility(View.VISIBLE);
			}else{
				int len=0; // lunghezza di default
	
				noItemsTextViewPhotoTitleSearch.setVisibility(View.GONE);
				
				// len is the size of the previous reply. A reply is shown only if it holds more
				// photos than that one, e.g. a first reply of 150 against 0 is added and the
				// offset becomes 150.
				if(photoArr!=null)
					len = photoArr.length; // prende la lunghezza della variabile di ritorno JSOn
				
				photoArr = res.photos_detail.photo; // assegna il valore di ritorno ad una variabile
						
				int dim = photoArr.length; // prende la dimensione
				if(dim>len){
					CreatePhotoListView(dim);
					numOfReceived += dim;
					noItemsTextView.setVisibility(View.GONE);
					noItemsTextViewPhotoTitleSearch.setVisibility(View.GONE);
				}else{
					// The reply added nothing, so the "no photo with this title" text is shown.
					noItemsTextViewPhotoTitleSearch.setVisibility(View.VISIBLE);
				}
			}
			// Reached after both branches, so the loader is hidden and loading re-enabled even on
			// 404.
			progressBar.setVisibility(View.GONE);
			canLoadFlag = true;
			// The filter text changed while the request was pending. That reply is dropped and a
			// fresh search is sent for the current text.
			if(!currText.equals(searchPhotosFilter.getText().toString())){
				numOfReceived = 0;
				photoArr = null;
				
				items.clear();
				adapter.notifyDataSetChanged();
	
				progressBar.setVisibility(View.VISIBLE);
				noItemsTextViewPhotoTitleSearch.setVisibility(View.GONE);
				
				GetPhotoFromWS();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			progressBar.setVisibility(View.GONE);
			canLoadFlag = true;
		}
		
	}
	private void CreatePhotoListView(int dim){
		try
		{
			if(DEBUG) Log.d(TAG, "CreatePhotoListView (dim: "+dim+")");

			for(int i = 0;i<dim;i++){// un ciclo con dimensione della lista restituita;
				
				String currUrlThumb = (String) photoArr[i].photo_url_thumb;
				String currUrlOriginal = (String) photoArr[i].photo_url;
				String PhotoId = photoArr[i].photo_id;
				// Thumbnail URLs are switched to http. A null field in any photo ends the loop
				// through the catch, keeping the items already added but skipping the notify
				// below.
				items.add(new ItemPhotoAlbum(currUrlThumb.replace("https:", "http:"), photoArr[i].photo_description,currUrlOriginal,PhotoId,photoArr[i].image_orientation.toString()));
			}
			adapter.notifyDataSetChanged();
		}catch(Exception ex){
			if(DEBUG) Log.e(TAG,"Errore in CreatePhotoListView "+ex.toString());
		}
	}
		

	/****

	 * Visualizza i files 

	 ****/
	private void setupViews() {


		
		gridView = (GridView) findViewById(R.id.gridview);
		
		gridView.setOnItemClickListener(new fileListener()); 
		adapter = new FileAdapter(getApplicationContext());
		gridView.setAdapter(adapter); 
		gridView.setNumColumns(colonne);

		progressBar = (RelativeLayout) findViewById(R.id.progressBar);
		noItemsTextView = (TextView)findViewById(R.id.noItemsTextView);
		noItemsTextView.setText(Html.fromHtml((String)noItemsTextView.getText()));
		noItemsTextViewPhotoTitleSearch = (TextView)findViewById(R.id.noItemsTextViewPhotoTitleSearch);
		

	}

	/**
	 * Landscape shows 8 columns and portrait 4. Setting the adapter again rebuilds the grid with
	 * the new count.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); //
		if(DEBUG) Log.i(TAG,"onConfigurationChanged ");

		gridView = (GridView) findViewById(R.id.gridview); 
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			colonne = 8;
		} else {
			colonne = 4;
		}
		gridView.setNumColumns(colonne);
		gridView.setAdapter(adapter);
	}

	private static class ViewHolder
	{
		ImageView img;
		TextView name;
		ProgressBar pb;
		RelativeLayout container_bg;
	}

	public class FileAdapter extends BaseAdapter 
	{
		private LayoutInflater inflater;

		public FileAdapter(Context context) 
		{
			inflater = LayoutInflater.from(context); 
		}

		public int getCount() 
		{
			return items.size();
		}

		public Object getItem(int position) 
		{
			return items.get(position);
		}

		public long getItemId(int position) 
		{
			// The id is the position, since items has no stable key.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ItemPhotoAlbum item = items.get(position);   
			ViewHolder holder;

			if (convertView == null) 
			{
				holder = new ViewHolder(); 

				convertView = inflater.inflate( R.layout.gridview_item, parent, false);

				holder.img = (ImageView) convertView.findViewById(R.id.picture);
				holder.name = (TextView) convertView.findViewById(com.behance.sdk.R.id.text );
				holder.container_bg = (RelativeLayout) convertView.findViewById(R.id.container_bg);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.photopicker_progressbar);

			} 
			else
			{ 

				// A recycled view is blanked first, so its old picture does not show while the new
				// one loads.
				holder = (ViewHolder) convertView.getTag();
				holder.img.setImageResource(android.R.color.transparent); 
			}
			if(DEBUG) Log.d(TAG,items.get(position).urlOriginal);
			
			String titolo = item.photoTitle;								//titolo dell'immagine

			String image_url = item.urlOriginal;
			image_url.replace("https:", "http:");
			holder.name.setText(titolo); // imposta il testo

			// The tag is set on every call, so a recycled view always carries its holder.
			convertView.setTag(holder);
			
			
			Picasso.with(contx).load(image_url).fit().centerCrop().noFade().into(holder.img);
			holder.img.setPadding(0, 1, 1, 1);

			return convertView;
		} 
	}
	/**** 
	
	 * Classe che definisce un elemento nell'album 

	 ****/
	public class ItemPhotoAlbum {
		public final String absolutePath; // path assoluto
		public final String orientation; 
		public final String photoTitle;
		public final String urlOriginal;
		public final String photo_id;
		
		public ItemPhotoAlbum(String thumnail, String photoTitle, String urlOriginal,String photo_id,String orientation) 
		{
			this.absolutePath = thumnail;
			this.photoTitle = photoTitle;
			this.urlOriginal = urlOriginal; 
			this.photo_id = photo_id; 
			this.orientation = orientation; 
		} 
	} 
	/**** 
	
	 * Listener che permette di selezionare un file dalla gridview 

	 ****/
	private class fileListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


			ItemPhotoAlbum item = items.get(position);   
			String titolo =  item.photoTitle;
			String url =  item.urlOriginal;
			
			// Relies on the item layout having the picture as child 0 and the progress bar as
			// child 1. Any other order makes these casts throw.
			imgView = (ImageView)((ViewGroup) view).getChildAt(0);
			pb = (ProgressBar)((ViewGroup) view).getChildAt(1);

			if(DEBUG) Log.i(TAG,"onClick");

			if(pb!=null && imgView!=null)
			{
				// Alpha is on a 0–255 scale, so 180 is about 70% opaque. onResume restores 255 and
				// hides the bar.
				imgView.setAlpha(180);
				pb.setVisibility(View.VISIBLE);
			}

			//**** controllo l'activity chiamante e faccio partire l'activity relativa ***//

			if(activityCall.equals("NewOffer")){
				openIntent(NewOffer.class,item);

			}else if(activityCall.equals("NewEvent")){
				openIntent(NewEvent.class,item);

				
			}else if(activityCall.equalsIgnoreCase(ConversationDetailsView.CONVERSATION_DETAILS_VIEW)){ //controllo se l'intent in chiamata è da 'ConversationDetails' o da 'NewMessage' 
				// Message callers get the full URL, id and orientation back as a result, and the
				// gallery closes.
				Intent i=new Intent();
				sUrl = item.urlOriginal;
				sPhotoID = item.photo_id;
				i.putExtra("ImageURL",sUrl.toString());
				i.putExtra("PhotoID",String.valueOf(sPhotoID));
				i.putExtra("orientation",item.orientation);
				
				setResult(RESULT_OK, i);
				finish();
				
			}else if(activityCall.equalsIgnoreCase("NEW_MESSAGE_VIEW")){
				Intent i=new Intent();
				sUrl = item.urlOriginal;
				sPhotoID = item.photo_id;
				i.putExtra("ImageURL",sUrl.toString());
				i.putExtra("PhotoID",String.valueOf(sPhotoID));
				i.putExtra("orientation",item.orientation);
				
				setResult(RESULT_OK, i);
				finish();
			
				
			}else if(activityCall.equals("EVENT_DETAILS_ACTIVITY")){
				// Event details needs only the photo id.
				Intent i=new Intent();
				sPhotoID = item.photo_id;
				i.putExtra("PhotoID",String.valueOf(sPhotoID));
				
				setResult(RESULT_OK, i);
				finish();
				
				
			}else{
				// Any other caller goes through the cropper. The caller and crop type are passed
				// on so the cropper knows where to return.
				Intent i1 = new Intent(activity, CropperActivity.class);
				i1.putExtra("ImageURI", url);
				i1.putExtra("titolo",titolo);
				i1.putExtra("ACTIVITY",activityCall);
				i1.putExtra("TYPE_TO_CROP",typeCrop);
				i1.putExtra(IS_URL, "ok");
				if(canAviary)
				{
					// Set only when Aviary was requested. Otherwise the extra is absent.
					i1.putExtra(CAN_AVIARY, "ok");
				}
				startActivity(i1);
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); // sostituisce l'effetto di transizione con quello personalizzato
			}

		}
		/***** 

		 * Methods For Open activity and load the intent

		 ******/
		private Intent openIntent(Class activityClass,ItemPhotoAlbum item){
			//start the the intent
			Intent i = new Intent(activity, activityClass);
			sUrl = item.urlOriginal;
			sPhotoID = item.photo_id;
			// With CLEAR_TOP, an existing instance of the target is brought forward and everything
			// above it, this gallery included, is closed.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("ImageURL",sUrl.toString());
			i.putExtra("PhotoID",String.valueOf(sPhotoID));
			activity.startActivity(i); // avvio la nuova activity
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); // sostituisce l'effetto di transizione

			return i;	
		}
	} 


	@Override

	protected void onResume()

	{

		super.onResume();

		// set the alpha layer to full opaque, and progressbar to invisible when this ends pausing

		if (imgView != null && pb != null)

		{

			imgView.setAlpha(255);

			pb.setVisibility(View.GONE);

		}

	}

	@Override

	protected void onDestroy()

	{

		super.onDestroy();

		System.gc(); // call GC

	}
	
    
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home: // (int id magica che contiene il valore del bottone 'home'),
	    	// l'utente ha cliccato il pulsate indietro
	    	onBackPressed();
	        return true; // ritorno che ho trattato l'evento
	    default:
	    	activity.overridePendingTransition(0, 0); // disattiva le animazioni
	        return super.onOptionsItemSelected(item);
	    }
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// close this activity and return to preview activity (if there is any)
		finish(); 
		activity.overridePendingTransition(0, 0); // disattiva le animazioni
	}
	/**
	 * A single toast is reused and cancelled before its text changes, so rapid messages replace
	 * each other instead of queuing.
	 */
	public void showMsg(String arg) {
		if (toast == null) {
			toast = Toast.makeText(SMGallery.this, arg, Toast.LENGTH_SHORT);
		} else {
			toast.cancel();
			toast.setText(arg);
		}
		toast.show();
	}
	/**
	 * Required by the callback interface. Flow replies are not used here.
	 */
	@Override
	public void OnWSFlowRequestComplete(Flow[] array_flow, int status,
			String action, String action_id) {
		
	}
	
	




}
