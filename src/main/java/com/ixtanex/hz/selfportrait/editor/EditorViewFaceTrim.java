/*
 * Shows a face-slimming panel that works like the smoothing one: a 0–100 seek bar, starting at 50,
 * sets a FeatureInfo intensity that the makeup engine renders onto the engine's edit bitmap when a
 * drag ends. It also listens for face-point edits from the display view. setFaceBeauty registers
 * this class as that listener and turns the point display off, and starting a drag hides the
 * points. When the points move while slimming is applied, the engine is reset, the bar drops to 0
 * and the face data is reloaded from the new points. mCurrProgress carries the latest value into
 * the confirm, back and cancel analytics events and onto the engine on confirm.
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
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewFaceTrim extends EditorViewBase
  implements SeekBar.OnSeekBarChangeListener, FacePointDisplayView.OnFacePointChangeListenter
{
  private SeekBar mSeekBar = null;
  private Bitmap mCurrentBitmap = null;
  private FeatureInfo mFeatureInfo = null;
  private CommonHelpView mHelpView = null;
  private ImageView vertGuide = null;
  private SharedPreferences mSharedPreferences = null;
  /**
   * Latest seek-bar value as text. Its default of "50" matches the initial setProgress(50).
   */
  private String mCurrProgress = "50";
  
  public EditorViewFaceTrim(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initControls();
  }
  
  public EditorViewFaceTrim(Context context, EditEngine engine, boolean editable)
  {
    // Passes 7 as the base class's fourth constructor argument.
    super(context, engine, editable, 7);
    initControls();
  }
  
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  private void initControls()
  {
    setTitle(R.string.edt_lbl_facetrim);
    inflate(getContext(), R.layout.editor_panel_trim_bottom, bottomPanel);
    ((TextView)bottomPanel.findViewById(R.id.tx_content)).setText(R.string.edt_lbl_facetrim);
    this.mFeatureInfo = new FeatureInfo(4);
    this.mSeekBar = ((SeekBar)findViewById(R.id.editor_trim_seek));
    if (CommonUtil.isRtlLayout()) {
      this.mSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }
    this.mSeekBar.setOnSeekBarChangeListener(this);
    this.mSeekBar.setMax(100);
    this.mSeekBar.setMinimumHeight(10);
    // The listener is attached first, so this call runs onProgressChanged with 50. The intensity
    // is therefore 50 before setFaceBeauty renders.
    this.mSeekBar.setProgress(50);
    initBottomButtons();
    if (this.editable) {
      setFaceBeauty();
    }
    OnEvent_2_18.onEventMainAct(getContext(), "edit_Slim_use");
  }
  
  private void setFaceBeauty()
  {
    this.mCurrentBitmap = this.engine.getEditBitmap().getBitmap();
    this.engine.getMaekupEngine().setFeature(this.mFeatureInfo);
    this.engine.getMaekupEngine().makeEffect(this.mCurrentBitmap);
    // Unlike the smoothing panel, no invalidate follows the render here. Instead the display's
    // face points are switched off and point moves are routed to onFacePointChange.
    this.mDispView.enableFacePoint(false);
    this.mDispView.setOnFacePointChangeListener(this);
  }
  
  @Override
  protected void onFaceBeautyStart()
  {
    setFaceBeauty();
    this.bottomPanel.setVisibility(View.VISIBLE);
  }
  
  private void closeGuideHelpView()
  {
    // Skips the work when no guide exists or it is already hidden, so the flag is written only
    // while the guide is visible.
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
    // Intensity 0, reached by dragging or by onFacePointChange, reports the panel as unmodified.
    return this.mFeatureInfo.GetIntensity() > 0;
  }
  
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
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
    // Hides the face points while the slider is being dragged.
    this.mDispView.showFacePoint(false);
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
    // Renders only when the finger lifts, using the intensity last set by onProgressChanged.
    this.engine.getMaekupEngine().setFeature(this.mFeatureInfo);
    this.engine.getMaekupEngine().makeEffect(this.mCurrentBitmap);
    this.mDispView.invalidate();
    this.handler.sendEmptyMessageDelayed(28673, 500L);
  }
  
  @Override
  public void onSave()
  {
    HashMap<String, String> map = new HashMap<>();
    // Reports the bar's own value. It equals mCurrProgress after any change.
    map.put("strength", String.valueOf(this.mSeekBar.getProgress()));
    StatApi.onEvent(this.appConfig.appContext, "btnSlimSave", map);
  }
  
  @Override
  public boolean onBackPressed()
  {
    StatApi.onEvent(this.appConfig.appContext, "btnSlimCancel");
    HashMap<String, String> map = new HashMap<>();
    // Sends the last value with edit_Slim_no and the StatApi cancel event, then lets the base
    // class handle back.
    map.put("Lighten_no", this.mCurrProgress);
    OnEvent_2_18.onEvent(getContext(), "edit_Slim_no", map);
    return super.onBackPressed();
  }
  
  // Moving the face points drops the applied slimming and reloads the face data.
  @Override
  public void onFacePointChange(FaceInfo faceInfo)
  {
    // When the bar is already at 0, the engine is left alone and only the face data is reloaded.
    if (this.mSeekBar.getProgress() != 0)
    {
      this.engine.reset();
      // Re-fetches the bitmap after the reset, so both the reload below and later renders use the
      // engine's current bitmap.
      this.mCurrentBitmap = this.engine.getEditBitmap().getBitmap();
      // Runs onProgressChanged with 0. For example, from 60 the intensity becomes 0, the label
      // shows "0%" and isModified turns false.
      this.mSeekBar.setProgress(0);
      // Sends message 28673 at once, unlike the half-second delay in onStopTrackingTouch.
      this.handler.sendEmptyMessage(28673);
    }
    // Runs on every point change, with the bitmap held after any reset.
    MakeupEngine.ReloadFaceInfo(this.mCurrentBitmap, faceInfo);
  }
  
  @Override
  protected void confirmEdit()
  {
    super.confirmEdit();
    // Stores the confirmed value as text on the engine after the base class confirms.
    this.engine.mSaveTrimProgress = this.mCurrProgress;
    HashMap<String, String> map = new HashMap<>();
    map.put("Lighten_yes", this.mCurrProgress);
    OnEvent_2_18.onEvent(getContext(), "edit_Slim_yes", map);
  }
  
  @Override
  protected void onCancel()
  {
    HashMap<String, String> map = new HashMap<>();
    // Logs the same edit_Slim_no event as onBackPressed, but without the StatApi cancel event.
    map.put("Lighten_no", this.mCurrProgress);
    OnEvent_2_18.onEvent(getContext(), "edit_Slim_no", map);
  }
}
