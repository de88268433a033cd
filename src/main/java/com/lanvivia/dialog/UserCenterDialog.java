package com.lanvivia.dialog;

import android.content.Context;

/**
 * User-centre page of the SDK server, shown like the customer-service page.
 */
public final class UserCenterDialog extends CustomerDialog {

    public UserCenterDialog(Context context, String serverId, String roleId) {
        super(context, "/user/center", serverId, roleId);
    }
}
