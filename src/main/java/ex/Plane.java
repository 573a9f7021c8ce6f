package ex;

// Plane in 16.16 fixed point: a normal and its offset from the origin.
public final class Plane {
    /**
     * The same array instance given to setPlane. It serves as the normal in the later dot
     * products.
     */
    public int[] planeNormal;
    public int   bias;

    // Set the normal and the offset of the plane through the given point.
    public final void setPlane(int[] pointOnPlane, int[] unitNormal) {
        planeNormal = unitNormal;
        // 16.16 product computed in long and then shifted. For example, 0x8000 (0.5) * 0x20000
        // (2.0) >> 16 = 0x10000 (1.0).
        int d0 = ((pointOnPlane[0] ^ unitNormal[0]) & 0x8000000) != 0 ? -((int)((long)(-pointOnPlane[0]) * unitNormal[0] >> 16)) : (int)((long)pointOnPlane[0] * unitNormal[0] >> 16);
        int d1 = ((pointOnPlane[1] ^ unitNormal[1]) & 0x8000000) != 0 ? -((int)((long)(-pointOnPlane[1]) * unitNormal[1] >> 16)) : (int)((long)pointOnPlane[1] * unitNormal[1] >> 16);
        int d2 = ((pointOnPlane[2] ^ unitNormal[2]) & 0x8000000) != 0 ? -((int)((long)(-pointOnPlane[2]) * unitNormal[2] >> 16)) : (int)((long)pointOnPlane[2] * unitNormal[2] >> 16);
        bias = d0 + d1 + d2;
    }

    // Signed distance of a point from the plane.
    public final int signedDistance(int[] point) {
        int d0 = ((planeNormal[0] ^ point[0]) & 0x8000000) != 0 ? -((int)((long)(-planeNormal[0]) * point[0] >> 16)) : (int)((long)planeNormal[0] * point[0] >> 16);
        int d1 = ((planeNormal[1] ^ point[1]) & 0x8000000) != 0 ? -((int)((long)(-planeNormal[1]) * point[1] >> 16)) : (int)((long)planeNormal[1] * point[1] >> 16);
        int d2 = ((planeNormal[2] ^ point[2]) & 0x8000000) != 0 ? -((int)((long)(-planeNormal[2]) * point[2] >> 16)) : (int)((long)planeNormal[2] * point[2] >> 16);
        // Zero on the plane. The sign tells which side the point is on.
        return d0 + d1 + d2 - bias;
    }

    // Ray parameter where point + t * direction meets the plane; 0 when nearly parallel.
    public final int rayParameter(int[] point, int[] direction) {
        // normal · direction
        int len0 = ((planeNormal[0] ^ direction[0]) & 0x8000000) != 0 ? -((int)((long)(-planeNormal[0]) * direction[0] >> 16)) : (int)((long)planeNormal[0] * direction[0] >> 16);
        int len1 = ((planeNormal[1] ^ direction[1]) & 0x8000000) != 0 ? -((int)((long)(-planeNormal[1]) * direction[1] >> 16)) : (int)((long)planeNormal[1] * direction[1] >> 16);
        int len2 = ((planeNormal[2] ^ direction[2]) & 0x8000000) != 0 ? -((int)((long)(-planeNormal[2]) * direction[2] >> 16)) : (int)((long)planeNormal[2] * direction[2] >> 16);
        int len = len0 + len1 + len2;
        int absDenominator = len < 0 ? -len : len;
        // 66 is about 0.001 in 16.16. Directions more nearly parallel than this return 0 instead
        // of a huge parameter.
        if (absDenominator < 66) return 0;

        // negated signed distance of the point
        int dp0 = ((planeNormal[0] ^ point[0]) & 0x8000000) != 0 ? -((int)((long)(-planeNormal[0]) * point[0] >> 16)) : (int)((long)planeNormal[0] * point[0] >> 16);
        int dp1 = ((planeNormal[1] ^ point[1]) & 0x8000000) != 0 ? -((int)((long)(-planeNormal[1]) * point[1] >> 16)) : (int)((long)planeNormal[1] * point[1] >> 16);
        int dp2 = ((planeNormal[2] ^ point[2]) & 0x8000000) != 0 ? -((int)((long)(-planeNormal[2]) * point[2] >> 16)) : (int)((long)planeNormal[2] * point[2] >> 16);
        int dotPoint = -(dp0 + dp1 + dp2 - bias);

        // ratio in 16.16 fixed = dotPoint * 65536 / len
        long ratio = ((long)dotPoint << 16) / len;

        return (int)ratio;
    }
}
