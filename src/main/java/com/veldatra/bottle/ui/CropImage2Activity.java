/*
 * Runs the editor library's crop tool on a screen of its own. onCreate reads the source Uri from
 * the launching intent, stores it in the FilterManager's LocalDataService, starts an asynchronous
 * download, and posts a delayed activation of the crop effect. The download callbacks swap the
 * progress loader for the image and hand the bitmap and its real size to the FilterManager. They
 * then resolve the source file path and read its EXIF data on a thread pool. The activity serves
 * as the manager's FeatherContext, and a weakly referenced handler lets the manager show or hide
 * the main image by message code.
 */
package com.veldatra.bottle.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.aviary.android.feather.Constants;
import com.aviary.android.feather.FeatherActivity;
import com.aviary.android.feather.FilterManager;
import com.aviary.android.feather.async_tasks.DownloadImageAsyncTask;
import com.aviary.android.feather.async_tasks.ExifTask;
import com.aviary.android.feather.library.content.EffectEntry;
import com.aviary.android.feather.library.filters.FilterLoaderFactory;
import com.aviary.android.feather.library.filters.NativeFilterProxy;
import com.aviary.android.feather.library.services.FutureListener;
import com.aviary.android.feather.library.services.LocalDataService;
import com.aviary.android.feather.library.services.ThreadPoolService;
import com.aviary.android.feather.library.utils.IOUtils;
import com.aviary.android.feather.library.utils.ImageLoader;
import com.aviary.android.feather.library.utils.StringUtils;
import com.aviary.android.feather.library.utils.SystemUtils;
import com.aviary.android.feather.utils.UIUtils;
import com.aviary.android.feather.widget.BottombarViewFlipper;
import com.aviary.android.feather.widget.IToast;
import com.aviary.android.feather.widget.ToolbarView;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.util.Utility;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Future;

/**
 * Implements the download listener so loadImage can register this activity for callbacks, and
 * FeatherContext so the FilterManager can reach the views it draws into.
 */
public class CropImage2Activity extends BasicActivity implements DownloadImageAsyncTask.OnImageDownloadListener,
		FilterManager.FeatherContext {

	private static final String TAG = CropImage2Activity.class.getSimpleName();
	
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog, so each value must stay
	 * distinct.
	 */
	private static final int ALERT_CONFIRM_EXIT = 0;
	private static final int ALERT_DOWNLOAD_ERROR = 1;
	private static final int ALERT_REVERT_IMAGE = 2;
	
	/**
	 * Handed to the FilterManager constructor in onCreate; handleIntent assigns it afterwards from
	 * the API_KEY extra, which gives null when the extras lack that key.
	 */
	protected String mApiKey = "";
	
	// tools open delay time
	private static final int TOOLS_OPEN_DELAY_TIME = 50;
	
	private ImageViewTouch mImageView;
	private ViewGroup mDrawingViewContainer;
	/**
	 * Non-null only while a download is pending; loadImage detaches a previous task's listener,
	 * and both completion callbacks clear this field.
	 */
	private DownloadImageAsyncTask mDownloadTask;
	private View mInlineProgressLoader;
	
	protected FilterManager mFilterManager;
	
	private String mSessionId;
	/**
	 * Created before the FilterManager, which receives it, and also used by loadEgg to post the
	 * delayed crop activation.
	 */
	private MyUIHandler mUIHandler;
	private IToast mToastLoader;
	
	private Bitmap mBitmap;
	/**
	 * Mirrors the last code passed to setResult through onSetResult.
	 */
	private int pResultCode = RESULT_CANCELED;
	String path = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the findViewById calls below, which look up views in this layout.
		setContentView(R.layout.crop_view_news);
		mImageView = (ImageViewTouch) findViewById(R.id.crop_image);
		mDrawingViewContainer = (ViewGroup) findViewById(R.id.crop_drawing_view_container);
		mInlineProgressLoader = findViewById(R.id.crop_image_loading_view);
		// Decodes the file named by the path extra into mBitmap; BitmapFactory yields null when
		// the file can't be decoded.
		init();
		// Initializes the editor library's static helpers with this context before the
		// FilterManager is built.
		onInitializeUtils();

		initializeUI();
		
		// create the handler that shows and hides the main image
		mUIHandler = new MyUIHandler( this );
		
		// create the filter manager that controls all the filters and events
		mFilterManager = new FilterManager( this, mUIHandler, mApiKey );
		// Has to follow the FilterManager construction, because handleIntent fetches
		// LocalDataService from mFilterManager on its first line.
		Uri uri = handleIntent( getIntent() );
		
		// Without a source Uri the screen reports RESULT_CANCELED and closes without starting a
		// download.
		if( null == uri ) {
			onSetResult( RESULT_CANCELED, null );
			finish();
		}
		else {
			
			// initialize the LocalDataService with the source image Uri
			LocalDataService mLocalDataService = mFilterManager.getService( LocalDataService.class );
			// Stored here so computeOriginalFilePath and onRevert can read the Uri back later.
			mLocalDataService.setSourceImageUri( uri );
			
			// start loading the image
			loadImage( uri );
            loadEgg();
		}
	}
    /**
     * Posting rather than calling activateEffect directly defers crop activation by
     * TOOLS_OPEN_DELAY_TIME milliseconds, until after onCreate has returned and the UI thread runs
     * its queued work.
     */
    private void loadEgg()
    {
        final EffectEntry mCropEntry = new EffectEntry(
                FilterLoaderFactory.Filters.CROP,
                R.drawable.feather_tool_icon_crop,
                R.string.crop  );
        mUIHandler.postDelayed( new Runnable(){
            public void run() {
                mFilterManager.activateEffect( mCropEntry );
            }
        }, TOOLS_OPEN_DELAY_TIME );
    }
	/**
	 * Reads the path extra; a missing extra leaves path null.
	 */
	private void init(){
		path = getIntent().getStringExtra("path");
		Log.d("may", "path="+path);
		mBitmap = BitmapFactory.decodeFile(path);

		
	}
	public void onClick(View v){
		switch(v.getId()) {		
		default:
			break;
		}
}
	
	
	/**
	 * Double-tap zooming is turned off on the main image.
	 */
	private void initializeUI(){
		mImageView.setDoubleTapEnabled( false );
		
	}
	
	/**
	 * Protected so a subclass can replace the library setup that onCreate performs.
	 */
	protected void onInitializeUtils() {
		UIUtils.init(this);
		Constants.init(this);
		NativeFilterProxy.init(this, null);
	}
	
	

	@Override
	public void onContentChanged() {
		super.onContentChanged();

	}

	
	
	String mOutputFilePath;
	/**
	 * Opens FeatherActivity on the given Uri, with output going to the next file name from
	 * Utility. Nothing happens when external storage is unavailable, and an alert is shown when no
	 * file name can be produced. The activity is started without requesting a result, so nothing
	 * returns here.
	 */
	private void startFeather (Uri uri) {
		if (Utility.isExternalStorageAvilable()){
			File feather_file = Utility.getNextFileName();
			if (feather_file != null){
				mOutputFilePath = feather_file.getAbsolutePath();
				Intent newIntent = new Intent( this, FeatherActivity.class );
				newIntent.putExtra( "From_Type", 1023);
				newIntent.setData( uri );
				newIntent.putExtra( "API_KEY", "xxxxx" );
				newIntent.putExtra( "output", Uri.parse( "file://" + mOutputFilePath ) );
				
				// switch to .PNG to keep transparency
				newIntent.putExtra( "output-format", Bitmap.CompressFormat.JPEG.name() );
				
				// change this value to control jpeg quality
				newIntent.putExtra( "output-quality", 90 ); 
				newIntent.putExtra( "tools-vibration-disabled", true );
				
				// display size
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// The smaller display side divided by 0.8 sets the size limit; for example, a
				// 720×1280 display gives 720 / 0.8 = 900.
				int max_size = Math.min(metrics.widthPixels, metrics.heightPixels);
				// keep factor
				max_size = (int) (max_size / 0.8);
				newIntent.putExtra( "max-image-size", max_size );
				newIntent.putExtra( "effect-enable-borders", true );
				
				// set high resolution session
				mSessionId = StringUtils.getSha256( String.valueOf( System.currentTimeMillis() ) + "xxxxx" );
				Log.d(TAG, "session: " + mSessionId + ", size: " + mSessionId.length());
				
				// The session id is the SHA-256 digest of the current millisecond clock followed
				// by a fixed suffix, so each launch gets a different id.
				newIntent.putExtra( "output-hires-session-id", mSessionId );
				startActivity( newIntent );
				
			} else {
				new AlertDialog.Builder( this )
						.setTitle( android.R.string.dialog_alert_title )
						.setMessage( "Failed to create a new File" ).show();
			}
		}
	}
	
	/**
	 * Writes bmp as a quality-100 JPEG named upload.jpeg inside cacheDir, creating missing
	 * directories and overwriting any earlier file. Failures are only logged, so the caller can't
	 * tell whether the file was written.
	 */
	public void saveBitmap(String cacheDir, Bitmap bmp) {
		File f = new File(cacheDir);
		if (f.exists() == false) {
			f.mkdirs();
		}
		FileOutputStream out = null;
		String path = null;
		try {
		      path = f.getPath()+"/"+"upload.jpeg";
			out = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes again in case compress or flush threw before the close inside the try block
			// ran.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Handle the incoming intent which contains the image Uri as data and
	 * optional output Uri, output format and API key as extras
	 * 
	 * @param intent the incoming intent
	 * @return the source image Uri, or null if there is none
	 */
	protected Uri handleIntent( Intent intent ) {
		// Fetched before any null checks, so mFilterManager must already exist when this is
		// called.
		LocalDataService mLocalDataService = mFilterManager.getService( LocalDataService.class );
		Uri uri = null;
		
		if( null != intent && null != intent.getData() ){
			uri = intent.getData();
			
			// For gallery3d provider Uris, replace() rewrites every occurrence of the first
			// package name with the second, so only the authority text changes and the path stays
			// intact.
			if ( SystemUtils.isIceCreamSandwich() && uri.toString().startsWith( "content://com.android.gallery3d.provider" ) ) {
				uri = Uri.parse( uri.toString().replace( "com.android.gallery3d", "com.google.android.gallery3d" ) );
			}
			
			Bundle mExtra = intent.getExtras();
			if( null != mExtra ) {
				// The output format is only applied when an output Uri is given.
				// CompressFormat.valueOf throws IllegalArgumentException for a name that isn't a
				// constant, such as lowercase "jpeg".
				final Uri mOutput = (Uri) mExtra.getParcelable( "output" );
				mApiKey = mExtra.getString( "API_KEY" );
				if( null != mOutput ){
					mLocalDataService.setDestImageUri( mOutput );
					
					String outputFormat = mExtra.getString( "output-format" );
					if ( null != outputFormat ) {
						Bitmap.CompressFormat outputFormat2 = Bitmap.CompressFormat.valueOf( outputFormat );
						mLocalDataService.setOutputFormat( outputFormat2 );
					}
				}
				
				// hide the exit unsave confirmation dialog?
				if ( mExtra.containsKey( "hide-exit-unsave-confirmation" ) ) {
					mHideExitAlertConfirmation = mExtra.getBoolean( "hide-exit-unsave-confirmation" );
				}
				
			}
		}
		return uri;
	}
	
	/**
	 * Load the image from the specified intent uri
	 * 
	 * @param uri the image to load
	 */
	protected void loadImage( Uri uri ){
		// The earlier task is only detached, so its callbacks no longer reach this activity once a
		// newer load starts.
		if( mDownloadTask != null ){
			mDownloadTask.setOnLoadListener( null );
			mDownloadTask = null;
		}

		mDownloadTask = new DownloadImageAsyncTask( uri );
		mDownloadTask.setOnLoadListener( this );
		mDownloadTask.execute( getBaseContext() );
		
	}
	

	/**
	 * Download Task callbacks
	 */
	@Override
	public void onDownloadStart(){
		// Hides the image while loading so the previous bitmap isn't shown under the spinner.
		mImageView.setVisibility( View.INVISIBLE );
		mInlineProgressLoader.setVisibility( View.VISIBLE );
	}

	@Override
	public void onDownloadError( String reason ){
		// Clears the task, fades out the loader and shows an error dialog that has no buttons.
		mDownloadTask = null;
		hideProgressLoader();
		showDialog( ALERT_DOWNLOAD_ERROR );
	}

	@Override
	public void onDownloadComplete( Bitmap bitmap, ImageLoader.ImageSizes sizes ){
		mDownloadTask = null;
		// A null matrix and ZOOM_INVALID leave the initial zoom to the view; 8.0 caps the zoom at
		// eight times.
		mImageView.setImageBitmap( bitmap, null, ImageViewTouchBase.ZOOM_INVALID, 8.0F );
		Animation fadeIn = AnimationUtils.loadAnimation( this, android.R.anim.fade_in );
		fadeIn.setFillEnabled( true );
		mImageView.setVisibility( View.VISIBLE );
		mImageView.startAnimation( fadeIn );
		
		hideProgressLoader();
		
		// Stays {-1, -1} when the download reports no sizes, and is passed to the manager as the
		// real image size.
		int[] values = { -1, -1 };
		
		if ( null != sizes ) {
			values = sizes.getRealSize();
			onImageSize( sizes.getOriginalSize(), sizes.getNewSize(), sizes.getBucketSize() );
		}

		if( null != mFilterManager ) {
			// The first load activates the manager; later loads, such as a revert, replace its
			// image when it already reports itself enabled.
			if ( mFilterManager.getEnabled() ) {
				mFilterManager.onReplaceImage( bitmap, values );
			}
			else {
				mFilterManager.onActivate( bitmap, values );
			}
		}
		
		// Must precede loadExif, which reads the source path this call stores.
		computeOriginalFilePath();
		loadExif();
	}
	
	/**
	 * Called only when the download reports sizes; packs the three size strings under fixed keys.
	 */
	protected void onImageSize(String originalSize, String newSize, String bucketSize) {
		
		HashMap<String, String> data = new HashMap<String, String>();
		data.put( "originalSize", originalSize );
		data.put( "newSize", newSize );
		data.put( "bucketSize", bucketSize );
		
	}
	
	/**
	 * Fades the loader from opaque to transparent over the configured medium time. The end
	 * listener sets it to GONE, because an AlphaAnimation without fillAfter restores full opacity
	 * when it finishes.
	 */
	private void hideProgressLoader(){
		Animation animation = new AlphaAnimation(1.0F, 0.0F);
		animation.setDuration( getResources().getInteger( R.integer.feather_config_mediumAnimTime ) );
		animation.setAnimationListener( new Animation.AnimationListener() {
			@Override
			public void onAnimationStart( Animation animation ) {}
			
			@Override
			public void onAnimationRepeat( Animation animation ) {}
			
			@Override
			public void onAnimationEnd( Animation animation ){
				mInlineProgressLoader.setVisibility( View.GONE );
			}
		});
		mInlineProgressLoader.startAnimation( animation );
	}
	
	
	protected void computeOriginalFilePath() {
		
		LocalDataService mService = mFilterManager.getService( LocalDataService.class );
        if ( null != mService ) {
        	// Clearing the path first stops a Uri with no real file from keeping the path of an
        	// earlier load.
        	mService.setSourceImagePath ( null );
        	
        	Uri sourceUri = mService.getSourceImageUri();
        	if ( null != sourceUri ) {
        		String filepath = IOUtils.getRealFilePath(this, sourceUri);
        		if ( null != filepath ) {
        			mService.setSourceImagePath( filepath );
        		}
        	}
        }
	}
	
	/**
	 * Submits an ExifTask for the source path on the thread pool; the listener stores a non-null
	 * Bundle on LocalDataService and only logs any failure. Without a path, no task is submitted
	 * and any earlier EXIF bundle stays in place.
	 */
	protected void loadExif(){
		final LocalDataService data = mFilterManager.getService( LocalDataService.class );
		final ThreadPoolService threadService = mFilterManager.getService( ThreadPoolService.class );
		
		if ( null != data && null != threadService ) {
			final String filepath = data.getSourceImagePath();
			
			FutureListener<Bundle> future = new FutureListener<Bundle>() {
				
				@Override
				public void onFutureDone( Future<Bundle> future ) {
					try {
						Bundle mExifData = future.get();
						if ( null != mExifData ) {
							data.setOriginalExifBundle( mExifData );
						}
					} catch ( Throwable t ) {
						t.printStackTrace();
					}
				}
			};
			
			if ( null != filepath ) {
				threadService.submit( new ExifTask(), future, filepath );
			}
		}
	}
	
	/**
	 * Managed dialogs are created once per id and reused by showDialog; an unknown id returns
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog( int id ) {
		Dialog dialog = null;
		
		switch ( id ) {
			case ALERT_CONFIRM_EXIT:
				dialog = new AlertDialog.Builder( this )
						.setTitle( R.string.confirm )
						.setMessage( R.string.confirm_quit_message )
						.setPositiveButton( R.string.yes_leave, new DialogInterface.OnClickListener() {
									public void onClick( DialogInterface dialog, int which ) {
										dialog.dismiss();
										// Passing true skips the manager and the changed-image
										// check, so leaving is unconditional.
										onBackPressed( true );
									};
								} )
						.setNegativeButton( R.string.keep_editing, new DialogInterface.OnClickListener() {
									public void onClick( DialogInterface dialog, int which ) {
										dialog.dismiss();
									}
								} ).create();
				break;
				
			case ALERT_DOWNLOAD_ERROR:
				dialog = new AlertDialog.Builder( this )
						.setTitle( R.string.attention )
						.setMessage( R.string.error_download_image_message )
								.create();
				break;
				
			case ALERT_REVERT_IMAGE:
				dialog = new AlertDialog.Builder( this )
						.setTitle( R.string.revert_dialog_title )
						.setMessage( R.string.revert_dialog_message )
						.setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick( DialogInterface dialog, int which ) {
										dialog.dismiss();
										onRevert();
									};
								} )
						.setNegativeButton( android.R.string.no, new DialogInterface.OnClickListener() {
									public void onClick( DialogInterface dialog, int which ) {
										dialog.dismiss();
									}
								} ).create();
				break;
		}

		return dialog;
	}
	
	
	/**
	 * Reloads the stored source Uri through the normal download path, so completion runs the same
	 * callbacks as the first load.
	 */
	private void onRevert(){
		LocalDataService service = mFilterManager.getService( LocalDataService.class );
		loadImage( service.getSourceImageUri() );
	}
	

	
	////////////////////////////
	//// Overridden methods ////
	////////////////////////////
	
	
	@Override public void onBackPressed() {
		// The manager handles the press first; a true return means it consumed it. Otherwise an
		// unchanged image finishes normally, and a changed one asks for confirmation unless the
		// hide flag came from the intent.
		if( !mFilterManager.onBackPressed() ){
			if( mFilterManager.getBitmapIsChanged() ){
	        	if ( mHideExitAlertConfirmation ) {
	        		super.onBackPressed();
	        	}
	        	else {
	        		showDialog( ALERT_CONFIRM_EXIT );
	        	}
	        } 
	        else {
				super.onBackPressed();
			}
		}
    }
	
	/**
	 * With false this repeats the full check in onBackPressed(); with true it goes straight to the
	 * platform's default handling.
	 */
	protected void onBackPressed(boolean alwaysFinish) {

		if (alwaysFinish) {
			super.onBackPressed();
		} else {
			onBackPressed();
		}

	}
	
	/**
	 * Final, so every result set through this path also updates pResultCode.
	 */
	protected final void onSetResult( int resultCode, Intent data ) {
		pResultCode = resultCode;
		setResult( resultCode, data );
	}
	

	/**
	 * Holds the activity weakly so queued messages and posted Runnables don't keep a finished
	 * activity alive.
	 */
	private static class MyUIHandler extends Handler{
		
		private WeakReference<CropImage2Activity> mParent;

		MyUIHandler( CropImage2Activity parent ){
			mParent = new WeakReference<CropImage2Activity>( parent );
		}

		@Override
		public void handleMessage( Message msg ) {
			super.handleMessage( msg );
			// Messages that arrive after the activity has been collected are ignored.
			CropImage2Activity parent = mParent.get();
			if ( null != parent ) {				
				// 2: show the main image, 5: hide the main image
				switch ( msg.what ) {
					case 2: parent.mImageView.setVisibility( View.VISIBLE ); break;
					case 5: parent.mImageView.setVisibility( View.GONE ); break;
				}
			}
		}
	}
	
	
	//////////////////////////////////////
	/// FeatherContext implementations ///
	//////////////////////////////////////
	
	@Override
	public ImageViewTouchBase getMainImage() {
		return mImageView;
	}
	
	/**
	 * Bottom bar, toolbar and options panel are all reported to the manager as null.
	 */
	@Override
	public BottombarViewFlipper getBottomBar() {
		return null;
	}

	@Override
	public ToolbarView getToolbar() {
		return null;
	}

    @Override
    public ViewGroup getOptionsPanelContainer() {
        return null;
    }
	
	@Override
	public ViewGroup getDrawingImageContainer() {
		return mDrawingViewContainer;
	}

    /**
     * Tool progress requests are ignored on this screen.
     */
    @Override
    public void showToolProgress() { }

    @Override
    public void hideToolProgress() { }

	@Override
	public void showModalProgress() {
		// The loader toast is created lazily on first use and reused after that.
		if( null == mToastLoader ){
			mToastLoader = UIUtils.createModalLoaderToast();
		}
		mToastLoader.show();
	}

	@Override
	public void hideModalProgress() {
		// Does nothing if the modal loader was never shown.
		if( null != mToastLoader ){
			mToastLoader.hide();
		}
	}


    /**
     * Defaults to false; handleIntent may set it from the intent, and onBackPressed reads it.
     */
    protected boolean mHideExitAlertConfirmation = false;
}
