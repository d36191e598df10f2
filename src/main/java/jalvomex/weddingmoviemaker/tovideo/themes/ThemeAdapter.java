/*
 * Binds ThemeItem entries to card rows and turns taps into calls on the hosting ThemeListActivity.
 * The constructor copies the given list and works out the reduced name of the chosen theme from
 * AppData.selectedThemePath. bindThemeItem shows each card's thumbnail from a URI or a local file,
 * plus a download or selected badge. It also shows a selection mark driven by the static
 * ThemeListActivity.selectedPosition and a title derived from the file name. Tapping a downloaded
 * thumbnail sets the shared selection, and tapping the button of an undownloaded theme asks the
 * activity to refresh its themes.
 */
package jalvomex.weddingmoviemaker.tovideo.themes;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.model.ThemeItem;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private final Context context;
    ImageLoader imageLoader;
    /**
     * The adapter's own list: the constructor and updateThemes copy into it, so it is a different
     * list object from the caller's, but the ThemeItem objects are shared.
     */
    ArrayList<ThemeItem> themes = new ArrayList<ThemeItem>();
    
    /**
     * "square" and "portrait" pick their own card sizes in onCreateViewHolder; any other value,
     * such as "landscape", uses the last branch.
     */
    String layoutType;

	/**
	 * The fields are filled in onCreateViewHolder, not by this constructor.
	 */
	public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail, selectionMark;
        public CustomTextView titleView;
        public LinearLayout downloadPanel, cardContainer;
        public CardView cardView;
        ImageButton downloadButton;

        public ThemeViewHolder(View itemView) {
            super(itemView);
        }
    }

    public ThemeAdapter(Context context, 
    		ArrayList<ThemeItem> themes,
    		ImageLoader imageLoader,String layoutType) {
        this.context=context;
        this.themes.addAll(themes);
        this.imageLoader=imageLoader;
        this.layoutType = layoutType;
        // Reduces the selected thumbnail's file name to a bare theme name; for example
        // "thumb_x_y.png" becomes "x_y". If the path is null or the file is missing,
        // selectedThemeName keeps its initial value.
        File selectedTheme;
        if(AppData.selectedThemePath != null)
        {
        	selectedTheme=new File(AppData.selectedThemePath);
        	if(selectedTheme.exists())
        		selectedThemeName = selectedTheme.getName().replace("thumb_", "").replace(".png", "");
        }
    }

    /**
     * Replaces the list with a copy of the argument and rebinds every row.
     */
    public void updateThemes(ArrayList<ThemeItem> themes) {
        this.themes=new ArrayList<ThemeItem>();
        this.themes.addAll(themes);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType returns 1 for every position, so each row goes through bindThemeItem.
        ThemeViewHolder themeHolder = (ThemeViewHolder) holder;

        if (getItemViewType(position) == 1) {
            bindThemeItem(position, themeHolder);
        } else if (getItemViewType(position) == 2) {
            bindEmptyViewHolder(themeHolder);
        }
    }

    private void bindEmptyViewHolder(ThemeViewHolder holder) {
    }

    String selectedThemeName="";
    
    private void bindThemeItem(int position, ThemeViewHolder holder) {
    	// Shows a placeholder while loading and caches both in memory and on disk. RGB_565 stores
    	// 2 bytes per pixel instead of the 4 of ARGB_8888.
    	DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(android.R.drawable.screen_background_light)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build();
    	if(themes.get(position).needsDownload){
	    	imageLoader.displayImage(themes.get(position).thumbnail.toString(), holder.thumbnail, options);
	    	holder.downloadPanel.setVisibility(LinearLayout.VISIBLE);
	    	holder.downloadButton.setImageResource(R.drawable.ic_file_download);
    	} else{
    		holder.downloadPanel.setVisibility(LinearLayout.INVISIBLE);
    		imageLoader.displayImage("file://"+themes.get(position).thumbnail.toString(), holder.thumbnail, options);
    	}
    	
    	String current = themes.get(position).name.replace(".png", "");
    	// A match with the chosen theme shows the panel with the select icon, whatever the
    	// download state is.
    	if(selectedThemeName.equalsIgnoreCase(current.replace("thumb_", ""))){
    		holder.downloadPanel.setVisibility(LinearLayout.VISIBLE);
    		holder.downloadButton.setImageResource(R.drawable.ic_select_photo);
    	}
    	else if(!themes.get(position).needsDownload){
    		holder.downloadPanel.setVisibility(LinearLayout.INVISIBLE);
    	}
        
        // selectedPosition is a bare row index shared by every adapter, so a row is marked
        // whenever its index equals it.
        if(ThemeListActivity.selectedPosition==position)
        	holder.selectionMark.setVisibility(LinearLayout.VISIBLE);
        else
        	holder.selectionMark.setVisibility(LinearLayout.GONE);
        
        // Title from the name: remove "thumb_", skip two characters, uppercase the next one and
        // turn underscores into spaces. For example "l_thumb_rose_gold" becomes "l_rose_gold",
        // then "Rose gold". The reduced name needs at least three characters or charAt(0) throws.
        holder.titleView.setText(Character.toUpperCase(current.replace("thumb_", "").substring(2).charAt(0))+
        		current.replace("thumb_", "").substring(3).replace("_", " "));
    	
    	// Tags carry the row position back to onClick, which parses it from the tag's string form.
    	holder.thumbnail.setTag(position);    	
    	holder.downloadButton.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ThemeViewHolder viewHolder = null;

        // create a new view
        View itemView;

        // Only view type 1 gets a view; any other type would return a null holder.
        if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(context);
            itemView = inflater.inflate(R.layout.row_card_themelist, parent, false);
            viewHolder = new ThemeViewHolder(itemView);

            viewHolder.cardView = (CardView) itemView.findViewById(R.id.card_view);
            viewHolder.cardContainer = (LinearLayout) itemView.findViewById(R.id.llCard);
            
            if(layoutType.equals("square")){
	            //setting the size, margins and padding of cardview here...
	            int cardWidth = AppData.getScreenWidth()-AppData.dpToPx(16);
	            // Square: a card of (screen width - 16dp) on both sides, with 8dp margins all
	            // round, fills the row width.
	            LinearLayout.LayoutParams cardViewParams = new LinearLayout.LayoutParams(cardWidth, cardWidth);  
	            cardViewParams.gravity = Gravity.CENTER_VERTICAL ;        
	            cardViewParams.setMargins(AppData.dpToPx(8), AppData.dpToPx(8), AppData.dpToPx(8), AppData.dpToPx(8));
	            
	            viewHolder.cardView.setLayoutParams(cardViewParams);
	            FrameLayout.LayoutParams containerParams;
	            containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	            viewHolder.cardContainer.setLayoutParams(containerParams);
            }
            else if(layoutType.equals("portrait")){
	            //setting the size, margins and padding of cardview here...
	            int cardWidth = AppData.getScreenWidth()-AppData.dpToPx(80);
	            // Portrait: for a 1080px screen at density 3, cardWidth is 1080-240 = 840 and the
	            // height is 1080+60 = 1140. Each side margin is (1080-840)/2 = 120, which centres
	            // the card.
	            LinearLayout.LayoutParams cardViewParams = new LinearLayout.LayoutParams(cardWidth, AppData.getScreenWidth()+AppData.dpToPx(20));  
	            cardViewParams.gravity = Gravity.CENTER_VERTICAL ;        
	            int marginSides = (AppData.getScreenWidth()-cardWidth)/2;
	            cardViewParams.setMargins(marginSides, AppData.dpToPx(8), marginSides, 0);
	            viewHolder.cardView.setLayoutParams(cardViewParams);
	            FrameLayout.LayoutParams containerParams;
	            containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	            viewHolder.cardContainer.setLayoutParams(containerParams);
            }
            else{
	            //setting the size, margins and padding of cardview here...
	            int cardWidth = AppData.getScreenWidth()-AppData.dpToPx(16);
	            // Other types: full width less 16dp, and screen width less 100dp tall, so the card
	            // is wider than it is high.
	            LinearLayout.LayoutParams cardViewParams = new LinearLayout.LayoutParams(cardWidth, AppData.getScreenWidth()-AppData.dpToPx(100));  
	            cardViewParams.gravity = Gravity.CENTER_VERTICAL ;        
	            cardViewParams.setMargins(AppData.dpToPx(8), AppData.dpToPx(8), AppData.dpToPx(8), AppData.dpToPx(8));
	            
	            viewHolder.cardView.setLayoutParams(cardViewParams);
	            FrameLayout.LayoutParams containerParams;
	            containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	            viewHolder.cardContainer.setLayoutParams(containerParams);
            }
            viewHolder.thumbnail = (ImageView) itemView.findViewById(R.id.ivCard);
            viewHolder.selectionMark = (ImageView) itemView.findViewById(R.id.ivSelection);
            // The adapter listens to both the thumbnail and the button; onClick tells them apart
            // by view id.
            viewHolder.thumbnail.setOnClickListener(this);
            viewHolder.downloadPanel = (LinearLayout) itemView.findViewById(R.id.llBtnCard);

            viewHolder.downloadButton = (ImageButton) itemView.findViewById(R.id.ivBtnCard);
            viewHolder.downloadButton.setOnClickListener(this);

            viewHolder.titleView = (CustomTextView) itemView.findViewById(R.id.tvCard);

        }


        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
            viewType = 1;

        return viewType;
    }

	@Override
	public void onClick(View v) {		
		
		int id = v.getId();		
		
		if (id == R.id.ivCard) {
			
			int pos = Integer.parseInt(String.valueOf(v.getTag()));
			// Only downloaded themes can be selected. The index is stored statically before
			// updateNextButton reads it to show the next button, then a full rebind moves the
			// mark.
			if(!themes.get(pos).needsDownload){
				
				ThemeListActivity.selectedPosition = pos;				
				((ThemeListActivity) context).updateNextButton(themes.get(pos).name);
				notifyDataSetChanged();
				
			}
			
		} else if (id == R.id.ivBtnCard) {
			
			int pos = Integer.parseInt(String.valueOf(v.getTag()));
			// Passes the name, with " Theme" removed and lowercased, plus the position to
			// refreshThemes, which re-runs the asset copy.
			if(themes.get(pos).needsDownload){
				
				((ThemeListActivity) context).refreshThemes(themes.get(pos).name.replace(" Theme", "").toLowerCase(), pos);
				
			}
			
		}		
	}
}
