package tech.velreto.tpdirect.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Card-number field whose text watchers can be attached only by the SDK.
 */
@SuppressLint("AppCompatCustomView")
public final class TPDNumberEditText extends EditText {
    public TPDNumberEditText(Context context) {
        super(context);
    }

    public TPDNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TPDNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * NEVER use Editable function, use getText() instead.
     * This method is open for Android internal use.
     *
     * @return the editable text of the view
     */
    @Override
    public Editable getEditableText() {
        return super.getEditableText();
    }

    /**
     * Get the number of TPDNumberEditText, with spaces removed.
     *
     * @return the number of TPDNumberEditText
     */
    final protected StringBuffer getNumber() {
        // Spaces are stripped, e.g. "1234 5678" becomes "12345678".
        return new StringBuffer(getText().toString().replace(" ", ""));
    }

    /**
     * Ignored: text watchers from outside are not attached to this view.
     *
     * @param watcher the ignored TextWatcher
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
    }

    /**
     * Attaches a TextWatcher to this view.
     *
     * @param watcher The TextWatcher to be added
     */
    final protected void addTPDTextChangedListener(TextWatcher watcher) {
        // Calls EditText directly because this class's addTextChangedListener override drops every
        // watcher.
        super.addTextChangedListener(watcher);
    }
}
