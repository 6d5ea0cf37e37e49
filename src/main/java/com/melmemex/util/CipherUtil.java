package com.melmemex.util;

/** The template decryption; the same cipher as the challenge module's. */
public class CipherUtil extends com.cydelor.challenge.utils.CipherUtil {
}
