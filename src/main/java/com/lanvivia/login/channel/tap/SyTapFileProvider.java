/*
 * Empty FileProvider subclass; getUriFromFile in the tap User builds its authority.
 */
package com.lanvivia.login.channel.tap;

import android.support.v4.content.FileProvider;

public class SyTapFileProvider extends FileProvider {
    public SyTapFileProvider() {
        super();
    }
}
