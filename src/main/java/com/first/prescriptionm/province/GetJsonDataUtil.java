/*
 * Reads a text file from the app's assets into one string, as used for the province JSON.
 */
package com.first.prescriptionm.province;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class GetJsonDataUtil {
    /**
     * 从assets 文件夹中读取文件，然后转化为 json字符串
     */
    public String getJson(Context context, String fileName) {

        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine strips line endings, so lines are joined with no separator; for JSON
                // the newlines were only whitespace.
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // On a missing or unreadable asset the error is only printed and whatever was read so
            // far, possibly nothing, is returned.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

}
