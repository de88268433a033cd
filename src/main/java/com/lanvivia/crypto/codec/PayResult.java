package com.lanvivia.crypto.codec;

import android.text.TextUtils;

/**
 * Reads the status out of the result text that Alipay hands back, which holds parts such as
 * "resultStatus={9000};memo={...};result={...}". A missing status stays null.
 */
public final class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = part.substring(part.indexOf("{") + 1, part.lastIndexOf("}"));
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
