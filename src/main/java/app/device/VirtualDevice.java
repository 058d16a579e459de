/*
 * Extends e0_2 with a per-instance random id and a j result shifted by an offset.
 */
package app.device;

import A.D_2;
import A.e0_2;

import B.q_2;

import java.util.UUID;

public class VirtualDevice extends e0_2 {

    private final String id;
    private int offset;

    VirtualDevice(D_2 info) {
        super(info);
        // The random UUID keeps ids distinct even for instances built from the same info.
        id = "virtual-" + info.b() + "-" + UUID.randomUUID().toString();
    }

    @Override
    public int a() {
        return j(0);
    }

    @Override
    public String b() {
        return id;
    }

    // Shifts the wrapped value back by the configured offset.
    @Override
    public int j(int rawValue) {
        // For example, if super.j returns 90 and offset is 30, q_2.u receives 60. The offset is 0
        // until setOffset is called.
        return q_2.u(super.j(rawValue) - offset);
    }

    void setOffset(int value) {
        offset = value;
    }
}
