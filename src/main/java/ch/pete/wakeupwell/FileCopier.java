/*
 * Copies a file or an input stream to a target file in 1 KB chunks and creates the target's folder
 * first. If the copy fails, it deletes the partly written target and rethrows the exception. Both
 * streams are closed in every case.
 */
package ch.pete.wakeupwell;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = null;
        try {
            // ensureDirectory only records a failed mkdirs. A folder that is still missing shows
            // up as a FileNotFoundException when the output stream is opened.
            AppUtils.ensureDirectory(dst.getParentFile());
            in = new FileInputStream(src);
            copyStream(in, dst);
        } finally {
            if (in != null) {
                try {in.close();
                } catch (IOException ignored) {}
            }
        }
    }

    /**
     * Takes ownership of input and closes it in every case, so callers must not reuse it.
     */
    public static void copyStream(InputStream input, File outputFile) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(outputFile);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, and only len bytes of each chunk are
            // written. For example, a 2500-byte file is written as 1024, 1024 and 452 bytes.
            while ((len = input.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();

        } catch (IOException e) {
            if (out != null) {
                // The output is closed before the file is deleted. finally then closes it a second
                // time, which has no effect on a closed FileOutputStream.
                out.close();
            }
            AppUtils.deleteFileReportingFailure(outputFile);

            throw e;
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
