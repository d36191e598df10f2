/*
 * Lists saved draft folders from the app folder on external storage and turns a chosen one back
 * into an editable project. onCreateView sets up the list, then loadAlbums scans the folder,
 * prunes it and attaches the adapter. startPreparing runs PrepareDataTask, which calls
 * prepareAlbum in the background to reset AppData.frameItems and the frame database, stage the
 * first frame into the tmp folder and remove the other frame files. When that succeeds, it deletes
 * the draft folder and opens SelectImageActivity. The static folderNames, AppData.frameItems, the
 * preference counter and the tmp folder are shared with other code.
 */
package jalvomex.weddingmoviemaker.tovideo.album;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.activity.SelectImageActivity;
import jalvomex.weddingmoviemaker.tovideo.adapters.DraftListAdapter;
import jalvomex.weddingmoviemaker.tovideo.database.DatabaseHelper;
import jalvomex.weddingmoviemaker.tovideo.data.FrameItem;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.utils.PreferenceManager;

@SuppressLint("ValidFragment")
public class DraftsFragment extends Fragment
{
	Context context;
	DraftListAdapter adapter;
	
	RecyclerView recyclerView;
	ImageLoader loader;
	
	ProgressDialog progressDialog = null;
	
	/**
	 * Replaced by each loadAlbums call. Being static, every instance sees the latest scan.
	 */
	public static ArrayList<String> folderNames;
	
	/**
	 * Holds the counter value read for the last staged frame.
	 */
	private int frameIndex;
	
	public DraftsFragment(Context context, ImageLoader imageLoader)
	{
		this.context = context;
		this.loader = imageLoader;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.view_album_photos, container, false);
		
		setupRecycler(v);
		loadAlbums();
		
		return v;
	}
	
	private void setupRecycler(View v)
	{
		recyclerView = (RecyclerView) v.findViewById(R.id.rvAlubmPhotos);
		recyclerView.setLayoutManager(new LinearLayoutManager(context)
		{
			@Override
			protected int getExtraLayoutSpace(RecyclerView.State state)
			{
				// Lays out 300 extra pixels beyond the visible area so nearby rows are ready
				// before they scroll in.
				return 300;
			}
		});
	}
	
	private void loadAlbums()
	{
		folderNames = new ArrayList<String>();

		File folder = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/" + getResources().getString(R.string.app_folder_name));
		// With no app folder, folderNames stays empty and the adapter is still attached.
		if(folder.exists())
		{
			String[] folders = folder.list();
			File file = null;
			for(String f: folders)
			{
				file = new File(folder.getAbsolutePath() + "/" + f);
				
				// These names are app working folders, not drafts, so they are never listed or
				// deleted here.
				if(file.isDirectory() && !file.getName().equals("music") 
						&& !file.getName().equals("Themes") 
						&& !file.getName().equals("tmp") 
						&& !file.getName().equals("QyzxcTmp"))
				{
					// A subfolder counts as a draft only if it holds frame_00001.jpg. Any other
					// subfolder is deleted recursively during the scan.
					File firstFrame = new File(file, "frame_00001.jpg");
					if(firstFrame.exists())
					{
						folderNames.add(f);
					}else {
						deleteAlbum(f);
					}
				}
			}
		}
		
		// Built after folderNames is filled, with this fragment passed so the adapter can call
		// back into it.
		adapter = new DraftListAdapter(context, loader, this);
		recyclerView.setAdapter(adapter);
	}
	
	private void prepareAlbum(String folderName)
	{
		FrameItem frameItem = null;
		
		// Old frames are dropped so that the list holds only this draft's frames.
		if(AppData.frameItems.size() > 0)
			AppData.frameItems.clear();
		
		FileChannel input = null;
		
		DatabaseHelper db = null;
		try 
		{
			// clearAll empties the stored frames before any new frame is inserted below.
			db = new DatabaseHelper(context);
			db.clearAll();
		} catch (IOException e1) 
		{
			// When the helper throws, the staging steps run here first and then run again below.
			e1.printStackTrace();
			
			String tmpPath = Environment.getExternalStorageDirectory().getPath()
					+ "/" + getResources().getString(R.string.app_folder_name) 
					+ "/tmp";
			File tmpFolderFile = new File(tmpPath);
			if(tmpFolderFile.exists())
			{
				clearTmpImages();
			}else 
			{
				tmpFolderFile.mkdirs();
				try {
					File noMedia = new File(tmpFolderFile, ".nomedia");
					noMedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			File folder = new File(Environment.getExternalStorageDirectory().getPath()
					+ "/" + getResources().getString(R.string.app_folder_name) 
					+ "/" + folderName);
			if(folder.exists())
			{
				File[] files = folder.listFiles();
				if(files != null)
				{
					FileOutputStream output = null;
					for(File f: files)
					{
						if(f.getName().startsWith("frame_"))
						{
							if(f.getName().equals("frame_00000.jpg"))
							{
								frameItem = new FrameItem();
								frameItem.position = -1;
								
								File newFile = new File(tmpFolderFile, f.getName());
								try {
									input = new FileInputStream(f).getChannel();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								try 
								{
									output = new FileOutputStream(newFile);
									output.getChannel().transferFrom(input, 0, input.size());
								} catch (IOException e) {e.printStackTrace();}
								
								frameItem.path = tmpPath + "/" + f.getName();
								
								frameItem.id = -1;
								frameItem.selected = false;
								frameItem.enabled = true;
								frameIndex = PreferenceManager.getCounter();
								frameItem.selectionOrder = frameIndex;
								
								PreferenceManager.setCounter((frameIndex + 1));
								
								AppData.frameItems.add(frameItem);
								
								db.insertFrame(frameItem);
							}else 
							{
								f.delete();
							}
						}
					}
				}
			}
			
			db.close();
		}
		
		// The tmp folder receives the staged frame. It is cleared of images when present, or
		// created along with a .nomedia file so media scanners skip it.
		String tmpPath = Environment.getExternalStorageDirectory().getPath()
				+ "/" + getResources().getString(R.string.app_folder_name) 
				+ "/tmp";
		File tmpFolderFile = new File(tmpPath);
		if(tmpFolderFile.exists())
		{
			clearTmpImages();
		}else 
		{
			tmpFolderFile.mkdirs();
			try {
				File noMedia = new File(tmpFolderFile, ".nomedia");
				noMedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		File folder = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/" + getResources().getString(R.string.app_folder_name) 
				+ "/" + folderName);
		if(folder.exists())
		{
			File[] files = folder.listFiles();
			if(files != null)
			{
				FileOutputStream output = null;
				for(File f: files)
				{
					// Files without the frame_ prefix are left in place.
					if(f.getName().startsWith("frame_"))
					{
						// Only frame_00000.jpg is copied into tmp. Every other frame_ file is
						// deleted from the draft folder.
						if(f.getName().equals("frame_00000.jpg"))
						{
							frameItem = new FrameItem();
							// Position and id are both -1, marking the frame as staged but not yet
							// placed.
							frameItem.position = -1;
							
							File newFile = new File(tmpFolderFile, f.getName());
							try {
								input = new FileInputStream(f).getChannel();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							// A failed copy throws, and doInBackground turns that into false. The
							// task then shows the error toast and keeps the draft folder.
							try 
							{
								output = new FileOutputStream(newFile);
								output.getChannel().transferFrom(input, 0, input.size());
							} catch (IOException e) {throw new RuntimeException(e);}
							finally
							{
								try {
									if(input != null) input.close();
									if(output != null) output.close();
								} catch (IOException e) {e.printStackTrace();}
							}
							
							frameItem.path = tmpPath + "/" + f.getName();
							
							frameItem.id = -1;
							frameItem.selected = false;
							frameItem.enabled = true;
							// With a counter of 7, the frame gets selectionOrder 7 and the counter
							// is stored as 8 for the next frame.
							frameIndex = PreferenceManager.getCounter();
							frameItem.selectionOrder = frameIndex;
							
							PreferenceManager.setCounter((frameIndex + 1));
							
							AppData.frameItems.add(frameItem);
							
							db.insertFrame(frameItem);
						}else 
						{
							f.delete();
						}
					}
				}
			}
		}
		
		if(db != null)
			db.close();
	}
	
	/**
	 * Shows a non-cancelable dialog, runs prepareAlbum off the UI thread, then deletes the draft
	 * and opens the editor, or shows a toast on failure.
	 */
	class PrepareDataTask extends AsyncTask<Void, Void, Boolean>
	{
		String folderName = "";
		
		public PrepareDataTask(String folderName)
		{
			this.folderName = folderName;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Preparing data...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params)
		{
			Boolean result = true;
			
			try {
				// Any exception from prepareAlbum, including the copy's RuntimeException, yields
				// false rather than crashing the task.
				prepareAlbum(folderName);
			} catch (Exception ex) {
				result = false;
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			
			// The draft folder is removed only after a successful prepare. The staged frame lives
			// in tmp, so it survives this delete.
			if(result)
				deleteAlbum(folderName);
			
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.dismiss();
			
			if(result)
			{
				Intent intent = new Intent(context, SelectImageActivity.class);
				intent.putExtra("foldername", folderName);
				// The new activity gets the folder name as the foldername extra. The flags allow a
				// start from a non-activity context and clear activities above an existing
				// instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else
				Toast.makeText(context, "Story Could Not Be Prepared", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void startPreparing(String folderName)
	{
		// Each call starts a separate task, and all of them share the progressDialog field.
		PrepareDataTask prepare = new PrepareDataTask(folderName);
		prepare.execute();
	}
	
	public void deleteAlbum(String folderName)
	{
		File folder = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/" + getResources().getString(R.string.app_folder_name) 
				+ "/" + folderName);
		deleteRecursive(folder);
	}
	
	/**
	 * Deletes depth first. For a folder holding a.jpg and sub/b.jpg, b.jpg, sub and a.jpg go first
	 * and the folder goes last, in an order set by list().
	 */
	public static boolean deleteRecursive(File fileOrDirectory)
	{
		boolean result = false;
	    if (fileOrDirectory.isDirectory())
	    {
	        for (String child : fileOrDirectory.list())
	        {
	        	result = deleteRecursive(new File(fileOrDirectory, child));
	        	// The first child that fails to delete stops the walk and returns false, leaving
	        	// the rest in place.
	        	if(!result)
	        		return result;
	        }
	    }
	    
	    // A directory delete succeeds only once it is empty. A path that does not exist returns
	    // false.
	    return fileOrDirectory.delete();
	}
	
	private void clearTmpImages()
	{
		File tmpFolder = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/" + getResources().getString(R.string.app_folder_name) 
				+ "/tmp");
		if(tmpFolder.exists())
		{
			File[] files = tmpFolder.listFiles();
			if(files != null)
			{
				for(File f: files)
				{
					// Only .jpg and .png files are removed, so the .nomedia file and any other
					// files remain.
					if(f.getName().endsWith(".jpg") || f.getName().endsWith(".png"))
					{
						f.delete();
					}
				}
			}
		}
	}
}
