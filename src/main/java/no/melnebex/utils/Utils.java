package no.melnebex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils
{
    /** The date as the server's database stores it. */
    public static String getDBDateFormat(Date date)
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
