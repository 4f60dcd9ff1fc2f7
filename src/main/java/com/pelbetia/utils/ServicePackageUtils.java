/*
 * Loads package lists bundled as JSON text in the app's assets. Each method reads its whole asset
 * into memory, parses it as a JSON object, takes its "packages" array and maps elements to
 * ServicePackageInfo with Gson. Failures are caught and the list built so far is returned, so a
 * caller gets an empty or shorter list rather than an exception.
 */
package com.pelbetia.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.pelbetia.info.ServicePackageInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicePackageUtils {

    /**
     * 获取医生端套餐
     *
     * @param context
     * @return
     */
    public static List<ServicePackageInfo> doctor_packages(Context context) {
        List<ServicePackageInfo> list = new ArrayList<ServicePackageInfo>();
        try {
            InputStream in = context.getAssets().open("doctor_packages.txt");
            byte[] bytes = new byte[1024];
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int i = -1;
            // Copies the asset in 1024-byte chunks until read returns -1, writing only the i bytes
            // actually read each time.
            while ((i = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, i);
            }
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            String result = new String(buffer.toByteArray());
            buffer.close();
            // optJSONArray returns null when "packages" is missing or not an array; length() then
            // throws and the catch returns the empty list, silently in this method.
            JSONArray jsonArray = new JSONObject(result).optJSONArray("packages");
            for (int j = 0; j < jsonArray.length(); j++) {
                // getString gives each element's JSON text, which Gson parses into a new
                // ServicePackageInfo.
                ServicePackageInfo info = new Gson().fromJson(jsonArray.getString(j), ServicePackageInfo.class);
                list.add(info);
            }
            return list;
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * 获取医生端套餐内容
     *
     * @param context
     * @return
     */
    public static List<ServicePackageInfo> doctor_packages_content(Context context, int id) {
        List<ServicePackageInfo> list = new ArrayList<ServicePackageInfo>();
        try {
            InputStream in = context.getAssets().open("doctor_packages_content.txt");
            byte[] bytes = new byte[1024];
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int i = -1;
            while ((i = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, i);
            }
            String result = new String(buffer.toByteArray());
            buffer.close();
            JSONArray jsonArray = new JSONObject(result).optJSONArray("packages");
            // Looks up packages[id], then that object's array under the key id as a string: for id
            // 2 the elements come from packages[2]["2"]. A missing index or key throws
            // JSONException, which is printed and gives the empty list; elements added before a
            // failure stay in the list.
            for (int j = 0; j < jsonArray.getJSONObject(id).getJSONArray(id+"").length(); j++) {
                ServicePackageInfo info = new Gson().fromJson(jsonArray.getJSONObject(id).getJSONArray(id+"").getString(j), ServicePackageInfo.class);
                list.add(info);
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 获取群组私人服务套餐
     *
     * @param context
     * @return
     */
    public static List<ServicePackageInfo> group_private_service(Context context) {
        List<ServicePackageInfo> list = new ArrayList<ServicePackageInfo>();
        try {
            InputStream in = context.getAssets().open("group_private_service.txt");
            byte[] bytes = new byte[1024];
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int i = -1;
            while ((i = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, i);
            }
            String result = new String(buffer.toByteArray());
            buffer.close();
            // Same layout as doctor_packages, read from group_private_service.txt, with failures
            // printed.
            JSONArray jsonArray = new JSONObject(result).optJSONArray("packages");
            for (int j = 0; j < jsonArray.length(); j++) {
                ServicePackageInfo info = new Gson().fromJson(jsonArray.getString(j), ServicePackageInfo.class);
                list.add(info);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

}
