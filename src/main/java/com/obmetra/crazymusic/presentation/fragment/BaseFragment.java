/*
 * Base class for the app's fragments. On attach it keeps the host Context, keeps the host as an
 * AppCompatActivity when it is one, and creates one instance of each data and network helper;
 * subclasses reach all of these through protected fields. Once the view exists, it binds annotated
 * view fields with ButterKnife, so a subclass that calls super.onViewCreated first can use those
 * fields. Building the options menu ends in the overridable setupOptionsMenu hook. Detaching
 * clears the framework's private child fragment manager field by reflection.
 */
package com.obmetra.crazymusic.presentation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.obmetra.crazymusic.data.AppUtils;
import com.obmetra.crazymusic.data.DatabaseHelper;
import com.obmetra.crazymusic.data.Preferences;
import com.obmetra.crazymusic.data.VideoDownloadManager;
import com.obmetra.crazymusic.storage.HttpRequestHelper;
import com.obmetra.crazymusic.storage.UserSyncManager;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {
  protected AppCompatActivity activity;
  protected Context context;
  protected VideoDownloadManager videoManager;
  protected AppUtils appUtils;
  protected DatabaseHelper databaseHelper;
  protected UserSyncManager userSyncManager;
  protected HttpRequestHelper httpHelper;
  protected Preferences preferences;

  /**
   * Empty hook run at the end of onCreateOptionsMenu; subclasses override it to change the menu.
   */
  protected void setupOptionsMenu() {}

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
    // If the host is not an AppCompatActivity, activity keeps its previous value, which is null on
    // a first attach.
    if (context instanceof AppCompatActivity) {
      activity = (AppCompatActivity) context;
    }
    // Each helper is built only while its field is null, so after a detach and reattach the
    // fragment keeps the instances built with the Context of the first attach.
    if (videoManager == null) {
      videoManager = new VideoDownloadManager(context);
    }
    if (appUtils == null) {
      appUtils = new AppUtils(context);
    }
    if (databaseHelper == null) {
      databaseHelper = new DatabaseHelper(context);
    }
    if (userSyncManager == null) {
      userSyncManager = new UserSyncManager(context);
    }
    if (httpHelper == null) {
      httpHelper = new HttpRequestHelper(context);
    }
    if (preferences == null) {
      preferences = new Preferences(context);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // reset the private child fragment manager through reflection
    try {
      // A missing field or refused access is rethrown as an unchecked exception, so detaching
      // stops there instead of going on with the old child manager.
      Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
      childFragmentManager.setAccessible(true);
      childFragmentManager.set(this, null);
    } catch (NoSuchFieldException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    setupOptionsMenu();
  }

  @Override
  public void setMenuVisibility(boolean menuVisible) {
    super.setMenuVisibility(menuVisible);
  }

  @Override
  public void onDestroyOptionsMenu() {
    super.onDestroyOptionsMenu();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);
  }
}
