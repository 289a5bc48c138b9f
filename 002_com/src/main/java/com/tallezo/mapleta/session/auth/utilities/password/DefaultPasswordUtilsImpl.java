package com.tallezo.mapleta.session.auth.utilities.password;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * Encrypts with SHA-256 over the UTF-8 bytes, written as 64 lowercase hex digits. A null password
 * encrypts to null.
 */
public class DefaultPasswordUtilsImpl implements IPasswordUtils {

    public String encryptPassword(String password) {
        return password == null ? null : sha256(password);
    }

    /**
     * The digest of "id:created millis:password"; a null date counts as 0, a null password as
     * empty.
     */
    public String encryptToken(long userId, Date created, String password) {
        return sha256(userId + ":" + (created == null ? 0 : created.getTime()) + ":"
                + (password == null ? "" : password));
    }

    private static String sha256(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            String hex = new BigInteger(1, md.digest(text.getBytes("UTF-8"))).toString(16);
            while (hex.length() < 64) {
                hex = "0" + hex;
            }
            return hex;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
