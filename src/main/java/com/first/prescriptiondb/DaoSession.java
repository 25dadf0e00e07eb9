/*
 * Builds one greenDAO session over a database: it clones the registered config for each of the two
 * DAOs, gives each clone an identity scope of the requested type, creates the DAOs with those
 * configs and registers them by entity class. Callers then reach the DAOs through the two getters.
 */
package com.first.prescriptiondb;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig patientConfig;
    private final DaoConfig prescriptionConfig;

    private final PatientDao patientDao;
    private final PrescriptionDao prescriptionDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope per session; the map must already hold both DAO
        // classes, or get returns null and clone throws.
        patientConfig = daoConfigMap.get(PatientDao.class).clone();
        patientConfig.initIdentityScope(type);

        prescriptionConfig = daoConfigMap.get(PrescriptionDao.class).clone();
        prescriptionConfig.initIdentityScope(type);

        patientDao = new PatientDao(patientConfig, this);
        prescriptionDao = new PrescriptionDao(prescriptionConfig, this);

        registerDao(Patient.class, patientDao);
        registerDao(Prescription.class, prescriptionDao);
    }

    public PatientDao getPatientDao() {
        return patientDao;
    }

    public PrescriptionDao getPrescriptionDao() {
        return prescriptionDao;
    }

}
