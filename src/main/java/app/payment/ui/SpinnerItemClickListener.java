/*
 * Item click handler that records the tapped position on its CardSelectActivity owner, tells the
 * card adapter its data changed, then selects the card at that position.
 */
package app.payment.ui;

import android.view.View;
import android.widget.AdapterView;

class SpinnerItemClickListener implements AdapterView.OnItemClickListener {
    final CardSelectActivity owner;

    SpinnerItemClickListener(CardSelectActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.owner.selectedPosition = position;
        this.owner.cardAdapter.notifyDataSetChanged();
        this.owner.selectCard(this.owner.selectedPosition);
    }
}
