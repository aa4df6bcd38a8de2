/*
 * Shows the contents of a locker folder under the app's internal files directory as a grid or a
 * list, and lets the user open, sort, select, delete, move and restore (export) the items in it.
 * loadFiles scans AppHelper.lastPath on a background thread into the static fileList, and each
 * adapter created here wraps that list. The delete and restore tasks and the sort listener change
 * fileList and then call notifyDataSetChanged on the UI thread. Opening a folder rewrites
 * AppHelper.lastPath and reloads, and back press climbs toward the locker root. After the activity
 * stops, a timer task may close it based on call state, the foreground app and screen state, while
 * an optional accelerometer listener runs a stored action when the phone lies face down.
 */
package com.valrelin.videolocker.videolocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources.NotFoundException;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valrelin.videolocker.R;
import com.valrelin.videolocker.applock.NumberProgressBar;
import com.valrelin.videolocker.calculatorvault.adapters.DirectoryAdapter;
import com.valrelin.videolocker.calculatorvault.adapters.FileAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity listens to its own item clicks and long clicks and to the four animations loaded in
 * onCreate. The static instance field lets other classes and callbacks reach the live activity.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity implements
		AnimationListener, 
		OnItemClickListener, 
		OnItemLongClickListener {
	
	/**
	 * The four animations loaded in onCreate report here, but all three callbacks are empty, so
	 * finishing, repeating or starting those animations triggers no follow-up work.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
				
	}




	@Override
	public void onAnimationStart(Animation animation) {
	
		
	}
	
	
	
	/**
	 * header and addBar are visible in normal browsing; headerEdit replaces them while selection
	 * mode is on, and the enter and exit methods animate between the two states.
	 */
	RelativeLayout header,addBar,headerEdit;
	ImageButton addButton;
	GridView gridView;
	ListView listView;
	/**
	 * Toolbar buttons. Only one of gridStyleButton and listStyleButton is visible at a time, and
	 * it switches to the layout that is not in use.
	 */
	FrameLayout gridStyleButton,listStyleButton,calcButton,
	moveButton,
	settingButton, sortButton, 
	deleteButton, restoreButton, cancelButton, infoButton;
	Animation fabScaleDownAnim, fabScaleUpAnim, fadeInAnim, fadeOutAnim;
	TextView emptyText;
	/**
	 * Rebuilt whenever a load finishes or the view style changes, so any reference to it kept
	 * across those events goes stale. It always wraps fileList as it stands when the adapter is
	 * created.
	 */
	FileAdapter adapter;
	SharedPreferences prefs,defaultPrefs;
	SharedPreferences.Editor editor,defaultEditor;
	TelephonyManager telephony;
	/**
	 * Created on the first onStop and reused by later stops, so each stop adds one more scheduled
	 * check to the same timer thread; onDestroy cancels it.
	 */
	Timer checkTimer;
	/**
	 * gridMode, newFirst and foldersFirst are loaded from and saved to the preferences "isGrid",
	 * "isNewFirst" and "foldersFirst". shouldAnimate decides whether the next finished load plays
	 * the entrance animation on the visible view.
	 */
	boolean gridMode,
	inSelectionMode, newFirst, 
	shouldAnimate, exiting,foldersFirst;
	PopupWindow sortPopup;
	/**
	 * Chooses what the face-down gesture does: 0 opens the home screen, 1 launches the stored
	 * package, 2 opens the stored URL. It is read from the "selectedPos" preference, with 0 as the
	 * default.
	 */
	public int faceDownAction;
	String urlName;
	private SensorEventListener sensorListener;
	private AdView bannerAd;
	PowerManager powerManager;
	/**
	 * First visible item index from the last scroll event. The list and grid listeners share it,
	 * and each compares against it to tell scrolling down from scrolling up.
	 */
	private int lastScrollPosition;
	ToggleButton forgetToggle;

	/**
	 * Set by the face-down listener after its first match. Nothing in this class clears it, so the
	 * face-down action runs at most once per activity instance.
	 */
	boolean sensorTriggered;
	Sensor accelerometer;
	SensorManager sensorManager;
	/**
	 * Assigned in onCreate before the first load, so the animations loaded in onLoaded and
	 * onBackPressed can use it as their context.
	 */
	public static MainActivity instance;
	/**
	 * Index of the last file item that was clicked. It is only written here.
	 */
	static int selectedPosition;
	/**
	 * True for two seconds after a back press at the locker root; a second press inside that
	 * window leaves for the calculator screen.
	 */
	boolean backPressedOnce;
	/**
	 * Launch counter read from "appUse" in onCreate and written back incremented in onDestroy; the
	 * hint dialog check compares it with 10.
	 */
	int appUseCount;

	/**
	 * Scratch state for scanDirectory. It is written from the background thread during a load, so
	 * the UI thread should not rely on it.
	 */
	ArrayList<FileItem> loadedFiles;
	File currentFile;
	String currentPath;

	/**
	 * Name of the locker root folder. onBackPressed compares the current folder's name against it,
	 * case-insensitively, to know when it can climb no higher.
	 */
	private String lockerFolder = "locker1762";

	/**
	 * The sensor listener exists from construction on, so onResume can re-register the same object
	 * that onStop unregisters.
	 */
	public MainActivity() {
		this.sensorListener = new FaceDownListener();
	}

	/**
	 * Static, so it outlives a single activity instance. loadFiles replaces the reference with a
	 * new list, while the delete, restore and sort paths change the current list in place.
	 */
	public static ArrayList<FileItem> fileList = new ArrayList<FileItem>();
	/**
	 * Copy of the entries from the latest load. It is cleared before each reload and refilled
	 * right after the scan.
	 */
	ArrayList<FileItem> allEntries = new ArrayList<FileItem>();
	
	/**
	 * A single listener instance serves both the sort-order and folder/file radio groups in the
	 * sort popup.
	 */
	OnCheckedChangeListener sortListener = new SortChangeListener();
	
	/**
	 * Shows the welcome dialog two seconds later through a Handler bound to the calling thread's
	 * Looper, so it must be called from a thread that has one, such as the UI thread.
	 */
	void showWelcomePrompt() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				AppHelper.showWelcomeDialog(MainActivity.this, editor);
			}
		}, 2000);
	}

	/**
	 * position indexes fileList directly; a position outside the list throws before the task is
	 * created.
	 */
	public void deleteItem(int position) {
		new DeleteFileTask(fileList.get(position)).execute();
	}

	/**
	 * Removes the entry by equality, refreshes the adapter and queues a toast one second later.
	 */
	public void onFileExported(FileItem entry) {
		fileList.remove(entry);
		adapter.notifyDataSetChanged();
		showMessage("File Exported");
	}

	/**
	 * Delays the toast by one second through a Handler created on the calling thread, which
	 * therefore needs a Looper.
	 */
	public void showMessage(String message) {
		Handler handler = new Handler();
		handler.postDelayed(new ToastRunnable(message), 1000);
	}

	/**
	 * Starts a single-entry restore for the item at position in fileList. Out-of-range positions
	 * throw before the task exists.
	 */
	public void restoreItem(int position) {
		new RestoreTask(fileList.get(position)).execute();
	}

	/**
	 * Same removal-and-refresh sequence as onFileExported, but with a delete message.
	 */
	public void onFileDeleted(FileItem entry) {
		fileList.remove(entry);
		adapter.notifyDataSetChanged();
		showMessage("File Deleted");
	}

	/**
	 * Puts the photo first in the list. Because it is marked as not a file and given the folder
	 * type, onItemClick treats a tap on it as opening a folder at filePath.
	 */
	public void addIntruderPhoto(String filePath) {
		fileList.add(0, new FileItem(filePath, false, "IntruderSelfie", false, 
				AppHelper.typeFolder));
		
		adapter.notifyDataSetChanged();
	}

	/**
	 * Deletes one entry off the UI thread and removes it from fileList only when the background
	 * step reached the point of marking it deleted.
	 */
	public class DeleteFileTask extends AsyncTask<Void, Void, Void> {
		FileItem entry;
		ProgressDialog progressDialog;
		boolean deleted;

		public DeleteFileTask(FileItem entry) {
			this.entry = entry;
		}

		@Override
		protected void onPreExecute() {
			// Non-cancelable, so the user cannot dismiss it while the file is being removed;
			// onPostExecute closes it.
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setTitle("Please wait...");
			progressDialog.setMessage("It takes a while, depending on file size");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Directory contents are removed first because File.delete only removes empty
			// directories. deleted becomes true once the calls return without throwing; the
			// boolean results of delete are not consulted.
			File file = new File(entry.path);
			if (file.isDirectory()) {
				try {
					deleteRecursive(file);
					file.delete();
					deleted = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					file.delete();
					deleted = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void file) {
			try {
				if (progressDialog != null)
					if (progressDialog.isShowing())
						progressDialog.dismiss();
			} catch (Exception e) {
			}
			// The list the adapter reads changes only here, on the UI thread.
			if (deleted)
				fileList.remove(entry);
			// updateEmptyView runs after the refresh, so removing the last entry brings back the
			// "add files" text.
			adapter.notifyDataSetChanged();
			updateEmptyView();
			super.onPostExecute(file);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK results are handled. Request codes: 98794 is the import screen, 9510 the
		// move screen and 423 the note viewer.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			try{
			if (requestCode == 98794) {
				
					
				// The welcome prompt appears only while the stored "addCount" is below 2.
				if (prefs.getInt("addCount", 0)<2){
					try{
					showWelcomePrompt();}catch(Exception e){e.printStackTrace();}}
					// The count is read before it is incremented, so the rate dialog appears when
					// the stored value is 5 or 8. Starting from 0, that is the sixth and ninth
					// successful import, unless "neverRate" is set.
					int count = prefs.getInt("rateCount", 0);
					boolean isDisabled = prefs.getBoolean("neverRate", false);
					
					if ((count == 5||prefs.getInt("rateCount", 0)==8) && !isDisabled){
						try{
						AppHelper.showRateDialog(instance, prefs);}catch(Exception e){e.printStackTrace();}}
					editor.putInt("rateCount", count + 1);
					editor.commit();
					
				
				// Clearing the old list empties what the current adapter shows until loadFiles
				// installs a new adapter over the new list.
				fileList.clear();
				allEntries.clear();
				showMessage("File Added");
				
				loadFiles();
			} else if (requestCode == 9510) {
				try{
				exitSelectionMode();
				fileList.clear();
				allEntries.clear();
				showMessage("File(s) Moved");
				
				loadFiles();}catch(Exception e){e.printStackTrace();}
			} 
			
			else if (requestCode == 423) {
				try {
					fileList.clear();
					allEntries.clear();
					loadFiles();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} } catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (StackOverflowError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only ever shows the empty text; hiding it when items exist is left to onLoaded.
	 */
	private void updateEmptyView() {
		if (adapter.getCount() < 1) {
			
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(getResources().getString(R.string.add_files_string));

		}
	}

	/**
	 * Depth first: each subfolder is emptied by the recursive call before the child itself is
	 * deleted, which File.delete needs for directories.
	 */
	private void deleteRecursive(File dir) {
		for (File child : dir.listFiles()) {
			if (child.isDirectory())
				deleteRecursive(child);
			child.delete();
		}
	}

	/**
	 * Moves one vault file to the matching place under AppHelper.pendingFilePath. It tries a
	 * rename first, then a stream copy followed by deleting the source, then AppHelper.moveFile.
	 */
	private void exportFile(File file) throws IOException {
		String filePath = file.getAbsolutePath();
		String fileName = file.getName().toLowerCase();
		// Everything after the last dot, in lower case: "Clip.MP4" gives "mp4". A name with no dot
		// yields the whole name, which matches none of the known types.
		String extension = fileName.substring(
				fileName.lastIndexOf(".") + 1, fileName.length());
		String mimeType;
		if (extension.equals("jpg") || extension.equals("jpeg")
				|| extension.equals("png") || extension.equals("gif"))
			mimeType = "image/*";
		else if (extension.equals("mp4") || extension.equals("3gp")
				|| extension.equals("avi") || extension.equals("mkv")
				|| extension.equals("wmv"))
			mimeType = "video/*";
		else
			mimeType = "";

		// Swaps the vault prefix for the export root. For example, lastPath "/files/locker1762"
		// and pendingFilePath "/sdcard/App" turn "/files/locker1762/a/b.jpg" into
		// "/sdcard/App/a/b.jpg". String.replace swaps every occurrence of lastPath, not only the
		// leading one.
		File newFile = new File(filePath.replace(AppHelper.lastPath,
				AppHelper.pendingFilePath));
		// The destination folders are created so that both the rename and the FileOutputStream
		// have a parent to write into.
		if (!newFile.getParentFile().exists())
			newFile.getParentFile().mkdirs();
		// A successful rename returns immediately, before the media scanner step that the copy
		// path runs.
		if (file.renameTo(newFile))
			return;

		// rename failed, copy and delete instead
		try (InputStream inputStream = new FileInputStream(file);
				OutputStream outputStream = new FileOutputStream(newFile)) {
			// Copies in 1 KB chunks until read returns -1; an empty source writes an empty
			// destination.
			byte[] buffer = new byte[1024];
			inputStream.available();
			int length;
			while ((length = inputStream.read(buffer)) != -1)
				outputStream.write(buffer, 0, length);
			outputStream.flush();
			outputStream.close();
			inputStream.close();
			// The source is removed only after the copy completed, so a failure during copying
			// leaves the original in the vault.
			if (!file.delete())
				AppHelper.deleteQuietly(file);
			// The empty MIME type used for unknown extensions has length 0, so this check skips
			// media scanning for them.
			if (mimeType.length() > 2)
				AppHelper.notifyMediaScanner(getApplicationContext(), newFile,
						mimeType);
		} catch (Exception e) {
			// Any failure of the copy block lands here. AppHelper.moveFile is tried next, and an
			// IOException from it propagates to the caller.
			try {
				AppHelper.moveFile(file, newFile);
				if (mimeType.length() > 2)
					AppHelper.notifyMediaScanner(getApplicationContext(),
							newFile, mimeType);
			} catch (IOException e1) {
				throw e1;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// In selection mode, back only leaves selection mode; navigation and exiting happen on a
		// later press.
		if (inSelectionMode) {
			exitSelectionMode();
			return;
		}

		File currentDir = new File(AppHelper.lastPath);

		// At the locker root, back goes to the double-press exit logic and returns. If that
		// throws, the code falls through and climbs to the parent anyway.
		if (currentDir.getName().trim()
				.equalsIgnoreCase(lockerFolder)) {
			try {
				handleBackPress();
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Moves the browsing position up one folder. The reload is triggered later, when the exit
		// animation ends.
		AppHelper.lastPath = currentDir.getParent();

		shouldAnimate=false;

		exiting = true;
		// ReloadAfterAnimation starts loadFiles when this animation ends, so the old contents
		// animate out before the parent folder is scanned.
		Animation exitAnim = AnimationUtils.loadAnimation(instance,
				R.anim.exit);

		exitAnim.setAnimationListener(new ReloadAfterAnimation());

		// With an empty list there is nothing to animate, so the parent folder is loaded straight
		// away.
		if (fileList.size() > 0)
			try {
				if (gridMode)
					gridView.startAnimation(exitAnim);
				else
					listView.startAnimation(exitAnim);

			} catch (Exception e) {
				e.printStackTrace();
			}

		else {
			try {
				loadFiles();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the preferences and editor must exist before the flags are read and
		// before loadFiles, and instance must be set before a load can finish.
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		fabScaleUpAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fab_scale_up);
		fabScaleDownAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fab_scale_down);
		fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.abc_fade_in);
		fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.abc_fade_out);
		
		fabScaleUpAnim.setAnimationListener(this);
		fadeOutAnim.setAnimationListener(this);
		fabScaleDownAnim.setAnimationListener(this);
		fadeInAnim.setAnimationListener(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		gridMode = prefs.getBoolean("isGrid", false);
		newFirst = prefs.getBoolean("isNewFirst", false);
		foldersFirst=prefs.getBoolean("foldersFirst", true);
		editor = prefs.edit();
		instance = this;
		emptyText = (TextView) findViewById(R.id.textView2);
		emptyText.setVisibility(View.VISIBLE);
		TextView headerText = (TextView) findViewById(R.id.textView1);
		headerText.setTypeface(AppHelper.appTypeface);
		TextView rightheaderText = (TextView) findViewById(R.id.textView3);
		rightheaderText.setTypeface(AppHelper.appTypeface);
		appUseCount = prefs.getInt("appUse", 0);
		// && binds tighter than ||. The hint shows while "showHinttNew" is true (the default), or
		// when "forgetHintNew" is still false and exactly ten previous launches were counted. For
		// example, showHinttNew false, forgetHintNew false and appUse 10 gives true.
		if (prefs.getBoolean("showHinttNew", true)
				|| !prefs.getBoolean("forgetHintNew", false) && appUseCount == 10) {

			Handler handler = new Handler();
			handler.postDelayed(new HintDialogRunnable(), 1000);

		}
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The adapter's static selection flag could be left set by an earlier instance, so it is
		// reset before any adapter is built.
		FileAdapter.selectionMode = false;
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Screen size is stored in AppHelper statics for use elsewhere.
		AppHelper.screenHeight = displayMetrics.heightPixels;
		AppHelper.screenWidth = displayMetrics.widthPixels;

		header = (RelativeLayout) findViewById(R.id.header);
		addBar = (RelativeLayout) findViewById(R.id.rl_addBtn);
		headerEdit = (RelativeLayout) findViewById(R.id.header_edit);
		
		// lastPath is static and kept for the life of the process, so a new activity instance
		// reopens the folder last browsed. It is set to the locker root only when it is unset.
		if (AppHelper.lastPath==null){
	try{		AppHelper.lastPath = getFilesDir() + "/" + lockerFolder;}catch(Exception e){e.printStackTrace();}}		
		final File lockerfolder = new File(AppHelper.lastPath);
		// Creates the locker root, or the remembered folder, on first use so the scan in loadFiles
		// has a directory to list.
		if (!lockerfolder.exists())
		    
			try{		    lockerfolder.mkdirs();}catch(Exception e){e.printStackTrace();}
		
		
		addButton = (ImageButton) findViewById(R.id.add_btn);
		gridStyleButton = (FrameLayout) findViewById(R.id.grid_style);
		listStyleButton = (FrameLayout) findViewById(R.id.list_style);
		calcButton = (FrameLayout) findViewById(R.id.rlCalc);
		settingButton = (FrameLayout) findViewById(R.id.rlSetting);
		sortButton = (FrameLayout) findViewById(R.id.rlSort);
		cancelButton = (FrameLayout) findViewById(R.id.rlCancel);
		restoreButton = (FrameLayout) findViewById(R.id.rlRestore);
		moveButton = (FrameLayout) findViewById(R.id.rlMove);
		deleteButton = (FrameLayout) findViewById(R.id.rlDelete);
		infoButton = (FrameLayout) findViewById(R.id.rlInfo);

		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		// Hides the add button when the first visible index grows and shows it when the index
		// shrinks. For example, 3 to 5 hides it, 5 to 2 shows it, and an equal index leaves it
		// alone.
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (lastScrollPosition < firstVisibleItem) {
					try {
						addButton.setVisibility(View.GONE);
						} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (lastScrollPosition > firstVisibleItem) {
					try {
						addButton.setVisibility(View.VISIBLE);
						}catch (Exception e) {
						e.printStackTrace();
					}}
				
				lastScrollPosition = firstVisibleItem;
				
			}
		});

		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setOnItemClickListener(this);
		// Same show and hide rule as the list view, sharing lastScrollPosition, so switching
		// between the two views carries the last index over.
		gridView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				
			}

			

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (lastScrollPosition < firstVisibleItem) {
					try {
						addButton.setVisibility(View.GONE);
						} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (lastScrollPosition > firstVisibleItem) {
					try {
						addButton.setVisibility(View.VISIBLE);
						}catch (Exception e) {
						e.printStackTrace();
					}}
				
				lastScrollPosition = firstVisibleItem;

			}
		});
		
		// Long-click on the list view is attached in onLoaded, together with both click listeners
		// again.
		gridView.setOnItemLongClickListener(this);

		// Shows the button for the style that is not in use, so the visible button always offers a
		// switch.
		try {
			if (gridMode) {
				
				listStyleButton.setVisibility(View.VISIBLE);
			
				gridStyleButton.setVisibility(View.GONE);
				
			} else {
				
				gridStyleButton.setVisibility(View.VISIBLE);
				
				listStyleButton.setVisibility(View.GONE);
				
			}} catch (Exception e) {
				e.printStackTrace();
			}
		// The first load runs after all views and listeners it touches have been found.
		loadFiles();

		if (prefs.getBoolean("isNew", false)) {
			try{
			startActivity(new Intent(getApplicationContext(),
					AppIntruderActivity.class));}catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (StackOverflowError e) {
				e.printStackTrace();
			}
		}
try{
		// The accelerometer listener is registered only when the face-down feature is enabled. If
		// the device reports no accelerometer, get(0) throws and the catch leaves sensorManager
		// unset, so onResume and onStop skip it too.
		if (prefs.getBoolean("faceDown", false)) {
			faceDownAction = prefs.getInt("selectedPos", 0);
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			accelerometer = sensorManager.getSensorList(
					Sensor.TYPE_ACCELEROMETER).get(0);
			sensorManager.registerListener(sensorListener, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}}catch(Exception e){}

		// Opens the import screen with request code 98794, whose successful result reloads the
		// folder in onActivityResult.
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
				startActivityForResult(new Intent(getApplicationContext(),
						ImportActivity.class), 98794);}catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} catch (NotFoundException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (StackOverflowError e) {
					e.printStackTrace();
				}

			}
		});
		sortButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
				showSortPopup();}catch(OutOfMemoryError e){e.printStackTrace();}catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} catch (NotFoundException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (StackOverflowError e) {
					e.printStackTrace();
				}
			}
		});
		settingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
				startActivity(new Intent(getApplicationContext(),
						SettingActivity.class));
				overridePendingTransition(R.anim.activitychange,
						android.R.anim.fade_out);}catch(OutOfMemoryError e){e.printStackTrace();}catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						} catch (NotFoundException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (StackOverflowError e) {
							e.printStackTrace();
						}
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitSelectionMode();
			}
		});

		// Builds the delete confirmation dialog on each tap. Confirm runs DeleteConfirmListener
		// and cancel only dismisses.
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(MainActivity.this,
						R.style.ThemeAppCompatDialog);
				View view = getLayoutInflater().inflate(
						R.layout.delete_dialog, null);
				TextView headerText = (TextView) view
						.findViewById(R.id.textView1);
				headerText.setTypeface(AppHelper.appTypeface);
				TextView subHeaderText = (TextView) view
						.findViewById(R.id.tv_dialogText);
				subHeaderText.setTypeface(AppHelper.appTypeface);
				dialog.setContentView(view);
				view.findViewById(R.id.rlConfirm).setOnClickListener(
						new DeleteConfirmListener(dialog));
				view.findViewById(R.id.rlCancel).setOnClickListener(
						new DismissListener(dialog));
				dialog.show();
			}
		});

		restoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without a chosen destination, the export root defaults to a folder named after
				// the app on external storage.
				if (AppHelper.pendingFilePath == null)
					try{
					
					AppHelper.pendingFilePath = Environment
							.getExternalStorageDirectory()
							+ "/"
							+ getResources().getString(R.string.app_name);}catch(NotFoundException e){e.printStackTrace();}
				// Names and paths are parallel lists; RestoreDirectoryListener reads the path at
				// the tapped row's position, so both lists must keep the same order and length.
				ArrayList<String> dirNames = new ArrayList<String>();
				ArrayList<String> dirPaths = new ArrayList<String>();
				dirNames.add("Calculator folder (internal memory)");
				dirPaths.add(AppHelper.pendingFilePath);

				File[] files = getApplicationContext().getExternalFilesDirs(
						"Calculator");
				if (files != null)
					try {
						int length = files.length;
					} catch (Exception e) {
						e.printStackTrace();
					}
				final Dialog dialog = new Dialog(MainActivity.this,
						R.style.ThemeAppCompatDialog);
				View dialogView = getLayoutInflater().inflate(
						R.layout.dialog_restore_chooser, null);
				TextView dialogHeaderText = (TextView) dialogView
						.findViewById(R.id.textView1);
				dialogHeaderText.setTypeface(AppHelper.appTypeface);
				ListView listView = (ListView) dialogView.findViewById(R.id.lvDirs);
				listView.setAdapter(new DirectoryAdapter(
						dirNames, dirPaths, getApplicationContext()));
				listView.setOnItemClickListener(new RestoreDirectoryListener(dialog, dirPaths));
				dialog.setContentView(dialogView);
				dialog.show();
			}
		});
		
		// Finishes this screen before opening the calculator, so back from the calculator does not
		// return here.
		calcButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
				finish();
				startActivity(new Intent(instance,
						Calculator_Activity.class));
				overridePendingTransition(R.anim.shrink_to_middle,
						R.anim.grow_from_middle);}catch(OutOfMemoryError e){e.printStackTrace();}catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						} catch (NotFoundException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (StackOverflowError e) {
							e.printStackTrace();
						}
			}
		});
		// Passes the selected paths to the move screen with code 9510. The toast is reached both
		// when nothing is selected and when starting the activity threw one of the caught errors.
		moveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> selectedEntries = adapter.getSelectedPaths();
				if (selectedEntries.size() > 0)
					try{
					Intent moveIntent = new Intent(getApplicationContext(),
							MoveFileActivity.class);
					moveIntent.putExtra("filePaths", selectedEntries);
					startActivityForResult(moveIntent, 9510);
					return;}catch(OutOfMemoryError e){e.printStackTrace();}catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					} catch (NotFoundException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (StackOverflowError e) {
						e.printStackTrace();
					}
				showMessage("Select atleast one item");

			}
		});
		infoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
				AppHelper.showWelcomeDialog(MainActivity.this, editor);
				}catch(OutOfMemoryError e){e.printStackTrace();}catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						} catch (NotFoundException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (StackOverflowError e) {
							e.printStackTrace();
						}
			}
		});

		// Switches to grid: saves the choice, resets the adapter's selection flag and static item
		// layout, and builds a new adapter over the current fileList.
		gridStyleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
				gridMode = true;
				editor.putBoolean("isGrid", gridMode);
				editor.commit();
				FileAdapter.itemLayout = R.layout.raw_item_grid;
				FileAdapter.selectionMode=false;
				listStyleButton.setVisibility(View.VISIBLE);
			
				gridStyleButton.setVisibility(View.GONE);
				
				adapter = new FileAdapter(MainActivity.this, fileList,false);
				gridView.setAdapter(adapter);
				gridView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);}catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} catch (NotFoundException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (StackOverflowError e) {
					e.printStackTrace();
				}
			}
		});

		// Mirror of the grid switch, using the list item layout and the list view.
		listStyleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
				gridMode = false;
				editor.putBoolean("isGrid", gridMode);
				editor.commit();
				FileAdapter.itemLayout = R.layout.raw_item_list;
				FileAdapter.selectionMode=false;
				listStyleButton.setVisibility(View.GONE);
				
				gridStyleButton.setVisibility(View.VISIBLE);
			
				adapter = new FileAdapter(MainActivity.this, fileList,false);
				listView.setAdapter(adapter);
				listView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);}catch(OutOfMemoryError e){e.printStackTrace();}catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} catch (NotFoundException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (StackOverflowError e) {
					e.printStackTrace();
				}
			}
		});
//ad init
		
		bannerAd = (AdView) findViewById(R.id.banner_AdView);
		// Loads a banner ad into the layout's AdView with a default request.
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAd.loadAd(adRequest);

	}
	/**
	 * First press at the locker root arms backPressedOnce and shows a toast. A second press within
	 * two seconds opens the calculator and lets the base class finish this activity; after two
	 * seconds the flag clears and the cycle restarts.
	 */
	private void handleBackPress() {
		if (backPressedOnce) {
			
			try{
				startActivity(new Intent(getApplicationContext(),
					Calculator_Activity.class));
			
			
			super.onBackPressed();
			return;}catch(OutOfMemoryError e){e.printStackTrace();}catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (StackOverflowError e) {
				e.printStackTrace();
			}
		}

		backPressedOnce = true;
		
		Toast.makeText(this, "back twice to exit", Toast.LENGTH_SHORT).show();

		// Clears the flag after 2000 ms, so two presses further apart than that count as two first
		// presses.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				backPressedOnce = false;

			}
		}, 2000);
	
		
	}

	/**
	 * pos is the long-pressed row, which becomes the first selected item; a negative pos enters
	 * selection mode with nothing selected.
	 */
	private void enterSelectionMode(int pos) {


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			try{
		    getWindow().setStatusBarColor(
		            getResources().getColor(R.color.toolbar_color_selected_dark));}catch(NotFoundException e){e.printStackTrace();}
		
		headerEdit.setVisibility(View.VISIBLE);
		addButton.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.btn_scaledown_and_go));
		Animation addBarButtonAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.btn_scaledown_and_go);

		Animation headerAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.header_animation);
		// The normal header and add bar are hidden only when the header's animation ends, so they
		// stay visible while it plays.
		headerAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				header.setVisibility(View.GONE);
				addBar.setVisibility(View.GONE);

			}
		});
		header.startAnimation(headerAnim);
		Animation headerEditAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.header_edit_animation);
		headerEdit.startAnimation(headerEditAnim);
		// Selection markers become visible on every row before the adapter is refreshed.
		adapter.setSelectionVisibility(View.VISIBLE);
		
		if (pos >= 0)
			try {
				adapter.selectItem(pos);
			} catch (Exception e) {
				e.printStackTrace();
			}

		adapter.notifyDataSetChanged();

		// Set last, so onBackPressed treats the activity as selecting only after the views have
		// switched.
		inSelectionMode = true;
	}

	/**
	 * Runs an anonymous AsyncTask. onPreExecute makes sure lastPath is set, doInBackground scans
	 * it, and onPostExecute builds a fresh adapter over the new fileList. Each call starts a new
	 * task, so overlapping calls each replace fileList and the adapter when they finish.
	 */
	private void loadFiles() {
		

		new AsyncTask<Void, Void, Void>() {

			// Two passes over one listFiles result: folders first, then files. Each group keeps
			// the listFiles order, which is not guaranteed to be sorted, or its reverse when
			// newFirst is set.
			ArrayList<FileItem> scanDirectory(String path) {
				loadedFiles = new ArrayList<FileItem>();

				ArrayList<FileItem> subFolders = new ArrayList<FileItem>();
				File[] items = new File(path).listFiles();
				for (File folder : items) {
					currentFile = folder;
					if (currentFile.isDirectory()) {
						try{
						currentPath = currentFile.getAbsolutePath();
						// A folder's display name is the text after the last slash, e.g.
						// "/x/locker1762/Trip" gives "Trip".
						subFolders
								.add(new FileItem(currentPath, false, currentPath
										.substring(
												currentPath.lastIndexOf("/") + 1,
												currentPath.length()), false, AppHelper.typeFolder));
					}catch(Exception e){e.printStackTrace();}
					}
				}
				// "Newest first" is the reverse of the listing order, not a sort by date.
				if (newFirst && !subFolders.isEmpty())
					try{
					Collections.reverse(subFolders);}catch(Exception e){e.printStackTrace();}
				
					

				ArrayList<FileItem> subFiles = new ArrayList<FileItem>();
				for (File file : items) {
					currentFile = file;
					if (!currentFile.isDirectory()) {
						try{
						currentPath = currentFile.getAbsolutePath();
						String fileName = currentFile.getName();
						// files of unknown type keep the image type
						int fileType = AppHelper.typeImage;
						boolean isMedia;

						// Matches the end of the name, so "/v/jpgs/clip.mp4" is a video. Video
						// names are matched only in lower case.
						if (currentPath.endsWith("jpg")
								|| currentPath.endsWith("jpeg")
								|| currentPath.endsWith("JPG")
								|| currentPath.endsWith("JPEG")
								|| currentPath.endsWith("PNG")
								|| currentPath.endsWith("png")
								|| currentPath.endsWith("gif")) {
							
							fileType = AppHelper.typeImage;
							isMedia = true;
						 
						} else if (currentPath.endsWith("mp4")
								|| currentPath.endsWith("3gp")
								|| currentPath.endsWith("avi")
								|| currentPath.endsWith("wmv")
								|| currentPath.endsWith("mkv")) {
							fileType = AppHelper.typeVideo;
							isMedia = true;
							
						} 
						
						
						else if (currentPath.endsWith("txt")) {
							fileType = AppHelper.typeNote;
							isMedia = false;
						} else {
							isMedia = false;
						}
						// Each file is added as a file item with its plain name and the type
						// chosen above. An exception on one file skips only that file.
						subFiles.add(new FileItem(currentPath, true, fileName,
								isMedia, fileType));}catch(Exception e){e.printStackTrace();}
					}
				}
				if (newFirst && !subFiles.isEmpty())
					try{
					Collections.reverse(subFiles);}catch(Exception e){e.printStackTrace();}
				
				

				// Groups are concatenated in the order chosen by foldersFirst. For example, with
				// folders first, [Trip] and [a.jpg] give [Trip, a.jpg].
				if (foldersFirst)
					try{
					loadedFiles.addAll(subFolders);
					loadedFiles.addAll(subFiles);}catch(Exception e){e.printStackTrace();}
				
				else
					try{
					loadedFiles.addAll(subFiles);
					loadedFiles.addAll(subFolders);}catch(Exception e){e.printStackTrace();}
				
				return loadedFiles;
			}

			@SuppressWarnings("deprecation")
			protected Void loadInBackground(Void... params) {
				// Replaces the static reference on the background thread. The adapter on screen
				// keeps the old list until onLoaded creates a new one.
				fileList = scanDirectory(AppHelper.lastPath);
				allEntries.clear();
				for (FileItem file : fileList)
					allEntries.add(file);
				return null;
			};

			protected void onPreExecute() {
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText("Loading data...");
				emptyText.setTypeface(AppHelper.appTypeface);
				// A missing path, or one shorter than five characters, falls back to the locker
				// root before the background scan reads it.
				if (AppHelper.lastPath == null
						|| AppHelper.lastPath.length() < 5)
					try{
					AppHelper.lastPath = getFilesDir() + "/"
							+ lockerFolder;}catch(Exception e){e.printStackTrace();}
				
				File currentFolder = new File(AppHelper.lastPath);
				if (currentFolder.getName().equals(lockerFolder)) {

				} else {

				}
				super.onPreExecute();
			}

			@SuppressWarnings("deprecation")
			protected void onLoaded(Void result) {

				try{
				// A new adapter is created on every load because fileList is now a different list
				// object; notifying the old adapter would not show the new entries.
				if (gridMode) {
					FileAdapter.itemLayout = R.layout.raw_item_grid;
					adapter = new FileAdapter(MainActivity.this, fileList,false);
				
					gridView.setVisibility(View.VISIBLE);
					gridView.setAdapter(adapter);
					gridView.setOnItemClickListener(MainActivity.this);
					gridView.setOnItemLongClickListener(MainActivity.this);
					if (shouldAnimate)
					try{
						gridView.startAnimation(AnimationUtils.loadAnimation(
								MainActivity.instance, R.anim.activitychange));
					}catch(NotFoundException e){e.printStackTrace();}
				}

				else {
					FileAdapter.itemLayout = R.layout.raw_item_list;
					adapter = new FileAdapter(MainActivity.this, fileList,false);
					
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(MainActivity.this);
					listView.setOnItemLongClickListener(MainActivity.this);
					if (shouldAnimate)	
					listView.startAnimation(AnimationUtils.loadAnimation(
								MainActivity.instance, R.anim.activitychange));
								
					
				}}catch(NotFoundException e){e.printStackTrace();}
				// The empty text shown by onPreExecute is hidden only when the scan found at least
				// one entry, and replaced with the add-files hint otherwise.
				if (fileList.size() > 0) {
					try{
					emptyText.setVisibility(View.GONE);}catch(Exception e){e.printStackTrace();}
					
				} else {
					try{
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText(getResources().getString(
						R.string.add_files_string));}catch(NotFoundException e){e.printStackTrace();}
					
					
					
				}
				super.onPostExecute(result);
			}

			@SuppressWarnings("deprecation")
			@Override
			protected Void doInBackground(Void... params) {
				
				// doInBackground and onPostExecute only delegate to the named helpers.
				return loadInBackground(params);
			}

			@SuppressWarnings("deprecation")
			@Override
			protected void onPostExecute(Void result) {
				
				onLoaded(result);
			}
		}.execute();
	}

	/**
	 * Reverse of enterSelectionMode: the status bar color, selection markers and chosen items are
	 * reset first, then the headers animate back.
	 */
	private void exitSelectionMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			try{
		    getWindow().setStatusBarColor(
		            getResources().getColor(R.color.status_bar_color));}catch(NotFoundException e){e.printStackTrace();}
		
		inSelectionMode = false;
		adapter.setSelectionVisibility(View.GONE);
		adapter.clearSelection();
		adapter.notifyDataSetChanged();
		addBar.setVisibility(View.VISIBLE);
		Animation addBarButtonAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.btn_scaleup_and_come);
		addButton.startAnimation(addBarButtonAnim);

		Animation headerEditAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.rev_header_animation);
		headerEditAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				// headerEdit is hidden only when its exit animation ends, so the animation stays
				// visible while it plays.
				headerEdit.setVisibility(View.GONE);
				
			}
		});
		headerEdit.startAnimation(headerEditAnim);

		header.setVisibility(View.VISIBLE);
		Animation headerAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.rev_header_edit_animation);
		header.startAnimation(headerAnim);

	}

	/**
	 * Builds the sort popup anew on each tap and anchors it to the sort button, 10 px to the right
	 * and 50 dp up.
	 */
	private void showSortPopup() {
		
		sortPopup = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.sort_popup,
				null);
		RadioButton newRadio = (RadioButton) view
				.findViewById(R.id.radioNew);
		RadioButton oldRadio = (RadioButton) view
				.findViewById(R.id.radioOld);
		RadioButton foldersRadio = (RadioButton) view
				.findViewById(R.id.radioFolders);
		
		RadioButton filesRadio = (RadioButton) view
				.findViewById(R.id.radioFiles);
		// The current flags are checked into the radio buttons before the listener is attached, so
		// this setup does not trigger a re-sort.
		if (newFirst)
			try{
			newRadio.setChecked(true);}catch(Exception e){e.printStackTrace();}
			
		else
		try{
				oldRadio.setChecked(true);}catch(Exception e){e.printStackTrace();}
		if (foldersFirst)
			try{
			foldersRadio.setChecked(true);}catch(Exception e){e.printStackTrace();}
		else
		try{
				filesRadio.setChecked(true);}catch(Exception e){e.printStackTrace();}
		
		RadioGroup sortGroup = (RadioGroup) view
				.findViewById(R.id.radioGroup1);
		RadioGroup filterGroup = (RadioGroup) view
				.findViewById(R.id.radioGroup2);
		
		sortGroup.setOnCheckedChangeListener(sortListener);
		filterGroup.setOnCheckedChangeListener(sortListener);
		sortPopup.setContentView(view);
		sortPopup.setHeight(LayoutParams.WRAP_CONTENT);
		sortPopup.setBackgroundDrawable(new BitmapDrawable());
		sortPopup.setOutsideTouchable(true);
		sortPopup.setFocusable(true);
		// The width of 150 dp is converted to pixels so it matches across screen densities.
		sortPopup.setWidth((int) AppHelper.dpToPixels(150, this));
		sortPopup.showAsDropDown(findViewById(R.id.rlSort), 10,
				-(int) AppHelper.dpToPixels(50, this));

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		try{
		// position indexes fileList, which must be the list the clicked view's adapter shows.
		FileItem item = fileList.get(position);
		
		if (item.isFile) {
			selectedPosition=position;
			// Notes open for result (code 423) so the folder reloads after editing. Images pass
			// only the item name, while videos pass the full path.
			if (item.type == AppHelper.typeNote) {
				try{
				Intent notepad = new Intent(getApplicationContext(),
						ViewNoteActivity.class);
				notepad.putExtra("filePath", item.path);
				startActivityForResult(notepad, 423);
				return;}catch(Exception e){e.printStackTrace();}
			} else if (item.type == AppHelper.typeImage)
				try{
					Intent image = new Intent(getApplicationContext(),
							ViewImageActivity.class);
					image.putExtra("name", item.name);
					startActivity(image);
					return;}catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					} catch (NotFoundException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (StackOverflowError e) {
						e.printStackTrace();
					}
				
				
			else if (item.type == AppHelper.typeVideo)
				try{
				Intent video = new Intent(getApplicationContext(),
						
						VideoViewNEWActivity.class);
				video.putExtra("videoPath", item.path);
				startActivity(video);
				return;
				}catch(OutOfMemoryError e){e.printStackTrace();}catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} catch (NotFoundException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (StackOverflowError e) {
					e.printStackTrace();
				}
			else
				return;
		}
		// opens the item as a folder; also reached when a file's viewer failed to start
		FileAdapter.selectionMode=false;
		// Clearing the list and pointing lastPath at the folder before loadFiles makes the next
		// scan list the tapped folder's contents.
		fileList.clear();
		AppHelper.lastPath = item.path;
		exiting=false;
		shouldAnimate=true;
		loadFiles();
		}catch(Exception e){}
	}

	/**
	 * Returning true consumes the long press, so the same touch does not also produce an item
	 * click.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		enterSelectionMode(position);
		return true;
	}

	/**
	 * Counts this launch by saving appUse plus one; the hint check in the next onCreate reads it.
	 */
	@Override
	protected void onDestroy() {
		if (editor != null) {
			editor.putInt("appUse", appUseCount + 1);
			editor.commit();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (checkTimer != null)
			checkTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {
	// Reloads the preferences if they are unset, since the face-down listener reads them.
	if (prefs == null)
			try{
			prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());}catch(Exception e){e.printStackTrace();}
		
		try {
			// Registration is skipped when onCreate did not set up the sensor, i.e. face-down
			// disabled or no accelerometer.
			if (this.sensorManager != null)
				this.sensorManager.registerListener(this.sensorListener,
						this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {}

		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		// The listener is unregistered on stop and registered again in onResume, so face-down
		// detection works only while the activity is in use.
		super.onStop();

		try {
			if (this.sensorManager != null)
				this.sensorManager.unregisterListener(this.sensorListener);
		} catch (Exception e) {}

		// One second after stopping, SecurityCheckTask checks on the timer's thread whether the
		// activity should close.
		if (telephony != null) {
			if (checkTimer == null)
				checkTimer = new Timer();
			checkTimer.schedule(new SecurityCheckTask(), 1000);
		}
	}

	class DismissListener implements OnClickListener {
		private final Dialog dialog;
		DismissListener(Dialog dialog) {
			this.dialog = dialog;
		}
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * Applies a new sort option to the loaded list in place, without re-reading the folder, and
	 * saves both flags.
	 */
	class SortChangeListener implements OnCheckedChangeListener {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {

			case R.id.radioOld:

				newFirst = false;
				break;
			case R.id.radioNew:
				newFirst = true;
				break;
			case R.id.radioFolders:
				foldersFirst = true;
				break;
			case R.id.radioFiles:
				foldersFirst = false;
				break;
			default:
				break;
			}
			// Splits fileList back into folders and files, keeping their current relative order.
			ArrayList<FileItem> subFolders = new ArrayList<FileItem>();
			ArrayList<FileItem> subFiles = new ArrayList<FileItem>();
			for (FileItem item : fileList) {
				try{
				if (item.isFile)
					subFiles.add(item);
				else
					subFolders.add(item);}catch(Exception e){e.printStackTrace();}
			}
			
			// An order change reverses each group, since the groups are already in the opposite
			// order. For example, [F1, F2, a, b] becomes [F2, F1, b, a]. A folders-or-files change
			// only swaps the groups: [F1, a, b] becomes [a, b, F1] when files go first.
			if (checkedId == R.id.radioNew||checkedId==R.id.radioOld){
			try{
			if (!subFolders.isEmpty())
				try {
					Collections.reverse(subFolders);
				} catch (Exception e) {
					e.printStackTrace();
				}
			if (!subFiles.isEmpty())
				try {
					Collections.reverse(subFiles);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}catch(Exception e){e.printStackTrace();}
			}
			
			
			// The list the adapter holds is refilled in place, so notifyDataSetChanged is enough
			// and no new adapter is needed.
			fileList.clear();
			if (foldersFirst)
				try{
				fileList.addAll(subFolders);
				fileList.addAll(subFiles);}catch(Exception e){e.printStackTrace();}
			
			else
				try{
				fileList.addAll(subFiles);
				fileList.addAll(subFolders);}catch(Exception e){e.printStackTrace();}
			try{
			if (gridMode)
				gridView.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_in));
			else
				listView.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_in));
			}catch(NotFoundException e){e.printStackTrace();}
			adapter.notifyDataSetChanged();
			editor.putBoolean("isNewFirst", newFirst);
			editor.putBoolean("foldersFirst", foldersFirst);
			editor.commit();
			// The popup closes after any single change; choosing the other option means reopening
			// it.
			sortPopup.dismiss();
		}
	}

	/**
	 * Attached to the back-navigation exit animation; the parent folder is loaded only once the
	 * animation has finished.
	 */
	class ReloadAfterAnimation implements AnimationListener {
		public void onAnimationEnd(Animation animation) {
			loadFiles();
		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationStart(Animation animation) {

		}

	}

	/**
	 * Posted by showMessage; it shows a long toast on the activity.
	 */
	class ToastRunnable implements Runnable {
		private final String message;
		ToastRunnable(String message) {
			this.message = message;
		}

		public void run() {
			Toast.makeText(MainActivity.this, this.message, Toast.LENGTH_LONG).show();
		}

	}

	class DeleteConfirmListener implements OnClickListener {
		private final Dialog dialog;
		
		DeleteConfirmListener(Dialog dialog){
			this.dialog=dialog;
		}
		
		/**
		 * Reads the adapter's selection before dismissing the dialog. An empty selection shows a
		 * toast and stops; otherwise every selected entry goes to one DeleteAllTask.
		 */
		public void onClick(View v) {
			 ArrayList<FileItem>	selection = adapter.getSelectedItems();
			dialog.dismiss();
			int size = selection.size();
			if (size < 1) {
				try{
				Toast.makeText(getApplicationContext(),
						"No items selected to delete", 2000).show();}catch(Exception e){e.printStackTrace();}
				return;
			}
			try{
			new DeleteAllTask(selection).execute();}catch(Exception e){e.printStackTrace();}
			
		}
	}
	/**
	 * Deletes many entries on a background thread, advancing the progress bar by one per entry.
	 */
	class DeleteAllTask extends AsyncTask<Void, Integer, Void> {
		
		ArrayList<FileItem> entries;
		ProgressDialog progressDialog;
		

		public DeleteAllTask(ArrayList<FileItem> entries) {
			this.entries = entries;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setTitle("Please wait...");
			progressDialog.setMessage("It takes a while, depending on file size");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			// The bar's maximum is the entry count, so after each entry the bar reads e.g. 1, 2,
			// 3, 4 of 4.
			progressDialog.setMax(entries.size());
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			int currentPosition = 0;
			for (FileItem item : entries) {
				File file = new File(item.path);
				// Folders are emptied with deleteRecursive before delete, which only removes empty
				// directories. A failure on one entry is printed and the loop moves on to the
				// next.
				if (file.isDirectory()) {
					try {
						deleteRecursive(file);
						file.delete();

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						file.delete();
					} catch (Exception e) {
						e.printStackTrace();

					}

				}
				currentPosition++;
				this.publishProgress(currentPosition);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void file) {
			
			try {
				if (progressDialog != null)
					if (progressDialog.isShowing())
						progressDialog.dismiss();
			} catch (Exception e) {}
			// Each entry is removed from the list whether or not its deletion succeeded, here on
			// the UI thread that draws it.
			fileList.removeAll(entries);
			// Selection mode ends here because the selected rows are gone.
			exitSelectionMode();
			adapter.notifyDataSetChanged();
			updateEmptyView();
			super.onPostExecute(file);
		}

	}


	/**
	 * Shows the forgot-password hint dialog. Both controls save "showHinttNew" as false, and save
	 * "forgetHintNew" as true when the toggle is checked; only button1 also closes the dialog.
	 */
	class HintDialogRunnable implements Runnable {
		@Override
		public void run() {
			final Dialog hintDialog = new Dialog(MainActivity.this,
					R.style.ThemeAppCompatDialog);
			View hintView = getLayoutInflater().inflate(
					R.layout.hint_forgetpwd_dialog, null);
			hintDialog.setContentView(hintView);

			forgetToggle = (ToggleButton) hintView
					.findViewById(R.id.toggleButton1);
			forgetToggle.setVisibility(View.VISIBLE);
			forgetToggle.setChecked(false);
			hintView.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
			hintView.findViewById(R.id.textView2).setOnClickListener(
					new OnClickListener() {

						 

						@Override
						public void onClick(View view) {
							defaultPrefs = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							defaultEditor = defaultPrefs.edit();
							if (forgetToggle.isChecked())
								try {
									defaultEditor.putBoolean("forgetHintNew",
											true);

								} catch (Exception e) {
									e.printStackTrace();
								}
							// With the toggle left unchecked, "forgetHintNew" stays false, so the
							// onCreate check shows the hint again once the launch count reaches
							// 10.
							defaultEditor.putBoolean("showHinttNew", false);
							defaultEditor.commit();
						}
					});
			hintView.findViewById(R.id.button1).setOnClickListener(
					new OnClickListener() {

						 

						@Override
						public void onClick(View view) {
							defaultPrefs = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							defaultEditor = defaultPrefs.edit();
							if (forgetToggle.isChecked())
								try {
									defaultEditor.putBoolean("forgetHintNew",
											true);

								} catch (Exception e) {
									e.printStackTrace();
								}
							defaultEditor.putBoolean("showHinttNew", false);
							defaultEditor.commit();
							hintDialog.dismiss();
						}
					});
			hintDialog.show();
		}

	}
	
	/**
	 * Runs on the Timer thread one second after onStop. It finishes the activity during a call or
	 * when another app is in front, and when the screen is not interactive it also reopens the
	 * calculator with CLEAR_TOP. Both checks run, so finish can be called twice.
	 */
	class SecurityCheckTask extends TimerTask {
		@Override
		public void run() {
			
			try {
				if (AppHelper.isCallActive(telephony)||!AppHelper
						.getForegroundApp(
								getApplicationContext()).equals(getPackageName()))
					try {
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				if (!AppHelper.isScreenInteractive(powerManager)) {
					try {
						finish();
						Intent intent = new Intent(getApplicationContext(),
								Calculator_Activity.class);
						
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} catch(OutOfMemoryError e){e.printStackTrace();}catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					} catch (NotFoundException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (StackOverflowError e) {
						e.printStackTrace();
					}
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	class FaceDownListener implements SensorEventListener {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		/**
		 * Acts only when the z value is between -10 and -9 (face down) and nothing has triggered
		 * yet. For example, z = -9.5 passes, while z = 9.8 (face up) and z = -8 return. The first
		 * clause is true for any z in that range.
		 */
		public void onSensorChanged(SensorEvent event) {
			try {
				float zAxis = event.values[2];
				if (!((zAxis <= 9.0F || zAxis >= 10.0F)
						&& zAxis > -10.0F && zAxis < -9.0F && !sensorTriggered))
					return;
				sensorTriggered = true;

				// Exactly one of the three actions runs, chosen by faceDownAction; other values do
				// nothing beyond setting sensorTriggered.
				if (faceDownAction == 1)
					try {
					
						AppHelper.launchApp(getApplicationContext(),
								getPackageManager(),
								prefs.getString("Package_Name", null));
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					} catch (NotFoundException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (StackOverflowError e) {
						e.printStackTrace();
					}

				if (faceDownAction == 2)
					try {
						
						urlName = prefs.getString("URL_Name", null);
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(urlName)));
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					} catch (NotFoundException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (StackOverflowError e) {
						e.printStackTrace();
					}

				if (faceDownAction == 0)
					try {
						Intent launchIntent = new Intent(Intent.ACTION_MAIN);
						launchIntent.addCategory(Intent.CATEGORY_HOME);
						launchIntent
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(launchIntent);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					} catch (NotFoundException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (StackOverflowError e) {
						e.printStackTrace();
					}

			} catch (Exception e) {}

		}

		 
	}
	/**
	 * Restores a single entry: a plain file is moved out with exportFile, and a folder is emptied
	 * first and then deleted.
	 */
	class RestoreTask extends AsyncTask<Void, String, File> {
		FileItem entry;
		ProgressDialog progressDialog;
		int fileCount;
		boolean restored;

		public RestoreTask(FileItem entry) {
			this.entry = entry;
			// Counts every file and folder below the entry, recursively. A folder holding two
			// files and a subfolder with one file gives 4, while a plain file gives 0 because
			// listFiles returns null for it.
			countFiles(new File(entry.path));
		}

		private void countFiles(File file) {
			File[] children = file.listFiles();
			if (children != null)
				for (File child : children) {
					fileCount++;
					if (child.isDirectory())
						countFiles(child);
				}
		}

		@Override
		protected void onPreExecute() {
			try {
				// Lollipop and later get a Material alert theme for the dialog.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					progressDialog = new ProgressDialog(MainActivity.this,
							android.R.style.Theme_Material_Light_Dialog_Alert);
				else
					progressDialog = new ProgressDialog(MainActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Restoring ...");
			progressDialog
					.setMessage("please do not press home button or Lock the screen.");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			super.onPreExecute();
		}

		/**
		 * Moves each file out with exportFile and deletes each subfolder once it has been emptied.
		 * Files are not deleted here.
		 */
		private void clearFolder(File file) throws IOException {
			for (File child : file.listFiles()) {
				if (child.isDirectory()) {
					clearFolder(child);
					child.delete();
				} else
					exportFile(child);
			}
		}

		@Override
		protected File doInBackground(Void... params) {
			File file = new File(entry.path);

			// An empty folder is simply deleted, and a non-empty one is emptied first. A plain
			// file is moved with exportFile.
			if (file.isDirectory())
				if (file.list().length > 0) {
					try {
						clearFolder(file);
						file.delete();
						restored = true;
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					try {
						file.delete();
						restored = true;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			else
				try {
					exportFile(file);
					restored = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			// The File is returned as the task result, but onPostExecute relies on the restored
			// flag to decide what happened.
			return file;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			progressDialog.setProgress(Integer.parseInt(values[0]));
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(File file) {
			
				
				// Resets the export root to its default on external storage after each single
				// restore.
				try {
					AppHelper.pendingFilePath = Environment
							.getExternalStorageDirectory()
							+ "/"
							+ getResources().getString(R.string.app_name);
					if (progressDialog != null)
						if (progressDialog.isShowing())
							progressDialog.dismiss();
				} catch (Exception e) {

				}
				
				
			
			// The entry leaves the list only when the restore reached the point of setting
			// restored; the toast reports success or failure from the same flag.
			if (restored)
				fileList.remove(entry);
			adapter.notifyDataSetChanged();
			updateEmptyView();
			Toast.makeText(MainActivity.this, restored ? "Files are restored"
					: "Exception,File Export Failed..", Toast.LENGTH_LONG).show();
			super.onPostExecute(file);
		}

	}

	/**
	 * Bulk restore of the selected entries to AppHelper.pendingFilePath. It shows an item counter
	 * and a per-file percentage, and removes from fileList only the entries that completed.
	 */
	class UnhideTask extends AsyncTask<Void, Integer, Void> {
		ArrayList<FileItem> entries;
		/**
		 * currentIndex is the 1-based number of the entry being processed, for the counter text.
		 * lastProgress is reset to -1 before each file so the bar can drop back to 0.
		 */
		int currentIndex = 1, totalCount, lastProgress = -1;
		ProgressDialog progressDialog;
		NumberProgressBar progressBar;
		String mimeType;
		TextView countView;
		/**
		 * Collects entries whose restore finished without an exception; onPostExecute removes
		 * exactly these from fileList.
		 */
		ArrayList<FileItem> restored = new ArrayList<FileItem>();

		public UnhideTask(ArrayList<FileItem> entries) {
			this.entries = entries;
		}

		@Override
		protected void onPreExecute() {
			
			progressDialog = new ProgressDialog(MainActivity.this);

			View view = getLayoutInflater().inflate(
					R.layout.progress_dialog, null);
			// show runs before the custom layout is installed, so the layout replaces the dialog's
			// own content instead of being replaced when the dialog is created.
			progressDialog.show();
			progressDialog.setContentView(view);
			progressDialog.setCancelable(false);
			progressBar = (NumberProgressBar) view
					.findViewById(R.id.progressBar1);
			TextView hintTitle = (TextView) view.findViewById(R.id.textView2);
			TextView title = (TextView) view.findViewById(R.id.tvTitle);
			title.setText("Unhiding..");
			countView = (TextView) view.findViewById(R.id.tvCount);
			totalCount = entries.size();
			countView.setText("1/" + totalCount);
			countView.setTypeface(AppHelper.appTypeface);
			hintTitle.setTypeface(AppHelper.appTypeface);
			Animation textViewSlideDown = AnimationUtils.loadAnimation(
					MainActivity.this, R.anim.textslidedown);
			hintTitle.startAnimation(textViewSlideDown);
			super.onPreExecute();
		}

		/**
		 * Views may only be touched on the UI thread, so the background loop posts this runnable
		 * to update the counter, adding "(directory)" for folders.
		 */
		class ProgressTextUpdater implements Runnable {
			private final File file;

			ProgressTextUpdater(File file) {
				this.file = file;
			}

			public void run() {
				try {
					if (file.isDirectory())
						countView.setText(currentIndex
								+ "/" + totalCount + "\n(directory)");
					else
						countView.setText(currentIndex
								+ "/" + totalCount);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		@Override
		protected Void doInBackground(Void... params) {
			// Entries are processed one at a time. A failure on one is printed and does not stop
			// the rest, but that entry is not added to restored.
			for (FileItem entry : entries) {
				File file = new File(entry.path);
				runOnUiThread(new ProgressTextUpdater(file));
				if (file.isDirectory()) {
					if (file.list().length > 0) {
						try {
							restoreFolder(file);
							file.delete();
							restored.add(entry);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						try {
							file.delete();
							restored.add(entry);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} else {
					try {
						restoreFile(file);
						restored.add(entry);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Resets the progress guard and publishes 0 so the bar starts from zero for the
				// next entry.
				lastProgress = -1;
				publishProgress(0);
				currentIndex++;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int progress = values[0];
			// Only progress above the last shown value is drawn. For example, after 40, a repeated
			// 40 is skipped and 41 is shown; after a reset to -1, 0 is shown again.
			if ((progress - lastProgress) > 0) {
				progressBar.setProgress(values[0]);
				lastProgress = progress;
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void file) {
			

			try {
				
				AppHelper.pendingFilePath = Environment
						.getExternalStorageDirectory()
						+ "/"
						+ getResources().getString(R.string.app_name);
				if (progressDialog != null)
					if (progressDialog.isShowing())
						progressDialog.dismiss();
			} catch (Exception nfe) {

			}
			
			
			// onBackPressed then runs while the activity is still in selection mode, so it exits
			// selection mode rather than changing folders. The success toast appears only when
			// every entry was restored.
			fileList.removeAll(restored);
			adapter.notifyDataSetChanged();
			updateEmptyView();
			onBackPressed();
			if (restored.size() == entries.size())
				Toast.makeText(MainActivity.this,
						"Files are restored", Toast.LENGTH_LONG).show();
			super.onPostExecute(file);
		}

		/**
		 * Posted from the background thread when the last fallback move fails, so the failure
		 * toast is shown on the UI thread.
		 */
		class ExportFailedToast implements Runnable {
			public void run() {
				Toast.makeText(getApplicationContext(),
						"Exception,File Export Failed..", Toast.LENGTH_LONG).show();
			}
		};

		/**
		 * Same rename, then copy, then move sequence as exportFile. The copy path also reports a
		 * percentage and broadcasts a media scan request for the new file.
		 */
		private void restoreFile(File file) throws IOException {

			String filePath = file.getAbsolutePath();
			String fileName = file.getName().toLowerCase();
			String extension = fileName.substring(
					fileName.lastIndexOf(".") + 1, fileName.length());
			if (extension.equals("jpg") || extension.equals("jpeg")
					|| extension.equals("png") || extension.equals("gif"))
				try {
					mimeType = "image/*";
				} catch (Exception e) {
					e.printStackTrace();
				}
			else if (extension.equals("mp4") || extension.equals("3gp")
					|| extension.equals("avi") || extension.equals("mkv")
					|| extension.equals("wmv"))
				try {
					mimeType = "video/*";
				} catch (Exception e) {
					e.printStackTrace();
				}
			else if (extension.equals("txt"))
				try{
				mimeType = "";}catch(Exception e){e.printStackTrace();}
			else
				try{
				mimeType = "";}catch(Exception e){e.printStackTrace();}

			// The destination mirrors the file's position under lastPath inside pendingFilePath.
			// Every occurrence of lastPath in the path is replaced.
			File newFile = new File(filePath.replace(AppHelper.lastPath,
					AppHelper.pendingFilePath));// gets new destination file path
			if (!newFile.getParentFile().exists())
				try {
					newFile.getParentFile().mkdirs();
				} catch (Exception e) {
					e.printStackTrace();
				}
			boolean isSuccess = file.renameTo(newFile);// tries renaming and
														// exporting the file
			if (isSuccess){
				return;}

			// else manually copy and delete file
			try (InputStream inputStream = new FileInputStream(file);
					OutputStream outputStream = new FileOutputStream(newFile)) {
				byte[] buffer = new byte[1024];
				int length;
				long total = 0;
				// available gives the byte count to read, used as the size for the percentage. An
				// empty file returns -1 from the first read, so the division by a zero size never
				// runs.
				int fileSize = inputStream.available();
				while ((length = inputStream.read(buffer)) != -1) {
					total += length;

					// For example, a 2048-byte file publishes 50 after the first 1 KB chunk and
					// 100 after the second. The product is computed in long before the cast, so it
					// cannot overflow.
					publishProgress((int) ((total * 100) / fileSize));

					outputStream.write(buffer, 0, length);
				}
				outputStream.flush();
				outputStream.close();
				inputStream.close();
				if (!file.delete()) // if failed to delete
				{
					AppHelper.deleteQuietly(file);
				}
				if (mimeType.length() > 2)
					AppHelper.notifyMediaScanner(
							getApplicationContext(), newFile, mimeType);
				Intent scanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				scanIntent.setData(Uri.fromFile(newFile));
				sendBroadcast(scanIntent);
			} catch (Exception e) {
				// Any copy failure falls back to AppHelper.moveFile. If that throws too, a toast
				// is posted and the exception is rethrown so the caller does not count the entry
				// as restored.
				try {
					AppHelper.moveFile(file, newFile);
					if (mimeType.length() > 2)
						AppHelper.notifyMediaScanner(
								getApplicationContext(), newFile, mimeType);
					Intent scanIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					scanIntent.setData(Uri.fromFile(newFile));
					sendBroadcast(scanIntent);
				} catch (IOException e1) {
					runOnUiThread(new ExportFailedToast());
					throw e1;
				}
			}
		}

		/**
		 * Walks the folder depth first: each file is restored with the bar reset to 0, and each
		 * subfolder is deleted once its own contents are processed. The caller deletes the top
		 * folder itself.
		 */
		private void restoreFolder(File file) throws IOException {
			for (File child : file.listFiles()) {
				if (child.isDirectory()) {
					restoreFolder(child);
					child.delete();
				} else {
					lastProgress = -1;
					publishProgress(0);
					restoreFile(child);
				}
			}

		}
	}
	/**
	 * Handles the tap on a destination row in the restore chooser; paths must line up with the
	 * rows shown in the dialog.
	 */
	class RestoreDirectoryListener implements OnItemClickListener {
		private final Dialog dialog;
				private final ArrayList<String> paths;
				RestoreDirectoryListener(Dialog dialog, ArrayList<String> dirPaths){
					this.dialog=dialog;
					this.paths=dirPaths;
		}
		

		@SuppressLint("WrongConstant")
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The chosen path is stored before the selection check, so it becomes the export root
			// for the UnhideTask started below.
			dialog.dismiss();
			AppHelper.pendingFilePath = paths.get(position);
			ArrayList<FileItem> selection = adapter
					.getSelectedItems();
			// An empty selection shows a toast and returns from inside the try; the return is
			// skipped only when showing the toast throws.
			if (selection.size() < 1)
				try {
					Toast.makeText(getApplicationContext(),
							"No items selected to restore", 2000).show();
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			if (AppHelper.pendingFilePath == null)
				try{
				AppHelper.pendingFilePath = Environment
						.getExternalStorageDirectory()
						+ "/"
						+ getResources().getString(R.string.app_name);}catch(NotFoundException e){e.printStackTrace();}
				// The destination root is created up front; subfolders are created per file inside
				// restoreFile.
				File destination = new File(
					AppHelper.pendingFilePath);
			if (!destination.exists())
				try{
				destination.mkdirs();
				}catch(Exception e){e.printStackTrace();}
			
			new UnhideTask(selection)
					.execute();
			
			
		}
	}
}
