/*
 * Subclass of JPush's JCommonService that adds no behaviour of its own.
 */
package net.bellevik.www.sve;

import cn.jpush.android.service.JCommonService;

public class DownloadService extends JCommonService {
}
