/*
 * Full-screen activity that loops through the photos of the album placed in
 * ObjectTransporter.album. The Player task walks the photo list on a background thread, waits
 * AppPrefs.photosDelay seconds between photos and wraps to the start. Each photo is published to
 * the UI thread, added to the SliderAutoView and shown with the configured transition. The current
 * index is kept in position so it can be saved with the instance state. A tap, the back button or
 * onDestroy cancels the task.
 */
package bratelix.portfolio4android.comp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.ui.SliderAutoView;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.util.AppPrefs;
import bratelix.portfolio4android.util.BitmapUtils;
import bratelix.portfolio4android.util.ObjectTransporter;
import bratelix.portfolio4android.util.Utils;

import java.util.List;

public class SlideShowAutoMode extends Activity  {
	private final static String TAG = SlideShowAutoMode.class.toString();
	private static Album album;
	private Player player;
	private ImageView view1; 
	private ImageView view2;
	private SliderAutoView sliderAutoView;
	private int position;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.slideshow_auto_mode);
		Utils.refreshPrefs(); //obtenemos los datos de la configuracion del sistema
		// Restored state wins over the launch extra "pos", which defaults to 0.
		if (savedInstanceState != null){
			position = savedInstanceState.getInt("CURRENT_PHOTO");
		}else{
			position = getIntent().getIntExtra("pos", 0);
		}
		album = ObjectTransporter.album;
		if(album == null){
			finish();
		}else{
			player = new Player(position);
			player.execute(album.getPhotos());
		}
		sliderAutoView = (SliderAutoView) findViewById(R.id.autoView);
		sliderAutoView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
		sliderAutoView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				player.cancel(true);	
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		player.cancel(true);
	}

	public class Player extends AsyncTask<List<Photo>, Photo, Boolean> {
		private Bitmap bitmap;
		private int pos = 0;
		private int index = 0;
		private boolean first = true;
		public Player(int position){
			this.index = position;
		}
		@Override
		protected Boolean doInBackground(final List<Photo>... album) {
			// An index outside the list, such as 0 for an empty album, makes get throw, which ends
			// the loop.
			int max = album[0].size();
			while (true) {
				Photo photo;
				try {
					photo = album[0].get(index);
				} catch (Exception e) {
					break;
				}
				publishProgress(photo);
				try {
					// The delay is in seconds, so 3 waits 3000 ms. cancel(true) interrupts the
					// sleep; that exception is ignored and the isCancelled check below ends the
					// loop.
					Thread.sleep(AppPrefs.photosDelay * 1000);
				} catch (Exception e) {
				}
				index++;
				// Wraps around: with 5 photos, index 4 becomes 5 and is reset to 0.
				if(index >= max){
					index = 0;
				}
				if(isCancelled()){
					break;
				}
				// Updated only when the task is not cancelled, so a saved position is the next
				// photo to show.
				position = index;
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Photo... photo) {
			showPhoto(photo[0]);
		}

		private void showPhoto(Photo photo) {
			bitmap = BitmapUtils.getImageFromFile(photo.getPath());
			// pos alternates 0, 1, 0, ... so consecutive photos go into view1 and view2 in turn.
			switch (pos) {
			case 0:				
				view1 = new ImageView(SlideShowAutoMode.this);
				view1.setImageBitmap(bitmap);	
				sliderAutoView.addView(view1);
				break;

			case 1:				
				view2 = new ImageView(SlideShowAutoMode.this);
				view2.setImageBitmap(bitmap);	
				sliderAutoView.addView(view2);
				break;				
			}
			pos++;
			if(pos > 1){
				pos = 0;
			}
			// The first photo appears without a transition; every later one gets the animation
			// chosen in setAnimation.
			if(!first){
				setAnimation(); 
			}else{
				first = false;
			}			
			sliderAutoView.showNext();
			// Once the new photo is shown, the previous child is removed, so at most two children
			// exist at once.
			if(sliderAutoView.getChildCount() == 2){
				sliderAutoView.removeViewAt(0);  
			}
		}

		private void setAnimation() {
			// Preference values "1", "2" and "3" choose specific animation pairs; any other value
			// uses push-left.
			if(AppPrefs.transicion.equals("1")){				 
				sliderAutoView.setInAnimation(AnimationUtils.loadAnimation(SlideShowAutoMode.this, R.anim.incoming));
				sliderAutoView.setOutAnimation(AnimationUtils.loadAnimation(SlideShowAutoMode.this, R.anim.outcoming));
			}else 
				if(AppPrefs.transicion.equals("2")){ 				 
					sliderAutoView.setInAnimation(AnimationUtils.loadAnimation(SlideShowAutoMode.this, R.anim.shade_appear));
					sliderAutoView.setOutAnimation(AnimationUtils.loadAnimation(SlideShowAutoMode.this, R.anim.shade_disappear));
				}else 
					if(AppPrefs.transicion.equals("3")){ 
						sliderAutoView.setInAnimation(AnimationUtils.loadAnimation(SlideShowAutoMode.this, R.anim.shake));
						sliderAutoView.setOutAnimation(AnimationUtils.loadAnimation(SlideShowAutoMode.this, R.anim.shake));
					}						
					else{
						sliderAutoView.setInAnimation(AnimationUtils.loadAnimation(SlideShowAutoMode.this, R.anim.push_left_in));
						sliderAutoView.setOutAnimation(AnimationUtils.loadAnimation(SlideShowAutoMode.this, R.anim.push_left_out)); 
					}
		}
	}
	
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		outState.putInt("CURRENT_PHOTO", position);	
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// no player is started when there is no album to show
		if(player != null){
			player.cancel(true);
		}
	}
}
