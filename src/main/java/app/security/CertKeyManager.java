/*
 * Keeps device keys in a provider-backed KeyStore and builds digests, signed JWTs, CMS envelopes
 * and per-installation encrypted secrets on top of them. Every keystore access goes through
 * loadKeyStore, and algorithm, provider and header names come from StringLookup instead of being
 * written inline. One signing pair lives under the alias stored in Preferences and is created
 * lazily by getPrivateKey or getPublicKey; createSignedRequest signs with it and
 * getEncodedPublicKey exports its public half. Separate pairs, one per Certificate installation,
 * are made by provisionCharade, which replaces the certificate's charade with its ciphertext, and
 * readCharade reverses that using the same alias. Most keystore-facing public methods catch their
 * own failures and return null, false or an empty string instead of throwing.
 */
package app.security;

import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Certificate;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.KeyTransRecipientInformation;

import app.api.ApiStrings;
import errors.ErrorHandler;
import prefs.Preferences;
import util.Logger;
import util.StringLookup;

public class CertKeyManager {

    /**
     * Used for Preferences lookups and ErrorHandler messages; createSignedRequest uses its own
     * context parameter instead.
     */
    private Context context;

    public CertKeyManager(Context context) {
        this.context = context;
    }

    /**
     * When base64dec is true the input is treated as Base64 and its raw bytes are hashed,
     * otherwise its UTF-8 bytes are. The result is Base64 without line breaks, so an n-byte digest
     * yields 4*ceil(n/3) characters, e.g. 32 bytes give 44.
     */
    public String computeDigest(String contentValue, boolean base64dec) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(StringLookup.get("", ""));
        if (base64dec) digest.update(Base64.decode(contentValue, Base64.NO_WRAP));
        else digest.update(contentValue.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
    }

    public String createSignedRequest(Context context, Map claims) throws org.jose4j.lang.JoseException {
        new ApiStrings();

        // The issued-at time is taken from the stored timestamp, not the device clock.
        Long timestamp = Preferences.getInstance(context).getTimestamp();
        org.jose4j.jwt.JwtClaims jwtClaims = new org.jose4j.jwt.JwtClaims();

        jwtClaims.setIssuer(StringLookup.get("", ""));
        jwtClaims.setAudience(StringLookup.get("", ""));
        // Issuer, audience and subject are set before the caller's claims, so a claim of the same
        // name in the map replaces them.
        jwtClaims.setSubject(LannoTix.getDevice().getId().toString());
        // Backdates the issued-at by one second; fromMilliseconds keeps whole seconds, so a
        // timestamp of 10_500 ms becomes an iat of 9 seconds.
        jwtClaims.setIssuedAt(org.jose4j.jwt.NumericDate.fromMilliseconds(timestamp - 1000L));
        if (claims != null) {
            for (String claimName : (Set<String>) claims.keySet()) {
                jwtClaims.setClaim(claimName, claims.get(claimName));
            }
        }
        org.jose4j.jws.JsonWebSignature signed = new org.jose4j.jws.JsonWebSignature();
        signed.setPayload(jwtClaims.toJson());
        // The signing key is the lazily created pair under the Preferences alias, looked up
        // through a manager built from the context argument.
        signed.setKey(new CertKeyManager(context).getPrivateKey());
        signed.setAlgorithmHeaderValue(StringLookup.get("", ""));
        signed.setHeader(StringLookup.get("", ""), StringLookup.get("", ""));
        return signed.getCompactSerialization();
    }

    //core encryption logic

    private String decryptCharade(KeyStore keyStore, Certificate certificate) throws InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The installation string doubles as the key alias, so this only works after
        // provisionCharade has generated a pair under it; the null password is what provider-held
        // keys take.
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(certificate.installation, null);
        Cipher cipher = createCipher();
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // Mirrors encryptCharade: the stored value is Base64-decoded, decrypted with the same
        // createCipher transformation and read back as UTF-8.
        return new String(cipher.doFinal(Base64.decode(certificate.charade, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }


    // Envelopes the content for the certificate stored under the given alias
    public String encryptForCertificate(String alias, String content) {
        // Builds a CMS enveloped message: a random AES-128-CBC content key encrypts the bytes and
        // is wrapped with the certificate's public key by key transport.
        try {
            KeyStore ks = loadKeyStore();
            // An alias without a certificate entry fails further down and ends in the catch block.
            java.security.cert.Certificate certificate = ks.getCertificate(alias);
            CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
            gen.addRecipientInfoGenerator(new org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator((X509Certificate) certificate));
            // Content bytes use the platform default charset, the same one decryptData uses when
            // rebuilding the string; the Base64 output is line-wrapped.
            return Base64.encodeToString(
                    gen.generate(new org.bouncycastle.cms.CMSProcessableByteArray(content.getBytes()), new JceCMSContentEncryptorBuilder(org.bouncycastle.cms.CMSAlgorithm.AES128_CBC).build()).getEncoded(),
                    Base64.DEFAULT
            );
        } catch (Exception e) {
            // Any failure is shown to the user and turned into an empty string rather than thrown.
            ErrorHandler.show(context, StringLookup.get("", ""));
            return "";
        }
    }


    /**
     * Overwrites the certificate's plaintext charade with Base64 RSA ciphertext and saves it, so
     * it must run once per plaintext value; the pair under the installation alias has to exist
     * first.
     */
    private void encryptCharade(KeyStore keyStore, Certificate certificate) throws InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        PublicKey publicKey = keyStore.getCertificate(certificate.installation).getPublicKey();
        Cipher cipher = createCipher();
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        saveCharade(certificate, Base64.encodeToString(cipher.doFinal(certificate.charade.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT));
    }

    /**
     * Reverses encryptForCertificate: the private key under the alias unwraps the content key of
     * the first recipient in the envelope.
     */
    public String decryptData(String alias, String encryptedData) {
        try {
            KeyStore ks = loadKeyStore();
            PrivateKey privateKey = (PrivateKey) ks.getKey(alias, null);
            byte[] encrypted = Base64.decode(encryptedData, Base64.DEFAULT);
            CMSEnvelopedData parser = new CMSEnvelopedData(encrypted);
            // Only the first recipient entry is read, and it must be a key-transport recipient or
            // the cast fails into the catch block.
            RecipientInformation ri = (KeyTransRecipientInformation) parser.getRecipientInfos().getRecipients().iterator().next();
            JceKeyTransEnvelopedRecipient recipient = new JceKeyTransEnvelopedRecipient(privateKey);
            return new String(ri.getContent(recipient));
        } catch (Exception e) {
            ErrorHandler.show(context, StringLookup.get("", ""));
            return "";
        }
    }

    /**
     * Returns the decrypted envelope content unchanged, with the same empty-string result on
     * failure.
     */
    public String generateAccessToken(String alias, String encryptedData) {
        return decryptData(alias, encryptedData);
    }

    /**
     * encryptCharade and decryptCharade both build their cipher here, which keeps the two
     * directions on one transformation and provider.
     */
    private Cipher createCipher() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
        return javax.crypto.Cipher.getInstance(StringLookup.get("", ""), StringLookup.get("", ""));
    }

    //key generation parameters
    private void initKeyPairGenerator(KeyPairGenerator kpg, String installation) throws InvalidAlgorithmParameterException {
        // The installation string is the key alias; the keystore only lets the key be used for
        // encryption and decryption with the block mode and padding allowed here, so
        // createCipher's transformation has to match them.
        kpg.initialize(new KeyGenParameterSpec.Builder(installation, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(StringLookup.get("", ""))
                .setEncryptionPaddings(StringLookup.get("", ""))
                .build());
    }

    private KeyStore loadKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        // Type and provider come from StringLookup; load(null) must run before any entry is read,
        // or KeyStore methods throw KeyStoreException.
        KeyStore keyStore = KeyStore.getInstance(StringLookup.get("", ""), StringLookup.get("", ""));
        keyStore.load(null);
        return keyStore;
    }

    /**
     * Persists immediately, so the certificate's stored charade always reflects the last value
     * passed in.
     */
    private void saveCharade(Certificate certificate, String charade) {
        certificate.charade = charade;
        certificate.save();
    }

    /**
     * Deletes every entry, both the signing pair and all installation pairs; afterwards saved
     * charades can no longer be decrypted and the next getPrivateKey call creates a new signing
     * pair.
     */
    public void clearKeyStore() {
        try {
            KeyStore ks = loadKeyStore();
            Enumeration<String> aliases = ks.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                ks.deleteEntry(alias);
            }
        } catch (KeyStoreException e) {
            // Errors are only logged; entries deleted before the failure stay deleted.
            Logger.error(StringLookup.get("", "") + e.getMessage());
        } catch (CertificateException e) {
            Logger.error(StringLookup.get("", "") + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Logger.error(StringLookup.get("", "") + e.getMessage());
        } catch (IOException e) {
            Logger.error(StringLookup.get("", "") + e.getMessage());
        } catch (NoSuchProviderException e) {
            Logger.error(StringLookup.get("", "") + e.getMessage());
        }
    }

    /**
     * No key size is given, so the provider's default applies to installation pairs.
     */
    private KeyPair generateKeyPair(String installation) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(StringLookup.get("", ""), StringLookup.get("", ""));
        initKeyPairGenerator(keyPairGenerator, installation);
        return keyPairGenerator.generateKeyPair();
    }

    /**
     * Creates a signing pair under the alias: 2048-bit modulus with public exponent F4 (65537),
     * restricted to sign and verify, with padding and digest names from StringLookup.
     */
    private KeyPair generateKeyPairWithAlgorithm(String installation, String algorithm) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(algorithm, StringLookup.get("", ""));
        keyPairGenerator.initialize(
                new KeyGenParameterSpec.Builder(installation,
                        KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                        .setBlockModes(StringLookup.get("", ""))
                        .setEncryptionPaddings(StringLookup.get("", ""))
                        .setSignaturePaddings(StringLookup.get("", ""))
                        .setDigests(StringLookup.get("", ""), StringLookup.get("", ""))
                        .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                        .build());
        return keyPairGenerator.generateKeyPair();
    }


    public PrivateKey getPrivateKey() {
        try {
            String keyAlias = Preferences.getInstance(context).getKeyAlias();
            KeyStore ks = loadKeyStore();

            // The same KeyStore object is read again after generation, relying on the new entry
            // being visible without reloading.
            PrivateKey key = (PrivateKey) ks.getKey(keyAlias, null);

            // the key pair is created on first use
            if (key == null) {
                // First use creates the pair; getPublicKey does the same under the same alias, so
                // both return halves of one pair whichever runs first.
                generateKeyPairWithAlgorithm(keyAlias, StringLookup.get("", ""));
                key = (PrivateKey) ks.getKey(keyAlias, null);
            }
            if (key != null) return key;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        }
        // Null comes back when the key is still missing or any keystore step failed; exceptions
        // are only printed.
        return null;
    }

    public PublicKey getPublicKey() {
        try {
            String keyAlias = Preferences.getInstance(context).getKeyAlias();
            KeyStore ks = loadKeyStore();

            // Reads the public half through the entry's certificate rather than a key lookup.
            java.security.cert.Certificate cert = ks.getCertificate(keyAlias);

            if (cert == null) {
                generateKeyPairWithAlgorithm(keyAlias, StringLookup.get("", ""));
                cert = ks.getCertificate(keyAlias);
            }
            if (cert != null) {

                return cert.getPublicKey();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getEncodedPublicKey() {
        StringLookup.get("", "");
        StringLookup.get("", "");

        PublicKey key = getPublicKey();

        // Wraps the Base64 of the key's X.509 encoding between a prefix and suffix from
        // StringLookup; DEFAULT flags insert a line break every 76 characters.
        return StringLookup.get("", "")
                + org.jose4j.lang.StringUtil.newStringUtf8(Base64.encode(key.getEncoded(), Base64.DEFAULT))
                + StringLookup.get("", "");

    }

    /**
     * Order matters: the keystore is loaded, a pair is generated under the installation alias,
     * then encryptCharade reads that pair's certificate to encrypt and save the charade. Returns
     * true only if all steps succeed; any checked failure is printed and gives false.
     */
    public boolean provisionCharade(Certificate certificate) {
        try {
            KeyStore keyStore = loadKeyStore();
            String installation = certificate.installation;
            generateKeyPair(installation);
            encryptCharade(keyStore, certificate);
            return true;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        } catch (NoSuchPaddingException e) {
            e.printStackTrace();

        } catch (InvalidKeyException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (KeyStoreException e) {
            e.printStackTrace();

        } catch (CertificateException e) {
            e.printStackTrace();

        } catch (BadPaddingException e) {
            e.printStackTrace();

        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();

        } catch (NoSuchProviderException e) {
            e.printStackTrace();

        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();

        }
        return false;
    }

    /**
     * Returns the plaintext charade, or null on any failure; the UnrecoverableEntryException
     * branch also covers UnrecoverableKeyException from decryptCharade, which is its subclass.
     */
    public String readCharade(Certificate certificate) {
        try {
            KeyStore keyStore = loadKeyStore();
            return decryptCharade(keyStore, certificate);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return null;
    }


}
