package com.cydelor.common.ui;

public final class R {
    public static final class attr {
        public static final int adsorbColor = 0x7f010161;
        public static final int adsorbEnable = 0x7f01015e;
        public static final int autoSize = 0x7f0100d9;
        public static final int borderColor = 0x7f0100de;
        public static final int borderEnable = 0x7f0100da;
        public static final int cpyEnable = 0x7f0100d7;
        public static final int ctrlEnable = 0x7f0100d5;
        public static final int ctrl_gravity = 0x7f0100e0;
        public static final int ctrl_textSize = 0x7f0100dd;
        public static final int delEnable = 0x7f0100d6;
        public static final int hint = 0x7f0100dc;
        public static final int letterText = 0x7f01010d;
        public static final int max = 0x7f01015c;
        public static final int maxWidget = 0x7f0100df;
        public static final int min = 0x7f01015b;
        public static final int mirEnable = 0x7f0100d8;
        public static final int normalColor = 0x7f010160;
        public static final int orientation = 0x7f010162;
        public static final int progress = 0x7f01015d;
        public static final int seekBarHeight = 0x7f01015f;
        public static final int strokeEnable = 0x7f0100db;
        public static final int textSpacing = 0x7f01010c;
        public static final int thumb = 0x7f01015a;
    }
    public static final class drawable {
        public static final int icon_copy = 0x7f02037c;
        public static final int icon_delete = 0x7f02037d;
        public static final int icon_mirror = 0x7f020395;
        public static final int icon_rotate = 0x7f02039f;
    }
    public static final class id {
        public static final int BOTTOM = 0x7f0e005b;
        public static final int CENTER = 0x7f0e005c;
        public static final int LEFT = 0x7f0e005d;
        public static final int RIGHT = 0x7f0e005e;
        public static final int TOP = 0x7f0e005f;
        public static final int horizontal = 0x7f0e007c;
        public static final int position = 0x7f0e0022;
        public static final int root_clickable_view = 0x7f0e0025;
        public static final int vertical = 0x7f0e007d;
    }
    public static final class string {
        public static final int app_name = 0x7f080055;
    }
    public static final class styleable {
        public static final int[] CtrlTransEditorView = { 0x7f0100d5, 0x7f0100d6, 0x7f0100d7, 0x7f0100d8, 0x7f0100d9, 0x7f0100da, 0x7f0100db, 0x7f0100dc, 0x7f0100dd, 0x7f0100de, 0x7f0100df, 0x7f0100e0 };
        public static final int CtrlTransEditorView_autoSize = 4;
        public static final int CtrlTransEditorView_borderColor = 9;
        public static final int CtrlTransEditorView_borderEnable = 5;
        public static final int CtrlTransEditorView_cpyEnable = 2;
        public static final int CtrlTransEditorView_ctrlEnable = 0;
        public static final int CtrlTransEditorView_ctrl_gravity = 11;
        public static final int CtrlTransEditorView_ctrl_textSize = 8;
        public static final int CtrlTransEditorView_delEnable = 1;
        public static final int CtrlTransEditorView_hint = 7;
        public static final int CtrlTransEditorView_maxWidget = 10;
        public static final int CtrlTransEditorView_mirEnable = 3;
        public static final int CtrlTransEditorView_strokeEnable = 6;
        public static final int[] LetterSpacingTextView = { 0x7f01010c, 0x7f01010d };
        public static final int LetterSpacingTextView_letterText = 1;
        public static final int LetterSpacingTextView_textSpacing = 0;
        public static final int[] SeekBarView = { 0x7f01015a, 0x7f01015b, 0x7f01015c, 0x7f01015d, 0x7f01015e, 0x7f01015f, 0x7f010160, 0x7f010161, 0x7f010162 };
        public static final int SeekBarView_adsorbColor = 7;
        public static final int SeekBarView_adsorbEnable = 4;
        public static final int SeekBarView_max = 2;
        public static final int SeekBarView_min = 1;
        public static final int SeekBarView_normalColor = 6;
        public static final int SeekBarView_orientation = 8;
        public static final int SeekBarView_progress = 3;
        public static final int SeekBarView_seekBarHeight = 5;
        public static final int SeekBarView_thumb = 0;
    }
}
