/*
 * Transforms, clips and draws 3D geometry in 16.16 fixed point onto a Graphics canvas. Callers
 * build a camera frame with buildFrame and a projection with buildProjection, then pass both to
 * lookAt. lookAt multiplies them into viewProjection, sets cameraPlane from the camera position
 * and the frame's third column, and refreshes combinedMatrix, flatMatrix and clipPlane.
 * drawWireframe and drawFaces clip each segment or triangle against clipPlane, project the
 * surviving points through flatMatrix into the shared projected array, and draw them when a corner
 * lands inside the screen rectangle. All state is static, including scratch arrays reused on every
 * call, so lookAt must run before drawing and one call must finish before another starts.
 */
package ex;

import javax.microedition.lcdui.Graphics;

// Fixed-point (16.16) 3D transforms, near-plane clipping and projected drawing.
public final class Renderer3D {
    /**
     * ONE is 1.0 in 16.16 (65536). A vertex whose clipPlane.signedDistance is below ONE counts as
     * cut off, so assigning a new value here moves the clip threshold in clipLine and
     * clipTriangle.
     */
    public static int ONE = 0x10000;
    /**
     * Product view × projection written by lookAt. Matrices use the row-vector convention
     * throughout, so a point p becomes p·view·projection.
     */
    public static int[][] viewProjection = new int[4][4];
    /**
     * The matrix projection actually uses: a copy of viewProjection, or model × viewProjection, as
     * built by updateMatrix.
     */
    public static int[][] combinedMatrix = new int[4][4];
    /**
     * combinedMatrix laid out row-major (index row*4+col), the form multiplyVectorRow reads. It
     * only follows combinedMatrix when updateMatrix reflattens it.
     */
    public static int[] flatMatrix = new int[16];
    /**
     * Viewport origin in 16.16, added to each projected x and y after scaling in projectVertex.
     */
    public static int offsetX = 0;
    public static int offsetY = 0;
    /**
     * Defaults describe a 240×320 screen; setViewport keeps the half sizes in step with these.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int halfWidth = 120;
    public static int halfHeight = 160;
    /**
     * Scratch direction vectors; clipTriangle also reuses them to hold the new cut points.
     */
    private static int[] edgeA = new int[3];
    private static int[] edgeB = new int[3];
    /**
     * Plane tested by clipLine and clipTriangle; updateMatrix(null) loads it from cameraPlane.
     */
    public static Plane clipPlane = new Plane();
    /**
     * Set by lookAt from the camera position and viewing direction.
     */
    public static Plane cameraPlane = new Plane();
    private static int[] cameraPosition = new int[3];
    private static int[] cameraDirection = new int[3];
    /**
     * Scratch rotation shared by rotateVector and transformVector.
     */
    private static int[][] rotationMatrix = new int[3][3];
    /**
     * Holds a copy of the input vector so multiplyVectorMatrix can write its result back into the
     * caller's array.
     */
    private static int[] tempVector = new int[3];
    private static int[] planeDistances = new int[3];
    /**
     * Working copies of the input vertices that clipping may move, so the caller's vertex arrays
     * are never changed.
     */
    private static int[][] clipVertices = new int[3][3];
    /**
     * Clip output: up to four points, each holding screen x and y (16.16 pixels), depth and 1/w.
     * The draw methods read it right after each clip call.
     */
    private static int[][] projected = new int[4][4];

    /**
     * Turns v in place about the z axis by angle (16777216 per turn), then passes it through
     * capePetrel.normalize. v is copied to tempVector first because multiplyVectorMatrix stores
     * out[0] before it reads v for out[1]. With v as both input and output, the rotated x would
     * feed into y.
     */
    public final static void rotateVector( int[] v, int angle )
    {
        buildRotation( rotationMatrix, angle );
        tempVector[0] = v[0];
        tempVector[1] = v[1];
        tempVector[2] = v[2];
        multiplyVectorMatrix( v, tempVector, rotationMatrix );
        capePetrel.normalize( v, v );
    }

    /**
     * Like rotateVector, but turns v about an arbitrary axis, using the matrix from
     * buildRotatedMatrix.
     */
    public final static void transformVector( int[] v, int[] axis, int angle )
    {
        buildRotatedMatrix( rotationMatrix, axis, angle );
        tempVector[0] = v[0];
        tempVector[1] = v[1];
        tempVector[2] = v[2];
        multiplyVectorMatrix( v, tempVector, rotationMatrix );
        capePetrel.normalize( v, v );
    }

    private static void buildRotation( int[][] m, int angle )
    {
        // a full turn is 16777216; a quarter turn (4194304) turns sine into cosine
        for ( ; angle < 0; angle += 16777216 ){ }

        // The loop above adds whole turns until the angle is non-negative; for example, -4194304
        // becomes 12582912. Angles above one turn are left as they are.
        int sin = alaskaJingle.sin( angle );
        int cos = alaskaJingle.sin( angle + 4194304 );
        // Rows (cos, sin, 0), (-sin, cos, 0), (0, 0, 1). With v·M this gives x' = x·cos − y·sin
        // and y' = x·sin + y·cos, a turn about z that keeps z.
        m[0][0] = cos;
        m[0][1] = sin;
        m[0][2] = 0;
        m[1][0] = -sin;
        m[1][1] = cos;
        m[1][2] = 0;
        m[2][0] = 0;
        m[2][1] = 0;
        m[2][2] = 65536;
    }

    private static void buildRotatedMatrix( int[][] m, int[] axis, int angle )
    {
        for ( ; angle < 0; angle += 16777216 ){}

        int sin = alaskaJingle.sin( angle );
        int cos = alaskaJingle.sin( angle + 4194304 );
        // 1.0 − cos in 16.16; for example, a cos of 0 gives 65536.
        int oneMinusCos = 65536 - cos;
        // Each pair of statements first stores the 16.16 product of two axis components
        // ((a·b)>>16), then scales it by oneMinusCos. Only the diagonal and upper triangle are
        // computed here.
        m[0][0] = ( ( axis[0] ^ axis[0] ) & 0x8000000 ) != 0 ? -(int) ( (long) -axis[0] * axis[0] >> 16 )
            : (int) ( (long) axis[0] * axis[0] >> 16 );
        m[0][0] = ( ( m[0][0] ^ oneMinusCos ) & 0x8000000 ) != 0 ? -(int) ( (long) -m[0][0] * oneMinusCos >> 16 )
            : (int) ( (long) m[0][0] * oneMinusCos >> 16 );
        m[0][1] = ( ( axis[0] ^ axis[1] ) & 0x8000000 ) != 0 ? -(int) ( (long) -axis[0] * axis[1] >> 16 )
            : (int) ( (long) axis[0] * axis[1] >> 16 );
        m[0][1] = ( ( m[0][1] ^ oneMinusCos ) & 0x8000000 ) != 0 ? -(int) ( (long) -m[0][1] * oneMinusCos >> 16 )
            : (int) ( (long) m[0][1] * oneMinusCos >> 16 );
        m[0][2] = ( ( axis[0] ^ axis[2] ) & 0x8000000 ) != 0 ? -(int) ( (long) -axis[0] * axis[2] >> 16 )
            : (int) ( (long) axis[0] * axis[2] >> 16 );
        m[0][2] = ( ( m[0][2] ^ oneMinusCos ) & 0x8000000 ) != 0 ? -(int) ( (long) -m[0][2] * oneMinusCos >> 16 )
            : (int) ( (long) m[0][2] * oneMinusCos >> 16 );
        m[1][1] = ( ( axis[1] ^ axis[1] ) & 0x8000000 ) != 0 ? -(int) ( (long) -axis[1] * axis[1] >> 16 )
            : (int) ( (long) axis[1] * axis[1] >> 16 );
        m[1][1] = ( ( m[1][1] ^ oneMinusCos ) & 0x8000000 ) != 0 ? -(int) ( (long) -m[1][1] * oneMinusCos >> 16 )
            : (int) ( (long) m[1][1] * oneMinusCos >> 16 );
        m[1][2] = ( ( axis[1] ^ axis[2] ) & 0x8000000 ) != 0 ? -(int) ( (long) -axis[1] * axis[2] >> 16 )
            : (int) ( (long) axis[1] * axis[2] >> 16 );
        m[1][2] = ( ( m[1][2] ^ oneMinusCos ) & 0x8000000 ) != 0 ? -(int) ( (long) -m[1][2] * oneMinusCos >> 16 )
            : (int) ( (long) m[1][2] * oneMinusCos >> 16 );
        m[2][2] = ( ( axis[2] ^ axis[2] ) & 0x8000000 ) != 0 ? -(int) ( (long) -axis[2] * axis[2] >> 16 )
            : (int) ( (long) axis[2] * axis[2] >> 16 );
        m[2][2] = ( ( m[2][2] ^ oneMinusCos ) & 0x8000000 ) != 0 ? -(int) ( (long) -m[2][2] * oneMinusCos >> 16 )
            : (int) ( (long) m[2][2] * oneMinusCos >> 16 );
        // The symmetric part is mirrored before the sin terms are added, because those terms take
        // opposite signs above and below the diagonal.
        m[1][0] = m[0][1];
        m[2][0] = m[0][2];
        m[2][1] = m[1][2];
        // Adds cos on the diagonal and ±sin·axis off it. For example, m[0][1] gains sin·axis[2]
        // while m[1][0] loses it.
        m[0][0] += cos;
        m[0][1] += ( ( sin ^ axis[2] ) & 0x8000000 ) != 0 ? -(int) ( (long) -sin * axis[2] >> 16 )
            : (int) ( (long) sin * axis[2] >> 16 );
        m[0][2] -= ( ( sin ^ axis[1] ) & 0x8000000 ) != 0 ? -(int) ( (long) -sin * axis[1] >> 16 )
            : (int) ( (long) sin * axis[1] >> 16 );
        m[1][0] -= ( ( sin ^ axis[2] ) & 0x8000000 ) != 0 ? -(int) ( (long) -sin * axis[2] >> 16 )
            : (int) ( (long) sin * axis[2] >> 16 );
        m[1][1] += cos;
        m[1][2] += ( ( sin ^ axis[0] ) & 0x8000000 ) != 0 ? -(int) ( (long) -sin * axis[0] >> 16 )
            : (int) ( (long) sin * axis[0] >> 16 );
        m[2][0] += ( ( sin ^ axis[1] ) & 0x8000000 ) != 0 ? -(int) ( (long) -sin * axis[1] >> 16 )
            : (int) ( (long) sin * axis[1] >> 16 );
        m[2][1] -= ( ( sin ^ axis[0] ) & 0x8000000 ) != 0 ? -(int) ( (long) -sin * axis[0] >> 16 )
            : (int) ( (long) sin * axis[0] >> 16 );
        m[2][2] += cos;
    }

    /**
     * Copies all sixteen entries.
     */
    private static void copyMatrix4( int[][] dest, int[][] src )
    {
        for ( int row = 0; row < 4; row++ )
            for ( int col = 0; col < 4; col++ )
                dest[row][col] = src[row][col];
    }

    /**
     * Copies only the first three columns of each of the four rows, so column 3 of dest keeps its
     * previous values.
     */
    public static void copyMatrix( int[][] dest, int[][] src )
    {
        for ( int row = 0; row < 4; row++ )
            for ( int col = 0; col < 3; col++ )
                dest[row][col] = src[row][col];
    }

    /**
     * Row-major flattening: src[row][col] lands at dest[row*4+col], so the translation row 3 fills
     * indices 12 to 15.
     */
    private static void flatten( int[] dest, int[][] src )
    {
        for ( int row = 0; row < 4; row++ )
        {
            for ( int col = 0; col < 4; col++ )
                dest[row * 4 + col] = src[row][col];
        }
    }

    /**
     * Computes out[j] = Σ v[i]·m[i][j] over the 3×3 part, a row vector times a matrix. out must be
     * a different array from v, since out[0] is stored while v is still needed for out[1] and
     * out[2].
     */
    private static void multiplyVectorMatrix( int[] out, int[] v, int[][] m )
    {
        out[0] = ( ( ( v[0] ^ m[0][0] ) & 0x8000000 ) != 0 ? -(int) ( (long) -v[0] * m[0][0] >> 16 )
            : (int) ( (long) v[0] * m[0][0] >> 16 ) )
            + ( ( ( v[1] ^ m[1][0] ) & 0x8000000 ) != 0 ? -(int) ( (long) -v[1] * m[1][0] >> 16 )
                : (int) ( (long) v[1] * m[1][0] >> 16 ) ) + ( ( ( v[2] ^ m[2][0] ) & 0x8000000 ) != 0 ? -(int) ( (long) -v[2] * m[2][0] >> 16 )
            : (int) ( (long) v[2] * m[2][0] >> 16 ) );
        out[1] = ( ( ( v[0] ^ m[0][1] ) & 0x8000000 ) != 0 ? -(int) ( (long) -v[0] * m[0][1] >> 16 )
            : (int) ( (long) v[0] * m[0][1] >> 16 ) )
            + ( ( ( v[1] ^ m[1][1] ) & 0x8000000 ) != 0 ? -(int) ( (long) -v[1] * m[1][1] >> 16 )
                : (int) ( (long) v[1] * m[1][1] >> 16 ) ) + ( ( ( v[2] ^ m[2][1] ) & 0x8000000 ) != 0 ? -(int) ( (long) -v[2] * m[2][1] >> 16 )
            : (int) ( (long) v[2] * m[2][1] >> 16 ) );
        out[2] = ( ( ( v[0] ^ m[0][2] ) & 0x8000000 ) != 0 ? -(int) ( (long) -v[0] * m[0][2] >> 16 )
            : (int) ( (long) v[0] * m[0][2] >> 16 ) )
            + ( ( ( v[1] ^ m[1][2] ) & 0x8000000 ) != 0 ? -(int) ( (long) -v[1] * m[1][2] >> 16 )
                : (int) ( (long) v[1] * m[1][2] >> 16 ) ) + ( ( ( v[2] ^ m[2][2] ) & 0x8000000 ) != 0 ? -(int) ( (long) -v[2] * m[2][2] >> 16 )
            : (int) ( (long) v[2] * m[2][2] >> 16 ) );
    }

    /**
     * Treats v as (x, y, z, 1): the fourth row m[12..15] is added as translation, and out[3] is
     * the homogeneous w. v needs three entries and out needs four. Example: an identity matrix
     * with m[12] = 5.0 shifts x by 5.0.
     */
    private static void multiplyVectorRow( int[] out, int[] v, int[] m )
    {
        out[0] = ( ( ( v[0] ^ m[0] ) & 0x8000000 ) != 0 ? -(int) ( (long) -v[0] * m[0] >> 16 )
            : (int) ( (long) v[0] * m[0] >> 16 ) )
            + ( ( ( v[1] ^ m[4] ) & 0x8000000 ) != 0 ? -(int) ( (long) -v[1] * m[4] >> 16 )
                : (int) ( (long) v[1] * m[4] >> 16 ) ) + ( ( ( v[2] ^ m[8] ) & 0x8000000 ) != 0 ? -(int) ( (long) -v[2] * m[8] >> 16 )
            : (int) ( (long) v[2] * m[8] >> 16 ) ) + m[12];
        out[1] = ( ( ( v[0] ^ m[1] ) & 0x8000000 ) != 0 ? -(int) ( (long) -v[0] * m[1] >> 16 )
            : (int) ( (long) v[0] * m[1] >> 16 ) )
            + ( ( ( v[1] ^ m[5] ) & 0x8000000 ) != 0 ? -(int) ( (long) -v[1] * m[5] >> 16 )
                : (int) ( (long) v[1] * m[5] >> 16 ) ) + ( ( ( v[2] ^ m[9] ) & 0x8000000 ) != 0 ? -(int) ( (long) -v[2] * m[9] >> 16 )
            : (int) ( (long) v[2] * m[9] >> 16 ) ) + m[13];
        out[2] = ( ( ( v[0] ^ m[2] ) & 0x8000000 ) != 0 ? -(int) ( (long) -v[0] * m[2] >> 16 )
            : (int) ( (long) v[0] * m[2] >> 16 ) )
            + ( ( ( v[1] ^ m[6] ) & 0x8000000 ) != 0 ? -(int) ( (long) -v[1] * m[6] >> 16 )
                : (int) ( (long) v[1] * m[6] >> 16 ) ) + ( ( ( v[2] ^ m[10] ) & 0x8000000 ) != 0 ? -(int) ( (long) -v[2] * m[10] >> 16 )
            : (int) ( (long) v[2] * m[10] >> 16 ) ) + m[14];
        out[3] = ( ( ( v[0] ^ m[3] ) & 0x8000000 ) != 0 ? -(int) ( (long) -v[0] * m[3] >> 16 )
            : (int) ( (long) v[0] * m[3] >> 16 ) )
            + ( ( ( v[1] ^ m[7] ) & 0x8000000 ) != 0 ? -(int) ( (long) -v[1] * m[7] >> 16 )
                : (int) ( (long) v[1] * m[7] >> 16 ) ) + ( ( ( v[2] ^ m[11] ) & 0x8000000 ) != 0 ? -(int) ( (long) -v[2] * m[11] >> 16 )
            : (int) ( (long) v[2] * m[11] >> 16 ) ) + m[15];
    }

    /**
     * Computes out = left × right (row by column), with each term a 16.16 product; for example,
     * 2.0·1.5 gives 131072·98304>>16 = 196608 = 3.0. out must not be left or right: entries stored
     * early in a row would otherwise be read back as inputs for later entries.
     */
    private static void multiplyMatrix( int[][] out, int[][] left, int[][] right )
    {
        for ( int row = 0; row < 4; row++ )
        {
            out[row][0] = ( ( ( left[row][0] ^ right[0][0] ) & 0x8000000 ) != 0 ? -(int) ( (long) -left[row][0] * right[0][0] >> 16 )
                : (int) ( (long) left[row][0] * right[0][0] >> 16 ) )
                + ( ( ( left[row][1] ^ right[1][0] ) & 0x8000000 ) != 0 ? -(int) ( (long) -left[row][1] * right[1][0] >> 16 )
                    : (int) ( (long) left[row][1] * right[1][0] >> 16 ) )
                + ( ( ( left[row][2] ^ right[2][0] ) & 0x8000000 ) != 0 ? -(int) ( (long) -left[row][2] * right[2][0] >> 16 )
                    : (int) ( (long) left[row][2] * right[2][0] >> 16 ) ) + ( ( ( left[row][3] ^ right[3][0] ) & 0x8000000 ) != 0 ? -(int) ( (long) -left[row][3] * right[3][0] >> 16 )
                : (int) ( (long) left[row][3] * right[3][0] >> 16 ) );
            out[row][1] = ( ( ( left[row][0] ^ right[0][1] ) & 0x8000000 ) != 0 ? -(int) ( (long) -left[row][0] * right[0][1] >> 16 )
                : (int) ( (long) left[row][0] * right[0][1] >> 16 ) )
                + ( ( ( left[row][1] ^ right[1][1] ) & 0x8000000 ) != 0 ? -(int) ( (long) -left[row][1] * right[1][1] >> 16 )
                    : (int) ( (long) left[row][1] * right[1][1] >> 16 ) )
                + ( ( ( left[row][2] ^ right[2][1] ) & 0x8000000 ) != 0 ? -(int) ( (long) -left[row][2] * right[2][1] >> 16 )
                    : (int) ( (long) left[row][2] * right[2][1] >> 16 ) ) + ( ( ( left[row][3] ^ right[3][1] ) & 0x8000000 ) != 0 ? -(int) ( (long) -left[row][3] * right[3][1] >> 16 )
                : (int) ( (long) left[row][3] * right[3][1] >> 16 ) );
            out[row][2] = ( ( ( left[row][0] ^ right[0][2] ) & 0x8000000 ) != 0 ? -(int) ( (long) -left[row][0] * right[0][2] >> 16 )
                : (int) ( (long) left[row][0] * right[0][2] >> 16 ) )
                + ( ( ( left[row][1] ^ right[1][2] ) & 0x8000000 ) != 0 ? -(int) ( (long) -left[row][1] * right[1][2] >> 16 )
                    : (int) ( (long) left[row][1] * right[1][2] >> 16 ) )
                + ( ( ( left[row][2] ^ right[2][2] ) & 0x8000000 ) != 0 ? -(int) ( (long) -left[row][2] * right[2][2] >> 16 )
                    : (int) ( (long) left[row][2] * right[2][2] >> 16 ) ) + ( ( ( left[row][3] ^ right[3][2] ) & 0x8000000 ) != 0 ? -(int) ( (long) -left[row][3] * right[3][2] >> 16 )
                : (int) ( (long) left[row][3] * right[3][2] >> 16 ) );
            out[row][3] = ( ( ( left[row][0] ^ right[0][3] ) & 0x8000000 ) != 0 ? -(int) ( (long) -left[row][0] * right[0][3] >> 16 )
                : (int) ( (long) left[row][0] * right[0][3] >> 16 ) )
                + ( ( ( left[row][1] ^ right[1][3] ) & 0x8000000 ) != 0 ? -(int) ( (long) -left[row][1] * right[1][3] >> 16 )
                    : (int) ( (long) left[row][1] * right[1][3] >> 16 ) )
                + ( ( ( left[row][2] ^ right[2][3] ) & 0x8000000 ) != 0 ? -(int) ( (long) -left[row][2] * right[2][3] >> 16 )
                    : (int) ( (long) left[row][2] * right[2][3] >> 16 ) ) + ( ( ( left[row][3] ^ right[3][3] ) & 0x8000000 ) != 0 ? -(int) ( (long) -left[row][3] * right[3][3] >> 16 )
                : (int) ( (long) left[row][3] * right[3][3] >> 16 ) );
        }
    }

    /**
     * A null m means no model transform. flatten runs on both paths, so flatMatrix always matches
     * combinedMatrix afterwards.
     */
    private static void updateMatrix( int[][] m )
    {
        if ( m == null )
        {
            copyMatrix4( combinedMatrix, viewProjection );
            // Only the null path resets the clip plane to the camera plane; with a model matrix,
            // clipPlane keeps its current value.
            clipPlane.planeNormal = cameraPlane.planeNormal;
            clipPlane.bias = cameraPlane.bias;
        }
        else
            multiplyMatrix( combinedMatrix, m, viewProjection );

        flatten( flatMatrix, combinedMatrix );
    }

    /**
     * Must run before drawing and again whenever the view or projection changes. The viewing
     * direction is the third column of view, where buildFrame stores zAxis, so cameraPlane faces
     * along the frame's z axis.
     */
    public static void lookAt( int[][] view, int[][] projection, int[] position )
    {
        multiplyMatrix( viewProjection, view, projection );
        cameraDirection[0] = view[0][2];
        cameraDirection[1] = view[1][2];
        cameraDirection[2] = view[2][2];
        cameraPosition[0] = position[0];
        cameraPosition[1] = position[1];
        cameraPosition[2] = position[2];
        // setPlane receives the static copies cameraPosition and cameraDirection rather than the
        // caller's arrays, so later edits to position or view do not reach the plane.
        cameraPlane.setPlane( cameraPosition, cameraDirection );
        // After this, combinedMatrix equals viewProjection and clipPlane matches cameraPlane, so
        // drawing right away uses no model matrix.
        updateMatrix( null );
    }

    /**
     * Worked example: width 240 gives halfWidth 120, and x = 10 gives offsetX 655360 (10.0). An
     * odd width drops the half pixel: 241 also gives 120.
     */
    public static void setViewport( int x, int y, int width, int height )
    {
        screenWidth = width;
        screenHeight = height;
        halfWidth = screenWidth >> 1;
        halfHeight = screenHeight >> 1;
        offsetX = x < 0 ? -( -x << 16 ) : x << 16;
        offsetY = y < 0 ? -( -y << 16 ) : y << 16;
    }

    /**
     * The axes go into columns 0 to 2, and row 3 holds −axis·position, so p·m gives
     * ((p−position)·xAxis, (p−position)·yAxis, (p−position)·zAxis). Example: position (0, 0, 5.0)
     * and zAxis (0, 0, ONE) give m[3][2] = −5.0, so a point at z = 5.0 gets view z 0.
     */
    public static void buildFrame( int[][] m, int[] position, int[] xAxis, int[] yAxis, int[] zAxis )
    {
        m[0][0] = xAxis[0];
        m[1][0] = xAxis[1];
        m[2][0] = xAxis[2];
        m[0][1] = yAxis[0];
        m[1][1] = yAxis[1];
        m[2][1] = yAxis[2];
        m[0][2] = zAxis[0];
        m[1][2] = zAxis[1];
        m[2][2] = zAxis[2];
        m[3][0] = -( ( ( ( xAxis[0] ^ position[0] ) & 0x8000000 ) != 0 ? -(int) ( (long) -xAxis[0] * position[0] >> 16 )
            : (int) ( (long) xAxis[0] * position[0] >> 16 ) )
            + ( ( ( xAxis[1] ^ position[1] ) & 0x8000000 ) != 0 ? -(int) ( (long) -xAxis[1] * position[1] >> 16 )
                : (int) ( (long) xAxis[1] * position[1] >> 16 ) ) + ( ( ( xAxis[2] ^ position[2] ) & 0x8000000 ) != 0 ? -(int) ( (long) -xAxis[2] * position[2] >> 16 )
            : (int) ( (long) xAxis[2] * position[2] >> 16 ) ) );
        m[3][1] = -( ( ( ( yAxis[0] ^ position[0] ) & 0x8000000 ) != 0 ? -(int) ( (long) -yAxis[0] * position[0] >> 16 )
            : (int) ( (long) yAxis[0] * position[0] >> 16 ) )
            + ( ( ( yAxis[1] ^ position[1] ) & 0x8000000 ) != 0 ? -(int) ( (long) -yAxis[1] * position[1] >> 16 )
                : (int) ( (long) yAxis[1] * position[1] >> 16 ) ) + ( ( ( yAxis[2] ^ position[2] ) & 0x8000000 ) != 0 ? -(int) ( (long) -yAxis[2] * position[2] >> 16 )
            : (int) ( (long) yAxis[2] * position[2] >> 16 ) ) );
        m[3][2] = -( ( ( ( zAxis[0] ^ position[0] ) & 0x8000000 ) != 0 ? -(int) ( (long) -zAxis[0] * position[0] >> 16 )
            : (int) ( (long) zAxis[0] * position[0] >> 16 ) )
            + ( ( ( zAxis[1] ^ position[1] ) & 0x8000000 ) != 0 ? -(int) ( (long) -zAxis[1] * position[1] >> 16 )
                : (int) ( (long) zAxis[1] * position[1] >> 16 ) ) + ( ( ( zAxis[2] ^ position[2] ) & 0x8000000 ) != 0 ? -(int) ( (long) -zAxis[2] * position[2] >> 16 )
            : (int) ( (long) zAxis[2] * position[2] >> 16 ) ) );
        // The last column (0, 0, 0, 1) leaves w at 1.0 for transformed points.
        m[0][3] = 0;
        m[1][3] = 0;
        m[2][3] = 0;
        m[3][3] = 65536;
    }

    /**
     * near, far and aspect are 16.16 values; fov uses the 16777216-per-turn angle units, and
     * fov*32768>>16 halves it. The long divisions throw ArithmeticException when the sine of half
     * the fov, aspect, or far−near is zero.
     */
    public static void buildProjection( int[][] m, int near, int far, int fov, int aspect )
    {
        // cotangent of half the field of view
        int cot = (int) ( ( (long) alaskaJingle.sin( (int) ( fov * 32768L >> 16 ) + 4194304 ) << 16 )
            / alaskaJingle.sin( (int) ( fov * 32768L >> 16 ) ) );
        // Divides by aspect; for example, cot 1.0 with aspect 1.5 (98304) gives 43690.
        int scaleX = (int) ( ( (long) cot << 16 ) / aspect );
        // depth = far/(far−near) in 16.16.
        int depth = (int) ( ( (long) far << 16 ) / ( far - near ) );
        m[0][0] = scaleX;
        m[0][1] = 0;
        m[0][2] = 0;
        m[0][3] = 0;
        m[1][0] = 0;
        m[1][1] = cot;
        m[1][2] = 0;
        m[1][3] = 0;
        m[2][0] = 0;
        m[2][1] = 0;
        m[2][2] = depth;
        // m[2][3] = ONE together with m[3][3] = 0 makes w equal to view z, so projectVertex's
        // divide by w is the perspective divide.
        m[2][3] = 65536;
        m[3][0] = 0;
        m[3][1] = 0;
        // m[3][2] = −depth·near, so z' = depth·(z−near), which becomes 0 at near and 1.0 at far
        // after dividing by w = z. Example: near 1.0 and far 101.0 give depth ≈ 1.01, and z = 101
        // gives 1.01·100/101 = 1.0.
        m[3][2] = -( ( ( depth ^ near ) & 0x8000000 ) != 0 ? -(int) ( (long) -depth * near >> 16 )
            : (int) ( (long) depth * near >> 16 ) );
        m[3][3] = 0;
    }

    /**
     * Reads flatMatrix, so updateMatrix must have run. The long division throws when w is 0.
     */
    public static boolean projectVertex( int[] out, int[] v )
    {
        multiplyVectorRow( out, v, flatMatrix );
        // 2^32/w is 1/w in 16.16; for example, w = 2.0 (131072) gives 32768 = 0.5.
        int invW = (int) ( 0x100000000L / out[3] );
        // x·(−invW) + 1.0 maps normalized +1 to 0 and −1 to 2.0. Multiplying by halfWidth then
        // spans 0 to the width in 16.16; normalized 0 lands at 120.0 on a 240-wide screen. Because
        // halfWidth is a plain integer the result stays 16.16, and it overflows beyond roughly
        // ±32767 pixels.
        out[0] = ( ( ( out[0] ^ -invW ) & 0x8000000 ) != 0 ? -(int) ( (long) -out[0] * -invW >> 16 )
            : (int) ( (long) out[0] * -invW >> 16 ) )
            + 0x10000;
        out[0] = out[0] * halfWidth + offsetX;
        // Same mapping for y, so normalized +1 goes to the top row.
        out[1] = ( ( ( out[1] ^ -invW ) & 0x8000000 ) != 0 ? -(int) ( (long) -out[1] * -invW >> 16 )
            : (int) ( (long) out[1] * -invW >> 16 ) )
            + 0x10000;
        out[1] = out[1] * halfHeight + offsetY;
        // Depth is z·invW without negation; out[3] then keeps invW for the caller.
        out[2] = ( ( out[2] ^ invW ) & 0x8000000 ) != 0 ? -(int) ( (long) -out[2] * invW >> 16 )
            : (int) ( (long) out[2] * invW >> 16 );
        out[3] = invW;
        // Negative depth means, with a buildProjection matrix, a point closer than near.
        if ( out[2] < 0 )
            return false;

        return true;
    }

    /**
     * Returns 0 when nothing remains and 2 otherwise, with the projected endpoints in out[0] and
     * out[1].
     */
    private static int clipLine( int[][] out, int[] from, int[] to )
    {
        planeDistances[0] = clipPlane.signedDistance( from );
        planeDistances[1] = clipPlane.signedDistance( to );
        int clippedCount = 0;
        for ( int k = 0; k < 2; k++ )
            if ( planeDistances[k] < ONE )
                clippedCount++;

        switch ( clippedCount )
        {
            // Both endpoints are below the threshold, so nothing is drawn.
            case 2:
                return 0;

            case 0:
                projectVertex( out[0], from );
                projectVertex( out[1], to );
                return 2;

            case 1:
                // Works on copies so that moving the cut endpoint leaves from and to untouched.
                for ( int k = 0; k < 3; k++ )
                {
                    clipVertices[0][k] = from[k];
                    clipVertices[1][k] = to[k];
                }

                for ( int k = 0; k < 2; k++ )
                {
                    // Exactly one k passes, so the body runs once. out[0] is always the inside
                    // endpoint, so the segment may come back reversed relative to from→to.
                    if ( planeDistances[k] >= ONE )
                    {
                        int inside = k;
                        int outside = 1 - inside;
                        edgeA[0] = clipVertices[outside][0] - clipVertices[inside][0];
                        edgeA[1] = clipVertices[outside][1] - clipVertices[inside][1];
                        edgeA[2] = clipVertices[outside][2] - clipVertices[inside][2];
                        capePetrel.normalize( edgeA, edgeA );
                        // t is the rayParameter result for the ray from the inside vertex along
                        // edgeA, less ONE. The outside vertex is then replaced by inside +
                        // edgeA·t.
                        int t = clipPlane.rayParameter( clipVertices[inside], edgeA ) - ONE;
                        clipVertices[outside][0] = clipVertices[inside][0] + ( ( ( edgeA[0] ^ t ) & 0x8000000 ) != 0 ? -(int) ( (long) -edgeA[0] * t >> 16 )
                            : (int) ( (long) edgeA[0] * t >> 16 ) );
                        clipVertices[outside][1] = clipVertices[inside][1] + ( ( ( edgeA[1] ^ t ) & 0x8000000 ) != 0 ? -(int) ( (long) -edgeA[1] * t >> 16 )
                            : (int) ( (long) edgeA[1] * t >> 16 ) );
                        clipVertices[outside][2] = clipVertices[inside][2] + ( ( ( edgeA[2] ^ t ) & 0x8000000 ) != 0 ? -(int) ( (long) -edgeA[2] * t >> 16 )
                            : (int) ( (long) edgeA[2] * t >> 16 ) );
                        projectVertex( out[0], clipVertices[inside] );
                        projectVertex( out[1], clipVertices[outside] );
                    }
                }
                return 2;
        }

        return 0;
    }

    /**
     * Returns 0, 3 or 4, with the points in projected. Both cut cases keep the cyclic order of v0,
     * v1, v2, so the winding is preserved.
     */
    private static int clipTriangle( int[] v0, int[] v1, int[] v2 )
    {
        planeDistances[0] = clipPlane.signedDistance( v0 );
        planeDistances[1] = clipPlane.signedDistance( v1 );
        planeDistances[2] = clipPlane.signedDistance( v2 );
        int clippedCount = 0;
        for ( int k = 0; k < 3; k++ )
            if ( planeDistances[k] < ONE )
                clippedCount++;

        switch ( clippedCount )
        {
            case 0:
                projectVertex( projected[0], v0 );
                projectVertex( projected[1], v1 );
                projectVertex( projected[2], v2 );
                return 3;

            case 1:
                for ( int k = 0; k < 3; k++ )
                {
                    clipVertices[0][k] = v0[k];
                    clipVertices[1][k] = v1[k];
                    clipVertices[2][k] = v2[k];
                }

                // one vertex is cut off: the remaining quad is split into two triangles
                for ( int k = 0; k < 3; k++ )
                {
                    if ( planeDistances[k] < ONE )
                    {
                        // first is the cut vertex; next and last follow it cyclically (k = 2 gives
                        // next 0 and last 1).
                        int first = k;
                        int next = ( k + 1 ) % 3;
                        int last = ( first + 2 ) % 3;
                        edgeA[0] = clipVertices[next][0] - clipVertices[first][0];
                        edgeA[1] = clipVertices[next][1] - clipVertices[first][1];
                        edgeA[2] = clipVertices[next][2] - clipVertices[first][2];
                        edgeB[0] = clipVertices[last][0] - clipVertices[first][0];
                        edgeB[1] = clipVertices[last][1] - clipVertices[first][1];
                        edgeB[2] = clipVertices[last][2] - clipVertices[first][2];
                        capePetrel.normalize( edgeA, edgeA );
                        capePetrel.normalize( edgeB, edgeB );
                        // This case adds ONE to the ray parameter, where the two-vertex case and
                        // clipLine subtract it. The cut points go into edgeA and edgeB.
                        int tA = clipPlane.rayParameter( clipVertices[first], edgeA ) + ONE;
                        int tB = clipPlane.rayParameter( clipVertices[first], edgeB ) + ONE;
                        edgeA[0] = clipVertices[first][0] + ( ( ( edgeA[0] ^ tA ) & 0x8000000 ) != 0 ? -(int) ( (long) -edgeA[0] * tA >> 16 )
                            : (int) ( (long) edgeA[0] * tA >> 16 ) );
                        edgeA[1] = clipVertices[first][1] + ( ( ( edgeA[1] ^ tA ) & 0x8000000 ) != 0 ? -(int) ( (long) -edgeA[1] * tA >> 16 )
                            : (int) ( (long) edgeA[1] * tA >> 16 ) );
                        edgeA[2] = clipVertices[first][2] + ( ( ( edgeA[2] ^ tA ) & 0x8000000 ) != 0 ? -(int) ( (long) -edgeA[2] * tA >> 16 )
                            : (int) ( (long) edgeA[2] * tA >> 16 ) );
                        edgeB[0] = clipVertices[first][0] + ( ( ( edgeB[0] ^ tB ) & 0x8000000 ) != 0 ? -(int) ( (long) -edgeB[0] * tB >> 16 )
                            : (int) ( (long) edgeB[0] * tB >> 16 ) );
                        edgeB[1] = clipVertices[first][1] + ( ( ( edgeB[1] ^ tB ) & 0x8000000 ) != 0 ? -(int) ( (long) -edgeB[1] * tB >> 16 )
                            : (int) ( (long) edgeB[1] * tB >> 16 ) );
                        edgeB[2] = clipVertices[first][2] + ( ( ( edgeB[2] ^ tB ) & 0x8000000 ) != 0 ? -(int) ( (long) -edgeB[2] * tB >> 16 )
                            : (int) ( (long) edgeB[2] * tB >> 16 ) );
                        // The order is cut point on first→next, next, last, then cut point on
                        // first→last.
                        projectVertex( projected[0], edgeA );
                        projectVertex( projected[1], clipVertices[next] );
                        projectVertex( projected[2], clipVertices[last] );
                        projectVertex( projected[3], edgeB );

                        // drawFaces draws 0-1-2 and 3-0-2 from these four points, which together
                        // cover the quad.
                        return 4;
                    }
                }

            // Reached only through its own label, because the case-1 loop always returns: exactly
            // one distance is below ONE there.
            case 2:
                for ( int k = 0; k < 3; k++ )
                {
                    clipVertices[0][k] = v0[k];
                    clipVertices[1][k] = v1[k];
                    clipVertices[2][k] = v2[k];
                }

                for ( int k = 0; k < 3; k++ )
                {
                    // The only inside vertex becomes first, and next and last are pulled toward it
                    // along their edges.
                    if ( planeDistances[k] >= ONE )
                    {
                        int first = k;
                        int next = ( k + 1 ) % 3;
                        int last = ( first + 2 ) % 3;
                        edgeA[0] = clipVertices[next][0] - clipVertices[first][0];
                        edgeA[1] = clipVertices[next][1] - clipVertices[first][1];
                        edgeA[2] = clipVertices[next][2] - clipVertices[first][2];
                        edgeB[0] = clipVertices[last][0] - clipVertices[first][0];
                        edgeB[1] = clipVertices[last][1] - clipVertices[first][1];
                        edgeB[2] = clipVertices[last][2] - clipVertices[first][2];
                        capePetrel.normalize( edgeA, edgeA );
                        capePetrel.normalize( edgeB, edgeB );
                        int tA = clipPlane.rayParameter( clipVertices[first], edgeA ) - ONE;
                        int tB = clipPlane.rayParameter( clipVertices[first], edgeB ) - ONE;
                        clipVertices[next][0] = clipVertices[first][0] + ( ( ( edgeA[0] ^ tA ) & 0x8000000 ) != 0 ? -(int) ( (long) -edgeA[0] * tA >> 16 )
                            : (int) ( (long) edgeA[0] * tA >> 16 ) );
                        clipVertices[next][1] = clipVertices[first][1] + ( ( ( edgeA[1] ^ tA ) & 0x8000000 ) != 0 ? -(int) ( (long) -edgeA[1] * tA >> 16 )
                            : (int) ( (long) edgeA[1] * tA >> 16 ) );
                        clipVertices[next][2] = clipVertices[first][2] + ( ( ( edgeA[2] ^ tA ) & 0x8000000 ) != 0 ? -(int) ( (long) -edgeA[2] * tA >> 16 )
                            : (int) ( (long) edgeA[2] * tA >> 16 ) );
                        clipVertices[last][0] = clipVertices[first][0] + ( ( ( edgeB[0] ^ tB ) & 0x8000000 ) != 0 ? -(int) ( (long) -edgeB[0] * tB >> 16 )
                            : (int) ( (long) edgeB[0] * tB >> 16 ) );
                        clipVertices[last][1] = clipVertices[first][1] + ( ( ( edgeB[1] ^ tB ) & 0x8000000 ) != 0 ? -(int) ( (long) -edgeB[1] * tB >> 16 )
                            : (int) ( (long) edgeB[1] * tB >> 16 ) );
                        clipVertices[last][2] = clipVertices[first][2] + ( ( ( edgeB[2] ^ tB ) & 0x8000000 ) != 0 ? -(int) ( (long) -edgeB[2] * tB >> 16 )
                            : (int) ( (long) edgeB[2] * tB >> 16 ) );
                        projectVertex( projected[0], clipVertices[first] );
                        projectVertex( projected[1], clipVertices[next] );
                        projectVertex( projected[2], clipVertices[last] );
                        return 3;
                    }
                }
            // All three vertices are cut, so the method returns 0.
            case 3:
                break;
        }

        return 0;
    }

    /**
     * The test uses 0 to screenWidth and 0 to screenHeight and ignores offsetX and offsetY. A
     * segment with both ends outside is skipped even if it crosses the screen; for example, (−10,
     * 5)→(300, 5) on a 240-wide screen is not drawn.
     */
    public static void drawClippedLine( Graphics g, int x1, int y1, int x2, int y2 )
    {
        if ( ( x1 >= 0 && x1 < screenWidth && y1 >= 0 && y1 < screenHeight ) || ( x2 >= 0 && x2 < screenWidth && y2 >= 0 && y2 < screenHeight ) )
            g.drawLine( x1, y1, x2, y2 );
    }

    /**
     * Same corner test as drawClippedLine, applied to three points before calling
     * retriever.fillTriangle.
     */
    private static void drawTriangleIfVisible( Graphics g, int x1, int y1, int x2, int y2, int x3, int y3 )
    {
        if ( ( x1 >= 0 && x1 < screenWidth && y1 >= 0 && y1 < screenHeight ) || ( x2 >= 0 && x2 < screenWidth && y2 >= 0 && y2 < screenHeight )
            || ( x3 >= 0 && x3 < screenWidth && y3 >= 0 && y3 < screenHeight ) )
            retriever.fillTriangle( g, x1, y1, x2, y2, x3, y3 );
    }

    /**
     * indices form one polyline, so n indices give n−1 segments and fewer than two draw nothing.
     * Unlike drawFaces, these indices are not clamped.
     */
    public static void drawWireframe( Graphics g, int[][] vertices, short[] indices )
    {
        for ( int k = 1; k < indices.length; k++ )
        {
            if ( clipLine( projected, vertices[indices[k - 1]], vertices[indices[k]] ) == 2 )
            {
                // −(−v>>16) truncates toward zero: −1.5 (−98304) becomes −1, where >>16 alone
                // would give −2.
                drawClippedLine( g, projected[0][0] < 0 ? -( -projected[0][0] >> 16 ) : projected[0][0] >> 16,
                    projected[0][1] < 0 ? -( -projected[0][1] >> 16 ) : projected[0][1] >> 16,
                    projected[1][0] < 0 ? -( -projected[1][0] >> 16 ) : projected[1][0] >> 16,
                    projected[1][1] < 0 ? -( -projected[1][1] >> 16 ) : projected[1][1] >> 16 );
                // A second copy one pixel to the left makes lines two pixels wide; each copy
                // passes the visibility test on its own.
                drawClippedLine( g, ( projected[0][0] < 0 ? -( -projected[0][0] >> 16 ) : projected[0][0] >> 16 ) - 1,
                    projected[0][1] < 0 ? -( -projected[0][1] >> 16 ) : projected[0][1] >> 16,
                    ( projected[1][0] < 0 ? -( -projected[1][0] >> 16 ) : projected[1][0] >> 16 ) - 1,
                    projected[1][1] < 0 ? -( -projected[1][1] >> 16 ) : projected[1][1] >> 16 );
            }
        }
    }

    /**
     * Reads indices in triples, so the length must be a multiple of 3; otherwise the last group
     * reads past the end and throws.
     */
    public static void drawFaces( Graphics g, int[][] vertices, short[] indices )
    {
        for ( int k = 0; k < indices.length; k += 3 )
        {
            // Indices are clamped into the vertex range; with 10 vertices, 12 becomes 9 and −1
            // becomes 0.
            int first = indices[k + 0] < 0 ? 0 : indices[k + 0] > vertices.length - 1 ? vertices.length - 1 : indices[k + 0];
            int second = indices[k + 1] < 0 ? 0 : indices[k + 1] > vertices.length - 1 ? vertices.length - 1 : indices[k + 1];
            int third = indices[k + 2] < 0 ? 0 : indices[k + 2] > vertices.length - 1 ? vertices.length - 1 : indices[k + 2];
            int count;
            // A count of 0 skips the face; 3 and 4 both draw the 0-1-2 triangle first.
            if ( ( count = clipTriangle( vertices[first], vertices[second], vertices[third] ) ) >= 3 )
            {
                drawTriangleIfVisible( g, projected[0][0] < 0 ? -( -projected[0][0] >> 16 ) : projected[0][0] >> 16,
                    projected[0][1] < 0 ? -( -projected[0][1] >> 16 ) : projected[0][1] >> 16, projected[1][0] < 0 ? -( -projected[1][0] >> 16 ) : projected[1][0] >> 16,
                    projected[1][1] < 0 ? -( -projected[1][1] >> 16 ) : projected[1][1] >> 16, projected[2][0] < 0 ? -( -projected[2][0] >> 16 ) : projected[2][0] >> 16,
                    projected[2][1] < 0 ? -( -projected[2][1] >> 16 ) : projected[2][1] >> 16 );

                if ( count == 4 )
                    drawTriangleIfVisible( g, projected[3][0] < 0 ? -( -projected[3][0] >> 16 ) : projected[3][0] >> 16,
                        projected[3][1] < 0 ? -( -projected[3][1] >> 16 ) : projected[3][1] >> 16, projected[0][0] < 0 ? -( -projected[0][0] >> 16 ) : projected[0][0] >> 16,
                        projected[0][1] < 0 ? -( -projected[0][1] >> 16 ) : projected[0][1] >> 16, projected[2][0] < 0 ? -( -projected[2][0] >> 16 ) : projected[2][0] >> 16,
                        projected[2][1] < 0 ? -( -projected[2][1] >> 16 ) : projected[2][1] >> 16 );
            }
        }
    }
}
