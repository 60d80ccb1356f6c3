package com.galridex.reader.utility;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import network.ApiClient;
import network.ApiResponse;

/**
 * Opens a book's package (.spk): a zip of the package document (package.json: the title and the
 * documents, one per PDF page) and the book's PDF. decryptPackage fetches the package from the
 * backend when it is not stored at its path yet, then unpacks it into the cache, where the PDF is
 * read from until deleteDecryptedFiles removes it.
 */
public class PdfFileDecryptManager {
    private static final String DECRYPTED_DIR = "decrypted";
    /** The unpacked files of the book opened last, which BookManager serves assets from. */
    static File openedBookDir;
    private final String bookId;
    private final File packageFile;
    private final File bookDir;
    private String packageJson = "";

    private PdfFileDecryptManager(Context context, String bookId, String path) {
        this.bookId = bookId;
        this.packageFile = new File(path);
        this.bookDir = new File(new File(context.getCacheDir(), DECRYPTED_DIR), bookId);
    }

    public static PdfFileDecryptManager getInstance(Context context, String bookId, String path) {
        return new PdfFileDecryptManager(context, bookId, path);
    }

    /** Unpacks the package (fetching it first if needed) and returns its package document. */
    public String decryptPackage() throws Exception {
        if (!packageFile.exists()) {
            download();
        }
        bookDir.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(packageFile))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                try (OutputStream out = new FileOutputStream(new File(bookDir, new File(entry.getName()).getName()))) {
                    copy(zip, out);
                }
            }
        }
        packageJson = new String(java.nio.file.Files.readAllBytes(new File(bookDir, "package.json").toPath()), StandardCharsets.UTF_8);
        openedBookDir = bookDir;
        return packageJson;
    }

    private void download() throws IOException, JSONException {
        ApiResponse response = ApiClient.get("books/" + bookId + "/package", null);
        if (response.getStatusCode() != 200) {
            throw new IOException("Book " + bookId + ": " + response.getStatusCode() + " " + response.getBody());
        }
        byte[] spk = Base64.decode(new JSONObject(response.getBody()).getString("package"), Base64.DEFAULT);
        packageFile.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(packageFile)) {
            out.write(spk);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    public String getPackageJson() {
        return packageJson;
    }

    public String getPdfPath() {
        return new File(bookDir, "book.pdf").getPath();
    }

    /** The PDF's password, when the package document gives one; the served books have none. */
    public String getPassword(String bookId) {
        try {
            return new JSONObject(packageJson).getJSONObject("galridex:resource").optString("galridex:password", null);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Removes every unpacked book; the stored packages stay. */
    public static void deleteDecryptedFiles(Context context) {
        delete(new File(context.getCacheDir(), DECRYPTED_DIR));
        openedBookDir = null;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
