/*
 * Tests key and path handling for encrypted files on a key-info XML written to a temporary folder.
 * Three SAX handlers parse the same file in turn and fill one IESFile: the first reads the key
 * index, and the others use it to pick the matching key entry. FileUtil is then checked for
 * fitting a key to an AES size, building storage and temp paths, and splitting a path at its last
 * separator, including the error codes it throws.
 */
package com.dravaria.link.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Environment;

import com.dravaria.link.IESException;
import com.dravaria.link.crypto.Digester;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SecureFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Digests the index with Digester and a fixed salt, the same way the XML's index elements are
     * written, so the test can compare the handlers' matched index against it.
     */
    private static String hashed(String keyIndex) {
        return Digester.digest(keyIndex.getBytes(), "srv&cu14".getBytes());
    }

    private File keyInfoFile() throws Exception {
        // Three keys are written; only the middle index is the digest of k-42. The KeyIndex text
        // has spaces around it, and the handler is expected to return the trimmed k-42.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<KeyInfo>\n"
                + "  <UserName>alice</UserName><DomainName>d</DomainName><OUName>ou</OUName>\n"
                + "  <KeyIndex> k-42 </KeyIndex>\n"
                + "  <Keys>\n"
                + "    <Key><index>" + hashed("k-41") + "</index><value>other-key</value><algorithm>AES256</algorithm></Key>\n"
                + "    <Key><index>" + hashed("k-42") + "</index><value>0123456789abcdefXYZ</value><algorithm>AES128</algorithm></Key>\n"
                + "    <Key><index>" + hashed("k-43") + "</index><value>last-key</value><algorithm>AES192</algorithm></Key>\n"
                + "  </Keys>\n"
                + "</KeyInfo>\n";
        File file = tmp.newFile("keyinfo.xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static void parse(File file, DefaultHandler handler) throws Exception {
        SAXParserFactory.newInstance().newSAXParser().parse(file, handler);
    }

    @Test
    public void theKeyOfAFileIsFoundInItsKeyInfoAndFittedToItsAlgorithm() throws Exception {
        File xml = keyInfoFile();
        IESFile file = new IESFile();

        // Order matters: KeyInfoHandler stores the key index, which the value and digest handlers
        // need in order to match an entry (see the last test, where it is skipped).
        parse(xml, new KeyInfoHandler(file));
        parse(xml, new KeyValueHandler(file));
        parse(xml, new KeyDigestHandler(file));

        assertEquals("k-42", file.getKeyIndex());
        assertEquals(hashed("k-42"), file.matchedKeyIndex);
        assertEquals("0123456789abcdefXYZ", file.keyValue);
        assertEquals("AES128", file.keyAlgorithm);
        assertEquals("0123456789abcdefXYZ", file.digestValue);
        assertEquals("AES128", file.digestAlgorithm);
        // AES128 needs 16 characters, so the 19-character value is cut to its first 16.
        assertEquals("0123456789abcdef", FileUtil.fitKeyToAlgorithm(file.keyValue, file.keyAlgorithm));

        // The folder segment is the whole path in URL-safe Base64 without padding, so the space
        // and slashes cannot leak into the file system path.
        String folder = Base64.getUrlEncoder().withoutPadding().encodeToString("/docs/a b/plan.doc".getBytes());
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(new File(root, "iES/file/com.dravaria/" + folder + "/plan.doc").getPath(),
                FileUtil.getFilePath("/docs/a b/plan.doc", "plan.doc"));
        // The temp path differs from the file path only by the tmp segment before the package
        // folder.
        assertEquals(new File(root, "iES/file/tmp/com.dravaria/" + folder + "/plan.doc").getPath(),
                FileUtil.getTempFilePath("/docs/a b/plan.doc", "plan.doc"));
    }

    @Test
    public void keysArePaddedOrCutToTheAlgorithmAndOnlyAesIsTaken() throws Exception {
        // 5 characters plus 11 NUL characters make 16 for AES128; AES256 cuts to 32, and AES192
        // cuts a 26-character key to 24.
        assertEquals("short\0\0\0\0\0\0\0\0\0\0\0", FileUtil.fitKeyToAlgorithm("short", "AES128"));
        assertEquals("0123456789abcdef0123456789abcdef", FileUtil.fitKeyToAlgorithm("0123456789abcdef0123456789abcdefEXTRA", "AES256"));
        assertEquals("0123456789abcdef01234567", FileUtil.fitKeyToAlgorithm("0123456789abcdef0123456789", "AES192"));

        // A bare AES without a size, and any other name, gets error 9502.
        for (String algorithm : new String[]{"DES56", "AES", "AESx"}) {
            IESException e = assertThrows(IESException.class, () -> FileUtil.fitKeyToAlgorithm("key", algorithm));
            assertEquals(9502, e.getErrorCode());
        }
    }

    @Test
    public void pathsSplitAtTheLastSeparatorAndPathsWithoutOneAreRefused() throws Exception {
        assertEquals("/docs/a", FileUtil.getParentPath("/docs/a/plan.doc"));
        assertEquals("plan.doc", FileUtil.getFileName("/docs/a/plan.doc"));
        // A file directly under the root has an empty parent. A null, an empty string, or a name
        // with no separator gets 9501 from both methods.
        assertEquals("", FileUtil.getParentPath("/plan.doc"));

        for (String bad : new String[]{null, "", "plan.doc"}) {
            assertEquals(9501, assertThrows(IESException.class, () -> FileUtil.getParentPath(bad)).getErrorCode());
            assertEquals(9501, assertThrows(IESException.class, () -> FileUtil.getFileName(bad)).getErrorCode());
        }
    }

    @Test
    public void withoutAKeyIndexTheValueHandlerMatchesNoKey() throws Exception {
        IESFile file = new IESFile();

        // Only KeyValueHandler runs here, so no key index is known, the hash stays null and no key
        // entry is taken.
        parse(keyInfoFile(), new KeyValueHandler(file));

        assertNull(file.hashedKeyIndex);
        assertNull(file.keyValue);
        assertNull(file.keyAlgorithm);
    }
}
