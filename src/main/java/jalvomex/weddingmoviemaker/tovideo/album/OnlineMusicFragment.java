/*
 * Lists the names of music files found in a music subfolder of the app's folder on external
 * storage, and can download further tracks into that subfolder. onCreateView fixes the folder
 * path, creates fileNames, scans the disk, then builds the list; when online it also runs
 * MusicListLoader, which dismisses its dialog and hands fileNames to the adapter. The public
 * downloadMusic starts MusicDownloader, which writes the file, rescans the folder and refreshes
 * the adapter. The static musicDirectory and musicFiles are shared by all instances, while
 * fileNames belongs to one.
 */
package jalvomex.weddingmoviemaker.tovideo.album;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;

@SuppressLint("ValidFragment")
public class OnlineMusicFragment extends Fragment {

    RecyclerView recyclerView;
    jalvomex.weddingmoviemaker.tovideo.adapters.OnlineMusicAdapter musicAdapter;
    /**
     * Rebuilt from scratch on every loadMusicFiles call, so it matches what was on disk at the
     * last scan.
     */
    public static ArrayList<String> musicFiles;
    Context context;
    /**
     * Only grows: each name is added once and never removed, so the name of a deleted file stays
     * listed.
     */
    ArrayList<String> fileNames;
    /**
     * Empty until onCreateView sets it; loadMusicFiles and downloadFile recompute it if it is
     * still empty.
     */
    private static String musicDirectory = "";

    public OnlineMusicFragment(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_album_photos, container, false);

        //get directory path
        musicDirectory = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        // Must exist before loadMusicFiles, which adds to it. Creating it here also drops names
        // from any earlier view of this instance.
        fileNames = new ArrayList<String>();
        //load all files
        loadMusicFiles();
        //setup recycler
        setupRecycler(view);
        return view;
    }

    private void setupRecycler(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
        recyclerView.setLayoutManager(new LinearLayoutManager(context) {

            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out 300 extra pixels beyond the visible area, so rows just off screen are
                // ready before they scroll in.
                return 300;
            }
        });

        musicAdapter = new jalvomex.weddingmoviemaker.tovideo.adapters.OnlineMusicAdapter(context, fileNames, this);
        recyclerView.setAdapter(musicAdapter);

        // When offline, no loader runs and the adapter keeps the names from the local scan.
        if (AppData.isNetworkAvailable(context)) {
            new MusicListLoader().execute();
        } else {
            Toast.makeText(context, "Please connect to Internet...", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadMusicFiles() {
        if (musicDirectory == null || musicDirectory.equals("")) {
            musicDirectory = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        }

        File folder = new File(musicDirectory + "/music");
        musicFiles = new ArrayList<String>();

        if (folder.exists()) {
            // list returns bare names rather than paths, so new File(filePath).getName() gives
            // back the same name.
            String[] files = folder.list();

            if (files.length > 0) {
                for (String filePath : files) {
                    File file = new File(filePath);
                    String fileName = file.getName();
                    if (!fileName.equals(".nomedia")) {
                        musicFiles.add(fileName);
                        // Stops duplicates when a rescan after a download meets files that are
                        // already listed.
                        if (!fileNames.contains(fileName)) {
                            fileNames.add(fileName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each call starts a new task; without a network it only shows a toast.
     */
    public void downloadMusic(String fileName) {
        if (AppData.isNetworkAvailable(context)) {
            new MusicDownloader(fileName).execute();
        } else {
            Toast.makeText(context, "Please Connect to Internet For Load More Music...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * fetchMusicList adds the server's track names to fileNames; onPostExecute dismisses the
     * dialog, hands fileNames to the adapter and shows the error toast when the list failed.
     */
    class MusicListLoader extends AsyncTask<Void, Integer, Boolean> {
        ProgressDialog progressDialog = null;

        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            // Not cancelable, so the dialog stays until the post-execute step dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = fetchMusicList();
            return result;
        }

        protected Boolean fetchMusicList() {
            // The tracks offered for download are the names the music server lists under the
            // download folder, one a line; those not on disk yet keep their download button.
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new URL("http://downloads.example/vm/lovesongs/").openStream()));
                String name;
                while ((name = reader.readLine()) != null) {
                    if (!fileNames.contains(name)) {
                        fileNames.add(name);
                    }
                }
                reader.close();
            } catch (Exception exception) {
                return false;
            } finally {
                try {
                    if (reader != null)
                        reader.close();
                } catch (IOException e) {
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showLoadResult(result);
        }

        protected void showLoadResult(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            musicAdapter.replaceItems(fileNames);

            if (!result) {
                Toast.makeText(context, "Error in Downloading File...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads one named track into the music folder on a worker thread and reports percentage
     * progress to a horizontal dialog. On success it rescans the folder.
     */
    class MusicDownloader extends AsyncTask<Void, Integer, Boolean> {
        ProgressDialog progressDialog = null;
        String fileName = "";

        public MusicDownloader(String fileName) {
            this.fileName = fileName;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading Music..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = downloadFile();
            return result;
        }

        protected Boolean downloadFile() {
            boolean result = true;
            String downloadUrl = "http://downloads.example/vm/lovesongs/" + fileName;

            if (musicDirectory == null || musicDirectory.equals("")) {
                musicDirectory = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
            }

            String musicFileName = musicDirectory + "/music/" + fileName;
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // Canonical paths resolve '..' segments, so a fileName such as '../x.mp3' points
                // outside the music folder. The method then returns false before any network
                // access.
                if (!isInsideFolder(new File(musicDirectory + "/music"), new File(musicFileName))) {
                    return false;
                }

                URL url = new URL(downloadUrl);
                URLConnection connection = url.openConnection();
                connection.connect();

                // Used only to scale the progress value; the data itself comes from a second
                // stream opened by url.openStream().
                int lengthOfFile = connection.getContentLength();

                inputStream = new BufferedInputStream(url.openStream());
                new File(musicDirectory + "/music").mkdirs();
                outputStream = new FileOutputStream(musicFileName);
                byte data[] = new byte[1024];
                long total = 0;
                int count;

                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    // total is a long, so total * 100 cannot overflow on large files. 512000 bytes
                    // read of 1024000 reports 50.
                    publishProgress((int) ((total * 100) / lengthOfFile));
                    outputStream.write(data, 0, count);
                }

                outputStream.flush();
                outputStream.close();
                inputStream.close();
            } catch (Exception exception) {
                result = false;
                // a track cut off partway is not kept, or it would be listed as downloaded
                if (outputStream != null)
                    new File(musicFileName).delete();
            } finally {
                try {
                    if (inputStream != null)
                        inputStream.close();
                    if (outputStream != null)
                        outputStream.close();
                } catch (IOException e) {
                }
            }
            return result;
        }

        private boolean isInsideFolder(File folder, File file) throws IOException {
            // The trailing separator keeps a sibling path such as /x/music2/a.mp3 from passing a
            // prefix check against /x/music.
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        }

        /**
         * Runs on the UI thread with the percentage published from the copy loop.
         */
        protected void onProgressUpdate(Integer... values) {
            if (progressDialog != null) {
                progressDialog.setProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showDownloadResult(result);
        }

        protected void showDownloadResult(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // On success the folder is rescanned, so fileNames gains the new name before the
            // adapter is told to redraw.
            if (result) {
                loadMusicFiles();
                musicAdapter.replaceItems(fileNames);
            } else {
                Toast.makeText(context, "File Download Error", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
