/*
 * An EditText whose paste action inserts the clipboard's first item at the cursor and then renders
 * emoji in the whole text as images through ExpressionUtils.unicodeToImage, so pasted emoji appear
 * as icons; other menu actions keep the default behaviour.
 */
package com.cydelor.common.push.im.emoji;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.EditText;

public class ClipboardEditText extends EditText {

    public ClipboardEditText(Context context) {
        super(context);
    }

    public ClipboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ClipboardEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = false;
        if (id == android.R.id.paste) {
            consumed = true;
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Without a clipboard service the platform paste runs instead.
            if (clipboard == null) return super.onTextContextMenuItem(id);
            if (clipboard.hasPrimaryClip() &&
                    clipboard.getPrimaryClip().getItemCount() > 0) {
                int selectionIndex = getSelectionStart();

                StringBuilder sb = new StringBuilder(getText().toString());
                // The clip is coerced to text and inserted at the selection start, not in place of
                // a selection; e.g. text "ab", cursor 1, clip "X" gives "aXb".
                sb.insert(selectionIndex, clipboard.getPrimaryClip().getItemAt(0).coerceToText(getContext()));

                setText(ExpressionUtils.unicodeToImage(this.getContext(), this, sb.toString()));
                // Puts the cursor right after the pasted text: 1 + 1 = 2 in the example above.
                setSelection(selectionIndex + clipboard.getPrimaryClip().getItemAt(0).coerceToText(getContext()).length());
            } else {
                consumed = super.onTextContextMenuItem(id);
            }

            return consumed;
        }
        return super.onTextContextMenuItem(id);
    }

}
