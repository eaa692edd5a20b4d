/*
 * Drives the settings tab: it lays out and sizes the setting rows, then sends each tap to a
 * dialog, a preference write, an intent or a local broadcast. onViewCreated does the one-time
 * setup in a fixed order. onResume refreshes the tweet row. onSelected, from
 * MainActivity.TabSelectionListener, refreshes the cache size and, in advert mode, the remaining
 * download count. The sleep timer state is shared by the dialog callbacks and the CountDownTimer
 * through sleepTimeIndex, pendingSleepIndex and sleepTimer. AppConfig2 flags decide which rows are
 * visible, and background playback is stored under PREF_KEY_BGPLAY_SETTING.
 */
package com.obmetra.crazymusic.presentation.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import butterknife.BindView;

import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.data.VideoDownloadManager;
import com.obmetra.crazymusic.presentation.activity.MainActivity;
import com.obmetra.crazymusic.presentation.component.CustomTextView;
import com.obmetra.crazymusic.presentation.listener.DismissListener;
import com.obmetra.crazymusic.presentation.listener.RefreshListener;
import com.obmetra.crazymusic.settings.AppConfig2;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SettingFragment extends BaseFragment implements MainActivity.TabSelectionListener {

    /**
     * Body text for the support mail. It stays empty until buildDeviceInfo fills it in
     * onViewCreated, and sendSupportEmail sends whatever it holds at that moment.
     */
    private String deviceInfo = "";

    /* UI Objects */
    @BindView(R.id.fragment_setting_layout_twittertop)
    LinearLayout m_llySettingTwitterTop;

    /**
     * Bound fields are not private because SettingFragment_ViewBinding assigns them directly. Each
     * stays null until that binding has run.
     */
    @BindView(R.id.fragment_setting_layout_twittermain)
    LinearLayout m_llySettingTwitterMain;

    @BindView(R.id.fragment_setting_textview_tweetlabel)
    CustomTextView m_tvTweetLabel;

    @BindView(R.id.fragment_setting_layout_downloadtop)
    LinearLayout m_llySettingDownloadTop;

    @BindView(R.id.fragment_setting_layout_download)
    RelativeLayout m_rlySettingDownloadCnt;

    @BindView(R.id.fragment_setting_layout_sleeptime)
    RelativeLayout m_rlySettingSleepTime;

    @BindView(R.id.fragment_setting_textview_sleeptime)
    CustomTextView m_tvSleepTime;

    @BindView(R.id.fragment_setting_layout_bgplaytop)
    LinearLayout m_llySettingBgPlayTop;

    @BindView(R.id.fragment_setting_layout_bgplay)
    RelativeLayout m_rlySettingBgPlay;

    @BindView(R.id.fragment_setting_switch_bgplay)
    Switch m_swBackgroundPlay;

    @BindView(R.id.fragment_setting_layout_clearcache)
    RelativeLayout m_rlySettingClearCache;

    @BindView(R.id.fragment_setting_layout_support)
    RelativeLayout m_rlySettingSupport;

    @BindView(R.id.fragment_setting_layout_privacy)
    RelativeLayout m_rlySettingPrivacy;

    @BindView(R.id.fragment_setting_layout_privacytop)
    LinearLayout m_llySettingPrivacyTop;

    @BindView(R.id.fragment_setting_layout_version)
    RelativeLayout m_rlyAppVersion;

    @BindView(R.id.fragment_setting_textview_remaindownloadcnt)
    CustomTextView m_tvRemainDownloadCnt;

    @BindView(R.id.fragment_setting_textview_getdownloadcnt)
    CustomTextView m_tvGetDownloadCnt;

    @BindView(R.id.fragment_setting_textview_cachecapacity)
    CustomTextView m_tvCacheCapacity;

    @BindView(R.id.fragment_setting_textview_version)
    CustomTextView m_tvAppVersion;

    /**
     * The two arrays are read from resources and used as index-parallel. Their last index means no
     * timer, both in startSleepTimer and when the timer finishes.
     */
    private String[] sleepTimeLabels; //SleepTime Array
    private int[] sleepTimeMinutes;   //SleepTime Minutes Array
    private int pendingSleepIndex=0;  //Latest value in Dialog
    private int sleepTimeIndex=0;     //True value When All [OK] button are Clicked
    private CountDownTimer sleepTimer; //Timer

    /* Click Listener */
    private View.OnClickListener viewClickListener = (view) -> onViewClick(view);

    /**
     * Adjust Dialog Button Text Size and List Height
     * @param dialog Dialog
     * @param di Dialog Interface
     */
    private static void adjustDialogButtons(AlertDialog dialog, DialogInterface di) {
        // Sets both button texts to 18sp. This runs from the show listener, when the dialog's
        // buttons and list view already exist.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        ListView lv = ((AlertDialog)di).getListView();
        // Builds a separate view for row 0 only to measure it. measure(0, 0) passes UNSPECIFIED
        // specs, so the row reports its natural height.
        View item = lv.getAdapter().getView(0, null, lv);
        int count = lv.getChildCount();

        item.measure(0, 0);
        // When the list has at least six children, its height is capped at six rows, and further
        // choices scroll. For example, a 48px row gives 288px. With fewer children the height set
        // by the layout is kept.
        if (count >= 6) {
            ViewGroup.LayoutParams vglp = lv.getLayoutParams();
            vglp.height = item.getMeasuredHeight() * 6;
        }
    }

    /**
     * OnClearCache Button Click Event
     * @param which
     */
    private void onClearCacheConfirmed(DialogInterface di, int which) {
        // Only the Yes button reaches this. clearCache deletes the cache directory and then
        // redraws its size.
        clearCache();
    }

    /**
     * OnClearCache Cancel Button Click Event
     * @param which
     */
    private static void onClearCacheCancelled(DialogInterface di, int which) {
    }

    /**
     * View Click Event
     * @param view idView
     */
    private void onViewClick(View view) {
        // One listener serves every clickable row registered in initViews. The view id picks the
        // action, and any other id does nothing.
        switch (view.getId()) {
            case R.id.fragment_setting_textview_getdownloadcnt:
                onDownloadClick();
                break;
            case R.id.fragment_setting_layout_sleeptime:
                showSleepTimeDialog();
                break;
            case R.id.fragment_setting_layout_clearcache:
                showClearCacheDialog();
                break;
            case R.id.fragment_setting_layout_support:
                sendSupportEmail();
                break;
            case R.id.fragment_setting_layout_privacy:
                openPrivacyPolicy();
                break;
            case R.id.fragment_setting_layout_twittermain:
                openTwitter();
                break;
            default:
                break;
        }
    }

    /**
     * Caller From UI, BackgroundPlay Setting
     * @param isChecked Get Switch Checked
     */
    private void onBackgroundPlayChanged(CompoundButton cb, boolean isChecked) {
        // The switch state is written at once under the same key that updateBackgroundPlaySwitch
        // reads, so it survives recreation of the view.
        preferences.putBoolean("PREF_KEY_BGPLAY_SETTING", isChecked);
    }

    /**
     * Select Callback in SleepTime Dialog Event
     * @param selectedIndex Selected Index
     */
    private void onSleepTimeSelected(DialogInterface dialogInterface, int selectedIndex) {
        // Only records the highlighted row. sleepTimeIndex and the timer change only when the
        // positive button is pressed.
        pendingSleepIndex = selectedIndex;
    }

    /**
     * Confirm Callback in SleepTime Dialog Event
     * @param which Button Pressed
     */
    private void onSleepTimeConfirmed(DialogInterface dialogInterface, int which) {
        //Get Current Value
        sleepTimeIndex = pendingSleepIndex;

        //Start Timer using current Value
        startSleepTimer();
    }

    /**
     * Setup ActionBar
     */
    private void setupActionBar() {
        // Casts the host to MainActivity, so this fragment only works inside that activity. The
        // shared action bar is rewritten each time setupOptionsMenu runs.
        View actionBar = ((MainActivity)activity).getActionBarView();
        RelativeLayout leftLayout = (RelativeLayout) actionBar.findViewById(R.id.actionbar_layout_left);
        ImageView rightImage = (ImageView) actionBar.findViewById(R.id.actionbar_image_right);
        CustomTextView titleTxt = (CustomTextView) actionBar.findViewById(R.id.actionbar_txt_title);
        leftLayout.setVisibility(View.GONE);
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(R.string.setting);

        TypedValue tv = new TypedValue();
        // The right image is touched only when the theme resolves actionBarSize to a positive
        // pixel height. Otherwise its visibility is left as it was.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            if (actionBarHeight > 0 ) {
                if (AppConfig2.showActionbarImage) {
                    int delt = 10;
                    // The square image keeps a 10dp margin above and below. For example, a 168px
                    // bar with dpToPx(10) returning 30 gives a 108px side.
                    int length = actionBarHeight - appUtils.dpToPx(delt) * 2;
                    rightImage.setVisibility(View.VISIBLE);
                    rightImage.setBackgroundResource(R.drawable.ic_default_cover_medium);
                    rightImage.getLayoutParams().width = length;
                    rightImage.getLayoutParams().height = length;
                } else {
                    rightImage.setVisibility(View.GONE);
                }
            }
        }
    }


    private void initViews() {

        sleepTimeLabels = getResources().getStringArray(R.array.array_sleeptime_string);
        sleepTimeMinutes = getResources().getIntArray(R.array.array_sleeptime_integer);
        // Starts on the last entry, the no-timer choice, so a new view shows no countdown.
        sleepTimeIndex = sleepTimeLabels.length - 1;

        //Get ItemHeight
        m_rlySettingBgPlay.measure(0,0);
        // The background-play row is measured with unspecified specs, and its natural height is
        // copied to the other rows so all rows are the same height.
        int itemHeight = m_rlySettingBgPlay.getMeasuredHeight();
        m_llySettingTwitterMain.getLayoutParams().height = itemHeight;
        m_rlySettingDownloadCnt.getLayoutParams().height = itemHeight;
        m_rlySettingSleepTime.getLayoutParams().height = itemHeight;
        m_rlySettingClearCache.getLayoutParams().height = itemHeight;
        m_rlySettingSupport.getLayoutParams().height = itemHeight;
        m_rlySettingPrivacy.getLayoutParams().height = itemHeight;
        m_rlyAppVersion.getLayoutParams().height = itemHeight;

        m_tvAppVersion.setText(appUtils.getAppVersion()); //Get Application Version

        // These rows send clicks to onViewClick. The switch listener is set before
        // updateBackgroundPlaySwitch runs. So its setChecked goes through onBackgroundPlayChanged
        // whenever it changes the state, and writes back the value it just read.
        m_tvGetDownloadCnt.setOnClickListener(viewClickListener);
        m_rlySettingSleepTime.setOnClickListener(viewClickListener);
        m_rlySettingClearCache.setOnClickListener(viewClickListener);
        m_rlySettingSupport.setOnClickListener(viewClickListener);
        m_llySettingTwitterMain.setOnClickListener(viewClickListener);
        m_rlySettingPrivacy.setOnClickListener(viewClickListener);
        m_swBackgroundPlay.setOnCheckedChangeListener((cb, state) -> onBackgroundPlayChanged(cb, state));
    }

    /**
     * Initialize the Advertisement
     */
    private void initAdvert() {
        jp.maio.sdk.android.b_2.a(false);
        jp.maio.sdk.android.b_2.a(activity, getString(R.string.maio_media_eid), new jp.maio.sdk.android.d() {
            @Override
            public void a(String zoneId) {
                sendOpenAdBroadcast();
            }

            @Override
            public void b(String zoneId) {
                sendCloseAdBroadcast();
            }

            @Override
            public void a(int playTime, boolean skipped, int duration, String zoneId) {
                // The four-argument callback asks for the remaining count again, and
                // remainCountObserver then redraws the label. It is skipped while userSyncManager
                // is null.
                if (userSyncManager != null) {
                    userSyncManager.refreshRemainCount(remainCountObserver);
                }
            }
        });
    }

    private void buildDeviceInfo() {
        // Support mail body: maker and model, OS release, app name and version, then
        // AppConfig2.systemInfo.
        deviceInfo = "-----------\nDEVICE:";
        deviceInfo += "\n" + Build.MANUFACTURER + " "
                + Build.MODEL;
        deviceInfo += "\nAndroid OS "
                + android.os.Build.VERSION.RELEASE;
        deviceInfo += "\n\nApp:\n"
                + this.getString(R.string.app_name);
        deviceInfo += "\nVersion "
                + appUtils.getAppVersion();
        // Built once in onViewCreated. A later change to AppConfig2.systemInfo or the version
        // shows up only after the view is created again.
        deviceInfo += "\nINFO\n"
                + AppConfig2.systemInfo + "\n\n";
    }

    private void updateDownloadVisibility() {
        // The download row appears only when downloads are enabled and direct download is off.
        // With direct download on, the row is hidden even if downloads are enabled.
        if (AppConfig2.downloadEnabled && ! AppConfig2.directDownload) {
            this.m_llySettingDownloadTop.setVisibility(View.VISIBLE);
        }else{
            this.m_llySettingDownloadTop.setVisibility(View.GONE);
        }
    }

    private void openTwitter() {
        videoManager.shareToTwitter();
    }

    private void onDownloadClick() {
        // In advert mode the download mode is set to ADVERT before b_2.b() is called. When b_2.a()
        // returns false, only the failure toast is shown and the mode is left unchanged.
        if (!AppConfig2.directDownload) {
            // ADVERT
            if (jp.maio.sdk.android.b_2.a()) {
                userSyncManager.setDownloadMode("ADVERT");
                jp.maio.sdk.android.b_2.b();
            } else {
                appUtils.showShortToast(getString(R.string.failure_load_maio_advertisement));
            }
        } else {
            // DIRECT
            if (userSyncManager != null) {
                // Direct mode skips the advert and refreshes the count at once. It passes
                // remainCountObserver so that the label can be redrawn with the result.
                userSyncManager.refreshRemainCount(remainCountObserver);
            }
        }
    }

    /**
     * Update Tweet Label
     */
    private void updateTweetLabel() {
        try {
            // The whole tweet row is hidden when Twitter is hidden or no tweet is required.
            // Otherwise it is shown and its label is recomputed.
            if (AppConfig2.twitterHidden || !AppConfig2.tweetRequired) {
                this.m_llySettingTwitterTop.setVisibility(View.GONE);
            } else {
                this.m_llySettingTwitterTop.setVisibility(View.VISIBLE);
                //Update Label Info
                String label = "";
                String tweet_date = preferences.getString("PREF_KEY_TWEET_DATE");
                // The label reads only_today when the stored date string equals today's yyyy-MM-dd
                // string. A stored date from an earlier day, or a missing one, leaves the label
                // blank.
                if (tweet_date != null && ! tweet_date.isEmpty()) {
                    String today = appUtils.formatNow("yyyy-MM-dd");
                    if (tweet_date.equals(today)) {
                        label = getString(R.string.only_today);
                    }
                }
                this.m_tvTweetLabel.setText(label);
            }
        }catch (Exception e) {
            // Any failure is printed and swallowed, leaving the row visibility as it was already
            // set above.
            e.printStackTrace();
        }
    }

    /**
     * Show Remain Download Count
     */
    private void updateRemainDownloadCount() {
        // Count derivation: with maxDownloadCount 5 and 2 queued tasks, remain is 3. With 7 tasks
        // it would be -2, so it is clamped to 0.
        int current = VideoDownloadManager.downloadTasks.size();
        int remain = AppConfig2.maxDownloadCount - current;
        if (remain < 1) {
            remain = 0;
        }

        // The label is built as the remain string, a space, the number and the count string,
        // formatted in the default locale.
        String desc = String.format(Locale.getDefault(), "%s %d%s", getString(R.string.remain), remain, getString(R.string.count));
        this.m_tvRemainDownloadCnt.setText(desc);
    }

    private void updateBackgroundPlaySwitch() {
        // When the config turns background play off, the stored preference is forced to false and
        // the row is hidden, so anything reading the key sees off.
        if (!AppConfig2.bgPlayEnabled) {
            preferences.putBoolean("PREF_KEY_BGPLAY_SETTING", false);
            this.m_llySettingBgPlayTop.setVisibility(View.GONE);
        } else {
            this.m_llySettingBgPlayTop.setVisibility(View.VISIBLE);
            // Defaults to on the first time. A value that is already stored is kept.
            if (!preferences.contains("PREF_KEY_BGPLAY_SETTING")) {
                preferences.putBoolean("PREF_KEY_BGPLAY_SETTING", true);
            }
            //Set Default Value
            boolean backgroundPlay = preferences.getBoolean("PREF_KEY_BGPLAY_SETTING");
            m_swBackgroundPlay.setChecked(backgroundPlay);
        }
    }

    /**
     * Show SleepTime Dialog
     */
    private void showSleepTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The pending choice is reset to the committed one. So a cancelled earlier dialog leaves
        // no stale selection for the next confirm.
        pendingSleepIndex = sleepTimeIndex;
        builder.setSingleChoiceItems(sleepTimeLabels, sleepTimeIndex, (di, selectedIndex) -> onSleepTimeSelected(di, selectedIndex));
        builder.setTitle(getString(R.string.sleep_time));
        builder.setPositiveButton(getString(R.string.decide), (di, which) -> onSleepTimeConfirmed(di, which));
        // Cancel has no listener, so the dialog just closes and sleepTimeIndex keeps its value.
        builder.setNegativeButton(getString(R.string.cancel_katakana), null);
        final AlertDialog dialog = builder.create();
        // Button sizes and list height are adjusted from the show listener, once the dialog is on
        // screen.
        dialog.setOnShowListener((di) -> adjustDialogButtons(dialog, di));
        dialog.show();
    }

    /**
     * Start SleepTime Timer
     */
    private void startSleepTimer() {
        // Any running timer is cancelled first, so confirming a new choice restarts the countdown
        // instead of running two.
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }

        // Picking the last entry stops the countdown and only shows that entry's label.
        if (sleepTimeIndex == sleepTimeMinutes.length-1){
            //Non Time, No Need to Set Time,but show Non
            m_tvSleepTime.setText(sleepTimeLabels[sleepTimeIndex]);
            return;
        }else{
            // Converts minutes to milliseconds, so 15 becomes 900,000. onTick then fires about
            // once a second.
            long millis = sleepTimeMinutes[sleepTimeIndex] * 60 * 1000;
            sleepTimer = new CountDownTimer(millis, 1000) {
                public void onTick(long millisUntilFinished) {
                    String min = getString(R.string.minute);
                    String sec = getString(R.string.second);
                    String timerFormat = "%01d" + min + " %02d" + sec;
                    // Whole minutes plus leftover seconds. For example, 125,000 ms gives 2 minutes
                    // and 125 - 120 = 5 seconds, shown as 2 and 05 with the unit strings.
                    String timeString = String.format(Locale.getDefault(), timerFormat, TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    m_tvSleepTime.setText(timeString);
                }
                public void onFinish() {
                    // On expiry the selection goes back to the no-timer entry, so the dialog
                    // highlights it when reopened, and then the reached event is broadcast.
                    sleepTimeIndex = sleepTimeLabels.length - 1;
                    m_tvSleepTime.setText(sleepTimeLabels[sleepTimeIndex]);

                    sendSleepTimeReachedBroadcast();
                }
            };
            sleepTimer.start();
        }
    }

    /**
     * Send a broadcast of SleepTimeReached Event
     */
    private void sendSleepTimeReachedBroadcast() {
        Intent intent = new Intent("BRAOADCAST_REACH_SLEEPTIME");
        // LocalBroadcastManager delivers only inside this process, to receivers registered for
        // exactly this action string.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Send a Broadcast of Open MaioAd
     */
    private void sendOpenAdBroadcast() {
        Intent intent = new Intent("BROADCAST_OPEN_MAIOAD");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Send a Broadcast of Close MaioAd
     */
    private void sendCloseAdBroadcast() {
        Intent intent = new Intent("BROADCAST_CLOSE_MAIOAD");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Remain Count Event
     */
    private DismissListener remainCountListener = new DismissListener() {
        // Passed to checkDownloadLimit from onSelected, and redraws the count when confirmed.
        @Override
        public void onConfirm() {
            //Show Remain Download Count
            updateRemainDownloadCount();
        }
    };

    /**
     * Remain Count Observer
     */
    private RefreshListener remainCountObserver = () -> {
        //Show Remain Download Count
        updateRemainDownloadCount();
    };

    /**
     * Update Cache Size
     */
    private void updateCacheCapacity() {
        // Returns early when the text view is not bound. onSelected calls this from the tab
        // listener rather than from a view lifecycle method.
        if (m_tvCacheCapacity == null) {
            return;
        }

        File file = activity.getCacheDir();
        // Integer division truncates to whole KB, so 1,500 bytes count as 1 KB.
        long value = appUtils.folderSize(file) / 1024;   //KB
        DecimalFormat DF = new DecimalFormat("0.0");
        double size = value;
        String unit;
        // Unit choice: 3,145,728 bytes give 3072 KB, shown as 3.0MB. 512,000 bytes give 500 KB,
        // shown as 500.0KB.
        if (value >= 1024) {
            size = value / 1024.0;
            unit = "MB";
        } else {
            unit = "KB";
        }

        String capacity = DF.format(size) + unit;
        this.m_tvCacheCapacity.setText(capacity);
    }

    /**
     * Clear Cache Folder
     */
    private void clearCache() {
        File file = activity.getCacheDir();
        // The toast and the size refresh run whatever deleteFolder managed to remove. The new size
        // shows what is left.
        appUtils.deleteFolder(file);

        appUtils.showShortToast(getString(R.string.success_clear_cache));

        //update size of cache
        updateCacheCapacity();
    }

    /**
     * Show Clear Cache Button Click Dialog
     */
    private void showClearCacheDialog() {
        // Holo light confirm dialog. No closes it without action, and Yes clears the cache.
        new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.notify)
                .setMessage(getString(R.string.confirm_clearcache))
                .setNegativeButton(R.string.no, (dialog, which) -> onClearCacheCancelled(dialog, which))
                .setPositiveButton(R.string.yes, (dialog, which) -> onClearCacheConfirmed(dialog, which))
                .create()
                .show();
    }

    /**
     * Open a Mail Chooser for a Support Email
     */
    private void sendSupportEmail() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.support));
        // deviceInfo is filled in onViewCreated, before any row can be tapped.
        intent.putExtra(Intent.EXTRA_TEXT, deviceInfo);
        // If starting the chooser throws, a toast is shown instead.
        try {
            startActivity(Intent.createChooser(intent, this.getString(R.string.sendmail)));
        } catch (Exception e) {
            appUtils.showShortToast(getString(R.string.there_are_no_emial_clients_installed));
        }
    }

    /**
     * Open the Privacy Policy
     */
    private void openPrivacyPolicy() {
        String url;
        // The alternate URL is also used when the default one is missing
        if (videoManager.useAltPrivacyPolicy() &&
                (AppConfig2.privacyUrlEn != null && ! AppConfig2.privacyUrlEn.isEmpty())
                || AppConfig2.privacyUrlJp == null || AppConfig2.privacyUrlJp.isEmpty()) {
            // With useAltPrivacyPolicy false and a non-empty Jp URL, the Jp URL is used. With the
            // Jp URL empty, the En URL is taken even when it is null, and then nothing opens.
            url = AppConfig2.privacyUrlEn;
        } else {
            url = AppConfig2.privacyUrlJp;
        }
        // A null or empty URL opens nothing and shows no message.
        if (url != null && ! url.isEmpty()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /*
     * TabSelectionListener override
     */
    /** On Changed Tab Layout Event */
    @Override
    public void onSelected() {
        //Update Size of Cache
        updateCacheCapacity();

        //Update Remain Download Count
        if (userSyncManager != null &&
                AppConfig2.downloadEnabled && ! AppConfig2.directDownload) {
            // The limit is checked only in advert mode. remainCountListener redraws the count when
            // it is confirmed.
            userSyncManager.checkDownloadLimit(remainCountListener);
        }
    }

    /** On Deselected Event */
    @Override
    public void onDeselected() {}


    @Override
    protected void setupOptionsMenu() {
        // setupActionBar runs after the base setup, so its title and image settings are applied
        // last.
        super.setupOptionsMenu();

        /* Setup the ActionBar */
        setupActionBar();
    }

    /** ActivityResult Event */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Menu Show */
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The returned view is attached by the fragment framework.
        return inflater.inflate(R.layout.fragment_setting, null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the only_today label follows both the current date and the
        // stored tweet date.
        super.onResume();

        //Update Tweet Label
        updateTweetLabel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews must run first, because it loads the sleep arrays, sizes the rows and sets the
        // listeners that the later steps and clicks rely on.
        super.onViewCreated(view, savedInstanceState);

        //Initialize UI related Objects
        initViews();

        //Remain Download Count
        updateRemainDownloadCount();

        //BackgroundPlay Status
        updateBackgroundPlaySwitch();

        //Initialize the Advertisement
        initAdvert();

        //Build the Device Info for the Support Email
        buildDeviceInfo();

        //DirectDownload or AdvertisementDownload
        updateDownloadVisibility();
    }

}
