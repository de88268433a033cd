/*
 * Uses the support library's FileProvider unchanged, under its own class name.
 */
package com.dravirel.update;

import android.support.v4.content.FileProvider;

public class UpdateFileProvider extends FileProvider {
}
