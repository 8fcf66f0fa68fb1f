/*
 * Stand-in for the native 7z unpacker im.amomo.andun7z.AndUn7z (libun7z), which no Maven
 * registry serves. It keeps the one member the cleaner engine calls and hands the work on to
 * commons-compress (SevenZFile) with xz (LZMA): the asset is copied to a temporary file and every
 * entry is unpacked into the destination folder. Returns 0 when done, -1 on any failure.
 */
package im.amomo.andun7z;

import android.content.res.AssetManager;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class AndUn7z {

    public static int extract7z(AssetManager assets, String assetPath, String dstPath) {
        File archive = null;
        try {
            archive = File.createTempFile("un7z", ".7z");
            try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(archive)) {
                copy(in, out);
            }
            File dst = new File(dstPath);
            try (SevenZFile sevenZ = new SevenZFile(archive)) {
                SevenZArchiveEntry entry;
                while ((entry = sevenZ.getNextEntry()) != null) {
                    File target = new File(dst, entry.getName());
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        copy(sevenZ.getInputStream(entry), out);
                    }
                }
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (archive != null) {
                archive.delete();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
