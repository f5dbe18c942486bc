package gr.fenlavel.guythegnetwork.Views;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import gr.fenlavel.guythegnetwork.R;

/**
 * A password field (an EditText with id edittext) and a SHOW/HIDE control beside it that shows or
 * hides the typed password.
 */
public class ShownEditText extends LinearLayout {

    /**
     * The toggle compares the whole input type with HIDDEN; any other type counts as shown.
     */
    private static final int HIDDEN = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    private static final int SHOWN = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

    private EditText mEditText;
    private TextView mToggle;

    public ShownEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mEditText = new EditText(context);
        mEditText.setId(R.id.edittext);
        mEditText.setInputType(HIDDEN);
        mEditText.setSingleLine(true);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Both password fields of a screen share the id, so neither restores the other's text.
        mEditText.setSaveEnabled(false);
        // Width 0 with weight 1 makes the field take whatever width the toggle leaves.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mToggle = new TextView(context);
        mToggle.setText("SHOW");
        mToggle.setPadding(16, 8, 16, 8);
        mToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hidden = mEditText.getInputType() == HIDDEN;
                mEditText.setInputType(hidden ? SHOWN : HIDDEN);
                // This puts the cursor back at the end of the text after the input type changes.
                mEditText.setSelection(mEditText.getText().length());
                mToggle.setText(hidden ? "HIDE" : "SHOW");
            }
        });
        addView(mToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns the field's live Editable; callers read the password from it.
     */
    public Editable getText() {
        return mEditText.getText();
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Focus requested on the layout goes to the field instead.
        return mEditText.requestFocus(direction, previouslyFocusedRect);
    }
}
