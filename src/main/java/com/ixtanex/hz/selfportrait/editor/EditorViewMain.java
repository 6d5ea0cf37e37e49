/*
 * Builds the editor's home screen once, in the constructor. It hides the base layout's cancel and
 * confirm buttons, adds one MainItem per TOOLS row, and wires back, save, share, undo and redo.
 * The tool, back, save and share buttons only post a message to the base class's handler, so the
 * host decides what happens. Undo and redo step the shared EditorHistory and reload the engine
 * with the bitmap it returns. The undo and redo icons are refreshed after each step and whenever
 * the panels are shown.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.melmemex.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;

/**
 * The editor's main screen: the photo, undo and redo, back, save and share at the top, and the
 * list of tools at the bottom. A tool is opened by sending its mode to the host (12291); the
 * host's messages are 12294 back, 12290 save and 12295 save and share.
 */
public class EditorViewMain extends EditorViewBase {

    /** What the main screen asks of the activity that shows it. */
    public interface EditorMainListener {
        /**
         * True hides the share button; asked only once, in the constructor.
         */
        boolean isThirdPart();

        void clearAdView();
    }

    /** The tools, as modes of EditorActivity.setEditorView, with their labels and icons. */
    static final int[][] TOOLS = {
            {24, R.string.edt_lbl_onekey, R.drawable.editor_tool_face},
            {4, R.string.edt_lbl_filter, R.drawable.editor_tool_effect},
            {2, R.string.edt_lbl_stamp, R.drawable.editor_tool_effect},
            {16, R.string.edt_lbl_frame, R.drawable.editor_tool_effect},
            {21, R.string.edt_lbl_text, R.drawable.editor_tool_effect},
            {22, R.string.edt_lbl_graffiti, R.drawable.editor_tool_effect},
            {23, R.string.edt_lbl_particle, R.drawable.editor_tool_effect},
            {5, R.string.edt_lbl_crop, R.drawable.editor_tool_shape},
            {20, R.string.edt_lbl_rotate, R.drawable.editor_tool_shape},
            {14, R.string.edt_lbl_soften, R.drawable.editor_tool_face},
            {6, R.string.edt_lbl_whiten, R.drawable.editor_tool_face},
            {15, R.string.edt_lbl_facecolor, R.drawable.editor_tool_face},
            {12, R.string.edt_lbl_deblemish, R.drawable.editor_tool_face},
            {7, R.string.edt_lbl_facetrim, R.drawable.editor_tool_face},
            {8, R.string.edt_lbl_enlargeeyes, R.drawable.editor_tool_face},
            {9, R.string.eye_bright, R.drawable.editor_tool_face},
            {10, R.string.eye_bag1, R.drawable.editor_tool_face},
            {11, R.string.eye_bag2, R.drawable.editor_tool_face},
            {17, R.string.teeth_white, R.drawable.editor_tool_face},
            {18, R.string.edt_lbl_fleckerremove, R.drawable.editor_tool_face},
            {19, R.string.edt_lbl_thinofwing, R.drawable.editor_tool_face},
    };

    /**
     * Children are added in TOOLS order, and setEditorTagIcon depends on that: child i must be the
     * item for TOOLS[i], with nothing else in the list.
     */
    private final LinearLayout mToolList;
    private String mEventFrom = "";

    public EditorViewMain(Context context, EditEngine engine) {
        super(context, engine, true, 0);
        mFacePointImage.setVisibility(View.GONE);
        inflate(getContext(), R.layout.editor_panel_main_top, topPanel);
        inflate(getContext(), R.layout.editor_panel_main_bottom, bottomPanel);
        findViewById(R.id.editor_button_cancel).setVisibility(View.GONE);
        findViewById(R.id.editor_button_confirm).setVisibility(View.GONE);
        mToolList = (LinearLayout) findViewById(R.id.editor_main_tool_list);
        // Each row holds mode, label and icon. The listener sends that row's mode as arg1 of
        // message 12291, so tapping the crop row sends arg1 = 5.
        for (final int[] tool : TOOLS) {
            MainItem item = new MainItem(context);
            item.setImage(tool[2]);
            item.setText(tool[1]);
            item.setTypeTag(MainItem.TYPE_TAG_NULL);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message.obtain(handler, 12291, tool[0], 0).sendToTarget();
                }
            });
            mToolList.addView(item);
        }
        findViewById(R.id.editor_main_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(12294);
            }
        });
        findViewById(R.id.editor_main_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(12290);
            }
        });
        findViewById(R.id.editor_main_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(12295);
            }
        });
        previousImage.setVisibility(View.VISIBLE);
        nextImage.setVisibility(View.VISIBLE);
        previousImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the history returns null, the photo stays as it is and only the buttons are
                // refreshed.
                showHistory(EditorHistory.getInstance().previous());
            }
        });
        nextImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistory(EditorHistory.getInstance().next());
            }
        });
        // Only a context that implements EditorMainListener is asked; any other context keeps the
        // share button.
        if (context instanceof EditorMainListener && ((EditorMainListener) context).isThirdPart()) {
            findViewById(R.id.editor_main_share).setVisibility(View.GONE);
        }
        // Sets the undo and redo icons from the history before anything is tapped.
        updatePreviousNextStatus();
    }

    /** Undo or redo: shows the state the history stepped to. */
    private void showHistory(Bitmap bmp) {
        if (bmp != null) {
            // The makeup engine is reset before the restored bitmap is loaded.
            engine.resetMakeupEngine();
            engine.loadImage(bmp);
            mDispView.invalidate();
        }
        updatePreviousNextStatus();
    }

    public void updatePreviousNextStatus() {
        EditorHistory history = EditorHistory.getInstance();
        // Each button gets its select drawable and is enabled only when the history can step that
        // way; otherwise it gets the enable drawable and is disabled.
        previousImage.setImageResource(history.hasPrevious() ? R.drawable.editor_previous_select
                : R.drawable.editor_previous_enable);
        previousImage.setEnabled(history.hasPrevious());
        nextImage.setImageResource(history.hasNext() ? R.drawable.editor_next_select
                : R.drawable.editor_next_enable);
        nextImage.setEnabled(history.hasNext());
    }

    public void showBottomItem() {
        bottomPanel.setVisibility(View.VISIBLE);
        topPanel.setVisibility(View.VISIBLE);
        updatePreviousNextStatus();
    }

    public void hideBottomItem() {
        // Only scrolls the tool list back to its start; no visibility changes.
        mToolList.scrollTo(0, 0);
    }

    /** Marks the tools that are new in this version. */
    public void setEditorTagIcon() {
        for (int i = 0; i < mToolList.getChildCount(); i++) {
            int mode = TOOLS[i][0];
            // Only graffiti (22), particle (23), text (21) and filter (4) have a key; every other
            // tool gets the null tag. For example, filter is tagged new while
            // appConfig.isFeatureNew("filter_new") holds.
            String key = mode == 22 ? "editor_graffiti_new" : mode == 23 ? "editor_particle_new"
                    : mode == 21 ? "editor_font_new" : mode == 4 ? "filter_new" : null;
            boolean isNew = key != null && appConfig.isFeatureNew(key);
            ((MainItem) mToolList.getChildAt(i)).setTypeTag(isNew ? MainItem.TYPE_TAG_NEW : MainItem.TYPE_TAG_NULL);
        }
    }

    /** Where the editor was opened from, for the events. */
    public void setEventArgs(String from) {
        mEventFrom = from;
    }

    /** Modified once a tool's result is in the history and not undone. */
    @Override
    public boolean isModified() {
        // Index 0 counts as unmodified; any later index counts as modified.
        return EditorHistory.getInstance().getIndex() > 0;
    }

    @Override
    public boolean onBackPressed() {
        // Back goes straight to the display, which returns false unless its class overrides
        // onBackPressed.
        return mDispView.onBackPressed();
    }
}
