/*
 * Patient entity that can also be sent through an Android Parcel. Its prescriptions are loaded
 * lazily through the DaoSession attached by __setDaoSession, cached in a field until
 * resetPrescriptions clears it, and that cached list is parceled along with the plain fields.
 */
package com.first.prescriptiondb;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Patient implements Parcelable {

    private Long id;
    private String name;
    private Long birthday;
    private int age;
    private String remark;

    /** Used to resolve relations */
    private transient DaoSession session;

    /**
     * Cached result of getPrescriptions; null means not yet loaded or reset.
     */
    private List<Prescription> prescriptions;

    public Patient() {
    }

    public Patient(Long id, String name, Long birthday, int age, String remark) {
        this.id = id;
        this.name = name;
        this.birthday = birthday;
        this.age = age;
        this.remark = remark;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.session = daoSession;
        if (daoSession != null) {
            daoSession.getPatientDao();
        }
    }

    public Long getBirthday() {
        return birthday;
    }

    public int getAge() {
        return age;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Prescription> getPrescriptions() {
        // Queries prescriptions whose PatientId equals this id, newest Date first, outside the
        // lock; the lock only guards the assignment, so when two threads race, the first list
        // stored wins and later callers get that same list.
        if (prescriptions == null) {
            DaoSession session = this.session;
            // A Patient with no session, such as one rebuilt from a Parcel whose list was null,
            // cannot load and throws here.
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Prescription> prescriptionsNew = session.getPrescriptionDao().queryBuilder()
                    .where(PrescriptionDao.Properties.PatientId.eq(id))
                    .orderDesc(PrescriptionDao.Properties.Date).list();
            synchronized (this) {
                if (prescriptions == null) {
                    prescriptions = prescriptionsNew;
                }
            }
        }
        return prescriptions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPrescriptions() {
        prescriptions = null;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a leading byte of 0 marks a
     * null id or birthday, so the Long comes back as null instead of a number.
     */
    protected Patient(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        name = in.readString();
        if (in.readByte() == 0) {
            birthday = null;
        } else {
            birthday = in.readLong();
        }
        age = in.readInt();
        remark = in.readString();
        // The session is transient and not parceled, so only this list travels; a null list
        // written by writeTypedList comes back as null.
        prescriptions = in.createTypedArrayList(Prescription.CREATOR);
    }

    public static final Creator<Patient> CREATOR = new Creator<Patient>() {
        @Override
        public Patient createFromParcel(Parcel in) {
            return new Patient(in);
        }

        @Override
        public Patient[] newArray(int size) {
            return new Patient[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag byte before each Long must match the checks in the Parcel constructor.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(name);
        if (birthday == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(birthday);
        }
        dest.writeInt(age);
        dest.writeString(remark);
        dest.writeTypedList(prescriptions);
    }

}
