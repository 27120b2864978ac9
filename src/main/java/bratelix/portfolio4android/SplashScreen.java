package bratelix.portfolio4android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SplashScreen extends Activity
{
    private Handler handler;

    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before setContentView, or Android throws.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);

        overridePendingTransition(R.anim.shade_appear, R.anim.shade_disappear);
        super.onCreate(savedInstanceState);

        handler = new Handler();
        // After 1500 ms the runnable opens MainActivity and closes the splash, unless the splash
        // is destroyed first. The handler posts to the main thread that created it.
        handler.postDelayed(getRunnableStartApp(), 1500);

        setContentView(R.layout.splash);     

        ImageView iv = new ImageView( this );
        iv.setBackgroundResource( R.drawable.port4droid_logo_letras_v_1 );
        iv.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
        // setAnimation starts the fade once the view is first drawn, after it is added below.
        iv.setAnimation( AnimationUtils.loadAnimation(this, R.anim.shade_appear_delay));

        LinearLayout ll = (LinearLayout)findViewById(R.id.splash_layout);
        // If the layout lacks splash_layout, the logo is not shown.
        if( ll!= null)
            ll.addView( iv );
    }

    /*
     * Creates the Runnable that the Handler runs after the splash delay.
     * It starts MainActivity and finishes this splash screen.
     * */
    private Runnable getRunnableStartApp()
    {		
        return new Runnable(){
            public void run()
            {
                Intent intent = new Intent( SplashScreen.this, MainActivity.class );
                startActivity( intent );

                SplashScreen.this.finish();
            }			
        };
    }

    @Override
    protected void onPause()
    {
        this.overridePendingTransition(R.anim.shade_appear, R.anim.shade_disappear);
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
