/*
 * Feeds keys to two input widgets through CustomKeyboard and KeyActionListener on a BaseActivity.
 * keyboardOn places the widget and a KeyboardView in one layout and builds the keyboard from that
 * view's id. It then focuses the widget and returns a listener bound to the keyboard. One test
 * types into a SecureEditText that shows only asterisks. The other sends hardware digit key events
 * to a PasswordInputView and checks its text, its length listener and its sixth dot.
 */
package pay.keyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.wallet.base.core.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class SecureKeyboardTest {

    /**
     * Field initialisers run for each test instance, so each test gets its own activity and
     * layout.
     */
    private final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    private final LinearLayout layout = new LinearLayout(activity);

    private KeyActionListener keyboardOn(View field) {
        KeyboardView keyboardView = new KeyboardView(activity, null);
        // A generated id gives CustomKeyboard a way to find this view by id in the content view.
        keyboardView.setId(View.generateViewId());
        layout.addView(field);
        layout.addView(keyboardView);
        // The layout is set as the content view before the keyboard is built from the view id.
        activity.setContentView(layout);
        CustomKeyboard keyboard = new CustomKeyboard(activity, keyboardView.getId());
        // Only a SecureEditText is linked to the keyboard here; any other field just gets focus.
        if (field instanceof SecureEditText) {
            ((SecureEditText) field).setKeyboard(keyboard);
        }
        field.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        return new KeyActionListener(keyboard);
    }

    @Test
    public void digitsOnTheCustomKeyboardFillTheSecureFieldThroughTheBuffer() {
        SecureEditText field = new SecureEditText(activity, null);
        field.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        // With configure(2, 6), the field is expected to hold no more than six characters: seven
        // digits leave six asterisks.
        field.configure(2, 6);
        KeyActionListener keys = keyboardOn(field);

        for (char c : "1234567".toCharArray()) {
            // The key code is the character itself, so '1' sends 49.
            keys.onKey(c, null);
        }
        assertEquals("******", field.getText().toString());
        keys.onKey(Keyboard.KEYCODE_DELETE, null);
        assertEquals("*****", field.getText().toString());
        // 'a' is refused in a number field, so the length stays at five; '9' then brings it back
        // to six.
        keys.onKey('a', null);
        assertEquals("*****", field.getText().toString());
        keys.onKey('9', null);
        assertEquals("******", field.getText().toString());
    }

    @Test
    public void sixDigitsFillThePasswordViewAndDeleteRemovesOne() {
        PasswordInputView pwd = new PasswordInputView(activity, null);
        int[] lastLength = {-1};
        pwd.setLengthListener(len -> lastLength[0] = len);
        KeyActionListener keys = keyboardOn(pwd);
        pwd.setShowInputMethod(true);

        for (char c : "1234567".toCharArray()) {
            // Maps each digit to its key code: '3' gives KEYCODE_0 + 3, which is KEYCODE_3. The
            // seventh digit is expected to be ignored once six are held.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0'));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + c - '0'));
        }
        assertEquals("123456", pwd.getPwd());
        assertEquals(6, lastLength[0]);
        // The dot is found by resource name at run time. pwd_dot5, the sixth dot, is visible while
        // six digits are held.
        assertEquals(View.VISIBLE, pwd.findViewById(activity.getResources().getIdentifier("pwd_dot5", "id", activity.getPackageName())).getVisibility());

        // Delete arrives through the keyboard listener rather than a key event, and the length
        // listener then hears 5.
        keys.onKey(Keyboard.KEYCODE_DELETE, null);
        assertEquals("12345", pwd.getPwd());
        assertEquals(5, lastLength[0]);
        assertEquals(View.GONE, pwd.findViewById(activity.getResources().getIdentifier("pwd_dot5", "id", activity.getPackageName())).getVisibility());
    }
}
