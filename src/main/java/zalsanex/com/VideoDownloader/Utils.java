package zalsanex.com.VideoDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded playlist zip.
 */
public class Utils {
    /**
     * Unzips zip into targetFolder (created if missing). On success the zip in originFolder and its
     * copy copiedZip are removed; a bad archive throws and leaves them.
     */
    public void unpackArchive(File zip, File targetFolder, File originFolder, File copiedZip) throws IOException {
        targetFolder.mkdirs();
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(targetFolder, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry)) {
                    Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        new File(originFolder, zip.getName()).delete();
        copiedZip.delete();
    }
}
