/*
 * Abstract base for click listeners that declares no members of its own.
 */
package app.payment.ui;

import android.view.View;

abstract class NoOpClickListener implements View.OnClickListener {
}
