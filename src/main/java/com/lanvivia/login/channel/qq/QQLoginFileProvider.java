/*
 * Empty FileProvider subclass; User passes Tencent an authority ending in .qq.login.fileprovider.
 */
package com.lanvivia.login.channel.qq;

import android.support.v4.content.FileProvider;

public class QQLoginFileProvider extends FileProvider {

    public QQLoginFileProvider() {

    }
}
