/*
 * Shows a single-page ViewPager of music content from MusicPagerAdapter, with the page type chosen
 * by the mindex extra, and returns RESULT_CANCELED when the user leaves. The screen is kept on and
 * the action bar is hidden while it is open.
 */
package jalvomex.weddingmoviemaker.tovideo.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.adapters.MusicPagerAdapter;

public class AudioSelectActivity extends AppCompatActivity {

    Toolbar toolbar;
    Context context;
    ImageView backButton;
    MusicPagerAdapter pagerAdapter;
    ViewPager viewPager;
    int pageCount = 1;
    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_music_list);
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setupBackButton();

        // A missing mindex extra gives 0; the value is passed to MusicPagerAdapter as its page
        // type. Both branches below clear any toolbar menu items.
        int pageType = getIntent().getIntExtra("mindex", 0);
        if (pageType != 0) {
            if (toolbar.getMenu() != null) {
                toolbar.getMenu().clear();
            }
        } else {
            if (toolbar.getMenu() != null) {
                toolbar.getMenu().clear();
            }
        }

        setupViewPager(pageType);
    }

    private void setupBackButton() {
        backButton = (ImageView) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);
    }

    private void setupViewPager(int pageType) {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // pageCount is 1, so the pager holds a single page.
        pagerAdapter = new MusicPagerAdapter(getSupportFragmentManager(), pageCount, context, pageType);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; the result is set to cancelled before finishing, so
        // the caller receives RESULT_CANCELED from both the system back key and the toolbar back
        // button.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
