/*
 * Holds a primary byte array and an optional secondary one as algorithm parameters, each stored
 * through util.ByteArrays.copy; the one-argument constructor passes null for the secondary.
 */
package crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

public class KeyMaterialParameterSpec implements AlgorithmParameterSpec
{
    private final byte[] primaryBytes;
    private final byte[] secondaryBytes;

    public KeyMaterialParameterSpec(byte[] primaryBytes)
    {
        this(primaryBytes, null);
    }

    public KeyMaterialParameterSpec(byte[] primaryBytes, byte[] secondaryBytes)
    {
        this.primaryBytes = util.ByteArrays.copy(primaryBytes);
        this.secondaryBytes = util.ByteArrays.copy(secondaryBytes);
    }
}
