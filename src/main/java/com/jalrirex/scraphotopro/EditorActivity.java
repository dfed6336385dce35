/*
 * Runs a single-screen scrapbook editor: photos from the camera or gallery, stickers, text and ten
 * template layouts become widgets on a MultiTouchView laid over a rounded canvas whose background,
 * corner radius and aspect can be changed. selectedIndex picks which list fills the one shared
 * bottom grid (0 templates, 1 sticker collections, 2 backgrounds, 3 text options, 4 filters),
 * while selectedIndex2, selectedText, selectedBackground and optionsOpen carry state between taps.
 * Image requests leave through startActivityForResult and return in onActivityResult, GPUImage
 * filters and sticker downloads run in AsyncTasks, and sharing draws the canvas into a bitmap
 * offered to send targets.
 */
package com.jalrirex.scraphotopro;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.jalrirex.scraphoto.adapters.AppsInfoAdapter;
import com.jalrirex.scraphoto.adapters.StickersAdapter;
import com.jalrirex.scraphoto.adapters.StickersViewAdapter;
import com.jalrirex.scraphoto.utils.AlertView;
import com.jalrirex.scraphoto.utils.PopoverView;
import com.jalrirex.scraphoto.utils.RoundedCornersDrawable;
import com.jalrirex.scraphoto.utils.ScraphotoCanvas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

import transformImages.MultiTouchView;
import transformImages.PinchWidget;

public class EditorActivity extends Activity implements PopoverView.PopoverViewDelegate {

	//Index for collection view
	public int selectedIndex = -1;
	//Index for new text collection view
	public int selectedTextIndex = 0;
	//Index for new background collection view
	public int selectedBackground = 0;
	//Index for selected sticker collection
	public int selectedIndex2 = -1;
	//Stickers selected in the sticker collection view
	public ArrayList<String> selectedStickers;
	//Canvas widgets (stickers, background, texts)
	public MultiTouchView stickersView;
	//Canvas
	public FrameLayout canvas;
	/**
	 * True while the text editor is open. selText, newText (through the texts tab) and the texts
	 * branch of selectBottomBar set it; textOK, textOptions and the other tabs clear it. While it
	 * is true, getNewImage, adjustCanvas, clearCanvas and shareImage return without doing
	 * anything, and selText only switches the target widget instead of opening the editor again.
	 */
	public boolean optionsOpen = false;
	//Loading window
	public AlertView loadingAlert;
	//Download error flag
	public int downloadError = -1;
	//Share bitmap
	public Bitmap createdBitmap;

	private static String root = null;

	private static String imageFolderPath = null;
	public EditText mainText;
	private StickersAdapter mAdapter;
	private String imageName = null;
	/**
	 * Request codes for the camera. Code 1 adds the photo as a single free widget, and code 2
	 * hands it to createTemplate. The gallery pickers use the literals 100 and 101 in the same two
	 * roles.
	 */
	private static final int CAMERA_IMAGE_REQUEST = 1;
	private static final int CAMERA_IMAGE_REQUEST2 = 2;
	/**
	 * Text widget that the edit box and the font, colour and text-background grids write into.
	 * newText and selText assign it before they call mainText.setText, because the TextWatcher
	 * below writes into it as soon as the text changes.
	 */
	public PinchWidget selectedText = null;

	/**
	 * Window token taken from mainText when the keyboard is shown. hideOptionsLayout and textOK
	 * use it later to hide the keyboard again.
	 */
	public IBinder windowToken;
	/**
	 * Static store assigned in onCreate. Keys used here: firstTimeInfo, stickerCollection<N> (any
	 * non-null value means collection N is downloaded), stickerCollection<N>Name (the file-name
	 * prefix used by downloads) and stickerCollection<N>Type (1 means addStickers reads stickers
	 * from private files).
	 */
	private static SharedPreferences mSharedPreferences;

	/**
	 * File the camera app is asked to write into. onActivityResult reads it back for request codes
	 * 1 and 2. The gallery intents also pass it, but their image is taken from the returned
	 * intent's data.
	 */
	public Uri outputFileUri;
	private static Uri fileUri = null;

	/**
	 * Display names for sticker collections, indexed by selectedIndex2. They are in the same
	 * order, and of the same length (26), as the stickers thumbnail list and stickersViews.
	 */
	public List<String> colNames;
	/**
	 * Index 0 is "transparent", indices 1–36 are drawable names background1..background36, and
	 * indices 37–59 are ARGB hex strings. setCanvasBackground branches on exactly these ranges,
	 * and createTemplate looks up drawable entries by fixed index.
	 */
	public List<String> backgrounds;
	/**
	 * Thumbnail drawable names for the sticker-collection grid. A grid position is also the
	 * collection index into colNames and stickersViews.
	 */
	public List<String> stickers;
	/**
	 * List backing stickersGridViewAdapter. It is refilled in place with clear and addAll, so the
	 * adapter keeps the same list object and only needs notifyDataSetChanged.
	 */
	public ArrayList<String> currentStickers;
	/**
	 * One list of sticker drawable names per collection, built in initStickersCollectionView and
	 * indexed by selectedIndex2.
	 */
	public List<List<String>> stickersViews;
	/**
	 * Labels in the same order as the filter thumbnails and the switch cases of CreateFilterTask,
	 * so position 0 is the unfiltered entry.
	 */
	public ArrayList<String> filterNames;
	public ArrayList<String> fontNames;
	/**
	 * Template position chosen in getNewImage2, or -1 when the image is not meant for a template.
	 * createTemplate resets it to -1 once it has been used.
	 */
	public int selectedTemplate=-1;

	// OUTLETS
	private TwoWayGridView mImageGrid;
	public LinearLayout info;
	public LinearLayout collectionWrapper;
	public FrameLayout collectionFrame;
	public LinearLayout optionsLayout;
	public LinearLayout textTools; 
	public StickersViewAdapter stickersGridViewAdapter;
	public GridView stickersGridView;
	public PopoverView popoverView;
	public ImageButton shareButton;
	public TextView downloadText;
	public Button downloadButton;
	public TextView downloadText2;
	public Button addButton;
	public TextView colName;
	/**
	 * Assigned in shareAction each time the share list is built.
	 */
	public PackageManager packageManager;

	public LinearLayout infoView;

	//Fonts
	public static Typeface FONT_REGULAR;
	public static Typeface FONT_BOLD;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//Hide action bar
		getActionBar().hide();

		//Draw activity
		setContentView(R.layout.activity_editor);

		//Get saved preferences
		mSharedPreferences = getSharedPreferences("scraphoto_prefs", Context.MODE_PRIVATE);

		//Initialize UI
		initUI();

		//Update canvas
		canvas.invalidate();

		//Check if is first time the app is opened
		int isFirst = mSharedPreferences.getInt("firstTimeInfo", -1);
		// The default -1 means the key has never been written, so the tutorial opens only on the
		// first launch. initUI must run before this, because showInfoView uses infoView, which is
		// assigned there. commit writes the flag synchronously.
		if(isFirst==-1){

			//Show tutorial
			showInfoView(null);

			//Store value so we know the user already used it
			SharedPreferences.Editor e = mSharedPreferences.edit();
			e.putInt("firstTimeInfo", 1);
			e.commit();
		}
	}

	/**
	 * Binds the layout's views to fields, sizes a few images, builds the name lists and sets up
	 * the sticker grid and text watcher. Nearly every other method reads these fields, so this has
	 * to finish before any user interaction.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) public void initUI(){

		//Initialize all the fonts that can be used
		initializeFonts(this);

		//Override fonts
		overrideFonts(this, findViewById(android.R.id.content));

		//Initialize outlets
		this.canvas = (FrameLayout) findViewById(R.id.canvas);
		this.info = (LinearLayout) findViewById(R.id.info);
		this.collectionFrame = (FrameLayout) findViewById(R.id.collectionFrame);
		this.collectionWrapper = (LinearLayout) findViewById(R.id.collectionWrapper);
		this.shareButton = (ImageButton) findViewById(R.id.shareButton);
		this.downloadText = (TextView) findViewById(R.id.downloadText);
		this.downloadButton = (Button) findViewById(R.id.downloadButton);
		this.downloadText2 = (TextView) findViewById(R.id.downloadText2);
		this.addButton = (Button) findViewById(R.id.addButton);
		this.colName = (TextView) findViewById(R.id.colName);
		this.mainText = (EditText) findViewById(R.id.editText1);
		this.optionsLayout = (LinearLayout) findViewById(R.id.optionsLayout);
		this.textTools = (LinearLayout) findViewById(R.id.textTools);
		this.infoView = (LinearLayout) findViewById(R.id.infoLayout);

		//Resize polaroid image in info view according to screen size
		ImageView polaroid = (ImageView) findViewById(R.id.imageView2);
		// Makes the polaroid image a square one third of the screen width, for example 1080 px
		// wide gives 360 × 360 px.
		LinearLayout.LayoutParams paramsPol = (LinearLayout.LayoutParams) polaroid.getLayoutParams();
		paramsPol.width = getResources().getDisplayMetrics().widthPixels / 3;
		paramsPol.height = getResources().getDisplayMetrics().widthPixels / 3;
		polaroid.setLayoutParams(paramsPol);
		
		ImageView title = (ImageView) findViewById(R.id.imageView1);
		LinearLayout.LayoutParams titlePol = (LinearLayout.LayoutParams) title.getLayoutParams();
		// Sizes the title to 25 % by 10 % of the screen width, so 1080 px gives 270 × 108 px.
		titlePol.width = (int) (getResources().getDisplayMetrics().widthPixels*0.25f);
		titlePol.height = (int) (getResources().getDisplayMetrics().widthPixels*0.1f);
		title.setLayoutParams(titlePol);
		title.requestLayout();

		//Position collection view so that it is not shown on screen
		FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams) collectionWrapper.getLayoutParams();
		// Puts the sticker panel's top 60 dp above the bottom of the screen. On a 1920 px screen
		// at 480 dpi, 60 dp is 180 px, so the top margin is 1740. hideStickersCollectionView
		// animates back to this same value, and showStickersCollectionView animates to 0.
		params4.topMargin = getBaseContext().getResources().getDisplayMetrics().heightPixels - (int) convertDpToPixel(60, getBaseContext());

		//Initialize collection names
		colNames = Arrays.asList("Friends", "Cute Love","Vacation","Love You", "Happy Summer", "Frames", "Washi Tapes", "Happy Birthday", "True Love", "I Love Mum", "Dad", "Summer Time", "Holidays", "World Traveller", "Summer Badges", "Old Summer", "Flat Summer", "Love Handmade", "Fantasy Love", "Birthday Badges", "Party", "Our Wedding", "Save the Date", "Vintage", "Weekly", "Baby");

		//Initialize filter names
		filterNames = new ArrayList<String>();
		// Entry 0 comes from string resources, and the remaining 12 labels follow the
		// CreateFilterTask case numbers 1–12.
		filterNames.add(getResources().getString(R.string.no_filter));
		filterNames.add("Big Contrast");
		filterNames.add("Cross Process");
		filterNames.add("X2");
		filterNames.add("Gray Scale");
		filterNames.add("17");
		filterNames.add("Aqua");
		filterNames.add("Yellow-Red");
		filterNames.add("06'");
		filterNames.add("Purple-Green");
		filterNames.add("Amatorka");
		filterNames.add("Miss Etikate");
		filterNames.add("Soft Elegance");

		//Stores icons for backgrounds
		ArrayList<String> backgroundsArray = new ArrayList<String>();
		// Builds the same 60-entry list that initCollectionView rebuilds for the backgrounds tab.
		// Assigning it here lets createTemplate and setCanvasBackground use backgrounds before
		// that tab has ever been opened.
		backgroundsArray.add("transparent");
		// i runs from 1 to 36, so the drawable entries occupy indices 1–36 and the 23 colour
		// strings start at index 37.
		for(int i=1; i<37; i++)
			backgroundsArray.add("background"+i);
		//Stores colors for backgrounds
		backgroundsArray.add("FF5D9CEC");
		backgroundsArray.add("FF4A89DC");
		backgroundsArray.add("FF4FC1E9");
		backgroundsArray.add("FF3BAFDA");
		backgroundsArray.add("FF48CFAD");
		backgroundsArray.add("FF37BC9B");
		backgroundsArray.add("FFA0D468");
		backgroundsArray.add("FF8CC152");
		backgroundsArray.add("FFFFCE54");
		backgroundsArray.add("FFF6BB42");
		backgroundsArray.add("FFFC6E51");
		backgroundsArray.add("FFE9573F");
		backgroundsArray.add("FFED5565");
		backgroundsArray.add("FFDA4453");
		backgroundsArray.add("FFAC92EC");
		backgroundsArray.add("FF967ADC");
		backgroundsArray.add("FFEC87C0");
		backgroundsArray.add("FFD770AD");
		backgroundsArray.add("FFE6E9ED");
		backgroundsArray.add("FFCCD1D9");
		backgroundsArray.add("FFAAB2BD");
		backgroundsArray.add("FF656D78");
		backgroundsArray.add("FF434A54");
		backgrounds = backgroundsArray;

		//Create and apply rounded corner background to canvas
		GradientDrawable canvasBackground = new GradientDrawable();
		// Starting corner radius. Later backgrounds take their radius from ScraphotoCanvas.radius,
		// which updateCanvas changes.
		canvasBackground.setCornerRadius(50);
		canvasBackground.setColor(Color.WHITE);
		canvas.setBackground(canvasBackground);

		//Set canvas view and type
		this.stickersView = (MultiTouchView) findViewById(R.id.stickerView);
		// Gives the multi-touch view a reference back to this activity.
		this.stickersView.sticker = this;
		// Both the canvas and the widget view are set to software layers, so their drawing is not
		// hardware accelerated.
		this.canvas.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		this.stickersView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		//Initialize array for stickers views
		selectedStickers = new ArrayList<String>();

		//Initialize sticker collection
		initStickersCollectionView();

		//Change main text edittext color
		mainText.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

		//On text change for main text edittext
		mainText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit: the text is copied into selectedText, and setPos is
				// called with the widget's own centre, scale (passed for both axes) and angle, so
				// the widget is refreshed with the new text without being moved. The redraw
				// follows.
				selectedText.text = mainText.getText().toString();
				selectedText.setPos(selectedText.mCenterX, selectedText.mCenterY, selectedText.mScaleFactor, selectedText.mScaleFactor, selectedText.mAngle);
				stickersView.invalidate();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

	}

	/**
	 * Opens the image-source popover, type 0, anchored at the raw screen point of the touch. Its
	 * content is 50 % by 20 % of the screen width, for example 540 × 216 px on a 1080 px screen.
	 */
	public void getNewImage(View v, MotionEvent event){
		if(optionsOpen==false){

			//Retrieves rootview layout
			FrameLayout rootView = (FrameLayout) findViewById(R.id.rootLayout);

			//Display 
			DisplayMetrics displayMetrics = getBaseContext().getResources().getDisplayMetrics();

			//Initialize new popover
			popoverView = new PopoverView(this, R.layout.popover_showed_view,0);
			popoverView.setContentSizeForViewInPopover(new Point((int)(displayMetrics.widthPixels*0.5f), (int)(displayMetrics.widthPixels*0.2f)));
			popoverView.setDelegate(this);
			popoverView.showPopoverFromRectInViewGroup(rootView, new Rect((int)event.getRawX(), (int)event.getRawY(), (int)event.getRawX(), (int)event.getRawY()), 15, true);
		}
	}

	/**
	 * Same popover as getNewImage but type 1, anchored at the tapped template cell. The template
	 * position is stored first so that the camera or gallery result can be passed to
	 * createTemplate.
	 */
	public void getNewImage2(View v, int pos){
		//Retrieves rootview layout
		this.selectedTemplate=pos;
		FrameLayout rootView = (FrameLayout) findViewById(R.id.rootLayout);

		//Display 
		DisplayMetrics displayMetrics = getBaseContext().getResources().getDisplayMetrics();

		//Initialize new popover
		popoverView = new PopoverView(this, R.layout.popover_showed_view,1);
		popoverView.setContentSizeForViewInPopover(new Point((int)(displayMetrics.widthPixels*0.5f), (int)(displayMetrics.widthPixels*0.2f)));
		popoverView.setDelegate(this);
		popoverView.showPopoverFromRectInViewGroup(rootView, PopoverView.getFrameForView(v), 2, true);
	}

	/**
	 * The four delegate callbacks are empty. They exist because setDelegate(this) requires the
	 * PopoverViewDelegate interface.
	 */
	public void popoverViewWillShow(PopoverView view) {
	}

	public void popoverViewDidShow(PopoverView view) {
	}

	public void popoverViewWillDismiss(PopoverView view) {
	}

	public void popoverViewDidDismiss(PopoverView view) {
	}

	/**
	 * Clears any pending template and closes the popover. It then asks the camera to write into a
	 * new file in the external storage root, named with the current milliseconds so each shot gets
	 * its own file. The result returns under code 1.
	 */
	public void getImageFromCamera(View v){
		selectedTemplate=-1;
		hidePopup();

		String _path = Environment.getExternalStorageDirectory() + File.separator + "scraphoto"+System.currentTimeMillis()+".jpg";
		File file = new File(_path);
		outputFileUri = Uri.fromFile(file);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(intent, CAMERA_IMAGE_REQUEST);
	}

	/**
	 * Like getImageFromCamera, except that selectedTemplate is kept, so the result under code 2
	 * goes to createTemplate.
	 */
	public void getImageFromCamera2(View v){
		hidePopup();

		String _path = Environment.getExternalStorageDirectory() + File.separator + "scraphoto"+System.currentTimeMillis()+".jpg";
		File file = new File(_path);
		outputFileUri = Uri.fromFile(file);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(intent, CAMERA_IMAGE_REQUEST2);
	}

	/**
	 * Gallery pick for a free photo widget. selectedTemplate is cleared, and the result returns
	 * under code 100.
	 */
	public void getImageFromGallery(View v){
		selectedTemplate=-1;
		hidePopup();

		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, 100);
	}

	/**
	 * Gallery pick for a template. selectedTemplate is kept, and the result returns under code
	 * 101.
	 */
	public void getImageFromGallery2(View v){
		hidePopup();

		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.setType("image/*");
		photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(photoPickerIntent, 101);
	}

	/**
	 * Decodes the whole image at full resolution, with no sampling options.
	 */
	private Bitmap getBitmapFromUri(Uri uri) throws IOException {
		ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
		FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
		// decodeFileDescriptor returns null when the data can't be decoded, which is thrown as an
		// IOException like a failed read. The descriptor is closed only after decoding finishes.
		Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
		parcelFileDescriptor.close();
		if (image == null)
			throw new IOException("No image at " + uri);
		return image;
	}

	/**
	 * Results that are not RESULT_OK are ignored for every request code. Codes 1 and 100 add a
	 * single photo widget, and codes 2 and 101 fill a template.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		Bitmap yourSelectedImage = null;

		switch(requestCode) { 
		case CAMERA_IMAGE_REQUEST:
			if(resultCode == RESULT_OK){  

				try {
					// The camera photo is read back from the file passed as EXTRA_OUTPUT.
					yourSelectedImage= MediaStore.Images.Media.getBitmap(getContentResolver(), outputFileUri);

					// The fit box is the canvas minus 40 dp. Each photo dimension is clamped to
					// the box, and ctrl becomes the widget scale. For example, with a 1000 × 1200
					// canvas at 480 dpi the box is 880 × 1080. A 4000 × 3000 photo takes the else
					// branch and becomes 880 × 660 with ctrl 1.0, while a 500 × 300 photo takes
					// the if branch and stays 500 × 300 with ctrl 500/880 ≈ 0.57.
					float maxWidth = canvas.getWidth() - convertDpToPixel(40, getBaseContext());
					float maxHeight = canvas.getHeight() - convertDpToPixel(40, getBaseContext());
					float maxWDim = Math.min(maxWidth, yourSelectedImage.getWidth());
					float maxHDim = Math.min(maxHeight, yourSelectedImage.getHeight());
					float ctrl = maxHDim/maxHeight;

					if(maxHDim < maxWDim){
						ctrl = maxWDim/maxWidth;
						maxWDim = yourSelectedImage.getWidth()*(maxHDim/yourSelectedImage.getHeight());

					} else {
						maxHDim = yourSelectedImage.getHeight()*(maxWDim/yourSelectedImage.getWidth());
					}

					// scaleCenterCrop takes the height before the width. Because the other side
					// was just derived from the photo's aspect ratio, this crop only resamples and
					// cuts almost nothing.
					yourSelectedImage = scaleCenterCrop(yourSelectedImage, (int)maxHDim, (int)maxWDim);

					// Centres the photo in the widget view with ctrl as both scales and no text.
					// The first 0 after the text is the same value createTemplate passes for
					// photos, while stickers pass 1 and newText passes 2.
					stickersView.addMainPinchWidget(yourSelectedImage, (int)(stickersView.getWidth()/2.0), (int)(stickersView.getHeight()/2.0), ctrl, ctrl,"",0,1,0);
					stickersView.invalidate();
					// Hides the empty-canvas hint now that the canvas has content.
					hideInfo();

					} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case CAMERA_IMAGE_REQUEST2:
			if(resultCode == RESULT_OK){  
				try {
					// For a template the full-size photo is passed on unscaled, because
					// createTemplate crops it to a square sized from the canvas.
					yourSelectedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), outputFileUri);
					createTemplate(selectedTemplate,yourSelectedImage);
					hideInfo();

					} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case 100:
			if(resultCode == RESULT_OK){  
				final Uri selectedImage = imageReturnedIntent.getData();
				try {
					// Orientation is in degrees from the media store, or 0 when the query returns
					// no row. The rotation is applied with filtering.
					int orientation = getOrientation(getBaseContext(),selectedImage);
					Matrix matrix = new Matrix();
					matrix.setRotate(orientation);
					yourSelectedImage = getBitmapFromUri(selectedImage);
					// Rotates by the stored orientation. A 90 or 270 degree value swaps the sides,
					// so a 4000 × 3000 bitmap becomes 3000 × 4000 before it is fitted below.
					yourSelectedImage = Bitmap.createBitmap(yourSelectedImage, 0, 0, yourSelectedImage.getWidth(), yourSelectedImage.getHeight(), matrix, true);
				} catch (IOException e) {
					// Nothing to add: the picked image could not be read.
					e.printStackTrace();
					break;
				}	
				// Same fit-and-scale steps as the camera case, applied to the rotated bitmap.
				float maxWidth = canvas.getWidth() - convertDpToPixel(40, getBaseContext());
				float maxHeight = canvas.getHeight() - convertDpToPixel(40, getBaseContext());
				float maxWDim = Math.min(maxWidth, yourSelectedImage.getWidth());
				float maxHDim = Math.min(maxHeight, yourSelectedImage.getHeight());
				float ctrl = maxHDim/maxHeight;

				if(maxHDim < maxWDim){
					ctrl = maxWDim/maxWidth;
					maxWDim = yourSelectedImage.getWidth()*(maxHDim/yourSelectedImage.getHeight());
					} else {
					maxHDim = yourSelectedImage.getHeight()*(maxWDim/yourSelectedImage.getWidth());
				}

				yourSelectedImage = scaleCenterCrop(yourSelectedImage, (int)maxHDim, (int)maxWDim);

				stickersView.addMainPinchWidget(yourSelectedImage, (int)(stickersView.getWidth()/2.0), (int)(stickersView.getHeight()/2.0), ctrl, ctrl,"",0,1,0);
				stickersView.invalidate();
				hideInfo();
			}
			break;
		case 101:
			if(resultCode == RESULT_OK){	
				final Uri selectedImage = imageReturnedIntent.getData();
				try {
					// Same decode and rotation as code 100, but the result goes to the template
					// builder.
					int orientation = getOrientation(getBaseContext(),selectedImage);
					Matrix matrix = new Matrix();
					matrix.setRotate(orientation);
					yourSelectedImage = getBitmapFromUri(selectedImage);
					yourSelectedImage = Bitmap.createBitmap(yourSelectedImage, 0, 0, yourSelectedImage.getWidth(), yourSelectedImage.getHeight(), matrix, true);
				} catch (IOException e) {
					// Nothing to add: the picked image could not be read.
					e.printStackTrace();
					break;
				}
				createTemplate(selectedTemplate,yourSelectedImage);
				hideInfo();
			}
			break;
		}
	}

	public static int getOrientation(Context context, Uri photoUri) {
		// Reads the ORIENTATION column of the first row; with no row the photo is left unturned.
		// The cursor is closed on every path.
		Cursor cursor = context.getContentResolver().query(photoUri,new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

		try {
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			} else {
				return 0;
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * px = dp × densityDpi / 160. For example, 60 dp is 180 px at 480 dpi and 60 px at 160 dpi.
	 */
	public static float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;

	}
	/**
	 * The inverse of convertDpToPixel: 180 px at 480 dpi gives 60 dp.
	 */
	public static float convertPixelsToDp(float px, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	public void showInfo(){
		info.setVisibility(View.VISIBLE);
	}

	public void hideInfo(){
		info.setVisibility(View.GONE);
	}

	/**
	 * Closes whichever popover was last stored in popoverView. That field is only assigned when a
	 * popover is shown, so this relies on one having been opened first.
	 */
	public void hidePopup(){
		this.popoverView.dissmissPopover(true);
	}

	/**
	 * Each bottom tab toggles. Tapping the active tab sets selectedIndex to -1 and slides the grid
	 * away. Tapping another tab stores its index, rebuilds the shared grid for it in
	 * initCollectionView and slides the grid up. The stickers tab leaves the sticker panel alone
	 * when it opens, because a tap on a collection is what slides that panel in.
	 */
	public void selectBottomBar(View v){
		switch (v.getId()){
		case R.id.templates:
			optionsOpen = false;
			if(selectedIndex==0){
				selectedIndex=-1;
				hideCollectionView();
				} else{
				selectedIndex=0;
				initCollectionView();
				showCollectionView();
				hideStickersCollectionView();
			}
			break;
		case R.id.stickers:
			optionsOpen = false;
			if(selectedIndex==1){
				selectedIndex=-1;
				hideCollectionView();
				hideStickersCollectionView();
				} else{
				selectedIndex=1;
				initCollectionView();
				showCollectionView();
			}
			break;
		case R.id.backgrounds:
			optionsOpen = false;
			if(selectedIndex==2 ){
				selectedIndex=-1;
				hideCollectionView();
				} else{
				selectedIndex=2;
				initCollectionView();
				showCollectionView();
				hideStickersCollectionView();
			}
			break;
		// On close, the text tab also shrinks the collection frame's height to 0 and hides the
		// text tools when the last frame is reached. On open, optionsOpen is set and newText
		// immediately adds a widget to edit.
		case R.id.texts:

			if(selectedIndex==3){

				optionsOpen = false;

				selectedIndex=-1;
				hideCollectionView();

				final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.collectionFrame.getLayoutParams();
				final ValueAnimator animator = ValueAnimator.ofInt(params.height, (int) convertDpToPixel(0,getBaseContext()));
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener ()   {

					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator)  {
						params.height = (Integer) valueAnimator.getAnimatedValue();
						collectionFrame.setLayoutParams(params);
						collectionFrame.requestLayout();
						// Each animated value is compared with 0 px, so the tools are hidden on
						// the final frame only.
						if(params.height==(int) convertDpToPixel(0,getBaseContext())){
							textTools.setVisibility(View.GONE); 
						}

					} });
				animator.setDuration(500).start();

				} else{
				optionsOpen = true;
				selectedIndex=3;
				initCollectionView();
				showCollectionView();

				//Hide stickers view
				hideStickersCollectionView();

				//Set text
				newText(null);
			}
			break;
		case R.id.effects:
			optionsOpen = false;
			if(selectedIndex==4){
				selectedIndex=-1;
				hideCollectionView();
				} else{
				selectedIndex=4;
				initCollectionView();
				showCollectionView();
				hideStickersCollectionView();
			}
			break;
		}
	}

	/**
	 * Closes the editor bar: focus is dropped, the keyboard is hidden with the saved token, and
	 * the bar is pushed 60 dp below its frame with a negative margin. The grid then slides back
	 * up.
	 */
	public void hideOptionsLayout() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		mainText.clearFocus();
		imm.hideSoftInputFromWindow(windowToken, 0);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) optionsLayout.getLayoutParams();

		params.bottomMargin = (int) -convertDpToPixel(60, this);

		showCollectionView();

	}

	/**
	 * Slides the grid down, then animates the options bar's bottom margin from its current value
	 * to 0 over 500 ms.
	 */
	public void showOptionsLayout() {

		hideCollectionView();

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) optionsLayout.getLayoutParams();
		final ValueAnimator animator = ValueAnimator.ofInt(params.bottomMargin, (int) convertDpToPixel(0,getBaseContext()));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener ()   {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator)  {
				params.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
				optionsLayout.requestLayout();
			} });
		animator.setDuration(500).start();
	}

	/**
	 * Both animators change the same LayoutParams object, because getLayoutParams returns the
	 * view's own instance. Over 500 ms they move the bottom margin and the height to 60 dp
	 * together, while the text tools are hidden at once. At 480 dpi both end at 180 px.
	 */
	public void showCollectionView() {

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) collectionFrame.getLayoutParams();
		final ValueAnimator animator = ValueAnimator.ofInt(params.bottomMargin, (int) convertDpToPixel(60,getBaseContext()));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener ()   {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator)  {
				params.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
				collectionFrame.requestLayout();
			} });
		animator.setDuration(500).start();
		textTools.setVisibility(View.GONE); 

		final FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) collectionFrame.getLayoutParams();
		final ValueAnimator animator2 = ValueAnimator.ofInt(params2.height, (int) convertDpToPixel(60,getBaseContext()));
		animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener ()   {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator)  {
				params2.height = (Integer) valueAnimator.getAnimatedValue();
				collectionFrame.setLayoutParams(params2);
				collectionFrame.requestLayout();
			} });
		animator2.setDuration(500).start();
	}

	/**
	 * Only the bottom margin returns to 0; the height set by the show or text animations stays as
	 * it is.
	 */
	public void hideCollectionView() {

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) collectionFrame.getLayoutParams();
		final ValueAnimator animator = ValueAnimator.ofInt(params.bottomMargin, 0);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener ()   {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator)  {
				params.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
				collectionFrame.requestLayout();
			} });
		animator.setDuration(500).start();
	}

	/**
	 * Any stored value counts as downloaded; RetrieveImagesTask writes "true". The key depends on
	 * selectedIndex2, so that index must already refer to the collection in question.
	 */
	public boolean isDownloaded(){
		String type = mSharedPreferences.getString("stickerCollection"+selectedIndex2, null);
		if(type==null){
			return false;
			} else {
			return true;
		}
	}

	/**
	 * A downloaded collection hides the download prompt and enables the add button at full
	 * opacity. Otherwise the prompt is shown and the add button is disabled at 50 % alpha.
	 */
	public void toggleDownloadedStatus(){

		if(isDownloaded()==true){
			downloadText.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
			downloadText2.setText(getResources().getString(R.string.stickers_subinfo2));
			addButton.setEnabled(true);
			downloadText2.setAlpha(1.0f);
			addButton.setAlpha(1.0f);
			} else{
			downloadText.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.VISIBLE);
			downloadText2.setText(getResources().getString(R.string.stickers_subinfo));
			addButton.setEnabled(false);
			downloadText2.setAlpha(0.5f);
			addButton.setAlpha(0.5f);
		}

	}

	/**
	 * Slides the sticker panel up by animating its top margin to 0 over 500 ms.
	 */
	public void showStickersCollectionView() {

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) collectionWrapper.getLayoutParams();
		final ValueAnimator animator = ValueAnimator.ofInt(params.topMargin, 0);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener ()   {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator)  {
				params.topMargin = (Integer) valueAnimator.getAnimatedValue();
				collectionWrapper.requestLayout();
			} });
		animator.setDuration(500).start();
	}

	/**
	 * Slides the panel back down to screen height minus 60 dp, the same resting position initUI
	 * gives it.
	 */
	public void hideStickersCollectionView() {

		DisplayMetrics displayMetrics = getBaseContext().getResources().getDisplayMetrics();

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) collectionWrapper.getLayoutParams();
		final ValueAnimator animator = ValueAnimator.ofInt(params.topMargin, displayMetrics.heightPixels - (int) convertDpToPixel(60,getBaseContext()));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener ()   {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator)  {
				params.topMargin = (Integer) valueAnimator.getAnimatedValue();
				collectionWrapper.requestLayout();
			} });
		animator.setDuration(500).start();
	}

	public void hideStickersCollectionViewAction(View v){
		hideStickersCollectionView();
	}

	/**
	 * Redraws the canvas background for selectedBackground at the current corner radius. Index 0
	 * gives a white rounded fill, 1–36 a tiled drawable, and 37 and above a solid colour. Resizing
	 * and radius changes call this because each drawable is built with the radius, and the bitmap
	 * version also with the canvas size, at that moment.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setCanvasBackground(){

		int pos = selectedBackground;


		if(pos==0){
			// The empty-canvas hint comes back only when the canvas has exactly two children.
			if(this.canvas.getChildCount()==2){
				this.showInfo();
			}
			this.canvas.setBackgroundColor(Color.parseColor("#FFF7F0E8"));
			GradientDrawable canvasBackground = new GradientDrawable();
			canvasBackground.setCornerRadius(((ScraphotoCanvas)canvas).radius);
			canvasBackground.setColor(Color.WHITE);
			this.canvas.setBackground(canvasBackground);
			} else if(pos<37) {
			this.canvas.setBackgroundColor(Color.parseColor("#FFF7F0E8"));
			// For example, index 6 gives "drawable/background6". getIdentifier resolves that name
			// to a resource id, and the bitmap is wrapped with the current radius and canvas size
			// and tiled in both directions.
			String uri = "drawable/" + backgrounds.get(pos);
			int imageResource = getResources().getIdentifier(uri, null, getPackageName());
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageResource);
			RoundedCornersDrawable drawable = new RoundedCornersDrawable(getResources(), bitmap, ((ScraphotoCanvas)canvas).radius, this.canvas.getWidth(), this.canvas.getHeight());
			drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			this.canvas.setBackground(drawable);
		} else {
			this.canvas.setBackgroundColor(Color.parseColor("#FFF7F0E8"));
			GradientDrawable canvasBackground = new GradientDrawable();
			canvasBackground.setCornerRadius(((ScraphotoCanvas)canvas).radius);
			// The hex is parsed as a long and cast to int, because Integer.parseInt rejects values
			// above 7FFFFFFF such as "FF5D9CEC". The cast keeps the low 32 bits, so the leading FF
			// becomes the alpha byte.
			canvasBackground.setColor((int)Long.parseLong(backgrounds.get(pos),16));
			this.canvas.setBackground(canvasBackground);
		}

		selectedBackground = pos;

	}

	/**
	 * Rebuilds the one shared TwoWayGridView for the current selectedIndex. It sets a new
	 * StickersAdapter and a new click listener, replacing those of the previous tab. Any index
	 * other than 0–3 falls to the filter list.
	 */
	public void initCollectionView() {

		switch (selectedIndex) {
		case 0:
			// Ten thumbnails, template1 to template10, so grid positions 0–9 match the cases in
			// createTemplate.
			ArrayList<String> templatesArray = new ArrayList<String>();
			for(int i=1; i<11; i++)
				templatesArray.add("template"+i);

			// COLLECTION VIEW INITIALIZATION
			mImageGrid = (TwoWayGridView) findViewById(R.id.gridview);
			mAdapter = new StickersAdapter(this,0,templatesArray);
			mImageGrid.setAdapter(mAdapter);
			mImageGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

				public void onItemClick(TwoWayAdapterView parent, View v,
						int position, long id) {
					getNewImage2(v,position);

				}
			});
			break;
		case 1:
			// 26 collection thumbnails in the same order as colNames and stickersViews, so a
			// tapped position indexes all three lists.
			stickers = Arrays.asList("friends_collection2", "cute_love_collection","vacation_collection","love_label_collection", "happy_summer_collection", "frames_collection", "washi_tape_collection", "happy_birthday_collection", "true_love_collection", "ilove_mum_collection", "dad_collection", "summertime_collection", "holiday_collection", "world_traveller_collection", "summer_badges_collection", "old_summer_collection","flat_summer_collection", "love_handmade_collection", "fantasy_love_collection","birthday_badges_collection", "party_collection", "our_weeding_collection", "save_the_date_collection", "vintage_collection", "weekly_collection", "baby_collection");

			mImageGrid = (TwoWayGridView) findViewById(R.id.gridview);
			mAdapter = new StickersAdapter(this,0,stickers);
			mImageGrid.setAdapter(mAdapter);

			mImageGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

				public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {

					// Clears the previous selection, then stores the collection index before
					// changeCollectionName and toggleDownloadedStatus, since both read
					// selectedIndex2. The panel slides in while its grid is refilled in place and
					// notified.
					selectedStickers.clear();
					selectedIndex2 = position;
					changeCollectionName();
					toggleDownloadedStatus();

					showStickersCollectionView();

					currentStickers.clear();
					currentStickers.addAll(stickersViews.get(position));
					stickersGridViewAdapter.notifyDataSetChanged();

				}
			});

			break;
		case 2:
			// Rebuilds the same 60 entries as initUI and assigns them to backgrounds again, so a
			// grid position equals a backgrounds index.
			ArrayList<String> backgroundsArray = new ArrayList<String>();
			backgroundsArray.add("transparent");
			for(int i=1; i<37; i++)
				backgroundsArray.add("background"+i);

			backgroundsArray.add("FF5D9CEC");
			backgroundsArray.add("FF4A89DC");
			backgroundsArray.add("FF4FC1E9");
			backgroundsArray.add("FF3BAFDA");
			backgroundsArray.add("FF48CFAD");
			backgroundsArray.add("FF37BC9B");
			backgroundsArray.add("FFA0D468");
			backgroundsArray.add("FF8CC152");
			backgroundsArray.add("FFFFCE54");
			backgroundsArray.add("FFF6BB42");
			backgroundsArray.add("FFFC6E51");
			backgroundsArray.add("FFE9573F");
			backgroundsArray.add("FFED5565");
			backgroundsArray.add("FFDA4453");
			backgroundsArray.add("FFAC92EC");
			backgroundsArray.add("FF967ADC");
			backgroundsArray.add("FFEC87C0");
			backgroundsArray.add("FFD770AD");
			backgroundsArray.add("FFE6E9ED");
			backgroundsArray.add("FFCCD1D9");
			backgroundsArray.add("FFAAB2BD");
			backgroundsArray.add("FF656D78");
			backgroundsArray.add("FF434A54");

			this.backgrounds = backgroundsArray;

			// COLLECTION VIEW INITIALIZATION
			mImageGrid = (TwoWayGridView) findViewById(R.id.gridview);
			mAdapter = new StickersAdapter(this,0,backgroundsArray);
			mImageGrid.setAdapter(mAdapter);
			mImageGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {

					hideInfo();

					// setCanvasBackground reads selectedBackground, so the position has to be
					// stored first.
					selectedBackground = position ;
					setCanvasBackground();

				}
			});
			break;
		case 3:
			// Font asset file names. fontNames below holds their labels in the same order.
			ArrayList<String> fontsArray = new ArrayList<String>();
			fontsArray.add("AmaticSC-Regular.ttf");
			fontsArray.add("BebasNeue Regular.otf");
			fontsArray.add("Cubano-Regular.otf");
			fontsArray.add("OpenSans-Bold.ttf");
			fontsArray.add("Pacifico-Regular.ttf");
			fontsArray.add("SEASRN__.ttf");

			this.fontNames = new ArrayList<String>();
			fontNames.add("Amatic SC");
			fontNames.add("Bebas Neue");
			fontNames.add("Cubano");
			fontNames.add("Open Sans");
			fontNames.add("Pacifico");
			fontNames.add("Seaside Resort");

			// Text-background choices. Entry 0 has a 00 alpha byte, so it is transparent, and the
			// rest are the 23 colours also used for canvas backgrounds.
			ArrayList<String> newBackgroundsArray = new ArrayList<String>();
			newBackgroundsArray.add("00FFFFFF");
			newBackgroundsArray.add("FF5D9CEC");
			newBackgroundsArray.add("FF4A89DC");
			newBackgroundsArray.add("FF4FC1E9");
			newBackgroundsArray.add("FF3BAFDA");
			newBackgroundsArray.add("FF48CFAD");
			newBackgroundsArray.add("FF37BC9B");
			newBackgroundsArray.add("FFA0D468");
			newBackgroundsArray.add("FF8CC152");
			newBackgroundsArray.add("FFFFCE54");
			newBackgroundsArray.add("FFF6BB42");
			newBackgroundsArray.add("FFFC6E51");
			newBackgroundsArray.add("FFE9573F");
			newBackgroundsArray.add("FFED5565");
			newBackgroundsArray.add("FFDA4453");
			newBackgroundsArray.add("FFAC92EC");
			newBackgroundsArray.add("FF967ADC");
			newBackgroundsArray.add("FFEC87C0");
			newBackgroundsArray.add("FFD770AD");
			newBackgroundsArray.add("FFE6E9ED");
			newBackgroundsArray.add("FFCCD1D9");
			newBackgroundsArray.add("FFAAB2BD");
			newBackgroundsArray.add("FF656D78");
			newBackgroundsArray.add("FF434A54");

			ArrayList<String> colorsArray = new ArrayList<String>();
			colorsArray.add("FF5D9CEC");
			colorsArray.add("FF4A89DC");
			colorsArray.add("FF4FC1E9");
			colorsArray.add("FF3BAFDA");
			colorsArray.add("FF48CFAD");
			colorsArray.add("FF37BC9B");
			colorsArray.add("FFA0D468");
			colorsArray.add("FF8CC152");
			colorsArray.add("FFFFCE54");
			colorsArray.add("FFF6BB42");
			colorsArray.add("FFFC6E51");
			colorsArray.add("FFE9573F");
			colorsArray.add("FFED5565");
			colorsArray.add("FFDA4453");
			colorsArray.add("FFAC92EC");
			colorsArray.add("FF967ADC");
			colorsArray.add("FFEC87C0");
			colorsArray.add("FFD770AD");
			colorsArray.add("FFE6E9ED");
			colorsArray.add("FFCCD1D9");
			colorsArray.add("FFAAB2BD");
			colorsArray.add("FF656D78");
			colorsArray.add("FF434A54");

			mImageGrid = (TwoWayGridView) findViewById(R.id.gridview);
			// selectedTextIndex (0 font, 1 colour, 2 text background) decides which of the three
			// lists the grid shows. chooseTextIndex changes it and rebuilds the grid.
			if(selectedTextIndex==0)
				mAdapter = new StickersAdapter(this,0,fontsArray);
			else if(selectedTextIndex==1)
				mAdapter = new StickersAdapter(this,0,colorsArray);
			else
				mAdapter = new StickersAdapter(this,0,newBackgroundsArray);
			mImageGrid.setAdapter(mAdapter);
			mImageGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {

					// Writes the choice into selectedText: a font file name, or "#" plus the hex
					// string for colours. setPos then refreshes the widget at its current place
					// and the view is redrawn.
					switch(selectedTextIndex){
					case 0:
						selectedText.selectedTypeface = fontsArray.get(position);

						break;
					case 1:
						selectedText.textColor = "#"+colorsArray.get(position);
						break;
					case 2:
						selectedText.textBackColor = "#"+ newBackgroundsArray.get(position);
						break;
					}

					selectedText.setPos(selectedText.mCenterX, selectedText.mCenterY, selectedText.mScaleFactor, selectedText.mScaleFactor, selectedText.mAngle);
					stickersView.invalidate();
				}
			});

			break;
		default:
			// Thirteen filter thumbnails. Positions 0–12 are passed straight to CreateFilterTask
			// as its case number.
			ArrayList<String> filtersArray = new ArrayList<String>();
			filtersArray.add("sinfiltro");
			filtersArray.add("filtro1");
			filtersArray.add("filtro2");
			filtersArray.add("filtro3");
			filtersArray.add("filtro4");
			filtersArray.add("filtro5");
			filtersArray.add("filtro6");
			filtersArray.add("filtro7");
			filtersArray.add("filtro8");
			filtersArray.add("filtro9");
			filtersArray.add("filtro10");
			filtersArray.add("filtro11");
			filtersArray.add("filtro12");
			mImageGrid = (TwoWayGridView) findViewById(R.id.gridview);
			mAdapter = new StickersAdapter(this,0,filtersArray);
			mImageGrid.setAdapter(mAdapter);

			final EditorActivity activity1 = this;
			mImageGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {

					// The "Creating filter" alert is stored in loadingAlert before the task
					// starts, so that invalidateDone can close it when the task finishes.
					loadingAlert = new AlertView(findViewById(android.R.id.content), -1, activity1, "Creating filter", "Processing...");
					hideInfo();

					new CreateFilterTask(activity1).execute(position);
					
				}
			});

			break;
		}
	}

	/**
	 * Builds one GPUImage filter for the chosen position off the UI thread and applies it to
	 * widgets. Each render starts from a widget's mOriginalImage, so picking a second filter
	 * replaces the first instead of stacking on it. Position 0 leaves the filter null, which
	 * restores every widget's original image.
	 */
	class CreateFilterTask extends AsyncTask<Integer, Void, Integer> {

		private Exception exception;
		final EditorActivity eact; 

		public CreateFilterTask(EditorActivity auxEact){
			this.eact = auxEact;
		}

		@Override
		protected Integer doInBackground(Integer... ind) {

			GPUImageFilter filter = null;

			InputStream is;

			try {
				Bitmap bitmapFilter;
				int position = ind[0];

				switch (position){
				case 0: //None
					break;
				// Contrast is raised to 1.75.
				case 1: //big contrast
					filter = new GPUImageContrastFilter();
					((GPUImageContrastFilter) filter).setContrast(1.75f);
					break;
				case 2: //cross process
					// Tone-curve filters read their curve from a raw resource found by name. If
					// reading fails, the error is logged and the filter is still applied with
					// whatever curve it holds.
					filter = new GPUImageToneCurveFilter();
					try {
						is = eact.getResources().openRawResource(eact.getResources().getIdentifier("raw/crossprocess", "raw", eact.getPackageName()));
						((GPUImageToneCurveFilter) filter).setFromCurveFileInputStream(is);
						is.close();
					} catch (IOException e) {
						Log.e("SCRAPHOTO", "Error "+ e.getMessage());
					}

					break;
				case 3: //x2
					filter = new GPUImageToneCurveFilter();
					try {
						is = eact.getResources().openRawResource(eact.getResources().getIdentifier("raw/filter02", "raw", eact.getPackageName()));
						((GPUImageToneCurveFilter) filter).setFromCurveFileInputStream(is);
						is.close();
					} catch (IOException e) {
						Log.e("SCRAPHOTO", "Error "+ e.getMessage());
					}

					break;
				case 4: //gray scale
					filter = new GPUImageGrayscaleFilter();
					break;
				case 5: //17
					filter = new GPUImageToneCurveFilter();
					try {
						is = eact.getResources().openRawResource(eact.getResources().getIdentifier("raw/filter17", "raw", eact.getPackageName()));
						((GPUImageToneCurveFilter) filter).setFromCurveFileInputStream(is);
						is.close();
					} catch (IOException e) {
						Log.e("SCRAPHOTO", "Error "+ e.getMessage());
					}

					break;
				case 6: //aqua
					filter = new GPUImageToneCurveFilter();
					try {
						is = eact.getResources().openRawResource(eact.getResources().getIdentifier("raw/aqua", "raw", eact.getPackageName()));
						((GPUImageToneCurveFilter) filter).setFromCurveFileInputStream(is);
						is.close();
					} catch (IOException e) {
						Log.e("SCRAPHOTO", "Error "+ e.getMessage());
					}

					break;
				case 7: //yellow red
					filter = new GPUImageToneCurveFilter();
					try {
						is = eact.getResources().openRawResource(eact.getResources().getIdentifier("raw/yellow_red", "raw", eact.getPackageName()));
						((GPUImageToneCurveFilter) filter).setFromCurveFileInputStream(is);
						is.close();
					} catch (IOException e) {
						Log.e("SCRAPHOTO", "Error "+ e.getMessage());
					}

					break;
				case 8: //06'
					filter = new GPUImageToneCurveFilter();
					try {
						is = eact.getResources().openRawResource(eact.getResources().getIdentifier("raw/filter06", "raw", eact.getPackageName()));
						((GPUImageToneCurveFilter) filter).setFromCurveFileInputStream(is);
						is.close();
					} catch (IOException e) {
						Log.e("SCRAPHOTO", "Error "+ e.getMessage());
					}

					break;
				case 9: //purple green
					filter = new GPUImageToneCurveFilter();
					try {
						is = eact.getResources().openRawResource(eact.getResources().getIdentifier("raw/purple_green", "raw", eact.getPackageName()));
						((GPUImageToneCurveFilter) filter).setFromCurveFileInputStream(is);
						is.close();
					} catch (IOException e) {
						Log.e("SCRAPHOTO", "Error "+ e.getMessage());
					}

					break;
				case 10: // amatorka				
					// Lookup filters take a lookup-table bitmap decoded from a drawable found by
					// name.
					filter = new GPUImageLookupFilter();
					bitmapFilter = BitmapFactory.decodeResource(eact.getResources(), eact.getResources().getIdentifier("lookup_amatorka", "drawable", eact.getPackageName()));
					((GPUImageLookupFilter) filter).setBitmap(bitmapFilter);
					break;
				case 11: //miss etikate					
					filter = new GPUImageLookupFilter();
					bitmapFilter = BitmapFactory.decodeResource(eact.getResources(), eact.getResources().getIdentifier("lookup_miss_etikate", "drawable", eact.getPackageName()));
					((GPUImageLookupFilter) filter).setBitmap(bitmapFilter);
					break;

				case 12: //soft elegance 					
					filter = new GPUImageSoftLightBlendFilter();
					break;
				}

				// Only widgets whose type is 0 get the filter, each through a new GPUImage that
				// renders onto a fresh bitmap; the one filter object is shared between them. With
				// no filter, every widget of any type gets its original image back.
				for(PinchWidget p : stickersView.pinchWidgets){
					if(filter!=null){
						if(p.type==0){
							GPUImage gpuImage = new GPUImage(eact);
							gpuImage.setImage(p.mOriginalImage);
							gpuImage.setFilter(filter);
							Bitmap auxBitmap = gpuImage.getBitmapWithFilterApplied();

							p.setImage(auxBitmap);
						}
						} else {
						p.setImage(p.mOriginalImage);
					}
				}


				} catch (Exception e) {
				this.exception = e;
				return -1;
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread whatever doInBackground returned, so the canvas always redraws
			// with the widgets changed so far, and the "Creating filter" alert closes.
			stickersView.invalidate();
			invalidateDone();

		}
	}

	/**
	 * Highlights the tapped text tab with collection_background, clears the other two to
	 * transparent and rebuilds the grid. The font, colour and background lists only appear if
	 * selectedIndex is still 3.
	 */
	public void chooseTextIndex(View v){
		switch (v.getId()){
		case R.id.newFont:
			this.selectedTextIndex = 0;
			findViewById(R.id.newColor).setBackgroundColor(getResources().getColor(R.color.transparent));
			findViewById(R.id.newBackground).setBackgroundColor(getResources().getColor(R.color.transparent));
			findViewById(R.id.newFont).setBackgroundColor(getResources().getColor(R.color.collection_background));
			break;
		case R.id.newColor:
			this.selectedTextIndex = 1;
			findViewById(R.id.newColor).setBackgroundColor(getResources().getColor(R.color.collection_background));
			findViewById(R.id.newBackground).setBackgroundColor(getResources().getColor(R.color.transparent));
			findViewById(R.id.newFont).setBackgroundColor(getResources().getColor(R.color.transparent));
			break;
		case R.id.newBackground:
			this.selectedTextIndex = 2;
			findViewById(R.id.newColor).setBackgroundColor(getResources().getColor(R.color.transparent));
			findViewById(R.id.newBackground).setBackgroundColor(getResources().getColor(R.color.collection_background));
			findViewById(R.id.newFont).setBackgroundColor(getResources().getColor(R.color.transparent));
			break;
		}

		initCollectionView();
	}

	/**
	 * Fills the canvas with one of ten fixed layouts. Each sets a background by fixed backgrounds
	 * index and stores that index in selectedBackground, so later radius or aspect changes redraw
	 * the same one. Each adds the cropped photo as a bordered widget and places stickers around
	 * it. Sizes and offsets are fractions of dim, and existing widgets are kept.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void createTemplate(int position, Bitmap img){
		this.selectedTemplate = -1;
		hideInfo();

		float dim = 1280;
		float w = this.canvas.getWidth();
		float h = this.canvas.getHeight();
		// dim is the smallest of 1280 and each canvas side minus 5. A 1000 × 1200 canvas gives
		// 995, so a 0.8 × dim photo is a 796 px square.
		dim = Math.min(Math.min(dim, w-5), h-5);
	
		switch(position){
		case 0:
			this.canvas.setBackgroundColor(Color.parseColor("#FFF7F0E8"));
			String uri = "drawable/" + backgrounds.get(6);
			this.selectedBackground = 6;
			int imageResource = getResources().getIdentifier(uri, null, getPackageName());
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageResource);
			RoundedCornersDrawable drawable = new RoundedCornersDrawable(getResources(), bitmap, ((ScraphotoCanvas)canvas).radius, this.canvas.getWidth(), this.canvas.getHeight());
			drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			this.canvas.setBackground(drawable);

			// The photo is cropped to a square 0.8 × dim wide, and its scale 0.8 × dim / width
			// comes to about 1.
			Bitmap bitmap1 = scaleCenterCrop(img, (int)(0.8f*dim),(int)(0.8f*dim));
			this.stickersView.addMainPinchWidget(bitmap1, (int)(this.canvas.getWidth()/2f), (int)(this.canvas.getHeight()/2f),  0.8f*dim/bitmap1.getWidth(),  0.8f*dim/bitmap1.getHeight(),"",0,1,-0.04363323f);
			// addMainPinchWidget appends, so the newest widget is at size − 1. That is how the
			// photo widget is reached to set its border and corner fractions.
			PinchWidget p = this.stickersView.pinchWidgets.get(this.stickersView.pinchWidgets.size()-1);

			p.border = 0.06f;
			p.corner = 0.005f;

			Bitmap sticker1 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/friends_21",null, getPackageName()));
			// Sticker scales divide by the sticker's width on both axes, which keeps its aspect
			// ratio while making it 0.725 × dim wide. The other stickers follow the same pattern.
			this.stickersView.addMainPinchWidget(sticker1, (int)(this.canvas.getWidth()/2f-dim*0.09), (int)(this.canvas.getHeight()/2f+0.8f*dim/2f-0.7f*dim*0.1f*0.5),  0.725f*dim/sticker1.getWidth(),  0.725f*dim/sticker1.getWidth(),"",1,1,-0.017453292f);

			Bitmap sticker2 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/friends_15",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker2, (int)(this.canvas.getWidth()/2f+0.8f*dim*0.57f/2f-0.8f*dim/2f+0.8f*dim-0.8f*dim*0.725f/2f), (int)(this.canvas.getHeight()/2f+0.8f*dim*0.6f/2f-0.8f*dim/2f+dim*0.8-dim*0.8*0.5), 0.8f*dim*0.5f/sticker2.getWidth(),  0.8f*dim*0.5f/sticker2.getWidth(),"",1,1,0);


			Bitmap sticker3 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/friends_28",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker3, (int)(this.canvas.getWidth()/2f+0.8f*dim/2f-0.8f*dim*0.45f/2f), (int)(this.canvas.getHeight()/2f-0.8f*dim/2f-dim*0.8*0.01), 0.8f*dim*0.5f/sticker3.getWidth(),  0.8f*dim*0.5f/sticker3.getWidth(),"",1,1,0);

			Bitmap sticker4 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/friends_30",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker4, (int)(this.canvas.getWidth()/2f+0.8f*dim/2f-0.8f*dim*0.27f/2f), (int)(this.canvas.getHeight()/2f-0.8f*dim/2f+dim*0.8*0.3), 0.8f*dim*0.5f/sticker4.getWidth(),  0.8f*dim*0.5f/sticker4.getWidth(),"",1,1,(float) (12f*Math.PI/180));


			break;									
		case 1:
			this.canvas.setBackgroundColor(Color.parseColor("#FFF7F0E8"));
			String uri2 = "drawable/" + backgrounds.get(4);
			this.selectedBackground = 4;
			int imageResource2 = getResources().getIdentifier(uri2, null, getPackageName());
			Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), imageResource2);
			RoundedCornersDrawable drawable2 = new RoundedCornersDrawable(getResources(), bitmap2, ((ScraphotoCanvas)canvas).radius, this.canvas.getWidth(), this.canvas.getHeight());
			drawable2.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			this.canvas.setBackground(drawable2);

			// In this layout three stickers are added before the photo, and the photo is cropped
			// to 0.8 × dim but scaled by 0.75 × dim / width, about 0.94.
			Bitmap sticker5 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/friends_19",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker5, (int)(this.canvas.getWidth()/2f-0.75f*dim/2f-0.75f*dim*0.01f), (int)(this.canvas.getHeight()/2f-0.75f*dim/2f+dim*0.75*0.1f), 0.75f*dim*0.2f/sticker5.getWidth(),  0.75f*dim*0.2f/sticker5.getWidth(),"",1,1,0);

			Bitmap sticker6 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/friends_18",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker6, (int)(this.canvas.getWidth()/2f-0.75f*dim/2f-0.75f*dim*0.01f), (int)(this.canvas.getHeight()/2f-0.75f*dim/2f+dim*0.75*0.1f*2.6f), 0.75f*dim*0.2f/sticker6.getWidth(),  0.75f*dim*0.2f/sticker6.getWidth(),"",1,1,0);

			Bitmap sticker7 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/friends_19",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker7, (int)(this.canvas.getWidth()/2f-0.75f*dim/2f-0.75f*dim*0.01f), (int)(this.canvas.getHeight()/2f-0.75f*dim/2f+dim*0.75*0.1f*4.6f), 0.75f*dim*0.2f/sticker7.getWidth(),  0.75f*dim*0.2f/sticker7.getWidth(),"",1,1,0);

			Bitmap bitmap3 = scaleCenterCrop(img, (int)(0.8f*dim),(int)(0.8f*dim));
			this.stickersView.addMainPinchWidget(bitmap3, (int)(this.canvas.getWidth()/2f), (int)(this.canvas.getHeight()/2f),  0.75f*dim/bitmap3.getWidth(),  0.75f*dim/bitmap3.getHeight(),"",0,1,0);
			PinchWidget p2 = this.stickersView.pinchWidgets.get(this.stickersView.pinchWidgets.size()-1);

			p2.border = 0.06f;
			p2.corner = 0.005f;

			Bitmap sticker8 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/friends_23",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker8, (int)(this.canvas.getWidth()/2f+0.75f*dim/2f-dim*0.75*0.06f), (int)(this.canvas.getHeight()/2f-0.75f*dim/2f- dim*0.75*0.05f), (float) (dim*0.75*0.33f/sticker8.getWidth()),  (float) (dim*0.75*0.33f/sticker8.getWidth()),"",1,1,-7.5f*(float)Math.PI/180f);

			Bitmap sticker9 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/friends_4",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker9, (int)(this.canvas.getWidth()/2f), (int)(this.canvas.getHeight()/2f+0.8f*dim/2f), 0.9f*dim/sticker9.getWidth(),  0.9f*dim/sticker9.getWidth(),"",1,1,0);


			break;
						case 2:
			this.canvas.setBackgroundColor(Color.parseColor("#FFF7F0E8"));
			String uri3 = "drawable/" + backgrounds.get(1);
			this.selectedBackground = 1;
			int imageResource3 = getResources().getIdentifier(uri3, null, getPackageName());
			Bitmap bitmap4 = BitmapFactory.decodeResource(getResources(), imageResource3);
			RoundedCornersDrawable drawable4 = new RoundedCornersDrawable(getResources(), bitmap4, ((ScraphotoCanvas)canvas).radius, this.canvas.getWidth(), this.canvas.getHeight());
			drawable4.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			this.canvas.setBackground(drawable4);

			Bitmap bitmap14 = scaleCenterCrop(img, (int)(0.8f*dim),(int)(0.8f*dim));
			this.stickersView.addMainPinchWidget(bitmap14, (int)(this.canvas.getWidth()/2f), (int)(this.canvas.getHeight()/2f),  0.8f*dim/bitmap14.getWidth(),  0.8f*dim/bitmap14.getHeight(),"",0,1,-0.0f);
			PinchWidget p4 = this.stickersView.pinchWidgets.get(this.stickersView.pinchWidgets.size()-1);

			p4.border = 0.06f;
			p4.corner = 0.5f;

			Bitmap sticker14 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/friends_6",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker14, (int)(this.canvas.getWidth()/2f+dim*0.8*0.15f), (int)(this.canvas.getHeight()/2f-0.75f*dim/2f- dim*0.8*0.025f), 0.8f*dim*0.39f/sticker14.getWidth(),  0.8f*dim*0.39f/sticker14.getWidth(),"",1,1,-0.13962634f);

			Bitmap sticker15 =BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/friends_7",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker15, (int)(this.canvas.getWidth()/2f+0.8f*dim*0.35f), (int)(this.canvas.getHeight()/2f-0.8f*dim/2f+dim*0.8*0.25), 0.8f*dim*0.4f/sticker15.getWidth(),  0.8f*dim*0.4f/sticker15.getWidth(),"",1,1, 0.2617994f);

			Bitmap sticker16 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/friends_9",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker16, (int)(this.canvas.getWidth()/2f-0.8f*dim/2f+ 0.8f*dim*0.15f), (int)(this.canvas.getHeight()/2f+0.8f*dim/2f-dim*0.8*0.2f), 0.8f*dim*0.39f/sticker16.getWidth(),  0.8f*dim*0.39f/sticker16.getWidth(),"",1,1, -0.2617994f);


			break;	
		case 3:
			this.canvas.setBackgroundColor(Color.parseColor("#FFF7F0E8"));
			String uri4 = "drawable/" + backgrounds.get(22);
			this.selectedBackground = 22;
			int imageResource4 = getResources().getIdentifier(uri4, null, getPackageName());
			Bitmap bitmap5 = BitmapFactory.decodeResource(getResources(), imageResource4);
			RoundedCornersDrawable drawable5 = new RoundedCornersDrawable(getResources(), bitmap5, ((ScraphotoCanvas)canvas).radius, this.canvas.getWidth(), this.canvas.getHeight());
			drawable5.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			this.canvas.setBackground(drawable5);

			Bitmap bitmap16 = scaleCenterCrop(img, (int)(0.9f*dim),(int)(0.9f*dim));
			// Here the photo's centre y is measured from the canvas top, not its centre: 0.45 ×
			// dim + 0.1 × dim. With dim 995 that is about 547 px.
			this.stickersView.addMainPinchWidget(bitmap16, (int)(this.canvas.getWidth()/2f+dim*0.9*0.05), (int)(0.9f*dim/2f + dim*0.1), 0.9f*dim/bitmap16.getWidth(),  0.9f*dim/bitmap16.getHeight(),"",0,1,-0.034906585f);
			PinchWidget p6 = this.stickersView.pinchWidgets.get(this.stickersView.pinchWidgets.size()-1);

			p6.border = 0.06f;
			p6.corner = 0.01f;
			
			Bitmap sticker21 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/lovel_label_15",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker21, (int)(this.canvas.getWidth()/2f+dim*0.8*0.06), (int)(this.canvas.getHeight()*0.1f+dim*0.9-dim*0.9*0.05), 0.8f*dim*0.8f/sticker21.getWidth(),  0.8f*dim*0.8f/sticker21.getWidth(),"",1,1, -0.017453292f);
			
			Bitmap sticker22 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/lovel_label_4",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker22, (int)(this.canvas.getWidth()/2f+dim*0.8*0.06), (int)(this.canvas.getHeight()*0.1f+dim*0.9-dim*0.9*0.05), 0.8f*dim*0.6f/sticker22.getWidth(),  0.8f*dim*0.6f/sticker22.getWidth(),"",1,1, -0.017453292f);
			
			Bitmap sticker17 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/lovel_label_25",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker17, (int)(this.canvas.getWidth()/2f+dim*0.15), (int)(this.canvas.getHeight()*0.1f), 0.8f*dim*0.27f/sticker17.getWidth(),  0.8f*dim*0.27f/sticker17.getWidth(),"",1,1, 0);
			
			Bitmap sticker18 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/lovel_label_22",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker18, (int)(this.canvas.getWidth()/2f+dim*0.16+0.8f*dim*0.27f), (int)(this.canvas.getHeight()*0.1f), 0.8f*dim*0.27f/sticker18.getWidth(),  0.8f*dim*0.27f/sticker18.getWidth(),"",1,1, 0);
			
			break;			
		case 4:
			this.canvas.setBackgroundColor(Color.parseColor("#FFF7F0E8"));
			String uri5 = "drawable/" + backgrounds.get(20);
			this.selectedBackground = 20;
			int imageResource5 = getResources().getIdentifier(uri5, null, getPackageName());
			Bitmap bitmap6 = BitmapFactory.decodeResource(getResources(), imageResource5);
			RoundedCornersDrawable drawable6 = new RoundedCornersDrawable(getResources(), bitmap6, ((ScraphotoCanvas)canvas).radius, this.canvas.getWidth(), this.canvas.getHeight());
			drawable6.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			this.canvas.setBackground(drawable6);

			Bitmap bitmap18 = scaleCenterCrop(img, (int)(0.8f*dim),(int)(0.8f*dim));
			this.stickersView.addMainPinchWidget(bitmap18, (int)(this.canvas.getWidth()/2f), (int)(this.canvas.getHeight()/2f),  0.8f*dim/bitmap18.getWidth(),  0.8f*dim/bitmap18.getHeight(),"",0,1,-0.0f);
			PinchWidget p8 = this.stickersView.pinchWidgets.get(this.stickersView.pinchWidgets.size()-1);
			p8.border = 0.06f;
			p8.corner = 0.25f;
			
			Bitmap sticker23 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/vacation17",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker23, (int)(this.canvas.getWidth()/2f - dim*0.8*0.3), (int)(this.canvas.getHeight()/2f-dim*0.8*0.4), 0.8f*dim*0.6f/sticker23.getWidth(),  0.8f*dim*0.6f/sticker23.getWidth(),"",1,1, -0.08726646f);
			
			Bitmap sticker28 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/vacation5",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker28, (int)(this.canvas.getWidth()/2f + 0.8f*dim*0.45f), (int)(this.canvas.getHeight()/2f+dim*0.8*0.05), 0.8f*dim*0.3f/sticker28.getWidth(),  0.8f*dim*0.3f/sticker28.getWidth(),"",1,1, 0.2617994f);
			
			Bitmap sticker29 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/vacation2",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker29, (int)(this.canvas.getWidth()/2f+ 0.8f*dim*0.4f), (int)(this.canvas.getHeight()/2f+0.8f*dim/2f-dim*0.8*0.2f), 0.8f*dim*0.39f/sticker29.getWidth(),  0.8f*dim*0.39f/sticker29.getWidth(),"",1,1, 0.2617994f);
			
			break;
		case 5:
			this.canvas.setBackgroundColor(Color.parseColor("#FFF7F0E8"));
			String uri6 = "drawable/" + backgrounds.get(10);
			this.selectedBackground = 10;
			int imageResource6 = getResources().getIdentifier(uri6, null, getPackageName());
			Bitmap bitmap7 = BitmapFactory.decodeResource(getResources(), imageResource6);
			RoundedCornersDrawable drawable7 = new RoundedCornersDrawable(getResources(), bitmap7, ((ScraphotoCanvas)canvas).radius, this.canvas.getWidth(), this.canvas.getHeight());
			drawable7.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			this.canvas.setBackground(drawable7);

			Bitmap bitmap19 = scaleCenterCrop(img, (int)(0.8f*dim),(int)(0.8f*dim));
			this.stickersView.addMainPinchWidget(bitmap19, (int)(this.canvas.getWidth()/2f), (int)(this.canvas.getHeight()/2f),  0.8f*dim/bitmap19.getWidth(),  0.8f*dim/bitmap19.getHeight(),"",0,1,-0.0f);
			PinchWidget p9 = this.stickersView.pinchWidgets.get(this.stickersView.pinchWidgets.size()-1);

			p9.border = 0.06f;
			p9.corner = 0.5f;
			
			Bitmap sticker31 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/vacation14",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker31, (int)(this.canvas.getWidth()/2f), (int)(this.canvas.getHeight()/2f -dim*0.8*0.5), 0.8f*dim*0.6f/sticker31.getWidth(),  0.8f*dim*0.6f/sticker31.getWidth(),"",1,1, -0.08726646f);
			
			Bitmap sticker32 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/vacation3",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker32, (int)(this.canvas.getWidth()/2f + 0.8f*dim*0.3f), (int)(this.canvas.getHeight()/2f+dim*0.8 -dim*0.8*0.6), 0.8f*dim*0.45f/sticker32.getWidth(),  0.8f*dim*0.45f/sticker32.getWidth(),"",1,1, 0.2617994f);
			
			break;	
		case 6:
			this.canvas.setBackgroundColor(Color.parseColor("#FFF7F0E8"));
			String uri7 = "drawable/" + backgrounds.get(23);
			this.selectedBackground = 23;
			int imageResource7 = getResources().getIdentifier(uri7, null, getPackageName());
			Bitmap bitmap8 = BitmapFactory.decodeResource(getResources(), imageResource7);
			RoundedCornersDrawable drawable8 = new RoundedCornersDrawable(getResources(), bitmap8, ((ScraphotoCanvas)canvas).radius, this.canvas.getWidth(), this.canvas.getHeight());
			drawable8.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			this.canvas.setBackground(drawable8);

			Bitmap bitmap20 = scaleCenterCrop(img, (int)(0.8f*dim),(int)(0.8f*dim));
			this.stickersView.addMainPinchWidget(bitmap20, (int)(this.canvas.getWidth()/2f-dim*0.8*0.05), (int)(0.8f*dim/2f + dim*0.09), 0.8f*dim/bitmap20.getWidth(),  0.8f*dim/bitmap20.getHeight(),"",0,1,0);
			PinchWidget p10 = this.stickersView.pinchWidgets.get(this.stickersView.pinchWidgets.size()-1);

			p10.border = 0.06f;
			p10.corner = 0.01f;
			
			Bitmap sticker33 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/vacation1",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker33, (int)(this.canvas.getWidth()/2f+dim*0.8*0.015), (int)(this.canvas.getHeight()*0.1f+dim*0.9-dim*0.9*0.24), 0.8f*dim*0.8f/sticker33.getWidth(),  0.8f*dim*0.8f/sticker33.getWidth(),"",1,1, -0.017453292f);
			
			Bitmap sticker36 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/vacation13",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker36, (int)(this.canvas.getWidth()/2f+dim*0.8*0.06), (int)(this.canvas.getHeight()*0.1f+dim*0.9-dim*0.9*0.05), 0.8f*dim*0.6f/sticker36.getWidth(),  0.8f*dim*0.6f/sticker36.getWidth(),"",1,1, -0.017453292f);
			
			Bitmap sticker34 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/vacation21",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker34, (int)(this.canvas.getWidth()/2f-dim*0.15), (int)(this.canvas.getHeight()/2f+dim*0.9-dim*0.9*0.45), 0.8f*dim*0.6f/sticker34.getWidth(),  0.8f*dim*0.6f/sticker34.getWidth(),"",1,1, 0);
			
			Bitmap sticker35 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/vacation20",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker35, (int)(this.canvas.getWidth()/2f+dim*0.16+0.8f*dim*0.2f), (int)(this.canvas.getHeight()/2f-dim*0.1), 0.8f*dim*0.25f/sticker35.getWidth(),  0.8f*dim*0.25f/sticker35.getWidth(),"",1,1, 0);
			
			break;
		case 7:
			this.canvas.setBackgroundColor(Color.parseColor("#FFF7F0E8"));
			String uri8 = "drawable/" + backgrounds.get(3);
			this.selectedBackground = 3;
			int imageResource8 = getResources().getIdentifier(uri8, null, getPackageName());
			Bitmap bitmap9 = BitmapFactory.decodeResource(getResources(), imageResource8);
			RoundedCornersDrawable drawable9 = new RoundedCornersDrawable(getResources(), bitmap9, ((ScraphotoCanvas)canvas).radius, this.canvas.getWidth(), this.canvas.getHeight());
			drawable9.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			this.canvas.setBackground(drawable9);

			Bitmap bitmap21 = scaleCenterCrop(img, (int)(0.8f*dim),(int)(0.8f*dim));
			this.stickersView.addMainPinchWidget(bitmap21, (int)(this.canvas.getWidth()/2f), (int)(this.canvas.getHeight()/2f),  0.8f*dim/bitmap21.getWidth(),  0.8f*dim/bitmap21.getHeight(),"",0,1,-0.0f);
			PinchWidget p11 = this.stickersView.pinchWidgets.get(this.stickersView.pinchWidgets.size()-1);
			p11.border = 0.06f;
			p11.corner = 0.5f;
			
			
			Bitmap sticker37 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/friends_7",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker37, (int)(this.canvas.getWidth()/2f -0.8f*dim*0.3f), (int)(this.canvas.getHeight()/2f-dim*0.8*0.4), 0.8f*dim*0.4f/sticker37.getWidth(),  0.8f*dim*0.4f/sticker37.getWidth(),"",1,1, -0.08726646f);
			
			Bitmap sticker38 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/friends_15",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker38, (int)(this.canvas.getWidth()/2f + 0.8f*dim*0.3f), (int)(this.canvas.getHeight()/2f+dim*0.8 -dim*0.8*0.6), 0.8f*dim*0.45f/sticker38.getWidth(),  0.8f*dim*0.45f/sticker38.getWidth(),"",1,1, 0.2617994f);
			
			break;	
		case 8:
			this.canvas.setBackgroundColor(Color.parseColor("#FFF7F0E8"));
			String uri9 = "drawable/" + backgrounds.get(10);
			this.selectedBackground = 10;
			int imageResource9 = getResources().getIdentifier(uri9, null, getPackageName());
			Bitmap bitmap10 = BitmapFactory.decodeResource(getResources(), imageResource9);
			RoundedCornersDrawable drawable10 = new RoundedCornersDrawable(getResources(), bitmap10, ((ScraphotoCanvas)canvas).radius, this.canvas.getWidth(), this.canvas.getHeight());
			drawable10.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			this.canvas.setBackground(drawable10);

			Bitmap bitmap11 = scaleCenterCrop(img, (int)(0.8f*dim),(int)(0.8f*dim));
			this.stickersView.addMainPinchWidget(bitmap11, (int)(this.canvas.getWidth()/2f), (int)(this.canvas.getHeight()/2f),  0.75f*dim/bitmap11.getWidth(),  0.75f*dim/bitmap11.getHeight(),"",0,1,0);
			PinchWidget p3 = this.stickersView.pinchWidgets.get(this.stickersView.pinchWidgets.size()-1);

			p3.border = 0.06f;
			p3.corner = 0.05f;

			Bitmap sticker10 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/friends_16",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker10, (int)(this.canvas.getWidth()/2f+0.75f*dim/2f-dim*0.75*0.06f), (int)(this.canvas.getHeight()/2f-0.75f*dim/2f- dim*0.75*0.01f), (float) (dim*0.75*0.33f/sticker10.getWidth()),  (float) (dim*0.75*0.33f/sticker10.getWidth()),"",1,1,-7.5f*(float)Math.PI/180f);

			Bitmap sticker11 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/friends_9",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker11, (int)(this.canvas.getWidth()/2f-0.8f*dim*0.35), (int)(this.canvas.getHeight()/2f +dim*0.8 -0.8f*dim*0.55), 0.3f*dim/sticker11.getWidth(),  0.3f*dim/sticker11.getWidth(),"",1,1, -0.17453292f);


			break;					
		case 9:
			this.canvas.setBackgroundColor(Color.parseColor("#FFF7F0E8"));
			String uri10 = "drawable/" + backgrounds.get(18);
			this.selectedBackground = 18;
			int imageResource10 = getResources().getIdentifier(uri10, null, getPackageName());
			Bitmap bitmap12 = BitmapFactory.decodeResource(getResources(), imageResource10);
			RoundedCornersDrawable drawable11 = new RoundedCornersDrawable(getResources(), bitmap12, ((ScraphotoCanvas)canvas).radius, this.canvas.getWidth(), this.canvas.getHeight());
			drawable11.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			this.canvas.setBackground(drawable11);

			// This layout uses a smaller 0.6 × dim square photo placed near the top of the canvas.
			Bitmap bitmap13 = scaleCenterCrop(img, (int)(0.6f*dim),(int)(0.6f*dim));
			this.stickersView.addMainPinchWidget(bitmap13, (int)(this.canvas.getWidth()/2f+dim*0.6*0.05), (int)(0.6f*dim/2f + dim*0.1), 0.6f*dim/bitmap13.getWidth(),  0.6f*dim/bitmap13.getHeight(),"",0,1,0);
			PinchWidget p5 = this.stickersView.pinchWidgets.get(this.stickersView.pinchWidgets.size()-1);

			p5.border = 0.06f;
			p5.corner = 0.01f;

			Bitmap sticker27 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/friends_34",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker27, (int)(this.canvas.getWidth()/2f-dim*0.8*0.4), (int)(this.canvas.getHeight()*0.1f+dim*0.9+dim*0.9*0.15), 0.8f*dim*1.4f/sticker27.getWidth(),  0.8f*dim*1.4f/sticker27.getWidth(),"",1,1,  1.5707964f);

			Bitmap sticker24 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/lovel_label_1",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker24, (int)(this.canvas.getWidth()/2f-dim*0.8*0.4), (int)(this.canvas.getHeight()*0.1f+dim*0.9-dim*0.9*0.05), 0.8f*dim*0.4f/sticker24.getWidth(),  0.8f*dim*0.4f/sticker24.getWidth(),"",1,1,  -0.017453292f);

			Bitmap sticker25 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/lovel_label_7",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker25, (int)(this.canvas.getWidth()/2f), (int)(this.canvas.getHeight()*0.1f), 0.8f*dim*0.8f/sticker25.getWidth(),  0.8f*dim*0.8f/sticker25.getWidth(),"",1,1,  0);
			
			Bitmap sticker26 = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier("drawable/lovel_label_3",null, getPackageName()));
			this.stickersView.addMainPinchWidget(sticker26, (int)(this.canvas.getWidth()/2f+dim*0.16+0.8f*dim*0.2f), (int)(this.canvas.getHeight()*0.1f), 0.8f*dim*0.27f/sticker26.getWidth(),  0.8f*dim*0.27f/sticker26.getWidth(),"",1,1, 0);
			
			break;	
		}


		// A single redraw after all widgets of the layout have been added.
		this.stickersView.invalidate();
	}

	/**
	 * Resamples source to cover a newHeight × newWidth bitmap and crops the overflow equally from
	 * both sides; note that the height comes first. For 4000 × 3000 into 796 × 796, the scale is
	 * max(0.199, 0.265) = 0.265. That gives 1061 × 796 drawn from left −133, so about 133 px are
	 * cut from each side.
	 */
	public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		float xScale = (float) newWidth / sourceWidth;
		float yScale = (float) newHeight / sourceHeight;
		float scale = Math.max(xScale, yScale);

		float scaledWidth = scale * sourceWidth;
		float scaledHeight = scale * sourceHeight;

		float left = (newWidth - scaledWidth) / 2;
		float top = (newHeight - scaledHeight) / 2;

		RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

		Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());

		Canvas canvas = new Canvas(dest);
		canvas.drawBitmap(source, null, targetRect, null);

		return dest;
	}

	/**
	 * Closes the loading alert if one was created. The field keeps its reference after this.
	 */
	public void invalidateDone(){
		if(loadingAlert!=null){
			loadingAlert.alertDialog.dismiss();
		}
	}

	/**
	 * Shows the localized "collection" label followed by the bold, coloured name of the collection
	 * at selectedIndex2, rendered from HTML.
	 */
	public void changeCollectionName(){
		String collection = getResources().getString(R.string.collection);
		this.colName.setText(Html.fromHtml(collection+": <b><font color=#6AAEAA>"+this.colNames.get(this.selectedIndex2)+"</font></b>"));
	}

	/**
	 * Builds the 26 sticker lists. Each loop runs from 1 to one below its bound, so i < 38 gives
	 * friends_1 to friends_37. Later collections use "_prev" names, which addStickers strips to
	 * find downloaded files. The grid starts on collection 0, and its click handler keeps up to
	 * ten selected stickers.
	 */
	public void initStickersCollectionView(){

		List<String> friends = new ArrayList<String>();
		for(int i=1; i<38; i++)
			friends.add("friends_"+i);

		List<String> cutelove = new ArrayList<String>();
		for(int i=1; i<27; i++)
			cutelove.add("cute_love"+i);

		List<String> vacation = new ArrayList<String>();
		for(int i=1; i<22; i++)
			vacation.add("vacation"+i);

		List<String> lovelabel = new ArrayList<String>();
		for(int i=1; i<28; i++)
			lovelabel.add("lovel_label_"+i);

		List<String> happy_summer= new ArrayList<String>();
		for(int i=1; i<19; i++)
			happy_summer.add("happy_summer"+i);

		List<String> frames= new ArrayList<String>();
		for(int i=1; i<13; i++)
			frames.add("frames"+i);

		List<String> washi= new ArrayList<String>();
		for(int i=1; i<31; i++)
			washi.add("washi_tape"+i);

		List<String> birthday= new ArrayList<String>();
		for(int i=1; i<32; i++)
			birthday.add("happy_birthday"+i);

		List<String> truelove= new ArrayList<String>();
		for(int i=1; i<26; i++)
			truelove.add("true_love"+i);

		List<String> lovemum= new ArrayList<String>();
		for(int i=1; i<36; i++)
			lovemum.add("ilove_mum"+i+"_prev");

		List<String> dad= new ArrayList<String>();
		for(int i=1; i<25; i++)
			dad.add("dad"+i+"_prev");

		List<String> summertime= new ArrayList<String>();
		for(int i=1; i<19; i++)
			summertime.add("summertime"+i+"_prev");

		List<String> holiday= new ArrayList<String>();
		for(int i=1; i<21; i++)
			holiday.add("holiday"+i+"_prev");


		List<String> traveller= new ArrayList<String>();
		for(int i=1; i<18; i++)
			traveller.add("world_traveller"+i+"_prev");

		List<String> summer_badges = new ArrayList<String>();
		for(int i=1; i<11; i++)
			summer_badges.add("summer_badges_"+i+"_prev");

		List<String> old_summer = new ArrayList<String>();
		for(int i=1; i<11; i++)
			old_summer.add("old_summer"+i+"_prev");

		List<String> flat_summer = new ArrayList<String>();
		for(int i=1; i<14; i++)
			flat_summer.add("flat_summer"+i+"_prev");

		List<String> loveHandmade = new ArrayList<String>();
		for(int i=1; i<21; i++)
			loveHandmade.add("love_handmade_"+i+"_prev");

		List<String> fantasylove = new ArrayList<String>();
		for(int i=1; i<20; i++)
			fantasylove.add("fantasy_love"+i+"_prev");

		List<String> birthdaybadges= new ArrayList<String>();
		for(int i=1; i<18; i++)
			birthdaybadges.add("birthday_badges"+i+"_prev");

		List<String> party= new ArrayList<String>();
		for(int i=1; i<21; i++)
			party.add("party"+i+"_prev");

		List<String> wedding= new ArrayList<String>();
		for(int i=1; i<25; i++)
			wedding.add("our_weeding"+i+"_prev");

		List<String> savedate= new ArrayList<String>();
		for(int i=1; i<27; i++)
			savedate.add("save_the_date"+i+"_prev");

		List<String> vintage= new ArrayList<String>();
		for(int i=1; i<23; i++)
			vintage.add("vintage"+i+"_prev");

		List<String> weekly= new ArrayList<String>();
		for(int i=1; i<14; i++)
			weekly.add("weekly"+i+"_prev");

		List<String> baby= new ArrayList<String>();
		for(int i=1; i<26; i++)
			baby.add("baby"+i+"_prev");

		stickersViews  = Arrays.asList(friends, cutelove, vacation, lovelabel, happy_summer,frames, washi, birthday, truelove, lovemum, dad, summertime, holiday, traveller, summer_badges, old_summer, flat_summer, loveHandmade, fantasylove, birthdaybadges, party, wedding, savedate, vintage, weekly, baby);

		this.currentStickers = new ArrayList<String>();
		this.currentStickers.clear();
		this.currentStickers.addAll(stickersViews.get(0));
		this.stickersGridView = (GridView) findViewById(R.id.stickersGridView);
		this.stickersGridViewAdapter = new StickersViewAdapter(this, 0, currentStickers);
		this.stickersGridView.setAdapter(this.stickersGridViewAdapter);


		this.stickersGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only cells the adapter leaves enabled react to taps.
				if(view.isEnabled()){
					String sticker = "drawable/" + stickersViews.get(selectedIndex2).get(position);

					boolean control = true;
					int index = 0;

					// Searches the selection for this sticker. add below never stores a duplicate,
					// so at most one entry matches and index is its position.
					for(int i=0; i<selectedStickers.size(); i++){
						if (selectedStickers.get(i).equals(sticker)){
							control=false;
							index=i;
						}
					}

					// A new sticker is marked with a thin rounded border and added, but only while
					// fewer than ten are selected; an eleventh tap changes nothing. A second tap
					// on a selected sticker clears its border and removes it.
					if(control){
						if(selectedStickers.size()<10){
							(view.findViewById(R.id.stickerCorners)).setBackgroundResource(R.drawable.rounded_corner_thin);
							selectedStickers.add(sticker);
						}

						} else {
						(view.findViewById(R.id.stickerCorners)).setBackgroundResource(R.drawable.squared_corner_trans);
						selectedStickers.remove(index);
					}
				}
			}

		});

	}
	/**
	 * Downloads sticker number index of collection selectedIndex2 and saves it as a PNG in
	 * app-private storage. downloadFiles starts one task per sticker.
	 */
	class RetrieveImagesTask extends AsyncTask<Integer, Void, Integer> {

		private Exception exception;
		final EditorActivity eact;

		public RetrieveImagesTask(EditorActivity auxEact){
			this.eact = auxEact;
		}

		@Override
		protected Integer doInBackground(Integer... ind) {
			HttpsURLConnection connection = null;
			try {
				int index = ind[0];
				// The address uses the collection name stored in preferences twice: once as the
				// folder and once as the file prefix, followed by the index and ".png".
				URL url = new URL("https://stickers.example/scrapphoto/stickers/"+mSharedPreferences.getString("stickerCollection"+selectedIndex2+"Name","")+"/"+mSharedPreferences.getString("stickerCollection"+selectedIndex2+"Name","")+index+".png");
				connection = (HttpsURLConnection) url.openConnection();


				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				// If the stream does not decode, myBitmap is null and compress throws. The inner
				// catch logs and rethrows that, so it counts as a download error.
				Bitmap myBitmap = BitmapFactory.decodeStream(input);
				input.close();

				try{
					// Saved as N<index>.png in app-private storage, where addStickers later reads
					// it back with getFileStreamPath. A file that can't be saved is a download error.
					FileOutputStream fos = openFileOutput(mSharedPreferences.getString("stickerCollection"+selectedIndex2+"Name","")+index+".png", Context.MODE_PRIVATE);
					myBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
					} catch(Exception e){
					Log.e("saveToInternalStorage()", e.getMessage());
					throw e;
				}

				// Only the task for the last index reports success. For a 37-sticker collection,
				// downloadFiles starts indices 1 to 37, and only index 37 returns 37; every other
				// index returns -1.
				if(index==stickersViews.get(selectedIndex2).size()){
					return index;
				} else {
					return -1;
				}


				} catch (Exception e) {
				// The first failure changes the flag from -1 to 0. Later failures leave it alone,
				// so checkDownloadError reports once.
				if(downloadError==-1){
					//Error in stickers download
					downloadError=0;
				}

				this.exception = e;
				return -1;
			} finally {
				// Released whether the file arrived or not.
				if (connection != null)
					connection.disconnect();
			}
		}

		/**
		 * Runs on the UI thread after each task. When the last file succeeds and the collection is
		 * not yet marked, it stores "true", refreshes the download controls, closes the loading
		 * alert and shows the success alert. Every task then checks for a pending error.
		 * selectedIndex2 is read at this moment, not when the task started.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			String colId = mSharedPreferences.getString("stickerCollection"+EditorActivity.this.selectedIndex2, null);

			if(result!=-1 && colId==null){
				SharedPreferences.Editor e = mSharedPreferences.edit();
				e.putString("stickerCollection"+EditorActivity.this.selectedIndex2, "true");
				e.commit();

				EditorActivity.this.toggleDownloadedStatus();

				if(loadingAlert!=null){
					loadingAlert.alertDialog.dismiss();
				}
				new AlertView(eact.findViewById(android.R.id.content), 0, eact, getResources().getString(R.string.perfect), getResources().getString(R.string.download_success));
			}
			
			eact.checkDownloadError();

		}
	}

	/**
	 * Adds every selected sticker at the centre of the widget view at scale 1, with the value 1
	 * that templates use for stickers. A Type value of 1 reads the files saved by
	 * RetrieveImagesTask, and otherwise drawables are used. selectedStickers is kept until a
	 * collection is next tapped.
	 */
	public void addStickers(View v){
		hideStickersCollectionView();

		boolean control = false;

		int storage = mSharedPreferences.getInt("stickerCollection"+EditorActivity.this.selectedIndex2+"Type", -1);
		if(storage==1){
			control=true;
		}

		for(String s : selectedStickers){
			Bitmap sticker = null;

			if(control){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// Turns "drawable/dad3_prev" into "dad3.png", the name then looked up in the app's
				// private files.
				String auxS = s.replace("_prev", "").replace("drawable/", "") + ".png";
				File filePath = getFileStreamPath(auxS);
				FileInputStream fi = null;
				try {
					fi = new FileInputStream(filePath);
					sticker = BitmapFactory.decodeStream(fi);
					fi.close();
					} catch (IOException e1) {
					e1.printStackTrace();
				}

				} else {
				sticker = BitmapFactory.decodeResource(getBaseContext().getResources(),getResources().getIdentifier(s,null, getPackageName()));	
			}

			this.stickersView.addMainPinchWidget(sticker, (int)(this.stickersView.getWidth()/2.0), (int)(this.stickersView.getHeight()/2.0), 1.0f, 1.0f,"", 1,1,0);
			this.stickersView.invalidate();
			hideInfo();
		}
	}  

	/**
	 * Loads the two app fonts into static fields. overrideFonts reads these fields, so this must
	 * run first.
	 */
	private static void initializeFonts(Context context) {
		FONT_REGULAR = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular.ttf");
		FONT_BOLD = Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Bold.ttf");
	}


	/**
	 * Walks the view tree recursively. TextView subclasses such as Button and EditText get the
	 * bold font if their id is one of the five listed and the regular font otherwise. An exception
	 * is printed and ends the walk of that branch.
	 */
	public static void overrideFonts(Context context, View v) {
		try {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideFonts(context, child);
				}
				} else if (v instanceof TextView) {
				if(v.getId()==R.id.textView1 || v.getId()==R.id.textView2 || v.getId()==R.id.textView3 || v.getId()==R.id.textView4 || v.getId()==R.id.textView5){
					((TextView) v).setTypeface(EditorActivity.FONT_BOLD);
				} else {
					((TextView) v).setTypeface(EditorActivity.FONT_REGULAR);
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the canvas settings popover with two 0–300 sliders. seekBar1 switches between the two
	 * aspect states, and seekBar2 sets the corner radius directly. ar is 1 when the canvas bottom
	 * margin equals the 60 dp value that updateAspectRatioCanvas(0) animates to (180 px at 480
	 * dpi), and 300 otherwise. ar and the current radius are both passed to the popover.
	 */
	public void adjustCanvas(View v){

		if(optionsOpen==false){

			final DisplayMetrics displayMetrics = getBaseContext().getResources().getDisplayMetrics();

			FrameLayout rootView = (FrameLayout) findViewById(R.id.rootLayout);

			LayoutInflater layoutInflater 
			= (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View inflatedView = layoutInflater.inflate(R.layout.adjust_canvas_view, null, false);

			((TextView) inflatedView.findViewById(R.id.textView1)).setTypeface(Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/Montserrat-Bold.ttf"));
			((TextView) inflatedView.findViewById(R.id.textView2)).setTypeface(Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/Montserrat-Bold.ttf"));

			final SeekBar sk2 = (SeekBar) inflatedView.findViewById(R.id.seekBar1);
			sk2.setMax(300);
			sk2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

					// On release the slider snaps to an end, 0 below 150 and 300 otherwise, which
					// keeps the thumb consistent with the two states chosen below.
					if(sk2.getProgress()<150){
						sk2.setProgress(0);
						} else {
						sk2.setProgress(300);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					// Every progress change calls updateAspectRatioCanvas, including the snap
					// above, so each drag restarts the animations.
					if(progress<150){
						updateAspectRatioCanvas(0);
						} else {
						updateAspectRatioCanvas(1);
					}
				}
			});

			final SeekBar sk = (SeekBar) inflatedView.findViewById(R.id.seekBar2);
			sk.setMax(300);

			sk.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					updateCanvas(progress);
				}
			});

			int arC = ((FrameLayout.LayoutParams) canvas.getLayoutParams()).bottomMargin;
			int ar = 300;
			if(arC==convertDpToPixel(60, getBaseContext())){
				ar = 1;
			}

			this.popoverView = new PopoverView(this, inflatedView,((ScraphotoCanvas)canvas).radius, ar);
			popoverView.setContentSizeForViewInPopover(new Point(displayMetrics.widthPixels-(int)convertDpToPixel(40, getBaseContext()), (int)convertDpToPixel(180, getBaseContext())));
			popoverView.setDelegate(this);
			popoverView.showPopoverFromRectInViewGroup(rootView, PopoverView.getFrameForView(v), 1, true);
		}

	}

	/**
	 * State 0 animates the canvas bottom margin to 60 dp and the top to 20 dp, and rebuilds the
	 * background on every top-margin frame. State 1 sets the bottom margin to the frame height
	 * minus (frame width − 40 dp). With a 1080 × 1500 frame at 480 dpi that is 1500 − 960 = 540
	 * px. In state 1 the background is rebuilt only when the top margin reaches 20 dp.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
	public void updateAspectRatioCanvas(int val){

		if(val==0){

			final FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) canvas.getLayoutParams();
			final ValueAnimator animator2 = ValueAnimator.ofInt(params2.bottomMargin, (int) convertDpToPixel(60, getBaseContext()));
			animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener ()   {

				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator)  {
					params2.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
					canvas.setLayoutParams(params2);
					canvas.requestLayout();
					// The hint is hidden on each frame whenever any widget is on the canvas.
					if(stickersView.pinchWidgets.size()!=0){
						hideInfo();
					}  
				} });
			animator2.setDuration(500).start();

			final FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) canvas.getLayoutParams();
			final ValueAnimator animator3 = ValueAnimator.ofInt(params3.topMargin, (int) convertDpToPixel(20, getBaseContext()));
			animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener ()   {

				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator)  {
					params3.topMargin = (Integer) valueAnimator.getAnimatedValue();
					canvas.setLayoutParams(params3);
					setCanvasBackground();

					if(stickersView.pinchWidgets.size()!=0){
						hideInfo();
					}  
				} });
			animator3.setDuration(500).start();

			} else {

			int h = ((FrameLayout)findViewById(R.id.canvasFrame)).getHeight();
			int w = ((FrameLayout)findViewById(R.id.canvasFrame)).getWidth()-(int)convertDpToPixel(40, getBaseContext());
			final int margin = h-w;

			final FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) canvas.getLayoutParams();
			final ValueAnimator animator2 = ValueAnimator.ofInt(params2.bottomMargin, margin);
			animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener ()   {

				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator)  {
					params2.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
					canvas.setLayoutParams(params2);
					canvas.requestLayout();
					if(stickersView.pinchWidgets.size()!=0){
						hideInfo();
					}  
				} });
			animator2.setDuration(500).start();

			final int topM = (int) convertDpToPixel(20, getBaseContext());
			final FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) canvas.getLayoutParams();
			final ValueAnimator animator3 = ValueAnimator.ofInt(params3.topMargin, topM);
			animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener ()   {

				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator)  {
					params3.topMargin = (Integer) valueAnimator.getAnimatedValue();
					canvas.setLayoutParams(params3);
					canvas.requestLayout();

					if(topM==(Integer) valueAnimator.getAnimatedValue()){
						setCanvasBackground();
						if(stickersView.pinchWidgets.size()!=0){
							hideInfo();
						}  
					}
				} });
			animator3.setDuration(500).start();
		}
	}

	/**
	 * Stores the radius on the canvas, redraws both views and rebuilds the background, because
	 * every background drawable is built with the radius it had when created.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
	public void updateCanvas(int rad){

		((ScraphotoCanvas)canvas).radius = rad;
		this.canvas.invalidate();
		this.stickersView.invalidate();
		setCanvasBackground();

		if(stickersView.pinchWidgets.size()!=0){
			hideInfo();
		} 

	}

	public void showInfoView(View v){

		// For Spanish or Catalan system locales, the tutorial image is replaced by its translated
		// drawable.
		if(Locale.getDefault().getISO3Language().equalsIgnoreCase("spa") || Locale.getDefault().getISO3Language().equalsIgnoreCase("cat")){
			ImageView iv = (ImageView) findViewById(R.id.infoImage);
			iv.setImageResource(R.drawable.info_image_es);
		}

		this.infoView.setVisibility(View.VISIBLE);
	}

	public void hideInfoView(View v){
		this.infoView.setVisibility(View.GONE);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
	public void clearCanvasFinal(){

		// Removes all widgets, then restores the white rounded background at the current radius
		// and shows the info hint. selectedBackground 0 names the white canvas, so later radius or
		// aspect changes keep it.
		this.stickersView.pinchWidgets.clear();
		this.stickersView.invalidate();

		this.canvas.invalidate();

		this.canvas.setBackgroundColor(Color.parseColor("#FFF7F0E8"));
		GradientDrawable canvasBackground = new GradientDrawable();
		canvasBackground.setCornerRadius(((ScraphotoCanvas)canvas).radius);
		canvasBackground.setColor(Color.WHITE);
		this.canvas.setBackground(canvasBackground);
		this.selectedBackground = 0;

		this.showInfo();
	}

	/**
	 * Does not clear anything itself; it only opens a type 1 AlertView with the reset title and
	 * message.
	 */
	public void clearCanvas(View v){
		if(optionsOpen==false){
			new AlertView(findViewById(android.R.id.content),1,this, getResources().getString(R.string.reset_title), getResources().getString(R.string.reset_message));
		}
	}

	public void shareImage(View v){
		if(optionsOpen==false){
			ScreenShot();
		}
	}


	/**
	 * Draws the canvas, including its child views, into an ARGB_8888 bitmap of the same size. The
	 * bitmap is kept in createdBitmap, which the share list saves or sends.
	 */
	public void ScreenShot() {



		Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas auxCanvas = new Canvas(bitmap);
		canvas.draw(auxCanvas);
		this.createdBitmap = bitmap;

		shareAction();
	}
	
	/**
	 * Flag states: -1 no error, 0 error not yet shown, 1 shown. Moving from 0 to 1 means the error
	 * alert appears once per downloadFiles run, which resets the flag to -1.
	 */
	public void checkDownloadError(){
		if(downloadError==0){
			downloadError = 1;
			if(loadingAlert!=null){
				loadingAlert.alertDialog.dismiss();
			}
			new AlertView(findViewById(android.R.id.content), 0, this, "Error", getResources().getString(R.string.download_error));
		}
	}

	/**
	 * Scales each axis on its own, with no filtering, so the aspect ratio can change: 400 × 200 to
	 * 100 × 100 uses 0.25 by 0.5.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		// The bitmap goes into the media store, and the returned content string is turned into the
		// Uri attached to the send intent.
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Scraphoto", null);
		return Uri.parse(path);
	}

	/**
	 * Lists apps that accept an image through ACTION_SEND. The HashSet removes duplicate package
	 * names, packages that cannot be looked up are skipped, and the rest are sorted by display
	 * label before the list is shown.
	 */
	public void shareAction(){

		packageManager = getPackageManager();
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);

		intent.setType("image/*");

		List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, 0);

		HashSet<String> packageNames = new HashSet<String>(0);
		List<ApplicationInfo> appInfos = new ArrayList<ApplicationInfo>(0);

		for (ResolveInfo resolveInfo : resInfos) {
			packageNames.add(resolveInfo.activityInfo.packageName);
		}

		for (String packageName : packageNames) {
			try {
				appInfos.add(packageManager.getApplicationInfo(packageName,PackageManager.GET_META_DATA));
				} catch (PackageManager.NameNotFoundException e) {
			}
		}

		Collections.sort(appInfos, new ApplicationInfo.DisplayNameComparator(packageManager));
		setupShareList(appInfos);
	}

	public void setupShareList(List<ApplicationInfo> appInfos){

		final DisplayMetrics displayMetrics = getBaseContext().getResources().getDisplayMetrics();

		FrameLayout rootView = (FrameLayout) findViewById(R.id.rootLayout);

		LayoutInflater layoutInflater 
		= (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		View inflatedView = layoutInflater.inflate(R.layout.share_list_view, null, false);
		((TextView) inflatedView.findViewById(R.id.shareTitle)).setTypeface(Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/Montserrat-Bold.ttf"));

		final ListView listView = (ListView) inflatedView.findViewById(R.id.appsList);

		listView.setAdapter(new AppsInfoAdapter(this, appInfos));

		final EditorActivity activity1 = this;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Row 0 saves to the gallery, so app rows are shifted by one: position 3 maps to
				// items.get(2). Every tap inserts the image again to get a Uri, then starts each
				// send activity of that package with an explicit component.
				if(position==0){

					String s = MediaStore.Images.Media.insertImage(getContentResolver(), createdBitmap, "Scraphoto", "Made using Scraphoto");	
					if(s!=null){
						new AlertView(findViewById(android.R.id.content), 0, activity1, getResources().getString(R.string.perfect), getResources().getString(R.string.save_success));
						} else {
						new AlertView(findViewById(android.R.id.content), 0, activity1, getResources().getString(R.string.sorry), getResources().getString(R.string.save_error));
					}

					} else {

					Uri imageUri = getImageUri(getBaseContext(),createdBitmap);

					Intent intent = new Intent(android.content.Intent.ACTION_SEND); 
					intent.setType("image/png");
					intent.putExtra(Intent.EXTRA_STREAM, imageUri);

					PackageManager packageManager = getApplicationContext().getPackageManager();
					List<ResolveInfo> activityList = packageManager.queryIntentActivities(intent, 0); 

					for(final ResolveInfo app : activityList) {
						if((app.activityInfo.packageName).equals(((AppsInfoAdapter)listView.getAdapter()).items.get(position-1).packageName)){
							final ActivityInfo activity = app.activityInfo;
							final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
							intent.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							intent.setComponent(name);
							startActivity(intent);
						}
					}
				}

			}
		});

		// The popover is anchored at the share button and sized to the screen width minus 40 dp by
		// half the screen height.
		this.popoverView = new PopoverView(this, inflatedView);
		popoverView.setContentSizeForViewInPopover(new Point(displayMetrics.widthPixels-(int)convertDpToPixel(40, getBaseContext()), (int)(displayMetrics.heightPixels*0.5)));
		popoverView.setDelegate(this);
		popoverView.showPopoverFromRectInViewGroup(rootView, PopoverView.getFrameForView(this.shareButton), 1, true);

	}

	/**
	 * Closes the editor and brings the grid back. On the texts tab the frame then grows to 120 dp,
	 * and the text tools appear on the final frame.
	 */
	public void textOptions(View v){
		optionsOpen = false;
		hideOptionsLayout();

		if(selectedIndex==3){
			final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) collectionFrame.getLayoutParams();
			final ValueAnimator animator = ValueAnimator.ofInt(params.height, (int) convertDpToPixel(120,getBaseContext()));
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener ()   {

				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator)  {
					params.height = (Integer) valueAnimator.getAnimatedValue();
					collectionFrame.setLayoutParams(params);
					collectionFrame.requestLayout();
					if(params.height==(int) convertDpToPixel(120,getBaseContext())){
						textTools.setVisibility(View.VISIBLE); 
					}  
				} });
			animator.setDuration(500).start();
		}
	}

	/**
	 * Makes pText the editor's target. If the editor is already open, only the target and text
	 * change. Otherwise the texts grid is rebuilt, the other panels are slid away, the bar is
	 * shown and the keyboard is opened. selectedText must be set before setText, because the
	 * TextWatcher writes into it.
	 */
	public void selText(PinchWidget pText){
		selectedIndex=3;

		if(optionsOpen==true){
			selectedText =pText;

			mainText.setText(pText.text);
			mainText.requestFocus();

			} else {

			initCollectionView();
			showCollectionView(); 
			hideStickersCollectionView();

			selectedText =pText;

			hideCollectionView();

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) optionsLayout.getLayoutParams();
			params.bottomMargin = 0;

			mainText.setText(pText.text);
			mainText.requestFocus();

			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mainText, InputMethodManager.SHOW_IMPLICIT);

			windowToken = mainText.getWindowToken();

		}

		// These canvas margins are pixel values applied as they stand, without convertDpToPixel.
		FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) this.canvas.getLayoutParams();
		params2.bottomMargin = 60;
		params2.topMargin = 20;
		this.canvas.setLayoutParams(params2);
		this.canvas.requestLayout();

		optionsOpen = true;
	}

	public void textOK(View v){
		optionsOpen = false;
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		mainText.clearFocus();
		imm.hideSoftInputFromWindow(windowToken, 0);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) optionsLayout.getLayoutParams();
		params.bottomMargin = (int) -convertDpToPixel(60, this);
	}

	/**
	 * Collapses the grid frame and adds a text widget. It has no bitmap and is centred
	 * horizontally 40 dp from the top. Where image widgets pass scale factors, it passes the width
	 * and height of "TEST" measured at 500 px in Amatic SC. Setting the edit box to "TEST" fires
	 * the TextWatcher, which copies that text into the new widget.
	 */
	public void newText(View v){
		FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) collectionFrame.getLayoutParams();
		params2.height = 0;
		collectionFrame.setLayoutParams(params2);
		textTools.setVisibility(View.GONE); 

		hideInfo();

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setTextSize(500);
		paint.setTypeface(Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/AmaticSC-Regular.ttf"));
		paint.setTextAlign(Paint.Align.CENTER);
		Rect bounds = new Rect();
		String text = "TEST";

		paint.getTextBounds(text, 0, text.length(), bounds);

		float ws = bounds.width();
		float hs = bounds.height();

		stickersView.addMainPinchWidget(null, (int)(this.stickersView.getWidth()/2.0), convertDpToPixel(40,getBaseContext()), ws, hs,"", 2,1,0);
		// The new widget is the last in the list, so it becomes selectedText before setText fires
		// the watcher.
		this.selectedText = stickersView.pinchWidgets.get(stickersView.pinchWidgets.size()-1);

		stickersView.invalidate();

		hideCollectionView();

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) optionsLayout.getLayoutParams();
		params.bottomMargin = 0;

		mainText.setText("TEST");
		mainText.requestFocus();

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mainText, InputMethodManager.SHOW_IMPLICIT);

		windowToken = mainText.getWindowToken();
	}

	/**
	 * Opens the downloading alert and keeps it in loadingAlert, so the success or error path can
	 * close it.
	 */
	public void startDownloading(View v){
		this.loadingAlert = new AlertView(findViewById(android.R.id.content),-1,this, getResources().getString(R.string.downloading_title),getResources().getString(R.string.downloading));

		downloadFiles();
	}

	/**
	 * Resets the error flag and starts one task for each sticker index from 1 to the collection
	 * size. The error check is made as each task is launched, so it only sees failures recorded by
	 * then.
	 */
	public void downloadFiles(){

		downloadError = -1;
		for(int i=1; i<this.stickersViews.get(this.selectedIndex2).size()+1; i++){
			if(downloadError==-1){
				downloadFile(i);
			}

		}
	}

	/**
	 * The result of the directory creation is only logged; the tasks themselves write to
	 * app-private storage. Any exception from starting the task is dropped.
	 */
	public void downloadFile(int index) {

		boolean success = (new File("/sdcard/Scraphoto")).mkdir();
		if (!success) 
			Log.w("directory not created", "directory not created");

		try {
			new RetrieveImagesTask(this).execute(index);
			} catch (Exception e) {
		}
	}

	/**
	 * Back opens the home screen through a new task, and super is not called, so the activity is
	 * not finished by this press.
	 */
	@Override
	public void onBackPressed() {

		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
	}
}
