/*
 * An empty subclass of the support FileProvider with no behavior of its own.
 */
package com.mivorio.dev438479.app410123;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {

}
