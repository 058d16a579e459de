/*
 * Algorithm parameters that name a parameter set, given either as a name or as an object
 * identifier plus encoded key bytes. A static table maps five known identifiers to names, and the
 * name is stored as bytes from encoding.StringBytes.toBytes.
 */
package crypto.spec;

import asn1.ObjectIdentifier;

import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Map;

public class OidParameterSpec implements AlgorithmParameterSpec {
    private static Map OID_NAMES;

    static {
        Map map = new HashMap();
        OID_NAMES = map;
        map.put(paramsets.ParamSetOids.paramSetA, "E-A");
        OID_NAMES.put(paramsets.ParamSetOids.paramSetB, "E-B");
        OID_NAMES.put(paramsets.ParamSetOids.paramSetC, "E-C");
        OID_NAMES.put(paramsets.ParamSetOids.paramSetD, "E-D");
        OID_NAMES.put(extparamsets.ExtParamSetOids.paramSetZ, "Param-Z");
    }

    private byte[] encodedKey;
    private byte[] encodedParams;

    /**
     * An identifier missing from the table throws IllegalArgumentException naming the OID.
     */
    private static String lookupName(ObjectIdentifier oid) {
        String name = (String) OID_NAMES.get(oid);
        if (name == null) {
            throw new IllegalArgumentException("unknown OID: " + oid);
        }
        return name;
    }

    public OidParameterSpec(String name) {
        this.encodedParams = null;
        this.encodedParams = encoding.StringBytes.toBytes(name);
        this.encodedKey = null;
    }

    public OidParameterSpec(ObjectIdentifier oid, byte[] encoded) {
        // The lookup runs inside the this(...) argument, so an unknown OID fails before any field
        // is set and the key is never stored.
        this(lookupName(oid));
        this.encodedKey = util.ByteArrays.copy(encoded);
    }
}
