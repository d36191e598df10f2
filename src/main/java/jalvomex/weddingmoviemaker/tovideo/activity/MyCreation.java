/*
 * Lists the videos made so far: every .mp4 under the app's folder, as AppData.findFilesByType
 * finds and sorts them, in VideoListAdapter rows (a tap opens the video, share sends it, delete
 * asks first). Opened after an export with "videourl", it also shows that video in
 * VideoViewActivity with "fromactivity" "vmaker", whose back runs the rate, share-app and
 * create-more prompts.
 */
package jalvomex.weddingmoviemaker.tovideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.adapters.VideoListAdapter;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;

public class MyCreation extends AppCompatActivity {

    ImageView backButton;
    ListView videoListView;
    VideoListAdapter videoAdapter;
    ArrayList<String> videoPaths;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        if (getSupportActionBar() != null) getSupportActionBar().hide();

        backButton = (ImageView) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);

        String appFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        videoPaths = AppData.findFilesByType(new File(appFolder), "video");
        videoListView = (ListView) findViewById(R.id.lvVideoList);
        videoAdapter = new VideoListAdapter(this, videoPaths);
        videoListView.setAdapter(videoAdapter);
        if (videoPaths.size() == 0)
            Toast.makeText(this, "No Video Found..", Toast.LENGTH_LONG).show();

        String videoUrl = getIntent().getStringExtra("videourl");
        if (videoUrl != null) {
            Intent intent = new Intent(this, VideoViewActivity.class);
            intent.putExtra("videourl", videoUrl);
            intent.putExtra("fromactivity", "vmaker");
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            videoAdapter.retriever.release();
        } catch (IOException e) {
        }
        super.onDestroy();
    }

}
