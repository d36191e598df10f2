/*
 * Prepares the app at launch, then sends each home button to its screen through one shared click
 * handler. The square width is set from the screen width before any photo work can start, and the
 * registration service is started on every creation. A "createmore" extra of 1 opens the album
 * list straight away, on top of this screen.
 */
package jalvomex.weddingmoviemaker.tovideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.gcm_notification.RegistrationIntentService;
import jalvomex.weddingmoviemaker.tovideo.themes.ThemeListActivity;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.utils.SquareWidthHelper;

/*
 * The launcher and home screen: stores the square width, starts the token registration and opens
 * the app's screens from its buttons. Started with "createmore" 1 (the player's prompt) it goes
 * straight to picking photos.
 */
public class SplashActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Runs on every creation, before any screen that sizes frames can be reached from here.
        SquareWidthHelper.applyScreenWidth(AppData.getScreenWidth());
        startService(new Intent(this, RegistrationIntentService.class));

        findViewById(R.id.btnCreateVideo).setOnClickListener(this);
        findViewById(R.id.btnMyCreation).setOnClickListener(this);
        findViewById(R.id.btnDrafts).setOnClickListener(this);
        findViewById(R.id.btnGiftThemes).setOnClickListener(this);
        findViewById(R.id.btnThemes).setOnClickListener(this);
        findViewById(R.id.btnApps).setOnClickListener(this);
        findViewById(R.id.btnPrivacyPolicy).setOnClickListener(this);

        // This screen stays underneath, so going back from the album list lands here.
        if (getIntent().getIntExtra("createmore", 0) == 1) {
            startActivity(new Intent(this, AlbumListActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        // An if-else chain on view ids; an unknown id leaves intent null and nothing is started.
        int id = v.getId();
        Intent intent = null;
        if (id == R.id.btnCreateVideo) {
            intent = new Intent(this, AlbumListActivity.class);
        } else if (id == R.id.btnMyCreation) {
            intent = new Intent(this, MyCreation.class);
        } else if (id == R.id.btnDrafts) {
            intent = new Intent(this, DraftActivity.class);
        } else if (id == R.id.btnGiftThemes) {
            intent = new Intent(this, GiftThemeListActivity.class);
            // Of all the buttons, only the gift themes button adds an extra to its intent.
            intent.putExtra("ifFromDrawer", true);
        } else if (id == R.id.btnThemes) {
            intent = new Intent(this, ThemeListActivity.class);
        } else if (id == R.id.btnApps) {
            intent = new Intent(this, GiftAppsListActivity.class);
        } else if (id == R.id.btnPrivacyPolicy) {
            intent = new Intent(this, WebActivity.class);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
