/*
 * Lets the user pick up to nine stickers from grids grouped by category, keeping the picks in the
 * shared static StickerRepository.stickers list so they outlive this screen. onCreate fills the
 * grid from the loveIds category and opens the category drawer. Choosing a drawer item marks a
 * different id list in the repository and rebuilds the adapter over
 * StickerRepository.categoryStickers. Grid taps toggle a sticker in and out of the shared list,
 * enforce the cap, and refresh the counter text and the grid. The done button only finishes the
 * activity, so the selection is whatever the shared list holds at that moment.
 */
package jalvomex.weddingmoviemaker.tovideo.activity;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.sticker.StickerAdapter;
import jalvomex.weddingmoviemaker.tovideo.sticker.StickerItem;
import jalvomex.weddingmoviemaker.tovideo.sticker.StickerRepository;

public class AddStickerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private GridView stickerGrid;
    private StickerAdapter stickerAdapter;
    private RelativeLayout drawerOpenButton;
    private DrawerLayout drawerLayout;
    private TextView selectedCountText;
    private ImageView doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_add_sticker);
        this.selectedCountText = ((TextView) findViewById(R.id.tv_Stickers));
        // The counter starts from the shared list's size, so stickers picked on an earlier visit
        // are counted; with 3 already chosen it reads "3/9 Stickers Selected".
        this.selectedCountText.setText(StickerRepository.stickers.size() + "/9 Stickers Selected");
        this.doneButton = ((ImageView) findViewById(R.id.iv_Done));
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AddStickerActivity.this.finish();
            }
        });
        // setupDrawer must run before the openDrawer call below, because setupDrawer is what
        // assigns drawerLayout.
        setupStickerGrid();
        setupDrawer();
        this.drawerLayout.openDrawer(Gravity.LEFT);
    }

    private void setupDrawer() {
        this.drawerOpenButton = ((RelativeLayout) findViewById(R.id.iv_Drawer_Open));
        // The listener reads drawerLayout only at click time, so assigning the field a few lines
        // later is enough.
        this.drawerOpenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AddStickerActivity.this.drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        this.drawerLayout = ((DrawerLayout) findViewById(R.id.drawer_layout));
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // A null tint list makes the menu icons draw in their own colours instead of the theme
        // tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void setupStickerGrid() {
        // The id lists are filled lazily once; an empty heartIds list is taken as the sign that
        // the repository has not been populated yet.
        if (StickerRepository.heartIds.isEmpty()) StickerRepository.populateIds();
        StickerRepository.markSelected(StickerRepository.loveIds);
        this.stickerGrid = ((GridView) findViewById(R.id.gridStickerList));
        setupStickerAdapter();
        this.stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position indexes StickerRepository.categoryStickers, the same list the adapter was
            // built over, so the tapped cell and the toggled item match.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StickerItem sticker = StickerRepository.categoryStickers.get(position);
                if (sticker.isSelected()) {
                    sticker.setSelected(false);
                    StickerRepository.stickers.remove(sticker);
                } else if (StickerRepository.stickers.size() == 9) {
                    Toast.makeText(AddStickerActivity.this, "Can't select more then 9 stickers", Toast.LENGTH_SHORT).show();
                } else {
                    sticker.setSelected(true);
                    StickerRepository.stickers.add(sticker);
                }
                AddStickerActivity.this.selectedCountText.setText(StickerRepository.stickers.size() + "/9 Stickers Selected");
                // Redraws the cells so the changed selected flag is shown.
                AddStickerActivity.this.stickerAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setupStickerAdapter() {
        // A new adapter is built on each category switch, over whatever categoryStickers holds
        // after the repository was marked.
        this.stickerAdapter = new StickerAdapter(this, StickerRepository.categoryStickers);
        this.stickerGrid.setAdapter(this.stickerAdapter);
    }

    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // shut.
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Each category item maps to one repository id list; an id that matches none of them only
        // closes the drawer.
        int id = item.getItemId();
        if (id == R.id.category1) {
            StickerRepository.markSelected(StickerRepository.heartIds);
            setupStickerAdapter();
        }
        if (id == R.id.category2) {
            StickerRepository.markSelected(StickerRepository.starIds);
            setupStickerAdapter();
        }
        if (id == R.id.category3) {
            StickerRepository.markSelected(StickerRepository.clipartIds);
            setupStickerAdapter();
        }
        if (id == R.id.category4) {
            StickerRepository.markSelected(StickerRepository.helloIds);
            setupStickerAdapter();
        }
        if (id == R.id.category5) {
            StickerRepository.markSelected(StickerRepository.s1Ids);
            setupStickerAdapter();
        }
        if (id == R.id.category6) {
            StickerRepository.markSelected(StickerRepository.s2Ids);
            setupStickerAdapter();
        }
        if (id == R.id.category7) {
            StickerRepository.markSelected(StickerRepository.s3Ids);
            setupStickerAdapter();
        }
        if (id == R.id.category8) {
            StickerRepository.markSelected(StickerRepository.s4Ids);
            setupStickerAdapter();
        }
        if (id == R.id.category9) {
            StickerRepository.markSelected(StickerRepository.s5Ids);
            setupStickerAdapter();
        }
        if (id == R.id.category10) {
            StickerRepository.markSelected(StickerRepository.loveIds);
            setupStickerAdapter();
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Returning true makes the NavigationView show the tapped item as selected.
        return true;
    }
}
