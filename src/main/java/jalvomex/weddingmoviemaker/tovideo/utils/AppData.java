/*
 * Holds process-wide static state shared between screens: collected paths, themes, templates,
 * selection index, timing and output paths. It also offers helpers to find files by extension,
 * read screen metrics, check connectivity and convert dp to pixels. Two more helpers run a bundled
 * ffmpeg binary to turn one image into a video, with or without an audio track. Both ffmpeg
 * helpers block the calling thread until ffmpeg's output ends.
 */
package jalvomex.weddingmoviemaker.tovideo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import jalvomex.weddingmoviemaker.images.editpack.EditState;
import jalvomex.weddingmoviemaker.tovideo.audio.AudioItem;
import jalvomex.weddingmoviemaker.tovideo.data.AlbumGroup;
import jalvomex.weddingmoviemaker.tovideo.data.FrameItem;
import jalvomex.weddingmoviemaker.tovideo.model.TrackInfo;
import jalvomex.weddingmoviemaker.tovideo.playlist.TrackList;

public class AppData {
	public static String prefix;
	/**
	 * Set once, when the class loads, from the external storage directory.
	 */
	public static String storagePath = Environment.getExternalStorageDirectory().getPath();
	public static String currentFile = null;
	public static String currentVideo = null;
	public static String deviceIdKey = "DEVICE_ID";

	public static ArrayList<String> musicPaths = new ArrayList<>();
	public static ArrayList<String> videoPaths = new ArrayList<>();
	public static ArrayList<String> imagePaths = new ArrayList<>();
	public static ArrayList<String> folderPaths = new ArrayList<>();
	public static ArrayList<String> fileNames = new ArrayList<>();
	public static ArrayList<String> selectedNames = new ArrayList<>();
	public static ArrayList<String> pathNames = new ArrayList<>();
	public static ArrayList<Integer> indexes = new ArrayList<>();
	public static ArrayList<TrackList> themeList = new ArrayList<>();
	public static ArrayList<Object> items = new ArrayList<>();
	public static ArrayList<String> names = new ArrayList<>();
	public static ArrayList<TrackInfo> templates = new ArrayList<>();
	public static ArrayList<EditState> editPacks = new ArrayList<>();
	/**
	 * -1 means nothing is selected.
	 */
	public static int selectedIndex = -1;
	public static ArrayList<AlbumGroup> photoList = new ArrayList<>();
	public static ArrayList<AudioItem> audioList = new ArrayList<>();
	public static boolean cancelled = false;

	public static boolean enabled = true;
	public static int retryCount = 0;
	public static String lastError = null;
	public static String pendingPath = null;
	public static int offset = 0;

	public static long startTime;
	public static long duration;

	public static ArrayList<FrameItem> videoList = new ArrayList<>();
	/** The photos gathered by Next, in selection order; SelectImageActivity writes them out. */
	public static ArrayList<FrameItem> selectedMedia = new ArrayList<>();
	/** A draft's frames (DraftsFragment). */
	public static ArrayList<FrameItem> frameItems = new ArrayList<>();
	/** Sources the gathering also walks that this app never fills. */
	public static ArrayList<AlbumGroup> cachedGroups = new ArrayList<>();
	public static ArrayList<FrameItem> extraItems = new ArrayList<>();
	public static ArrayList<FrameItem> selectedFrames = new ArrayList<>();
	public static ArrayList<AlbumGroup> selectedAlbums = new ArrayList<>();
	/** Rows read back by DatabaseHelper.loadImages. */
	public static ArrayList<FrameItem> frameList = new ArrayList<>();
	public static int selectedPhotoCount = 0;

	public static  String themeOverlayPath = null;
	public static String outputPath = null;

	public static String selectedTheme = null;
	public static String selectedThemePath = null;
	public static String themeMessage = null;
	public static boolean fromDrawer = false;
	public static ArrayList<Integer> pageOffsets = new ArrayList<>();
	public static String deviceToken = null;
	public static String privacyPolicyUrl = "file:///android_asset/privacy_policy.html";


	/**
	 * Walks directories recursively and adds every subdirectory's matches to this level's list.
	 * Only "music" (.mp3) and "video" (.mp4) match files, so any other key returns only an empty
	 * list. Each level sorts its combined list in reverse string order, which leaves the top-level
	 * result fully reverse-sorted, for example ".../b.mp4" before ".../a.mp4".
	 */
	public static ArrayList<String> findFilesByType(File dir, String keySubstr) {
		ArrayList<String> paths = new ArrayList<String>();
		File listFile[] = dir.listFiles();
		int i;
		int len;
		// listFiles returns null for a path that is not a readable directory; that case returns an
		// empty list.
		if (listFile != null && listFile.length > 0) {
			for (i = 0, len = listFile.length; i < len; i++) {
				if (listFile[i].isDirectory()) {
					paths.addAll(findFilesByType(listFile[i], keySubstr));
				} else if ("music".equals(keySubstr)) {
					if (listFile[i].getName().endsWith(".mp3")) {
						paths.add(listFile[i].toString());
					}
				} else if ("video".equals(keySubstr)) {
					if (listFile[i].getName().endsWith(".mp4")) {
						paths.add(listFile[i].toString());
					}
				}
			}
			Collections.sort(paths, Collections.reverseOrder());
		}
		return paths;
	}

	public static int getScreenWidth() {
		// Uses the system display metrics, not a particular context's, giving the width in pixels
		// for the current orientation.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static boolean isNetworkAvailable(Context context) {
		try {
			// Only mobile and Wi-Fi networks are checked. A missing service or any exception
			// results in false.
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(connectivityManager != null) {
				NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(mobileNetwork != null && mobileNetwork.isConnectedOrConnecting())
					return true;
				else if(wifiNetwork != null && wifiNetwork.isConnectedOrConnecting())
					return true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static int dpToPx(int dp) {
		// The result is truncated, not rounded: 10 dp at density 2.75 gives 27.5, which becomes
		// 27.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static boolean runFfmpegImageToVideo(String imagePath, Float sec, String savePath) {
		String ffmpeg = "/data/data/jalvomex.weddingmoviemaker/ffmpeg";
		// The input frame rate is one frame every sec seconds, so 2.5 becomes "1/2.5". The output
		// is then re-timed to 30 fps and scaled to 320x240.
		String frameRate = "1/" + sec;
		Process process = null;
		boolean ran = true;
		try {
			String[] params = {ffmpeg, "-framerate", frameRate, "-start_number", "1","-i", imagePath,"-c:v","libx264","-pix_fmt","yuv420p","-r", "30", "-vf",  "scale=320:240",  savePath};
			// stderr is merged into stdout, so one reader drains all of ffmpeg's output. A pipe
			// left unread could fill up and stall the process.
			ProcessBuilder controlCommand = new ProcessBuilder(params).redirectErrorStream(true);
			process = controlCommand.start();
			process.getOutputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));


			String line = null;
			// drain the ffmpeg output until the process finishes
			while ((line = reader.readLine()) != null) {
			}
		} catch (IOException e) {
			e.printStackTrace();
			ran = false;
		}

		// Runs whether or not reading failed, so the process is always destroyed once this method
		// finishes.
		if (process != null)
			process.destroy();
		return ran;
	}

	public static boolean runFfmpegImageWithAudio(String imagePath, Float sec, String startPosition,String audioPath, String savePath) {
		String ffmpeg = "/data/data/jalvomex.weddingmoviemaker/ffmpeg";
		String frameRate = "1/" + sec;
		Process process = null;
		boolean ran = true;
		try {
			// "-ss" comes before the audio input, so the audio starts at startPosition.
			// "-shortest" ends the output when the shorter of the image and audio streams ends.
			String[] params = {ffmpeg, "-framerate", frameRate, "-start_number", "1","-i", imagePath,"-ss", ""+startPosition ,"-i",audioPath, "-c:v","libx264","-pix_fmt","yuv420p","-r", "30", "-vf",  "scale=320:240", "-strict", "-2", "-shortest", savePath };
			ProcessBuilder controlCommand = new ProcessBuilder(params).redirectErrorStream(true);
			process = controlCommand.start();
			process.getOutputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));


			String line = null;
			// drain the ffmpeg output until the process finishes
			while ((line = reader.readLine()) != null) {
			}
		} catch (IOException e) {
			e.printStackTrace();
			ran = false;
		}

		if (process != null)
			process.destroy();
		return ran;
	}

}
