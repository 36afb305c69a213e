package com.melnebex.hseq.editor;

import android.content.Context;

import com.melnebex.hseq.editor.model.HSEQLabel;

import java.util.List;
import java.util.Locale;

import no.melnebex.utils.SharedPreferencesHelper;

public class HSEQEditorUtils
{
    /** The language code of the editor's labels for the app's language; unset means the device's. */
    public static String getDBLanguage(String language)
    {
        if (language == null || language.length() == 0)
            return Locale.getDefault().getLanguage();
        return language.toLowerCase(Locale.ROOT);
    }

    public static HSEQLabel getLanguageLabelByLabels(Context context, List<HSEQLabel> labels)
    {
        return getLanguageLabelByLabels(new SharedPreferencesHelper(context), labels);
    }

    /** The label in the app's language, else the first one. */
    public static HSEQLabel getLanguageLabelByLabels(SharedPreferencesHelper sph, List<HSEQLabel> labels)
    {
        String language = getDBLanguage(sph.getValue(SharedPreferencesHelper.LANGUAGE));
        for (HSEQLabel label : labels) {
            if (language.equals(label.getLanguage()))
                return label;
        }
        return labels.get(0);
    }
}
