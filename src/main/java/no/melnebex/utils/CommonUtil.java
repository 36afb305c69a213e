/*
 * Two Context helpers: whether a network is connected right now, and the path of the app's private
 * files folder.
 */
package no.melnebex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtil
{
    public static boolean isConnecting(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; a network that is still
        // connecting also gives false.
        return info != null && info.isConnected();
    }

    /** The folder where the app keeps its files. */
    public static String getFilesPath(Context context)
    {
        return context.getFilesDir().getAbsolutePath();
    }
}
