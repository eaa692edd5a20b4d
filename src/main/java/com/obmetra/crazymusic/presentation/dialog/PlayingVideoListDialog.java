/*
 * Shows the current playlist as a modal list with a "now playing (n/total)" caption, sized from
 * the screen. onCreate inflates the layout, binds the views, sizes the window and creates the
 * adapter. setPlaylist and setPlayingPosition both use that adapter, so they need the dialog to
 * have been created first. Those two methods push the selection in from outside. A tap on a
 * different row updates the adapter and caption here, then reports the new index through the
 * listener given to setListener.
 */
package com.obmetra.crazymusic.presentation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.data.AppUtils;
import com.obmetra.crazymusic.presentation.adapter.PlayingVideoAdapter;
import com.obmetra.crazymusic.presentation.listener.OnIndexSelectedListener;
import com.obmetra.crazymusic.presentation.model2.Song;

import java.util.ArrayList;
import java.util.Locale;

public class PlayingVideoListDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private AppUtils displayHelper;
    private PlayingVideoAdapter playingAdapter;
    /**
     * Zero-based index of the highlighted row. Every path that changes it also sets the adapter's
     * selected position to the same value.
     */
    private int currentIndex = 0;
    /**
     * Used only as the denominator of the caption; it stays zero until setPlaylist sets it from
     * the list size.
     */
    private int songCount = 0;
    private OnIndexSelectedListener listener;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Tapping the row that is already selected does nothing, so the listener hears only
            // real changes. A newly tapped row is shown as selected but not playing until the
            // caller reports otherwise through setPlayingPosition.
            if (currentIndex != i) {
                currentIndex = i;
                playingAdapter.setSelectedPosition(currentIndex);
                playingAdapter.setPlaying(false);
                updatePlayStateInfo();
                listener.onSongItemClick(i);
            }
        }
    };
    @BindView(R.id.dialog_playingvideolist_layout_container) FrameLayout m_flyDialogContainer;
    @BindView(R.id.dialog_playingvideolist_layout_body) LinearLayout m_llyDialogBody;
    @BindView(R.id.dialog_playingvideolist_listview) ListView m_lvPlayingVideo;
    @BindView(R.id.dialog_playingvideolist_textview_playstateinfo) TextView m_tvPlayStateInfo;
    @BindView(R.id.dialog_playingvideolist_imageview_close) ImageView m_ivClose;

    public PlayingVideoListDialog(Context context) {
        super(context, R.style.dialog_style);
        this.context = context;
        this.displayHelper = new AppUtils(context);
    }

    private void initViews() {
        ButterKnife.bind(this);
        m_ivClose.setOnClickListener(this);
        // English locales get the English close image; every other language falls back to the
        // Japanese one.
        if (Locale.getDefault().getLanguage().equals("en")) {
            m_ivClose.setBackgroundResource(R.drawable.ic_close_dialog_en);
        } else {
            m_ivClose.setBackgroundResource(R.drawable.ic_close_dialog_jp);
        }
    }

    private void setupDialogSize() {
        setCanceledOnTouchOutside(false);

        int screenW = displayHelper.getScreenWidth();
        int sideMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        int dialogCloseIconHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());

        // Example: on a 1080 px wide screen at density 3, the 15 dp margin is 45 px, so the
        // container is 1080 - 90 = 990 px wide. On a 1920 px tall screen the body is 1344 - 60 =
        // 1284 px, which leaves room for the 20 dp close icon.
        this.m_flyDialogContainer.getLayoutParams().width = (screenW - (sideMargin * 2));
        this.m_flyDialogContainer.getLayoutParams().height = (displayHelper.getScreenHeight());
        this.m_llyDialogBody.getLayoutParams().height = ((int) (displayHelper.getScreenHeight() * 0.7f)) - dialogCloseIconHeight;
    }

    private void setupPlaylist() {
        playingAdapter = new PlayingVideoAdapter(context);

        m_lvPlayingVideo.setAdapter(playingAdapter);
        m_lvPlayingVideo.setOnItemClickListener(itemClickListener);

        // The list starts with no row playing and the highlight on currentIndex, which is 0 on
        // first creation.
        playingAdapter.setPlaying(false);
        playingAdapter.setSelectedPosition(currentIndex);
    }

    private void updatePlayStateInfo() {
        // For index 2 of 5 songs, the now_playing text is followed by "(3/5)". The list then
        // scrolls so that the current row is visible.
        String text = context.getString(R.string.now_playing).concat(" (" + (currentIndex + 1) + "/" + songCount + ")");
        m_tvPlayStateInfo.setText(text);
        m_lvPlayingVideo.smoothScrollToPosition(currentIndex);
    }

    public void setPlayingPosition(int selectedIndex, boolean isPlay) {
        playingAdapter.setSelectedPosition(selectedIndex);
        playingAdapter.setPlaying(isPlay);
        // Unlike setPlaylist, this leaves songCount alone, so it suits moving within the list
        // already shown.
        currentIndex = selectedIndex;
        updatePlayStateInfo();
    }

    public void setListener(OnIndexSelectedListener listener) {
        this.listener = listener;
    }

    public void setPlaylist(ArrayList<Song> playlist, int selectedIndex, boolean isPlay) {
        playingAdapter.setItems(playlist);
        playingAdapter.setSelectedPosition(selectedIndex);
        playingAdapter.setPlaying(isPlay);

        currentIndex = selectedIndex;
        songCount = playlist.size();

        updatePlayStateInfo();
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog the same way the close icon does.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_playingvideolist_imageview_close:
                dismiss();

                break;

            default:

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_playingvideolist);

        // Views must be bound before the sizing and adapter steps touch them, hence this order.
        initViews();
        setupDialogSize();
        setupPlaylist();
    }
}
