/*
 * Applies skin-retouching effects (soften, whiten or foundation color) to the bitmap being edited.
 * Each effect lives in its own FeatureInfo, and mCurrentFeature points at the one whose button was
 * clicked last. The seek bar writes its progress into that feature. Every re-render repeats the
 * same three steps: setFeature on the makeup engine, makeEffect on mCurrentBitmap, then invalidate
 * the display view. Choosing color also shows a grid of foundation swatches, and picking a cell
 * changes the foundation type and re-renders.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.melmemex.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewFace extends EditorViewBase implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private RelativeLayout whiteLayout;
    private RelativeLayout softenLayout;
    private RelativeLayout colorLayout;

    private GridView colorGridView;
    private ColorItemAdapter colorItemAdapter;
    private View colorGridLayout;

    private Bitmap mCurrentBitmap = null;
    private FeatureInfo mCurrentFeature = null;

    private FeatureInfo mFeatureWhiten = null;
    private FeatureInfo mFeatureSoften = null;
    private FeatureInfo mFeatureColor = null;

    private CommonHelpView mHelpView = null;

    private ImageView vertGuide = null;
    private SharedPreferences mSharedPreferences = null;

    /**
     * Only the first two entries are read, as the two values passed to setSkinColor in
     * initControls.
     */
    private int[] colorvalue = {0x7a, 0x99, 0x6c, 0xb6, 0x92, 0x9b, 0x66, 0x8d, 0x79, 0x9e};

    /**
     * Index of the selected swatch, starting at 0. getView shows the focus image only at this
     * position, and onSave stores it as SkinColorId.
     */
    private int currentskincolorid = 0;

    public EditorViewFace(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls();
    }

    public EditorViewFace(final Context context, EditEngine engine) {
        super(context, engine, true, 0);
        initControls();
    }

    /**
     * Order matters here. The bottom panel must be inflated before the button lookups below can
     * find their ids, the anchor must be added before the grid so the ABOVE rule can refer to it,
     * and the features must exist before the first render. That render uses soften at intensity
     * 50.
     */
    private void initControls() {
        inflate(getContext(), R.layout.editor_panel_whiten_bottom, bottomPanel);

        overlayPanel.setGravity(Gravity.BOTTOM);
        RelativeLayout.LayoutParams params2  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Invisible anchor at the bottom so the color grid can sit above it
        FrameLayout anchorLayout = new FrameLayout(appConfig.appContext);
        // A RelativeLayout ABOVE rule needs a real view id, so the anchor is given its hash code
        // as one.
        anchorLayout.setId(anchorLayout.hashCode());
        overlayPanel.addView(anchorLayout, params2);

        colorGridLayout = inflate(getContext(), R.layout.face_edit_color_gridview, null);
        colorGridView = (GridView) colorGridLayout.findViewById(R.id.color_grid);

        colorGridView.setAdapter(colorItemAdapter);

        colorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {

                // The selection is updated before notifyDataSetChanged so that getView moves the
                // focus marker to the new cell.
                currentskincolorid = pos;
                colorItemAdapter.notifyDataSetChanged();

                // This always targets the color feature, not mCurrentFeature. The grid is visible
                // only after the color button is clicked, because onClick hides it for every other
                // button.
                mFeatureColor.SetSkinFoundationType(pos);
                engine.getMaekupEngine().setFeature(mFeatureColor);

                engine.getMaekupEngine().makeEffect(mCurrentBitmap);
                mDispView.invalidate();

            }
        });


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, anchorLayout.getId());
        overlayPanel.addView(colorGridLayout, params);
        colorGridLayout.setVisibility(View.GONE);

        softenLayout = (RelativeLayout)findViewById(R.id.whiten_button_soften);
        softenLayout.setOnClickListener(this);

        whiteLayout = (RelativeLayout)findViewById(R.id.whiten_button_whiten);
        whiteLayout.setOnClickListener(this);

        colorLayout = (RelativeLayout)findViewById(R.id.whiten_button_color);
        colorLayout.setOnClickListener(this);

        mFeatureWhiten = new FeatureInfo(2);
        mFeatureSoften = new FeatureInfo(3);
        mFeatureColor = new FeatureInfo(6);

        int nSkinR = colorvalue[0];
        int nSkinG = colorvalue[1];
        mFeatureColor.setSkinColor(nSkinR, nSkinG);

        mFeatureSoften.intensity = 50;
        mFeatureColor.intensity = 50;
        mFeatureWhiten.intensity = 50;

        // Soften is the default selection, so the seek bar adjusts softening until another button
        // is clicked.
        mCurrentFeature = mFeatureSoften;
        mCurrentFeature.setIntensity(50);

        // The bitmap is fetched once here, and every later makeEffect call in this class renders
        // into this same object.
        mCurrentBitmap = engine.getEditBitmap().getBitmap();
        engine.getMaekupEngine().setFeature(mCurrentFeature);
        engine.getMaekupEngine().makeEffect(mCurrentBitmap);

        mDispView.invalidate();
    }

    public class ViewHold {
        ImageView colorImage;
        ImageView focusImage;
    }

    private class ColorItemAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private int[] resIndex;

        public ColorItemAdapter(Context context, int[] resIndex) {
            inflater = LayoutInflater.from(context);
            this.resIndex = resIndex;
        }

        @Override
        public int getCount() {
            // A null or empty resource array gives an empty grid instead of failing.
            if(resIndex==null || resIndex.length<=0){
                return 0;
            }
            return resIndex.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold viewHold = null;
            // Row views are recycled. A fresh view stores its two ImageViews in a ViewHold tag,
            // and a recycled view reads them back from that tag.
            if (convertView == null) {
                viewHold = new ViewHold();
                convertView = inflater.inflate(R.layout.face_edit_color_item, null);
                viewHold.colorImage = (ImageView) convertView.findViewById(R.id.color_item_image);
                viewHold.focusImage = (ImageView) convertView.findViewById(R.id.color_item_image_focus);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }

            viewHold.colorImage.setImageResource(resIndex[position]);
            // Visibility is set in both branches because a recycled view may still show the focus
            // marker from its earlier position.
            if (position != currentskincolorid) {
                viewHold.focusImage.setVisibility(View.GONE);
            } else {
                viewHold.focusImage.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Acts only when the guide exists and is visible. It stops the animation, hides the guide and
     * commits false under the vertGuide preference key.
     */
    private void closeGuideHelpView() {
        if (vertGuide != null) {
            if (vertGuide.getVisibility() == View.VISIBLE) {
                vertGuide.clearAnimation();
                vertGuide.setVisibility(View.GONE);

                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean("vertGuide", false);
                editor.commit();
            }
        }
    }

    @Override
    public boolean isModified() {
        // Returns true when any of the three features has a positive intensity. It returns false
        // only when all three are at 0 or below.
        return mFeatureWhiten.GetIntensity() > 0 || mFeatureSoften.GetIntensity() > 0 || mFeatureColor.GetIntensity() > 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Progress is only stored while dragging. The image is re-rendered once, in
        // onStopTrackingTouch, rather than on every step.
        mCurrentFeature.setIntensity(progress);
        closeGuideHelpView();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Unlike closeGuideHelpView, this does not check visibility first. It hides the guide and
        // records the preference whenever the guide exists.
        if (vertGuide != null) {
            vertGuide.clearAnimation();
            vertGuide.setVisibility(View.GONE);

            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("vertGuide", false);
            editor.commit();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        engine.getMaekupEngine().setFeature(mCurrentFeature);
        engine.getMaekupEngine().makeEffect(mCurrentBitmap);
        mDispView.invalidate();
    }

    @Override
    public void onClick(View v) {
        // The grid is hidden first, so only the color button leaves it showing. A click from any
        // other id keeps the previous feature and re-renders it anyway.
        colorGridLayout.setVisibility(View.GONE);

        int id = v.getId();

        if(id == R.id.whiten_button_soften) {
            mCurrentFeature = mFeatureSoften;
        } else if(id == R.id.whiten_button_whiten) {
            mCurrentFeature = mFeatureWhiten;
        } else if(id == R.id.whiten_button_color) {
            mCurrentFeature = mFeatureColor;
            colorGridLayout.setVisibility(View.VISIBLE);
        }

        engine.getMaekupEngine().setFeature(mCurrentFeature);
        engine.getMaekupEngine().makeEffect(mCurrentBitmap);
        mDispView.invalidate();
    }

    @Override
    public void onSave() {
        // Collects four values as strings: the whiten and soften intensities, the selected swatch
        // index and the color intensity. The key SkinColorStength is kept as spelled.
        HashMap<String, String> attr = new HashMap<String, String>();

        attr.put("SkinWhiten",String.valueOf(mFeatureWhiten.GetIntensity()));
        attr.put("SkinSoften", String.valueOf(mFeatureSoften.GetIntensity()));

        attr.put("SkinColorId", String.valueOf(currentskincolorid));
        attr.put("SkinColorStength", String.valueOf(mFeatureColor.GetIntensity()));
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }
}
