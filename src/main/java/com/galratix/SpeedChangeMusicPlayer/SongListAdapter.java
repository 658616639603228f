/*
 * Backs a checkable media list in which each row shows an item's title, path and thumbnail, with
 * check states kept by list position. The constructor scans every path to collect base names that
 * have a "_modCodec" counterpart, then starts a background thread that fills the thumbnail map.
 * getView reads that map and the name set on the UI thread. The loader never notifies the adapter,
 * so a thumbnail appears only the next time its row is bound. The map and key set are synchronized
 * because both threads touch them.
 */
package com.galratix.SpeedChangeMusicPlayer;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.media.MediaItem;

public class SongListAdapter extends ArrayAdapter implements CompoundButton.OnCheckedChangeListener{

	List items;
    LayoutInflater inflater;
    
    /**
     * Maps a path to its Bitmap; the loader thread writes it and getView reads it.
     */
    Map thumbnails = Collections.synchronizedMap(new HashMap());
    
    /**
     * Paths whose thumbnail entry has been stored. The loader adds a path only after putting its
     * map entry, so a hit here means the map lookup returns the bitmap or the placeholder.
     */
    Set thumbnailLoaded_key = Collections.synchronizedSet(new HashSet());
    
    Context context;
    ContentResolver contentResolver;
    
    /**
     * Check state is keyed by list position, not by item, so it stays with the row index rather
     * than the item.
     */
    private SparseBooleanArray mCheckStates;
    /**
     * Base names taken from the path segment before a "_modCodec" suffix, collected in the
     * constructor. Rows whose file base name is in this set are drawn in gray.
     */
    HashSet modCodec_folders;
    ThumbnailLoader thumbnail_loader_thread = null;

    static class ViewHolder{
		TextView TitleView;
		CheckBox choiceButton;
		TextView PathView;
		ImageView ThumbView;
	};
	
    /**
     * Scratch fields shared by the constructor and getView; they carry no meaning between calls.
     */
    String currentFolder;
    String tmp_pathname;
    int tmp_index;
    
    
	//いったんハッシュマップにぶち込んどく
    public SongListAdapter(Context context, List items) {
        super(context, 0, items);
        this.items = items;
        this.context = context;
        contentResolver = context.getContentResolver();
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        mCheckStates = new SparseBooleanArray(this.items.size());
        
        modCodec_folders = new HashSet();
        
        // Example: "/music/song_modCodec.mp3" is cut at the extension to "/music/song_modCodec".
        // The text after the last '_' is "modCodec", so the path up to that '_' gives
        // "/music/song", and its last segment "song" is recorded. Paths without a '.' are skipped.
        for(int i = 0; i < this.items.size(); i++){
        	tmp_index = ((MediaItem)this.items.get(i)).path.toString().lastIndexOf('.');
        	if(tmp_index < 0){
        		continue;
        	}else{
                tmp_pathname = ((MediaItem)this.items.get(i)).path.toString().substring(0,tmp_index);

                tmp_index = tmp_pathname.lastIndexOf('_');
                // An underscore at index 0 or 1 is not used to split, so the whole stem is
                // compared instead.
                if(tmp_index > 1){
                    tmp_pathname = tmp_pathname.substring(tmp_index+1);
                }
                 if(tmp_pathname.equals("modCodec")){
                      tmp_pathname = ((MediaItem)this.items.get(i)).path.toString().substring(0,tmp_index);
                      tmp_index = tmp_pathname.lastIndexOf('/');
                      tmp_pathname = tmp_pathname.substring(tmp_index+1);
                      modCodec_folders.add(tmp_pathname);
                 }
               
        	}
        }
        
        // The loader starts at once and reads items while the list is already being shown.
        thumbnail_loader_thread = new ThumbnailLoader();
        thumbnail_loader_thread.start();
    }
    
    public boolean isItemChecked(int position){
    	return mCheckStates.get(position, false);
    }
    public void setItemChecked(int position, boolean isChecked){
    	mCheckStates.put(position,  isChecked);
    	// Redraws the list so that visible check boxes pick up the new state.
    	this.notifyDataSetChanged();
    }


    /**
     * Walks the items in order and stores one entry per path. requestStop ends the walk before the
     * next item is handled.
     */
    class ThumbnailLoader extends Thread{
		MediaMetadataRetriever retriver;
		ThumbnailUtils thumbUtil;
		Bitmap loadingBitmap;
    	boolean stopRequested;
    	public void requestStop(){
    		stopRequested = true;
    	}
    	public ThumbnailLoader(){
    		stopRequested = false;
    		retriver = new MediaMetadataRetriever();
    		thumbUtil = new ThumbnailUtils();
    		loadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.comp40_60x60playonlist);
    	}
    	public void run(){
    		for(int i=0; i < items.size(); i++){
    			if(stopRequested == true) break;
    			// 先頭200件までしか読み込まない
    			if(i >= 200) break;
    			
    			// A failure on one item is logged, and that path gets no entry, so its row stays
    			// without an image; the loop goes on to the next item.
    			try{
        		    // Items with id -1, or with no MediaStore video micro thumbnail, get the
        		    // shared placeholder bitmap, so a processed path still ends up with an entry.
        		    if(((MediaItem)items.get(i)).id != -1){
        		    	Bitmap bmp;
    
        		    	bmp = android.provider.MediaStore.Video.Thumbnails.getThumbnail(
        		    			contentResolver, 
        		    			((MediaItem)items.get(i)).id,
        		    			android.provider.MediaStore.Video.Thumbnails.MICRO_KIND, 
        		    			null);
        		    	if(bmp == null){
        		    		thumbnails.put(
        		    			((MediaItem)items.get(i)).path, 
        		    			loadingBitmap						// ダミーのbitmapを格納しとく
        		    		);
        		    		thumbnailLoaded_key.add(((MediaItem)items.get(i)).path);
        		    	}else{
        		    		thumbnails.put(
        		    			((MediaItem)items.get(i)).path, 
        		    			bmp
        		    		);
        		    		thumbnailLoaded_key.add(((MediaItem)items.get(i)).path);
        		    	}
        		    }else{
        		    	thumbnails.put(
        		    		((MediaItem)items.get(i)).path, 
        		    		loadingBitmap						// ダミーのbitmapを格納しとく
        		    	);
        		    	thumbnailLoaded_key.add(((MediaItem)items.get(i)).path);
        		    }
    			}catch(IllegalArgumentException e){
    				e.printStackTrace();
    			}catch( java.lang.RuntimeException e){
    				e.printStackTrace();
    			}
    		    
    		}
    		try{
    			retriver.release();
    		}catch(java.io.IOException e){
    			e.printStackTrace();
    		}
    	}
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        MediaItem item = (MediaItem)getItem(position);

        View view = null;
        
        ViewHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_media2, null);
            holder = new ViewHolder();
            
            holder.TitleView = (TextView)view.findViewById(R.id.title);
            holder.choiceButton = (CheckBox)view.findViewById(R.id.checkbox);
            holder.PathView = (TextView)view.findViewById(R.id.path);
            holder.ThumbView = (ImageView)view.findViewById(R.id.item_image);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder)view.getTag();
        }
        
        // The tag is set before setChecked. On a recycled view this adapter is still the attached
        // listener, so with the new tag it writes back the state just read for this position
        // instead of overwriting the previous row's state.
        holder.choiceButton.setTag(position);
        holder.choiceButton.setChecked(mCheckStates.get(position, false));
        holder.choiceButton.setOnCheckedChangeListener(this);
        
        holder.choiceButton.setChecked(isItemChecked(position));

        holder.TitleView.setText(item.title);
        holder.PathView.setText(item.path);
        
        // Cleared first so that a recycled view never shows another row's thumbnail while this
        // path has no entry yet.
        holder.ThumbView.setImageBitmap(null);
        if(thumbnailLoaded_key.contains(item.path) == true){
        	holder.ThumbView.setImageBitmap((Bitmap)thumbnails.get(item.path));
        }
        
        // Base name for gray marking: "/music/song.mp3" gives "song", which matches the name
        // recorded from "/music/song_modCodec.mp3". A path with no '.' returns early and keeps
        // whatever colors the recycled view had.
        tmp_index = item.path.lastIndexOf('.');
        if(tmp_index < 0){
    	    return view;
    	}else{
            tmp_pathname = item.path.substring(0,tmp_index);
            tmp_index = tmp_pathname.lastIndexOf('/');
            currentFolder = tmp_pathname.substring(tmp_index+1);
            
            if( modCodec_folders.contains(currentFolder) == true ){
            	holder.TitleView.setTextColor(Color.GRAY);
            	holder.PathView.setTextColor(Color.GRAY);
            }else{
            	holder.TitleView.setTextColor(Color.GREEN);
            	holder.PathView.setTextColor(Color.WHITE);
            	
            }
        }
    
        
        return view;
    }
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag holds the row position set in getView.
		mCheckStates.put((Integer)buttonView.getTag(), isChecked);
	}
}
