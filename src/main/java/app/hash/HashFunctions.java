/*
 * Computes SHA-256 through one shared instance and wraps the 32 result bytes in a Digest.
 */
package app.hash;

import com.google.common.hash.Hashing;

/**
 * The document hash the signers send to the server (SHA-256).
 */
public final class HashFunctions {

    private static final HashFunctions DEFAULT = new HashFunctions();

    private HashFunctions() {
    }

    public static HashFunctions getDefault() {
        return DEFAULT;
    }

    public Digest hash(byte[] data) {
        return new Digest(Hashing.sha256().hashBytes(data).asBytes());
    }

    /** A computed hash. */
    public static final class Digest {
        private final byte[] bytes;

        /**
         * The constructor is package-private, so a Digest comes only from hash here.
         */
        Digest(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] toBytes() {
            // Hands out a copy, so callers cannot change the stored bytes.
            return bytes.clone();
        }
    }
}
