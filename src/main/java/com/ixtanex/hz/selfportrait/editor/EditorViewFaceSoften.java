/*
 * Shows a skin-smoothing panel whose seek bar, from 0 to 100 and starting at 50, sets the
 * intensity of a FeatureInfo that the engine's makeup engine renders onto the current edit bitmap.
 * When the view is editable, the constructors build the controls and apply the effect at once.
 * Otherwise onFaceBeautyStart applies it later and reveals the bottom panel. Dragging only updates
 * the intensity and the percent label; the image is re-rendered when the finger lifts, and a
 * delayed handler message follows. mCurrProgress holds the latest value as text for the confirm,
 * back and cancel analytics events, and it is copied to the engine on confirm.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melmemex.faceeditor.R;
import com.melmemex.onevent.OnEvent_2_18;
import com.melmemex.stat.StatApi;
import com.melmemex.util.CommonUtil;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewFaceSoften extends EditorViewBase
  implements SeekBar.OnSeekBarChangeListener
{
  private SeekBar mSeekBar = null;
  /**
   * Taken from the engine in setFaceBeauty. onStopTrackingTouch renders onto it, so setFaceBeauty
   * must have run before the first drag ends.
   */
  private Bitmap mCurrentBitmap = null;
  private FeatureInfo mFeatureInfo = null;
  private CommonHelpView mHelpView = null;
  private ImageView vertGuide = null;
  private SharedPreferences mSharedPreferences = null;
  /**
   * Latest seek-bar value as a string, kept in step by onProgressChanged. The "50" default matches
   * setProgress(50) in initControls.
   */
  private String mCurrProgress = "50";
  
  public EditorViewFaceSoften(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initControls();
  }
  
  public EditorViewFaceSoften(Context context, EditEngine engine, boolean editable)
  {
    // Passes 14 as the base class's fourth constructor argument.
    super(context, engine, editable, 14);
    initControls();
  }
  
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  private void initControls()
  {
    setTitle(R.string.edt_lbl_soften);
    inflate(getContext(), R.layout.editor_panel_trim_bottom, bottomPanel);
    ((TextView)bottomPanel.findViewById(R.id.tx_content)).setText(R.string.edt_lbl_soften);
    this.mFeatureInfo = new FeatureInfo(3);
    this.mSeekBar = ((SeekBar)findViewById(R.id.editor_trim_seek));
    if (CommonUtil.isRtlLayout()) {
      // The bar fills from the right in RTL locales.
      this.mSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }
    this.mSeekBar.setOnSeekBarChangeListener(this);
    this.mSeekBar.setMax(100);
    this.mSeekBar.setMinimumHeight(10);
    // The listener is already attached, so moving the bar from its default 0 to 50 runs
    // onProgressChanged with 50. That sets the intensity to 50 and shows "50%" before
    // setFaceBeauty renders.
    this.mSeekBar.setProgress(50);
    initBottomButtons();
    if (this.editable) {
      setFaceBeauty();
    }
    OnEvent_2_18.onEventMainAct(getContext(), "edit_Smooth_use");
  }
  
  private void setFaceBeauty()
  {
    // Keeps the engine's current bitmap so that later renders in onStopTrackingTouch use the same
    // target.
    this.mCurrentBitmap = this.engine.getEditBitmap().getBitmap();
    this.engine.getMaekupEngine().setFeature(this.mFeatureInfo);
    this.engine.getMaekupEngine().makeEffect(this.mCurrentBitmap);
    this.mDispView.invalidate();
  }
  
  @Override
  protected void onFaceBeautyStart()
  {
    setFaceBeauty();
    this.bottomPanel.setVisibility(View.VISIBLE);
  }
  
  private void closeGuideHelpView()
  {
    // Returns early when there is no guide or it is already hidden, so the preference is written
    // only while a guide is showing.
    if ((this.vertGuide == null) || (this.vertGuide.getVisibility() != View.VISIBLE)) {
      return;
    }
    this.vertGuide.clearAnimation();
    this.vertGuide.setVisibility(View.GONE);
    SharedPreferences.Editor editor = this.mSharedPreferences.edit();
    editor.putBoolean("vertGuide", false);
    editor.commit();
  }
  
  @Override
  public boolean isModified()
  {
    // Any intensity above 0 counts as a change. Dragging back to 0 reports the panel as
    // unmodified.
    return this.mFeatureInfo.GetIntensity() > 0;
  }
  
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Only records the value. Rendering waits for onStopTrackingTouch, so the image does not
    // update mid-drag.
    this.mCurrProgress = ("" + progress);
    this.mFeatureInfo.setIntensity(progress);
    this.mPercentTxt.setVisibility(View.VISIBLE);
    this.mPercentTxt.setText(progress + "%");
    this.mPercentTxt.clearAnimation();
    closeGuideHelpView();
  }
  
  @Override
  public void onStartTrackingTouch(SeekBar seekBar)
  {
    // Unlike closeGuideHelpView, this hides the guide and writes the flag whatever the guide's
    // visibility.
    if (this.vertGuide != null)
    {
      this.vertGuide.clearAnimation();
      this.vertGuide.setVisibility(View.GONE);
      SharedPreferences.Editor editor = this.mSharedPreferences.edit();
      editor.putBoolean("vertGuide", false);
      editor.commit();
    }
  }
  
  @Override
  public void onStopTrackingTouch(SeekBar seekBar)
  {
    this.engine.getMaekupEngine().setFeature(this.mFeatureInfo);
    this.engine.getMaekupEngine().makeEffect(this.mCurrentBitmap);
    this.mDispView.invalidate();
    // Posts message 28673 half a second after the render.
    this.handler.sendEmptyMessageDelayed(28673, 500L);
  }
  
  @Override
  public void onSave()
  {
    HashMap<String, String> map = new HashMap<>();
    // Reads the bar itself. After any change this equals mCurrProgress.
    map.put("strength", String.valueOf(this.mSeekBar.getProgress()));
    StatApi.onEvent(this.appConfig.appContext, "btnSmoothSave", map);
  }
  
  @Override
  public boolean onBackPressed()
  {
    StatApi.onEvent(this.appConfig.appContext, "btnSmoothCancel");
    HashMap<String, String> map = new HashMap<>();
    map.put("Smooth_no", this.mCurrProgress);
    OnEvent_2_18.onEvent(getContext(), "edit_Smooth_no", map);
    return super.onBackPressed();
  }
  
  @Override
  protected void confirmEdit()
  {
    super.confirmEdit();
    // Saves the confirmed value as text on the engine after the base class confirms.
    this.engine.mSaveSmoothProgress = this.mCurrProgress;
    HashMap<String, String> map = new HashMap<>();
    map.put("Smooth_yes", this.mCurrProgress);
    OnEvent_2_18.onEvent(getContext(), "edit_Smooth_yes", map);
  }
  
  @Override
  protected void onCancel()
  {
    // Logs the same edit_Smooth_no event as onBackPressed, but without the StatApi cancel event.
    HashMap<String, String> map = new HashMap<>();
    map.put("Smooth_no", this.mCurrProgress);
    OnEvent_2_18.onEvent(getContext(), "edit_Smooth_no", map);
  }
}
