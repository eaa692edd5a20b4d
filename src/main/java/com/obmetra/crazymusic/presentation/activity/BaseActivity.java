/*
 * Base activity that, in onCreate, gives every subclass a shared set of helper objects built on
 * the activity's own context. It also starts an IgawCommon session in onResume and ends it in
 * onPause, and tells the imobile ad SDK in onDestroy. Its touch dispatch hides the soft keyboard
 * when a touch lands outside the focused text field, and it adds helpers for loading the cover
 * image, switching screens and sending a local thumbnail-update broadcast. Subclasses must let
 * onCreate run before using the helper fields, because they are null until then.
 */
package com.obmetra.crazymusic.presentation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.igaworks.IgawCommon;
import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.data.AppUtils;
import com.obmetra.crazymusic.data.DatabaseHelper;
import com.obmetra.crazymusic.data.Preferences;
import com.obmetra.crazymusic.data.VideoDownloadManager;
import com.obmetra.crazymusic.settings.AppConfig2;
import com.obmetra.crazymusic.settings.ConfigLoader;
import com.obmetra.crazymusic.storage.HttpRequestHelper;
import com.obmetra.crazymusic.storage.UserSyncManager;

public class BaseActivity extends AppCompatActivity {
    protected Context context;
    protected UserSyncManager userSyncManager;
    protected VideoDownloadManager videoManager;
    protected ConfigLoader settings;
    protected AppUtils appUtils;
    protected Preferences preferences;
    protected DatabaseHelper databaseHelper;
    protected HttpRequestHelper httpHelper;

    protected ImageView coverImage;

    /**
     * Builds each helper only when its field is still null, so a value a subclass already placed
     * there is kept rather than replaced.
     */
    private void initHelpers() {
        // The helpers receive the activity itself, not the application context, so each helper is
        // tied to this activity instance.
        context = BaseActivity.this;

        if (userSyncManager ==null)
            userSyncManager = new UserSyncManager(context);

        if (videoManager ==null)
            videoManager = new VideoDownloadManager(context);

        if (settings ==null)
            settings = new ConfigLoader(context);

        if (appUtils ==null)
            appUtils = new AppUtils(context);

        if(preferences == null)
            preferences = new Preferences(context);

        if(databaseHelper==null)
            databaseHelper = new DatabaseHelper(context);

        if(httpHelper ==null)
            httpHelper = new HttpRequestHelper(context);
    }

    /**
     * Does nothing unless AppConfig2.showActionbarImage is true. A null view is skipped too.
     */
    protected void loadCover(ImageView imageView) {
        if (!AppConfig2.showActionbarImage) {
            return;
        }
        if (null != imageView) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ic_default_cover_medium)
                    .error(R.drawable.ic_default_cover_medium)
                    .fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL);
            // Glide.with(context) uses the activity, so the request follows this activity's
            // lifecycle; the same placeholder is used while loading and on error.
            Glide.with(context)
                    .setDefaultRequestOptions(options)
                    .load(AppConfig2.coverAbsoluteUrl)
                    .thumbnail(0.0f)
                    .into(imageView);
        }
    }

    /**
     * Calling finish after startActivity takes this screen off the back stack, so Back will not
     * return to it. A null bundle simply sends no extras.
     */
    protected void startActivityAndFinish(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(BaseActivity.this, clazz);
        if(bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        finish();
    }

    // Hides the soft keyboard when a touch lands outside the focused EditText.
    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        final View currentView =  getCurrentFocus();
        // Only ACTION_UP and ACTION_MOVE are checked, only when an EditText has focus, and web
        // view inputs are skipped.
        if ( currentView != null &&
                ( ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE )
                && currentView instanceof EditText
                && ! currentView.getClass().getName().startsWith( "android.webkit." ) ) {
            int scrcoords[] = new int[2];
            currentView.getLocationOnScreen( scrcoords );
            // Moves the raw screen coordinate into the parent's coordinates: with the view at
            // screen x 100 and left 20, a raw x of 150 gives 70, which falls inside left 20 to
            // right 220, so the keyboard stays open.
            float x = ev.getRawX() + currentView.getLeft() - scrcoords[0];
            float y = ev.getRawY() + currentView.getTop() - scrcoords[1];
            if ( x < currentView.getLeft() || x > currentView.getRight()
                    || y < currentView.getTop() || y > currentView.getBottom() ) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if ( imm != null ) {
                    // Uses the decor view's token so the keyboard closes for the whole window,
                    // whichever view holds focus.
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0 );
                }
            }
        }
        // The event is always passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent( ev );
    }

    protected void sendThumbnailUpdateBroadcast(){
        // The broadcast stays inside the app process and reaches only receivers registered with
        // LocalBroadcastManager for this exact action string.
        Intent intent = new Intent("BROADCAST_UPDATE_PLAYINGVIDEOTHUMBNAIL");
        LocalBroadcastManager.getInstance(BaseActivity.this).sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the helpers exist before any subclass code that follows
        // its own super call.
        initHelpers();
    }

    @Override
    protected void onDestroy() {
        // The ad SDK is told before the activity's own teardown runs.
        jp.co.imobile.sdkads.android.ImobileSdkAd.activityDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the session that onResume started, so sessions open and close in pairs with the
        // foreground state.
        IgawCommon.endSession();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IgawCommon.startSession(BaseActivity.this );
    }
}
