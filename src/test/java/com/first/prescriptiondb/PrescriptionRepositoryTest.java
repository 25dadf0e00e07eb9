/*
 * Round-trips patients and prescriptions through PrescriptionRepository on the database the test
 * application opens. It also checks that a Prescription written to a Parcel and read back keeps a
 * null next date null.
 */
package com.first.prescriptiondb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionRepositoryTest {

    @Test
    public void patientWithPrescriptionsIsStoredLoadedAndDeleted() {
        Patient patient = new Patient(null, "张三", 0L, 1, "13800000000");
        PrescriptionRepository.insertPatient(patient);
        // insertPatient fills in the id of a patient that was built with a null id.
        long id = patient.getId();
        PrescriptionRepository.insertPrescription(new Prescription(null, "张三", "感冒", 100L, 200L,
                "20260101090000", Arrays.asList("/a.jpg", "/b.jpg"), "多喝水", id));
        PrescriptionRepository.insertPrescription(new Prescription(null, "张三", "咳嗽", 300L, null,
                "20260102090000", null, null, id));

        List<Prescription> list = PrescriptionRepository.loadPatient(id).getPrescriptions();
        assertEquals(2, list.size());
        // The prescription inserted later, with the larger date, comes back first.
        assertEquals("咳嗽", list.get(0).getDisease());
        assertEquals(Arrays.asList("/a.jpg", "/b.jpg"), list.get(1).getMedicines());

        for (Prescription p : list) {
            PrescriptionRepository.deletePrescription(p.getId());
        }
        // Prescriptions are deleted before their patient; afterwards the patient lookup and the
        // full prescription list must both come back empty.
        PrescriptionRepository.deletePatient(id);
        assertNull(PrescriptionRepository.loadPatient(id));
        assertTrue(PrescriptionRepository.loadAllPrescriptions().isEmpty());
    }

    @Test
    public void aMissingNextDateStaysMissingWhenParceled() {
        Prescription prescription = new Prescription(1L, "张三", "感冒", 100L, null,
                "20260101090000", Arrays.asList("/a.jpg"), null, 2L);
        Parcel parcel = Parcel.obtain();
        prescription.writeToParcel(parcel, 0);
        // Rewinds to the start, since writing leaves the position at the end.
        parcel.setDataPosition(0);
        Prescription copy = Prescription.CREATOR.createFromParcel(parcel);
        assertEquals(Long.valueOf(100L), copy.getDate());
        assertNull(copy.getNextDate());
    }
}
