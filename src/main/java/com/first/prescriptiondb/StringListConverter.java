/*
 * Turns a list of strings into one TEXT value and back; null maps to null both ways, and an empty
 * list to an empty string and back.
 */
package com.first.prescriptiondb;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores Prescription.medicines, a list of photo paths, as one TEXT column of comma-joined entries.
 */
public class StringListConverter implements PropertyConverter<List<String>, String> {

    @Override
    public List<String> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        if (databaseValue.isEmpty()) {
            return new ArrayList<>();
        }
        // The round trip returns the same list only if no entry holds a comma; String.split also
        // drops trailing empty entries, so a,, reads back as [a].
        return new ArrayList<>(Arrays.asList(databaseValue.split(",")));
    }

    @Override
    public String convertToDatabaseValue(List<String> entityProperty) {
        return entityProperty == null ? null : TextUtils.join(",", entityProperty);
    }
}
