package com.lanvivia.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Second way to the OAID when the MSA SDK gave none: asks the phone maker's id service directly
 * (Xiaomi's IdProvider class, vivo's id content provider). Always calls back, with "" when none
 * answers.
 */
public class CnOaidHelper {

    private static CnOaidHelper instance;

    public interface AppIdsUpdaterCnOaid {
        void OnIdsAvalid(String ids);
    }

    public static CnOaidHelper getInstance() {
        if (instance == null) {
            instance = new CnOaidHelper();
        }
        return instance;
    }

    public void getDeviceIds(Context cxt, AppIdsUpdaterCnOaid listener) {
        String oaid = "";
        try {
            Class<?> xiaomi = Class.forName("com.android.id.impl.IdProviderImpl");
            oaid = (String) xiaomi.getMethod("getOAID", Context.class).invoke(xiaomi.newInstance(), cxt);
        } catch (Throwable t) {
            Log.i("SYSDK", "CnOaidHelper no xiaomi id: " + t);
        }
        if (oaid == null || oaid.equals("")) {
            oaid = "";
            Cursor cursor = null;
            try {
                cursor = cxt.getContentResolver().query(Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"), null, null, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    oaid = cursor.getString(cursor.getColumnIndex("value"));
                }
            } catch (Throwable t) {
                Log.i("SYSDK", "CnOaidHelper no vivo id: " + t);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        listener.OnIdsAvalid(oaid == null ? "" : oaid);
    }
}
