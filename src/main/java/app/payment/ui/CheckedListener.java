/*
 * Forwards every check change to the owner's updateCheckedState, ignoring which button changed and
 * its new state.
 */
package app.payment.ui;

import android.widget.CompoundButton;

class CheckedListener implements
        CompoundButton.OnCheckedChangeListener {

    final BaseCardActivity owner;

    CheckedListener(BaseCardActivity baseCardActivity) {
        this.owner = baseCardActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button,
            boolean isChecked) {
        this.owner.updateCheckedState();
    }
}
