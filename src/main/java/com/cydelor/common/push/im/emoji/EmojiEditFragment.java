/*
 * Chat input bar with a text field, an add button, a send button and an emoji grid. onCreateView
 * inflates the layout, wires the views and hands grid, content view, text field, emoji button and
 * listener to an EmotionKeyboard, so bindToContentView and setListener must be called before the
 * view is created. Tapping a grid cell inserts its emoji at the cursor and re-renders the text
 * with image spans; send passes the text, converted by ExpressionUtils.StringToUnicode, to the
 * listener and clears the field.
 */
package com.cydelor.common.push.im.emoji;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.common.push.R;
import com.cydelor.common.push.im.ui.ExpressionCache;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.common.utils.UIUtils;

public class EmojiEditFragment extends BaseFragment {
    /**
     * 20 * 1024 = 20480 characters; passing it only shows a toast, the text is not cut.
     */
    private static final int MAX_MESSAGE_SIZE = 20 * 1024;
    GridView expressionGrid;
    View viewLine;
    private ClipboardEditText etInput;
    private ImageView ivAdd, ivEmoji;
    private TextView tvSend;
    private View mRootView;
    private View contentView;
    /**
     * Read once in onCreateView for the keyboard and at each click for the add and send buttons.
     */
    public OnEditFragmentListener mListener;
    private EmotionKeyboard mEmotionKeyboard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_edit_with_emoji, container, false);
        initViews();
        // The listener and content view are passed by value here, so a later setListener does not
        // reach the keyboard.
        mEmotionKeyboard = EmotionKeyboard.with(getActivity())
                .setEmotionView(expressionGrid)
                .bindToContent(contentView)
                .bindToEditText(etInput)
                .bindToEmotionButton(ivEmoji)
                .bindListener(mListener)
                .build();
        return mRootView;
    }

    public void bindToContentView(View contentView) {
        this.contentView = contentView;
    }

    /**
     * init views ,edittext ,button
     */
    protected void initViews() {
        etInput = mRootView.findViewById(R.id.et_input_text);
        ivAdd = mRootView.findViewById(R.id.iv_plus);
        tvSend = mRootView.findViewById(R.id.tv_send);
        ivEmoji = mRootView.findViewById(R.id.iv_expression);
        viewLine = mRootView.findViewById(R.id.view_line);
        expressionGrid = (GridView) mRootView.findViewById(R.id.gv_expression_list);

        // Send starts hidden and is shown by the text watcher once the field holds text.
        etInput.setVisibility(View.VISIBLE);
        ivAdd.setVisibility(View.VISIBLE);
        tvSend.setVisibility(View.GONE);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // s is the text before the change, so the toast appears on the edit after the
                // limit was passed.
                if (s.length() > MAX_MESSAGE_SIZE) {
                    ToastUtils.showShortToast(mRootView.getContext(),
                            UIUtils.getString(mRootView.getContext(), R.string.toast_message_too_long));
                }
                Log.e("message", "length " + s.length());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    tvSend.setVisibility(View.GONE);
                    viewLine.setBackgroundColor(UIUtils.getColor(mRootView.getContext(),
                            R.color.line_color_gray));
                } else {
                    tvSend.setVisibility(View.VISIBLE);
                    viewLine.setBackgroundColor(UIUtils.getColor(mRootView.getContext(),
                            R.color.line_color_red));
                }
            }
        });
        EmotionGridViewAdapter adapter = new EmotionGridViewAdapter(mRootView.getContext());
        expressionGrid.setAdapter(adapter);
        expressionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                if (adapter instanceof EmotionGridViewAdapter) {
                    EmotionGridViewAdapter emotionAdapter = (EmotionGridViewAdapter) adapter;
                    // The adapter's last cell is the delete key: it sends a DEL key-down to the
                    // field, acting like a backspace.
                    if (position == emotionAdapter.getCount() - 1) {
                        etInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    } else if (position < ExpressionCache.icon.length) {
                        String text = emotionAdapter.getItem(position);
                        if (!StringUtils.isEmpty(text)) {
                            int index = etInput.getSelectionStart();
                            StringBuilder sb = new StringBuilder(etInput.getText().toString());
                            sb.insert(index, text);
                            // The whole text is re-rendered so image spans cover the new emoji as
                            // well as existing ones, then the cursor moves past the inserted
                            // characters, e.g. index 3 plus a two-char emoji gives 5.
                            etInput.setText(ExpressionUtils.unicodeToImage(mRootView.getContext(),
                                    etInput, sb.toString()));
                            etInput.setSelection(index + text.length());
                        }
                    }
                }
            }
        });
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onImageClick();
                }
            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // StringToUnicode turns any [h]N[/h] notation left in the text into emoji
                // characters before sending.
                if (mListener != null)
                    mListener.onSend(ExpressionUtils.StringToUnicode(etInput.getText().toString()));
                // Clearing the field runs afterTextChanged, which hides the send button again.
                etInput.setText("");
            }
        });
    }

    public boolean isInterceptBackPress() {
        // Valid only after onCreateView has created the keyboard.
        return mEmotionKeyboard.interceptBackPress();
    }

    public void setListener(OnEditFragmentListener listener) {
        this.mListener = listener;
    }

    /**
     * Callbacks for the host; onEditTextTouch is not called from this file.
     */
    public interface OnEditFragmentListener {
        void onSend(String message);

        void onEditTextTouch();

        void onImageClick();
    }
}
