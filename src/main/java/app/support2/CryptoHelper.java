/*
 * Provides static helpers for AES decryption and encryption of Base64 strings, plus small
 * utilities for a local member lookup, Repro event tracking and background API requests.
 * decryptWithIv derives its key by hashing a key source together with a salt carried at the front
 * of the data. decryptStored and encryptStored use the raw bytes of a key string and an IV string
 * read from SecurePrefs; decryptAes does the same with strings passed in. fetchAuthInfo and
 * trackStamp each run one request on a PlainHandler task and hand the response to
 * AuthTokenCallback or StampProfileCallback.
 */
package app.support2;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.android.gms.common.util.ArrayUtils;

import io.repro.android.Repro;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.quaroro.scout.bean.AuthInfoBean;

import app.api.request.AuthInfoRequest;
import app.api.request.StampCpnRequest;
import app.http.PlainHandler;

import prefs.SecurePrefs;

import storage.StorageException;

import app.api.ApiRequest;

import util.Logger;
import util.StringUtils;

import scout.db.ScoutDatabase;

public final class CryptoHelper {
    public static String decryptWithIv(String data, byte[] keySource, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The SHA-256 hash below yields a 32-byte, AES-256 key. This property is set on every
        // call, before any cipher is created.
        Security.setProperty("crypto.policy", "unlimited");
        byte[] decoded = Base64.decode(data, Base64.DEFAULT);
        // the first 16 bytes are a salt, the rest is the cipher text
        byte[] salt = Arrays.copyOfRange(decoded, 0, 16);
        // If the decoded data is shorter than 16 bytes, this range starts past the end and
        // copyOfRange throws IllegalArgumentException.
        byte[] cipherText = Arrays.copyOfRange(decoded, 16, decoded.length);
        byte[] keyMaterial = ArrayUtils.concatByteArrays(keySource, salt);
        // The key is SHA-256 over the key source bytes followed by the 16 salt bytes, so each
        // distinct salt gives a different key.
        byte[] keyHash = MessageDigest.getInstance("SHA-256").digest(keyMaterial);
        SecretKeySpec keySpec = new SecretKeySpec(keyHash, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
        return new String(cipher.doFinal(cipherText));
    }

    public static String decryptStored(Context context, String data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, StorageException {
        // Reads the stored IV and key; decryptStored and encryptStored read the same two
        // preference names.
        SecurePrefs prefs = new SecurePrefs(new StorageContextHolder(context));
        String iv = prefs.getString("initialVector", "");
        String key = prefs.getString("encryptKey", "");
        if (iv != null && key != null) {
            byte[] encrypted = Base64.decode(data , Base64.DEFAULT);
            // The key string's bytes are used as-is. For AES they must total 16, 24 or 32 bytes
            // and the IV must be 16 bytes, or init throws InvalidKeyException or
            // InvalidAlgorithmParameterException.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES/CBC/PKCS5Padding");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes()));
            return new String(cipher.doFinal(encrypted));
        } else {
            return null;
        }
    }

    public static String decryptAes(String data, String key, String iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] encrypted = Base64.decode(data  , Base64.DEFAULT);
        String padding = "PKCS5Padding";
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES/CBC/" + padding);
        Cipher cipher = Cipher.getInstance("AES/CBC/" + padding);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes()));
        return new String(cipher.doFinal(encrypted));
    }

    public static String encryptStored(Context context, String data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, StorageException {
        // The same preference values are read as in decryptStored, through a holder wrapping the
        // context in the same way.
        SecurePrefs prefs = new SecurePrefs(new MenuContextHolder(context));
        String iv = prefs.getString("initialVector", "");
        String key = prefs.getString("encryptKey", "");
        if (iv != null && key != null) {
            byte[] plainBytes = data.getBytes();
            String padding = "PKCS5Padding";
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES/CBC/" + padding);
            Cipher cipher = Cipher.getInstance("AES/CBC/" + padding);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes()));
            // NO_WRAP yields one unbroken Base64 line. encryptEcb uses DEFAULT instead, which adds
            // line breaks and a trailing newline.
            return new String(Base64.encode(cipher.doFinal(plainBytes), Base64.NO_WRAP));
        } else {
            return null;
        }
    }

    public static String encryptEcb(String data, String key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Security.setProperty("crypto.policy", "unlimited");
        // the key bytes are followed by 16 zero bytes
        byte[] keyBytes = ArrayUtils.concatByteArrays(key.getBytes(), new byte[16]);
        // The key is the string's bytes plus 16 zero bytes. An 8-byte string gives a 24-byte key
        // and a 16-byte string gives a 32-byte key; other totals make init throw
        // InvalidKeyException.
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        byte[] plainBytes = data.getBytes();
        String padding = "PKCS5Padding";
        Cipher cipher = Cipher.getInstance("AES/ECB/" + padding);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return new String(Base64.encode(cipher.doFinal(plainBytes), Base64.DEFAULT));
    }

    /**
     * Any exception, including from opening the database, is logged, and the method returns false.
     */
    public static boolean hasMemberLogin(Context context, String cstNo) {
        boolean found = false;
        try {
            ScoutDatabase database = new ScoutDatabase(context);
            if ( database.getMemberLogin(cstNo) != null ) {
                found = true;
            }
        } catch (Exception e) {
            Logger.error(null, e);
        }
        return found;
    }

    public static void trackEvent(String eventName) {
        Repro.track(eventName);
    }

    public static void fetchAuthInfo(Context context, String userMgrId, String uuid) {
        ScoutDatabase database = new ScoutDatabase(context);
        try {
            AuthInfoBean authInfo = database.getAuthInfo();
            // A request is sent only when no auth info is stored or its token is empty. The
            // callback later saves the result under userMgrId, after this method has already
            // returned.
            if (authInfo == null || StringUtils.isEmpty(authInfo.getAccessToken())) {
                AsyncTask task = new PlainHandler(context);
                AuthInfoRequest request = new AuthInfoRequest(context, userMgrId, uuid);
                request.setCallback(new AuthTokenCallback(database, userMgrId));
                task.execute(new ApiRequest[]{request});
            }
        } catch (Exception e) {
            Logger.error(null, e);
        }
    }

    public static void trackStamp(Context context, String userMgrId, String uuid) {
        // The stamp request is sent only when Repro already has a user ID.
        if (!StringUtils.isEmpty(Repro.getUserID())) {
            AsyncTask task = new PlainHandler(context);
            StampCpnRequest request = new StampCpnRequest(context, userMgrId, uuid, 1);
            request.setCallback(new StampProfileCallback());
            task.execute(new ApiRequest[]{request});
        }
    }
}
