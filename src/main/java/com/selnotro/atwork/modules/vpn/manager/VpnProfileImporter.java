/*
 * Reads an OpenVPN configuration from a path or stream, parses it with ConfigParser, stamps the
 * resulting profile with the given UUID and saves it. Before saving, each certificate, key,
 * TLS-auth, PKCS12 and USERPW_FILE reference is looked up in candidate directories. Found files
 * are inlined as [[NAME]]…[[INLINE]] text, while the CRL is kept as an absolute path. vpnProfile
 * and userPassword carry state between the steps, so applyParsed has to run after parsing and
 * before saveProfile. getProfile returns null after a failed parse.
 */
package com.selnotro.atwork.modules.vpn.manager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.StreamUtils;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.k;
import de.blinkt.openvpn.fragments.Utils;
import de.blinkt.openvpn.views.FileSelectLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 设置OpenVPN的配置文件
 */

public class VpnProfileImporter {
    private Map<Utils.FileType, FileSelectLayout> fileLayouts = new HashMap<>();
    private String profileName = null;
    private transient List<String> pathSegments = new ArrayList<>();
    private VpnProfile vpnProfile;
    private String userPassword;


    public VpnProfile getProfile() {
        return vpnProfile;
    }

    /**
     * 导入指定路径的配置文件
     */
    public void importFile(String path, String uuid) {
        // A missing file is only printed and parseStream is not called, so vpnProfile keeps its
        // previous value; the stream is closed in finally either way.
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(path);
            parseStream(fs, uuid);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.close(fs);
        }
    }


    /**
     * 解析文件流
     */
    public void parseStream(InputStream is, String uuid) {
        // On IOException or ConfigParseError the error is logged and vpnProfile becomes null; the
        // success path returns before that reset. The reader is not closed here, and importFile
        // closes the underlying stream.
        ConfigParser cp = new ConfigParser();
        try {
            InputStreamReader isr = new InputStreamReader(is);
            cp.b(isr);
            vpnProfile = cp.aAC();
            vpnProfile.setUuid(uuid);
            applyParsed(cp);
            saveProfile();
            return;
        } catch (IOException | ConfigParser.ConfigParseError e) {
            LogUtil.e(e.getLocalizedMessage());
        }
        vpnProfile = null;
    }

    void applyParsed(ConfigParser cp) {
        // profileName is the PKCS12 file's name with each ".p12" removed (client.p12 gives
        // client), or "Imported PKCS12" if it is not found; the lookup must precede resolveFile,
        // which replaces mPKCS12Filename with inline data.
        if (vpnProfile.mPKCS12Filename != null) {
            File p12 = searchFile(vpnProfile.mPKCS12Filename);
            if (p12 != null) {
                profileName = p12.getName().replace(".p12", "");

            } else {
                profileName = "Imported PKCS12";
            }
        }

        vpnProfile.mCaFilename = resolveFile(vpnProfile.mCaFilename, Utils.FileType.CA_CERTIFICATE, false);
        vpnProfile.mClientCertFilename = resolveFile(vpnProfile.mClientCertFilename, Utils.FileType.CLIENT_CERTIFICATE, false);
        vpnProfile.mClientKeyFilename = resolveFile(vpnProfile.mClientKeyFilename, Utils.FileType.KEYFILE, false);
        vpnProfile.mTLSAuthFilename = resolveFile(vpnProfile.mTLSAuthFilename, Utils.FileType.TLS_AUTH_FILE, false);
        vpnProfile.mPKCS12Filename = resolveFile(vpnProfile.mPKCS12Filename, Utils.FileType.PKCS12, false);
        // Only the CRL may stay a system file: it becomes an absolute path, or null when not
        // found, never inline content.
        vpnProfile.mCrlFilename = resolveFile(vpnProfile.mCrlFilename, Utils.FileType.CRL_FILE, true);

        if (cp != null) {
            userPassword = cp.aAB();
            // userPassword ends up as the cp.aAB value resolved as a USERPW_FILE, which is inlined
            // text when the file is found.
            userPassword = resolveFile(cp.aAB(), Utils.FileType.USERPW_FILE, false);
        }
    }

    /**
     * Null stays null and embedded data is returned unchanged. If the file is not found, the
     * result is null when canBeSystemFile is true and otherwise the original name. If it is found,
     * the result is the absolute path or inline content, Base64-encoded for PKCS12; a failed read
     * yields null.
     */
    private   String resolveFile(String filename, Utils.FileType type, boolean canBeSystemFile) {
        if (filename == null) {
            return null;
        }

        // Already embedded, nothing to do
        if (VpnProfile.isEmbedded(filename)) {
            return filename;
        }
        File possibleFile = findFile(filename, type);
        if (possibleFile == null) {
            if (canBeSystemFile) {
                return null;
            } else {
                return filename;
            }
        }
        if (canBeSystemFile) {
            return possibleFile.getAbsolutePath();
        } else {
            return inlineFile(possibleFile, type == Utils.FileType.PKCS12);
        }
    }

    private File findFile(String filename, Utils.FileType type) {
        File selectedFile = searchFile(filename);

        if (selectedFile == null && filename != null && !filename.equals("")) {
            LogUtil.e(String.format("Could not find file %1$s mentioned in the imported config file", filename));
        }
        fileLayouts.put(type, null);

        return selectedFile;
    }


    /**
     * Example: a file ca.crt becomes "[[NAME]]ca.crt[[INLINE]]" followed by its text (platform
     * default charset), or by Base64 when base64encode is true.
     */
    String inlineFile(File possibleFile, boolean base64encode) {
        byte[] fileData;
        try {
            fileData = readFileBytes(possibleFile);
        } catch (IOException e) {
            LogUtil.e(e.getLocalizedMessage());
            return null;
        }
        String data;
        if (base64encode) {
            data = Base64.encodeToString(fileData, Base64.DEFAULT);
        } else {
            data = new String(fileData);
        }
        return  "[[NAME]]" + possibleFile.getName()
                + "[[INLINE]]" + data;
    }


    private byte[] readFileBytes(File file) throws IOException {
        FileInputStream isr = new FileInputStream(file);
        try {
            long length = file.length();

            // The limit is 2 * 1024 * 1024 = 2097152 bytes; larger files throw, and inlineFile
            // turns that into null.
            if (length > 2 * 1024 * 1024) {// 2 MB
                throw new IOException(
                        "File size of file to import too large.");
            }
            byte[] fileData = new byte[(int) length];

            int readBytes = 0;
            // read may return fewer bytes than requested, so the loop continues from the offset;
            // if the stream ends early, the remaining bytes stay zero.
            while (readBytes < fileData.length) {
                int read = isr.read(fileData, readBytes, fileData.length - readBytes);
                if (read < 0) {
                    // Reached end of stream -> minus one
                    break;
                }
                readBytes += read;
            }

            return fileData;
        } finally {
            isr.close();
        }
    }

    private File searchFile(String fileName) {
        if (fileName == null || fileName.equals("")) {
            return null;
        }

        File sdcard = Environment.getExternalStorageDirectory();
        File root = new File("/");
        HashSet<File> dirlist = new HashSet<File>();

        // For pathSegments [a, x:dir, f.ovpn] this adds /a/x:dir/f.ovpn, /a/x:dir and /a. The
        // first of these also adds <external storage>/dir, because a '/' follows its ':' and the
        // URL-decoded part after the ':' is cut at its last '/'.
        for (int i = pathSegments.size() - 1; i >= 0; i--) {
            String pathelement = "";
            for (int j = 0; j <= i; j++) {
                pathelement += "/" + pathSegments.get(j);
            }
            if ((pathelement.indexOf(':') != -1)
                    && (pathelement.lastIndexOf('/') > pathelement.indexOf(':'))) {
                String nextpathelement = pathelement.substring(
                        pathelement.indexOf(':') + 1, pathelement.length());
                try {
                    // UTF-8 is always supported by Java, so the empty catch is not reached.
                    nextpathelement = URLDecoder.decode(nextpathelement, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }

                String lastpathelement = nextpathelement.substring(0,
                        nextpathelement.lastIndexOf('/'));
                File removableStorage = new File(sdcard, lastpathelement);
                dirlist.add(removableStorage);
            }
            File pathdir = new File(pathelement);
            dirlist.add(pathdir);
        }
        // Simple file name, no path
        dirlist.add(sdcard);
        dirlist.add(root);

        // Each directory is tried with longer and longer tails of the name: for a/b/c.crt it tries
        // c.crt, b/c.crt, then a/b/c.crt, and the first readable file wins. HashSet iteration
        // order is unspecified, so which directory wins among several matches is not fixed.
        String[] fileparts = fileName.split("/");

        for (File rootdir : dirlist) {

            String suffix = "";
            for (int i = fileparts.length - 1; i >= 0; i--) {
                if (i == fileparts.length - 1) {
                    suffix = fileparts[i];
                } else {
                    suffix = fileparts[i] + "/" + suffix;
                }

                File possibleFile = new File(rootdir, suffix);
                if (possibleFile.canRead()) {
                    return possibleFile;
                }
            }
        }
        return null;
    }


    private void saveProfile() {
        Context context = AtworkApplication.baseContext;
        k vpl = k.id(context);
        saveProfile(context, vpl);
    }

    private void saveProfile(Context context, k vpl) {
        // A non-empty userPassword is applied to the profile through ConfigParser.a before the
        // calls on the object from k.id, which run in the order shown.
        if (!TextUtils.isEmpty(userPassword)) {
            ConfigParser.a(vpnProfile, userPassword);
        }
        vpl.h(vpnProfile);

        vpl.d(context, vpnProfile);
        vpl.ig(context);
    }
}
