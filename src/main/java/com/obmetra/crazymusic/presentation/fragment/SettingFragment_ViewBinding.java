/*
 * Fills each annotated view field of a SettingFragment from its inflated layout, looking every
 * view up by id and casting it to the field's type. The constructor does all the lookups at once,
 * and unbind then drops the reference to the fragment.
 */
package com.obmetra.crazymusic.presentation.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmetra.crazymusic.R;
import com.obmetra.crazymusic.presentation.component.CustomTextView;

public class SettingFragment_ViewBinding implements Unbinder {
    private SettingFragment target;

    public SettingFragment_ViewBinding(SettingFragment target, View source) {
        // The fragment is kept only so that unbind can clear it.
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException, with the quoted field text in the
        // message, when the id is missing from source or the view has another class. So the layout
        // and the field types must agree.
        target.m_llySettingTwitterTop = Utils.findRequiredViewAsType(source, R.id.fragment_setting_layout_twittertop, "field 'm_llySettingTwitterTop'", LinearLayout.class);
        target.m_llySettingTwitterMain = Utils.findRequiredViewAsType(source, R.id.fragment_setting_layout_twittermain, "field 'm_llySettingTwitterMain'", LinearLayout.class);
        target.m_tvTweetLabel = Utils.findRequiredViewAsType(source, R.id.fragment_setting_textview_tweetlabel, "field 'm_tvTweetLabel'", CustomTextView.class);
        target.m_llySettingDownloadTop = Utils.findRequiredViewAsType(source, R.id.fragment_setting_layout_downloadtop, "field 'm_llySettingDownloadTop'", LinearLayout.class);
        target.m_rlySettingDownloadCnt = Utils.findRequiredViewAsType(source, R.id.fragment_setting_layout_download, "field 'm_rlySettingDownloadCnt'", RelativeLayout.class);
        target.m_rlySettingSleepTime = Utils.findRequiredViewAsType(source, R.id.fragment_setting_layout_sleeptime, "field 'm_rlySettingSleepTime'", RelativeLayout.class);
        target.m_tvSleepTime = Utils.findRequiredViewAsType(source, R.id.fragment_setting_textview_sleeptime, "field 'm_tvSleepTime'", CustomTextView.class);
        target.m_llySettingBgPlayTop = Utils.findRequiredViewAsType(source, R.id.fragment_setting_layout_bgplaytop, "field 'm_llySettingBgPlayTop'", LinearLayout.class);
        target.m_rlySettingBgPlay = Utils.findRequiredViewAsType(source, R.id.fragment_setting_layout_bgplay, "field 'm_rlySettingBgPlay'", RelativeLayout.class);
        target.m_swBackgroundPlay = Utils.findRequiredViewAsType(source, R.id.fragment_setting_switch_bgplay, "field 'm_swBackgroundPlay'", Switch.class);
        target.m_rlySettingClearCache = Utils.findRequiredViewAsType(source, R.id.fragment_setting_layout_clearcache, "field 'm_rlySettingClearCache'", RelativeLayout.class);
        target.m_rlySettingSupport = Utils.findRequiredViewAsType(source, R.id.fragment_setting_layout_support, "field 'm_rlySettingSupport'", RelativeLayout.class);
        target.m_rlySettingPrivacy = Utils.findRequiredViewAsType(source, R.id.fragment_setting_layout_privacy, "field 'm_rlySettingPrivacy'", RelativeLayout.class);
        target.m_llySettingPrivacyTop = Utils.findRequiredViewAsType(source, R.id.fragment_setting_layout_privacytop, "field 'm_llySettingPrivacyTop'", LinearLayout.class);
        target.m_rlyAppVersion = Utils.findRequiredViewAsType(source, R.id.fragment_setting_layout_version, "field 'm_rlyAppVersion'", RelativeLayout.class);
        target.m_tvRemainDownloadCnt = Utils.findRequiredViewAsType(source, R.id.fragment_setting_textview_remaindownloadcnt, "field 'm_tvRemainDownloadCnt'", CustomTextView.class);
        target.m_tvGetDownloadCnt = Utils.findRequiredViewAsType(source, R.id.fragment_setting_textview_getdownloadcnt, "field 'm_tvGetDownloadCnt'", CustomTextView.class);
        target.m_tvCacheCapacity = Utils.findRequiredViewAsType(source, R.id.fragment_setting_textview_cachecapacity, "field 'm_tvCacheCapacity'", CustomTextView.class);
        // Follows the field order of SettingFragment. A new @BindView field there needs its own
        // line here.
        target.m_tvAppVersion = Utils.findRequiredViewAsType(source, R.id.fragment_setting_textview_version, "field 'm_tvAppVersion'", CustomTextView.class);
    }

    @Override
    public void unbind() {
        // Clears only this reference. The fragment's fields keep the views assigned in the
        // constructor.
        target = null;
    }
}
