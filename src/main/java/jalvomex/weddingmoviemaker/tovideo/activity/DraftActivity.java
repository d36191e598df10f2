package jalvomex.weddingmoviemaker.tovideo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.b.a.a.b.a.c;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.album.AlbumFragment;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;

public class DraftActivity extends AppCompatActivity {

    ImageView backButton;
    ImageView nextButton;
    CustomTextView titleView;
    d_2 imageLoader;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);

        if (getSupportActionBar() != null) getSupportActionBar().hide();

        initImageLoader();

        AlbumFragment fm = new AlbumFragment(this, imageLoader);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.framefragment, fm);
        transaction.commit();

        titleView = (CustomTextView) findViewById(R.id.toolbar_title);
        titleView.setText("My Drafts");

        Toolbar.LayoutParams params = (Toolbar.LayoutParams) titleView.getLayoutParams();
        params.gravity = Gravity.CENTER;
        titleView.setLayoutParams(params);

        backButton = (ImageView) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);
        nextButton = (ImageView) findViewById(R.id.ivBtnNext);
        nextButton.setVisibility(View.GONE);

    }

    private void initImageLoader() {

        c_2 options = new c_2.a()
                .a(true)
                .b(true)
                .a(Bitmap.Config.RGB_565)
                .a(new com.b.a.b.c.b(400))
                .a();
        e_2 config = new e_2.a(getApplicationContext())
                .a(new c())
                .a(options)
                .a();
        imageLoader = d_2.a();
        imageLoader.a(config);

    }

}
