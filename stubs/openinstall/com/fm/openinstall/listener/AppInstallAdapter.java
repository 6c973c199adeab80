/*
 * Stand-in for the OpenInstall SDK (an install-attribution service, not rebuilt here): the install
 * data callback.
 */
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppInstallAdapter {
    public abstract void onInstall(AppData appData);
}
