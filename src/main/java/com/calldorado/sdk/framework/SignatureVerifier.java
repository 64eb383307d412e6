/*
 * Checks RSA signatures over configuration data and builds TLS socket factories from a stored
 * certificate. verify assembles the signed bytes as the UTF-8 public-key string, the decoded salt
 * and the UTF-8 package, in that order. It checks them with SHA256withRSA against the public key
 * of a certificate embedded in the code. verifyConfig runs the same check with its first two
 * arguments swapped. createSslSocketFactory reads a Base64 certificate from preferences and makes
 * it the only entry in the key store used to validate servers.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

class SignatureVerifier {

    private static final String TAG = SignatureVerifier.class.getSimpleName();
    /**
     * Preference key under which the upload certificate is stored.
     */
    private static String certificateKey = "CustomUploadCertificate";

    /**
     * The publicKey argument is only part of the signed data; the verifying key always comes from
     * the embedded certificate. Missing input, including a certificate that fails to parse, throws
     * VerificationException. Any failure after that, such as a bad salt or signature decode, is
     * logged and returns false.
     */
    static boolean verify(String serializedPackage, String publicKey, String salt, String signatureString)
        throws VerificationException {

        PublicKey key = parsePublicKey("MIIFiDCCBHCgAwIBAgIQDdAIBk1BHPDNyMujLrtR2DANBgkqhkiG9w0BAQsFADBq\nMQswCQYDVQQGEwJVUzEVMBMGA1UEChMMRGlnaUNlcnQgSW5jMRkwFwYDVQQLExB3\nd3cuZGlnaWNlcnQuY29tMSkwJwYDVQQDEyBEaWdpQ2VydCBBc3N1cmVkIElEIENs\naWVudCBDQSBHMjAeFw0yMjA2MDkwMDAwMDBaFw0yNTA2MDkyMzU5NTlaMIGIMQsw\nCQYDVQQGEwJDQTEZMBcGA1UECBMQQnJpdGlzaCBDb2x1bWJpYTERMA8GA1UEBxMI\nVmljdG9yaWExIDAeBgNVBAoTF1R1dGVsYSBUZWNobm9sb2dpZXMgTHRkMQwwCgYD\nVQQLEwNPcHMxGzAZBgNVBAMTElR1dGVsYSBTaWduaW5nMjAyMjCCASIwDQYJKoZI\nhvcNAQEBBQADggEPADCCAQoCggEBALe9GnuB3BNMGAbc2Ue9BhDTErtCn8NRBfzy\njhy7Yai2oFPrrBaBTf4x1Edud4eZFWMSPn/aECW6i8oyfCtGNnvf7Tw4QhTCkFnJ\nt5OOfTlViHJtK/KBqH/5DCY3ZUIKXP9tUXbZJp2eOl42bMRp25OGWaxm7JIKxnvX\nDzXLEs0grbb6VkIp9+Fq4AxWJaFgSjJi7frU7pglqqovAWsefvlFCTV8TrcVD5MG\nXw091C8X7lSJYXtR9/dZmDKivqOvLe1sxW3sBRTxIlLHhNsi0NIv8/ndJxk3x502\n+Uy+TVV75RMQvCuKRRIwq8DXFbFdGPZXi7GQ/gFcdERD24FY/aUCAwEAAaOCAgkw\nggIFMB8GA1UdIwQYMBaAFKViIFDcu1tXl60jjzXiVGypfvlOMB0GA1UdDgQWBBQN\nqBVqVJnfO97atBihYKn1X6jTMDAMBgNVHRMBAf8EAjAAMDQGA1UdEQQtMCuBKXR1\ndGVsYStzaWduaW5nMjAyMkB0dXRlbGF0ZWNobm9sb2dpZXMuY29tMA4GA1UdDwEB\n/wQEAwIGwDAdBgNVHSUEFjAUBggrBgEFBQcDAgYIKwYBBQUHAwQwQwYDVR0gBDww\nOjA4BgpghkgBhv1sBAECMCowKAYIKwYBBQUHAgEWHGh0dHBzOi8vd3d3LmRpZ2lj\nZXJ0LmNvbS9DUFMwgYsGA1UdHwSBgzCBgDA+oDygOoY4aHR0cDovL2NybDMuZGln\naWNlcnQuY29tL0RpZ2lDZXJ0QXNzdXJlZElEQ2xpZW50Q0FHMi5jcmwwPqA8oDqG\nOGh0dHA6Ly9jcmw0LmRpZ2ljZXJ0LmNvbS9EaWdpQ2VydEFzc3VyZWRJRENsaWVu\ndENBRzIuY3JsMH0GCCsGAQUFBwEBBHEwbzAkBggrBgEFBQcwAYYYaHR0cDovL29j\nc3AuZGlnaWNlcnQuY29tMEcGCCsGAQUFBzAChjtodHRwOi8vY2FjZXJ0cy5kaWdp\nY2VydC5jb20vRGlnaUNlcnRBc3N1cmVkSURDbGllbnRDQUcyLmNydDANBgkqhkiG\n9w0BAQsFAAOCAQEAJxX4xZg8wR5YBcPbAVY0PTbof0UskTOwIr4ccB5mPTRYVK7E\nIB/dEvb2QqM0husAtG+r9wP33S7bkm7C9VHSlZATLeBHltwVbkn7Rua6HBTOZnyS\nBRnBGvPgAC9+btDpfbebIbYmB+3H/yUcj0yLpCLT6ysUA5oAXmISaA2DBh6j6/b5\nCiv3imByibTJBvTX7tzQvcPNsxO4ozd4VD0WNp1lvxZxwggnyBVJ7RAW8i2xgpA0\nFrL5Jswk27N4hVahCNguOpRF9O+bJtO1ratuWV8rklsyw/exc1uGrWvSP6nyE83X\nBEkRoR27jWIlfE9aoa9zYJQF2kIo3Pnd4SL5/Q==");

        if (publicKey == null ||
            serializedPackage == null || key == null || salt == null || signatureString == null) {
            throw new VerificationException("Device has failed security check.");
        }

        byte[] encodedSalt = StringUtils.decodeSalt(salt);
        // The capacity is built from character counts, so it is only a starting size; the stream
        // grows if UTF-8 encoding produces more bytes.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(
            publicKey.length() + encodedSalt.length + serializedPackage.length());
        try {
            // Order matters: the signature only matches if the signer hashed public key, salt and
            // package in exactly this sequence.
            byteStream.write(publicKey.getBytes("UTF-8"));
            byteStream.write(encodedSalt);
            byteStream.write(serializedPackage.getBytes("UTF-8"));
            byte[] signedBytes = byteStream.toByteArray();
            byte[] signature = StringUtils.decodeSignature(signatureString);
            return verifySignature(signedBytes, key, signature);
        } catch (Exception ex) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, TAG, ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Returns false instead of throwing when the algorithm, key or signature bytes are rejected.
     */
    private static boolean verifySignature(byte[] signedData, PublicKey key, byte[] signature) {
        boolean result;
        try {
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initVerify(key);
            sig.update(signedData);
            result = sig.verify(signature);
        } catch (Exception exception) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, TAG, "Error verify signature.2", exception);
            result = false;
        }
        return result;
    }

    /**
     * Parameter order differs from verify: here the public key comes first.
     */
    static boolean verifyConfig(String publicKey, String serializedPackage, String salt, String signatureString)
        throws VerificationException {

        boolean result = verify(serializedPackage, publicKey, salt, signatureString);

        return result;
    }

    /**
     * Any parse failure becomes null, which verify turns into a VerificationException.
     */
    private static PublicKey parsePublicKey(String certificateString) {
        try {
            X509Certificate cert = parseCertificate(certificateString);
            return cert.getPublicKey();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An absent preference and an empty one both give null.
     */
    static String getUploadCertificate(Context context) {

        String certificate = PreferenceStore2.getString3(context, certificateKey);
        if (certificate == null || certificate.isEmpty()) {

            return null;
        }

        return certificate;
    }

    private static X509Certificate parseCertificate(String certificateString)
        throws CertificateException, VerificationException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        InputStream inputStream = decodeCertificateStream(certificateString);
        return (X509Certificate) certificateFactory.generateCertificate(inputStream);
    }

    /**
     * Decodes with Base64.DEFAULT; a decode failure becomes a VerificationException with a fixed
     * message.
     */
    private static InputStream decodeCertificateStream(String certificateString)
        throws VerificationException {
        try {
            byte[] certificateBytes = Base64.decode(
                certificateString, Base64.DEFAULT);
            return new ByteArrayInputStream(certificateBytes);
        } catch (Exception e) {
            throw new VerificationException(
                "The Certificate provided failed during Base64 decode.");
        }
    }

    /**
     * Builds an in-memory BKS key store holding only the stored certificate under alias nat and
     * initialises the default TrustManagerFactory from it. It then creates a TLS context with no
     * client keys and the default random source. Server chains must validate against that one
     * certificate. Any parse or key-store error propagates to the caller.
     */
    static SSLSocketFactory createSslSocketFactory(Context context) throws Exception {
        X509Certificate cert = parseCertificate(getUploadCertificate(context));

        String natAlias = "nat";
        KeyStore trustStore = KeyStore.getInstance("BKS");
        // Loading with null arguments creates an empty store before the entry is added.
        trustStore.load(null, null);
        trustStore.setCertificateEntry(natAlias, cert);

        TrustManagerFactory tmf =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);

        SSLContext context2 = SSLContext.getInstance("TLS");
        context2.init(null, tmf.getTrustManagers(), null);
        return context2.getSocketFactory();
    }

}
