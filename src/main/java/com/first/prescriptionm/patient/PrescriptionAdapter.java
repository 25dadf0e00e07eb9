/*
 * Binds prescriptions to rows that show the first medicine photo, the visit date, the next-visit
 * date, the disease and the note. Bit flags in mode add a checkbox and the patient name.
 * checkedStates runs parallel to items with one Boolean per position, and every removal or
 * replacement of items updates both lists together. Taps and long presses are passed on by
 * position to OnItemClickListener. The reminder button opens a popup that shares the next-visit
 * date by WeChat or by SMS. deleteSelected and removeItem delete from PrescriptionRepository as
 * well as from the list.
 */
package com.first.prescriptionm.patient;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.first.prescriptiondb.Patient;
import com.first.prescriptiondb.Prescription;
import com.first.prescriptiondb.PrescriptionRepository;
import com.first.prescriptionm.DateUtils;
import com.first.prescriptionm.R;
import com.first.prescriptionm.ShareUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionAdapter extends RecyclerView.Adapter<PrescriptionAdapter.PrescriptionViewHolder> {

    private static String TAG = "PrescriptionAdapter";

    private final Context context;
    /**
     * The caller's list is stored by reference, so the removals in deleteSelected and removeItem
     * change the list that was passed in.
     */
    private List<Prescription> items;

    /**
     * A bit set of MODE_DEFAULT, SHOW_CHECK_BOX and SHOW_DETAIL_INFO. onBindViewHolder tests each
     * flag with AND.
     */
    private int mode = MODE_DEFAULT;

    private OnItemClickListener itemListener;

    /**
     * While the list scrolls, rows are bound without loading their photo; the host rebinds them
     * once scrolling stops.
     */
    private boolean scrolling;

    public static interface OnItemClickListener {
        void onItemLongClick(int position);

        void onClick(int position);
    }

    /**
     * Entry i belongs to items entry i, and the sizes must match. In check mode, onBindViewHolder
     * reads get(position) and the checkbox listener calls set.
     */
    private List<Boolean> checkedStates = new ArrayList<Boolean>();

    /**
     * Caches the row's views and sends row taps and long presses to itemListener, using the
     * holder's current adapter position.
     */
    class PrescriptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        final SimpleDraweeView icon;
        final TextView dateText;
        final TextView reservationDateText;
        final TextView diseaseText;
        final TextView commentText;
        final CheckBox checkBox;
        final TextView nameText;
        final TextView remindButton;

        final View simpleInfoView;

        public PrescriptionViewHolder(View itemView) {
            super(itemView);

            icon = (SimpleDraweeView) itemView.findViewById(R.id.prescription_icon);
            dateText = (TextView) itemView.findViewById(R.id.date);
            reservationDateText = (TextView) itemView.findViewById(R.id.reservation_date);
            diseaseText = (TextView) itemView.findViewById(R.id.disease);
            commentText = (TextView) itemView.findViewById(R.id.comment);

            checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
            nameText = (TextView) itemView.findViewById(R.id.name);

            remindButton = (TextView) itemView.findViewById(R.id.id_tx_send_reminder);
            simpleInfoView = itemView.findViewById(R.id.patient_simple_info);

            // The reminder button has its own listener, so tapping it opens the menu and not the
            // row's click.
            remindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemindMenu(v);
                }
            });

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Popup anchored at the button without a shadow. Item 0 is WeChat and item 1 is SMS,
         * matching the index that sendReminder tests.
         */
        void showRemindMenu(View anchor){

            XPopup.Builder builder = new XPopup.Builder(context);
            builder.hasShadowBg(false);
            builder.atView(anchor);
            builder.asAttachList(new String[]{context.getString(R.string.remind_item_wechat),
                            context.getString(R.string.remind_item_message)},
                    new int[]{R.drawable.icon64_wx_logo, R.drawable.ic_message_black_24dp},
                    new OnSelectListener(){
                        @Override
                        public void onSelect(int index, String value) {
                            sendReminder(index);
                        }
                    }).show();

        }

        /**
         * Looks up the prescription at the holder's current position, then its patient. Nothing is
         * sent when the patient is not found or has an empty remark. Index 0 shares only the
         * formatted next-visit date to WeChat; any other index sends an SMS that uses the remark
         * and the date.
         */
        void sendReminder(int menuItemIndex){

            int index = getAdapterPosition();
            Prescription prescription = items.get(index);
            if (prescription == null) {
                return;
            }
            Patient patient = PrescriptionRepository.loadPatient(prescription.getPatientId());
            if(patient == null){
                return;
            }

            String patientRemark = patient.getRemark();
            String nextVisitDateStr = DateUtils.formatDate(prescription.getNextDate());
            if(!TextUtils.isEmpty(patientRemark)) {
                if (menuItemIndex == 0) {
                    ShareUtils.shareReminderToWeChat(nextVisitDateStr,context);
                }else{
                    ShareUtils.sendSmsReminder(patientRemark,nextVisitDateStr,context);
                }
            }
        }

        @Override
        public void onClick(View view) {

            int pos = getAdapterPosition();
            if (itemListener != null) {
                itemListener.onClick(pos);
            }
        }

        @Override
        public boolean onLongClick(View view) {

            int pos = getAdapterPosition();
            if (itemListener != null) {
                itemListener.onItemLongClick(pos);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    /**
     * Refills checkedStates with one false per item. getItemCount() returns items.size().
     */
    private void initCheckedStates(){
        checkedStates.clear();
        for (int i = 0; i < getItemCount(); i++) {
            checkedStates.add(i, false);
        }
    }

    /**
     * Walks items and, for each checked index, removes the item and its check entry, deletes the
     * prescription from the repository and calls resetPrescriptions on its patient. Returns the
     * number deleted, and shows a toast when that number is zero.
     */
    public int deleteSelected(){
        int itemsDeleted = 0;
        for (int i = 0; i < items.size(); i++) {
            if (checkedStates.get(i) != null && checkedStates.get(i)) {
                Prescription prescription = items.get(i);
                items.remove(i);
                checkedStates.remove(i);
                PrescriptionRepository.deletePrescription(prescription.getId());
                Patient patient = PrescriptionRepository.loadPatient(prescription.getPatientId());
                if(patient != null){
                    patient.resetPrescriptions();
                }
                ++itemsDeleted;
                // The next item has shifted into index i, so i is checked again. Example: checks
                // [false, true, true] remove index 1, which leaves [false, true]; index 1 is
                // tested again and removed, giving a count of 2.
                --i;
            }
        }
        // Several positions may have shifted, so the whole list is redrawn rather than single
        // rows.
        if(itemsDeleted > 0){
            notifyDataSetChanged();
        }
        if(itemsDeleted == 0) {
            Toast.makeText(context, R.string.no_delete_data_selected, Toast.LENGTH_SHORT).show();
        }

        return itemsDeleted;
    }

    /**
     * A valid position is deleted from the repository and from both parallel lists, followed by a
     * single-row removal notice. An out-of-range position is only logged.
     */
    public void removeItem(int position){
        if(position >= 0 && position < items.size()){
            PrescriptionRepository.deletePrescription(items.get(position).getId());
            items.remove(position);
            checkedStates.remove(position);
            notifyItemRemoved(position);
        }else{
            Log.e(TAG,"index out of bounds : index:"+position+",size"+items.size());
        }
    }

    /**
     * Only stores the flag; it triggers no rebind by itself.
     */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public int getMode() {
        return mode;
    }

    public Prescription getItem(int position) {
        return items.get(position);
    }

    public void setShowCheckBox(boolean value) {



    }

    @Override
    public void onBindViewHolder(PrescriptionViewHolder holder, int position) {

        Prescription prescription = items.get(position);
        List<String> images = prescription.getMedicines();
        if (!scrolling && images != null && images.size() > 0) {
            String url = images.get(0);
            Uri uri = Uri.parse("file://" + url);
            holder.icon.setImageURI(uri);
        } else if (!scrolling) {
            // A recycled row must not keep the photo of the prescription it showed before.
            holder.icon.setImageURI((Uri) null);
        }

        if ((mode & SHOW_CHECK_BOX) == SHOW_CHECK_BOX) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The listener is replaced before setChecked. That way the call writes to this
            // position, not to the position the recycled holder was bound to before. A tick reads
            // the holder's current position, since rows below a removed one are not rebound.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    int current = holder.getAdapterPosition();
                    // The holder has no position while it is not bound, so the tick falls back to
                    // the position it was bound at.
                    checkedStates.set(current != RecyclerView.NO_POSITION ? current : position, checked);
                }
            });
            holder.checkBox.setChecked(checkedStates.get(position));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // Detail mode adds the patient's name. The name is read from the patient record when one
        // exists, otherwise from the prescription.
        if ((mode & SHOW_DETAIL_INFO) == SHOW_DETAIL_INFO) {
            Long patientId = prescription.getPatientId();
            String patientName;
            // -1 stands for a prescription with no patient. Such rows show the name stored on the
            // prescription.
            if (patientId != -1) {
                Patient patient = PrescriptionRepository.loadPatient(patientId);
                if (patient != null) {
                    patientName = patient.getName();
                } else {
                    patientName = prescription.getName();
                }
            } else {
                patientName = prescription.getName();
            }
            holder.nameText.setText(patientName);
            holder.simpleInfoView.setVisibility(View.VISIBLE);
        } else {
            holder.simpleInfoView.setVisibility(View.GONE);
        }

        // Looked up again for every row. A missing patient gives a null remark, which hides the
        // reminder button.
        Patient patient = PrescriptionRepository.loadPatient(prescription.getPatientId());
        String patientRemark = patient != null ? patient.getRemark() : null;

        if(!TextUtils.isEmpty(patientRemark)){
            holder.remindButton.setVisibility(View.VISIBLE);
            // Enabled only for now: the next-visit check below decides the final enabled state.
            holder.remindButton.setEnabled(true);
        }else{
            holder.remindButton.setVisibility(View.GONE);
        }

        Long date = prescription.getDate();
        if (date != null && date > 0L) {
            String dateStr = DateUtils.formatDate(date);
            holder.dateText.setText(dateStr);
        } else {
            holder.dateText.setText(R.string.no_record);
        }

        Long nextDate = prescription.getNextDate();
        Log.d(TAG,"nextDate:"+nextDate);
        // With a next-visit date, the reminder stays enabled only if there is a remark and the
        // date is not before today, so a past date leaves the button visible but disabled. With no
        // date, the button is hidden whatever the remark is.
        if (nextDate != null && nextDate > 0L) {
            String nextDateStr = DateUtils.formatDate(nextDate);
            holder.reservationDateText.setText(nextDateStr);
            //如果复诊时间已经过了，取消复诊提醒功能
            if (!TextUtils.isEmpty(patientRemark) && DateUtils.isNotBeforeToday(nextDate)) {
                holder.remindButton.setEnabled(true);
            } else {
                holder.remindButton.setEnabled(false);
            }
        } else {
            holder.reservationDateText.setText(R.string.no_record);
            holder.remindButton.setVisibility(View.GONE);
        }

        String disease = prescription.getDisease();
        holder.diseaseText.setText(disease);

        String comment = prescription.getNote();

        holder.commentText.setText(comment);

    }

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    @Override
    public PrescriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.medical_record_item, parent, false);
        PrescriptionViewHolder viewHolder = new PrescriptionViewHolder(view);
        return viewHolder;
    }

    /**
     * items must be assigned before setMode, because setMode may call initCheckedStates, which
     * sizes checkedStates from getItemCount().
     */
    public PrescriptionAdapter(Context context, List<Prescription> data,
                               OnItemClickListener listener,int mode) {
        this.items = data;
        this.context = context;
        this.itemListener = listener;
        setMode(mode);
    }

    /**
     * Apart from setItems, checkedStates is reset only here and only when the old mode lacks
     * SHOW_CHECK_BOX, so entering check mode starts with nothing checked. When the constructor calls
     * it, the old mode is still MODE_DEFAULT, so the list starts with one false per item.
     */
    public void setMode(int mode) {
        //如果之前的模式没有SHOW_CHECK_BOX标志，需要初始化checkedStates
        if ((this.mode & SHOW_CHECK_BOX) != SHOW_CHECK_BOX) {
            initCheckedStates();
        }
        this.mode = mode;
    }

    /**
     * checkedStates is refilled with one false per new item, so check mode reads no stale or
     * missing entry.
     */
    public void setItems(List<Prescription> items) {
        this.items = items;
        initCheckedStates();
    }

    /**
     * items must be non-null here and in every method that indexes it.
     */
    @Override
    public int getItemCount() {

        return items.size();
    }

    /**
     * Flags use separate bits so they can be combined; for example, SHOW_CHECK_BOX | MODE_DEFAULT
     * is 0x11.
     */
    public static int MODE_DEFAULT = 1;
    public static int SHOW_CHECK_BOX = 0x10;
    public static int SHOW_DETAIL_INFO = 0x100;
}
