package tech.velreto.tpdirect.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * This is an EditText which provides specific TextWatcher(s) to watch the input of card number automatically.
 */
@SuppressLint("AppCompatCustomView")
public final class TPDNumberEditText extends EditText {

    public TPDNumberEditText(Context context) {
        super(context);
    }

    public TPDNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TPDNumberEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * It's no difference from getEditableText() in android.widget.TextView.
     *
     * @return The editable content to show.
     */
    @Override
    public Editable getEditableText() {
        return super.getEditableText();
    }

    final protected StringBuffer getNumber() {
        // Only spaces are removed. For example, "4242 4242 42" gives "4242424242".
        return new StringBuffer(getText().toString().replace(" ", ""));
    }

    final protected void addTPDTextChangedListener(TextWatcher watcher) {
        // This calls the superclass directly, so the SDK's watchers get past the no-op override
        // below.
        super.addTextChangedListener(watcher);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Watchers added from outside are ignored; only the SDK's own watchers are attached
    }

}
