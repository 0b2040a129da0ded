/*
 * Unpacks a downloaded font zip into the temporary font folder and records the result in the
 * database. unZipAndSave copies the first .ttf or .otf entry to a file named after the font's
 * Android show name, and deletes the zip whether or not that works. It then writes the local path
 * and finished status into the passed DFontInfo and into every stored row with the same font URL.
 * When no row matched, it saves the DFontInfo as a new row.
 */
package com.evvotec.zeroandroid.datas;

import android.content.Context;

import com.evvotec.zeroandroid.datas.model.DFontInfo;
import com.evvotec.zeroandroid.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Installs downloaded fonts: a font zip is unpacked into the fonts folder and its record then
 * names the font file and counts as downloaded.
 */
public class TypefaceManager {
    /**
     * Eager singleton with no fields, so callers share no state through it.
     */
    private static final TypefaceManager instance = new TypefaceManager();

    private TypefaceManager() {
    }

    public static TypefaceManager getInstance() {
        return instance;
    }

    /** Unpacks the first font file of the zip, records it for the font and deletes the zip. */
    public boolean unZipAndSave(Context context, File zip, DFontInfo dFontInfo) {
        File fontFile = null;
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(zipFile.entries())) {
                // Lower-casing lets ".TTF" or ".OTF" entries match, and it also makes the
                // extension copied below lower case, e.g. "Fonts/Name.TTF" gives ".ttf".
                String name = entry.getName().toLowerCase();
                if (entry.isDirectory() || !(name.endsWith(".ttf") || name.endsWith(".otf"))) {
                    continue;
                }
                fontFile = new File(FileUtils.getFilePath(Constants.FONT_TEMP_DIR_NAME),
                        dFontInfo.getFontShowNameAndroid() + name.substring(name.length() - 4));
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(fontFile)) {
                    byte[] buf = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at the end of the entry.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                // Only the first font entry is unpacked and any later ones are ignored.
                break;
            }
        } catch (Exception e) {
            // Any failure while opening or copying gives false and records nothing, and the
            // finally block still deletes the zip.
            e.printStackTrace();
            return false;
        } finally {
            zip.delete();
        }
        // A zip with no font entry also gives false without touching the database.
        if (fontFile == null) {
            return false;
        }
        dFontInfo.setFontLocalPath(fontFile.getAbsolutePath());
        dFontInfo.setDownloadType(DFontInfo.STATUS_FINISHED);
        // The update uses a fresh object that carries only the new path and status, so updateAll
        // is built from just these two values.
        DFontInfo values = new DFontInfo();
        values.setFontLocalPath(fontFile.getAbsolutePath());
        values.setDownloadType(DFontInfo.STATUS_FINISHED);
        // updateAll returns how many rows changed. Zero means no stored record has this URL, so
        // the passed record, which already holds the new path and status, is inserted.
        if (values.updateAll("fontUrl = ?", dFontInfo.getFontUrl()) == 0) {
            dFontInfo.save();
        }
        return true;
    }
}
