/*
 * A phone field whose text can be read back with spaces removed.
 */
package pay.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A phone number field; the payer may type it in groups ("138 1234 5678").
 */
public class PhoneNumberEditText extends EditText {

    public PhoneNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The number without its spaces. */
    public String getRealText() {
        // Only spaces go: "138 1234 5678" becomes "13812345678", but dashes stay.
        return getText().toString().replace(" ", "");
    }
}
