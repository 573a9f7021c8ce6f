package ex;

import javax.microedition.lcdui.Graphics;

public final class BallScene extends BaseScreen implements ScreenListener {
   public static GameState gameState;
   public static boolean flatShade = false;
   private static SpriteImage[] ballSprites = new SpriteImage[8];
   private static SpriteImage centerBanner;
   public static int counter;
   public static Camera camera;
   public static Button infoButton;
   public static boolean finished;
   public static int count2;
   private static int[][] currentFrame;
   private static int[] projected;
   private static final int[] angleTable;
   private static int[][] lineBuffer;
   private static final int[][] edges;
   private static int[][] projectedAxes;
   private static int[][] cameraBuffer;
   private static int[] segmentWeights;
   public static int[] projX;
   public static int[] projY;
   public static int[][] faceRotations;
   private static int[] tmpVec;
   private static int[] normal;
   private static int[] tmpAngles;
   public static final int[] rotationBasis;
   public int[] rotated = new int[3];
   public int[] transformed = new int[3];
   public int[] delta = new int[3];
   public static final int[] axisA;
   public static final int[] axisB;
   private static int[] projected2;


   // Draws the polyline through points[from..to); a segment is drawn only when both ends lie in front of the viewer,
   // with a thicker outline in outlineColor under the line in lineColor.
   private static void drawOutlinedSegments(Graphics g, int[][] points, int from, int to, int lineColor, int outlineColor) {
      int cur = 0;
      // The end index is clamped into [from, points.length] and the start into [0, to-1], so
      // out-of-range arguments never index past the array.
      to = to < from?from:(to > points.length?points.length:to);
      int index;
      index = from = from < 0?0:(from > to - 1?to - 1:from);

      while(index < to) {
         Render3d.project(cameraBuffer[cur], points[index]);
         segmentWeights[cur] = Render3d.view.depth(points[index]);
         // The previous slot holds a projected point only after the first pass (index > from). A
         // segment is drawn only when both end depths exceed Render3d.ONE, which skips segments
         // with an end behind or at the viewer.
         if(index > from && segmentWeights[cur] > Render3d.ONE && segmentWeights[1 - cur] > Render3d.ONE) {
            int dx = cameraBuffer[cur][0] - cameraBuffer[1 - cur][0] < 0?-(cameraBuffer[cur][0] - cameraBuffer[1 - cur][0]):cameraBuffer[cur][0] - cameraBuffer[1 - cur][0];
            int dy = cameraBuffer[cur][1] - cameraBuffer[1 - cur][1] < 0?-(cameraBuffer[cur][1] - cameraBuffer[1 - cur][1]):cameraBuffer[cur][1] - cameraBuffer[1 - cur][1];
            GraphicsUtil.setColor(g, outlineColor);
            int ratio;
            int offset;
            // The outline is two copies of the segment shifted by ±offset along x when the segment
            // is wider than tall, and along y otherwise. The offset is half the slope ratio,
            // clamped to 1..2. For dx=10, dy=2: 10/2=5, 5>>1=2, offset 2. A purely horizontal
            // (dy=0) or vertical (dx=0) segment gets no outline copies, only the main line.
            if(dx > dy) {
               if(dy > 0) {
                  ratio = dx / dy;
                  ratio >>= 1;
                  offset = ratio < 1?1:(ratio > 2?2:ratio);
                  // Each coordinate is 16.16 fixed point converted to pixels with the sign handled
                  // apart, so negative values truncate towards zero instead of flooring.
                  Render3d.drawLine(g, (cameraBuffer[cur][0] < 0?-(-cameraBuffer[cur][0] >> 16):cameraBuffer[cur][0] >> 16) - offset, cameraBuffer[cur][1] < 0?-(-cameraBuffer[cur][1] >> 16):cameraBuffer[cur][1] >> 16, (cameraBuffer[1 - cur][0] < 0?-(-cameraBuffer[1 - cur][0] >> 16):cameraBuffer[1 - cur][0] >> 16) - offset, cameraBuffer[1 - cur][1] < 0?-(-cameraBuffer[1 - cur][1] >> 16):cameraBuffer[1 - cur][1] >> 16);
                  Render3d.drawLine(g, (cameraBuffer[cur][0] < 0?-(-cameraBuffer[cur][0] >> 16):cameraBuffer[cur][0] >> 16) + offset, cameraBuffer[cur][1] < 0?-(-cameraBuffer[cur][1] >> 16):cameraBuffer[cur][1] >> 16, (cameraBuffer[1 - cur][0] < 0?-(-cameraBuffer[1 - cur][0] >> 16):cameraBuffer[1 - cur][0] >> 16) + offset, cameraBuffer[1 - cur][1] < 0?-(-cameraBuffer[1 - cur][1] >> 16):cameraBuffer[1 - cur][1] >> 16);
               }
            } else if(dx > 0) {
               ratio = dy / dx;
               ratio >>= 1;
               offset = ratio < 1?1:(ratio > 2?2:ratio);
               Render3d.drawLine(g, cameraBuffer[cur][0] < 0?-(-cameraBuffer[cur][0] >> 16):cameraBuffer[cur][0] >> 16, (cameraBuffer[cur][1] < 0?-(-cameraBuffer[cur][1] >> 16):cameraBuffer[cur][1] >> 16) - offset, cameraBuffer[1 - cur][0] < 0?-(-cameraBuffer[1 - cur][0] >> 16):cameraBuffer[1 - cur][0] >> 16, (cameraBuffer[1 - cur][1] < 0?-(-cameraBuffer[1 - cur][1] >> 16):cameraBuffer[1 - cur][1] >> 16) - offset);
               Render3d.drawLine(g, cameraBuffer[cur][0] < 0?-(-cameraBuffer[cur][0] >> 16):cameraBuffer[cur][0] >> 16, (cameraBuffer[cur][1] < 0?-(-cameraBuffer[cur][1] >> 16):cameraBuffer[cur][1] >> 16) + offset, cameraBuffer[1 - cur][0] < 0?-(-cameraBuffer[1 - cur][0] >> 16):cameraBuffer[1 - cur][0] >> 16, (cameraBuffer[1 - cur][1] < 0?-(-cameraBuffer[1 - cur][1] >> 16):cameraBuffer[1 - cur][1] >> 16) + offset);
            }

            // The main line is drawn last so it lies on top of the outline copies.
            GraphicsUtil.setColor(g, lineColor);
            Render3d.drawLine(g, cameraBuffer[cur][0] < 0?-(-cameraBuffer[cur][0] >> 16):cameraBuffer[cur][0] >> 16, cameraBuffer[cur][1] < 0?-(-cameraBuffer[cur][1] >> 16):cameraBuffer[cur][1] >> 16, cameraBuffer[1 - cur][0] < 0?-(-cameraBuffer[1 - cur][0] >> 16):cameraBuffer[1 - cur][0] >> 16, cameraBuffer[1 - cur][1] < 0?-(-cameraBuffer[1 - cur][1] >> 16):cameraBuffer[1 - cur][1] >> 16);
         }

         // The current point is copied into the other slot and then cur flips, so on the next pass
         // slot 1 - cur holds the previous endpoint and its depth.
         cameraBuffer[1 - cur][0] = cameraBuffer[cur][0];
         cameraBuffer[1 - cur][1] = cameraBuffer[cur][1];
         segmentWeights[1 - cur] = segmentWeights[cur];
         cur = 1 - cur;
         ++index;
      }

   }

   private static void drawSegment(Graphics g, int[] start, int[] end, int lineColor, int outlineColor) {
      lineBuffer[0][0] = start[0];
      lineBuffer[0][1] = start[1];
      lineBuffer[1][0] = end[0];
      lineBuffer[1][1] = end[1];
      // Only x and y are taken from the endpoints; z is forced to 0 so both ends lie in the z=0
      // plane.
      lineBuffer[1][2] = lineBuffer[0][2] = 0;
      drawOutlinedSegments(g, lineBuffer, 0, 2, lineColor, outlineColor);
   }

   // Fills projectedAxes with nine points along a half circle (16.16 fixed point, full turn = 16777216).
   private static void buildProjectionTable() {
      int radius = SceneConfig.arcRadius;
      // 549755813888 / 524288 = 1048576, one sixteenth of a full turn. The nine points k=0..8
      // therefore span angles 0..8388608, half a turn.
      int step = (int)(549755813888L / (long)(8 << 16));
      int offsetY = -SceneConfig.arcOffset;

      for(int k = 0; k <= 8; ++k) {
         // k is turned into 16.16 fixed point, so the product with step below equals k*step.
         int t = k < 0?-(-k << 16):k << 16;
         // Adding 4194304 (a quarter turn) to the sine argument yields the cosine of the angle.
         int unitX = FixedMath.sin(4194304 + (((t ^ step) & 134217728) != 0?-((int)((long)(-t) * (long)step >> 16)):(int)((long)t * (long)step >> 16)));
         // Adding 8388608 (half a turn) to the sine argument yields the negated sine of the angle.
         int unitY = FixedMath.sin(8388608 + (((t ^ step) & 134217728) != 0?-((int)((long)(-t) * (long)step >> 16)):(int)((long)t * (long)step >> 16)));
         projectedAxes[k][0] = (((unitX ^ radius) & 134217728) != 0?-((int)((long)(-unitX) * (long)radius >> 16)):(int)((long)unitX * (long)radius >> 16)) + 0;
         // The arc is scaled by arcRadius and shifted down by arcOffset so it sits under the
         // origin.
         projectedAxes[k][1] = (((unitY ^ radius) & 134217728) != 0?-((int)((long)(-unitY) * (long)radius >> 16)):(int)((long)unitY * (long)radius >> 16)) + offsetY;
         projectedAxes[k][2] = 0;
      }

   }

   private void renderScene2(Graphics g) {
      drawOutlinedSegments(g, edges, 0, edges.length, 14939352, 10344080);
      if(GameState.arcVisible()) {
         drawOutlinedSegments(g, projectedAxes, 0, projectedAxes.length, 14939352, 10344080);
      }

      drawPoint(g, 0, SceneConfig.markerY);
   }

   // Sorts the indices so that the points with the largest z come first.
   private static void sortByDepth(int[] order, int[][] points) {
      int start = 0;
      // Only the first GameState.ballCount entries of order are sorted; later entries keep their
      // place.
      int end = GameState.ballCount - 1;

      while(start < end) {
         int limit = end;
         int first = start;
         // start is reset past the end and lowered to one before the first swap. The loop stops
         // once a pass makes no swap, leaving start at order.length, which is not below end.
         start = order.length;

         for(int j = first; j < limit; ++j) {
            // A strictly smaller z moves later, so equal depths keep their relative order.
            if(points[order[j]][2] < points[order[j + 1]][2]) {
               int swap = order[j];
               order[j] = order[j + 1];
               order[j + 1] = swap;
               if(j < start) {
                  start = j - 1;
                  if(start < 0) {
                     start = 0;
                  }
               } else if(j > end) {
                  end = j + 1;
               }
            }
         }
      }

   }

   public static void applyRotation(int step) {
      for(int face = 0; face < GameState.ballCount; ++face) {
         // Only balls whose bit is set in activeMask are turned.
         if((GameState.activeMask & 1 << face) != 0) {
            int[] spin = GameState.spins[face];
            int angle;
            // Spin components between -16 and 16 count as zero and cause no rotation.
            if(spin[0] <= -16 || spin[0] >= 16) {
               // The first spin component is scaled by 4, times step in 16.16, and negated to give
               // the turn angle.
               angle = 4 * spin[0];
               angle = -((((angle ^ step) & 134217728) != 0?-((int)((long)(-angle) * (long)step >> 16)):(int)((long)angle * (long)step >> 16)));

               // The angle is wrapped into 0..16777216 with a period of 16777217. A large product
               // may take many loop passes.
               while(angle < 0) {
                  angle += 16777217;
               }

               while(angle > 16777216) {
                  angle -= 16777217;
               }

               Render3d.rotate(faceRotations[face], angle);
            }

            if(spin[1] <= -16 || spin[1] >= 16) {
               // The second spin component is scaled by 16, four times the first, before the same
               // product and wrap.
               angle = 16 * spin[1];
               angle = -((((angle ^ step) & 134217728) != 0?-((int)((long)(-angle) * (long)step >> 16)):(int)((long)angle * (long)step >> 16)));

               while(angle < 0) {
                  angle += 16777217;
               }

               while(angle > 16777216) {
                  angle -= 16777217;
               }

               // The direction is normalized first so the cross product below has a length set
               // only by the angle between the direction and rotationBasis.
               VectorMath.normalize(tmpAngles, GameState.directions[face]);
               // axis of the roll: cross product of the direction and rotationBasis
               normal[0] = (((tmpAngles[1] ^ rotationBasis[2]) & 134217728) != 0?-((int)((long)(-tmpAngles[1]) * (long)rotationBasis[2] >> 16)):(int)((long)tmpAngles[1] * (long)rotationBasis[2] >> 16)) - (((tmpAngles[2] ^ rotationBasis[1]) & 134217728) != 0?-((int)((long)(-tmpAngles[2]) * (long)rotationBasis[1] >> 16)):(int)((long)tmpAngles[2] * (long)rotationBasis[1] >> 16));
               normal[1] = (((tmpAngles[2] ^ rotationBasis[0]) & 134217728) != 0?-((int)((long)(-tmpAngles[2]) * (long)rotationBasis[0] >> 16)):(int)((long)tmpAngles[2] * (long)rotationBasis[0] >> 16)) - (((tmpAngles[0] ^ rotationBasis[2]) & 134217728) != 0?-((int)((long)(-tmpAngles[0]) * (long)rotationBasis[2] >> 16)):(int)((long)tmpAngles[0] * (long)rotationBasis[2] >> 16));
               normal[2] = (((tmpAngles[0] ^ rotationBasis[1]) & 134217728) != 0?-((int)((long)(-tmpAngles[0]) * (long)rotationBasis[1] >> 16)):(int)((long)tmpAngles[0] * (long)rotationBasis[1] >> 16)) - (((tmpAngles[1] ^ rotationBasis[0]) & 134217728) != 0?-((int)((long)(-tmpAngles[1]) * (long)rotationBasis[0] >> 16)):(int)((long)tmpAngles[1] * (long)rotationBasis[0] >> 16));
               // The ball rolls about the axis perpendicular to both its direction of travel and
               // rotationBasis.
               Render3d.rotateAround(faceRotations[face], normal, angle);
            }
         }
      }

   }

   private void projectFace(int face) {
      // The rotation vector is expressed in a frame that faces from the camera towards the ball,
      // so the same ball looks different from different viewpoints.
      this.transformVertex(tmpVec, GameState.positions[face], faceRotations[face]);
      int shade = computeShade(tmpVec);
      int bucket;
      // With flatShade set, every ball uses angle bucket 0 and only the shade varies.
      if(flatShade) {
         bucket = 0;
      } else {
         bucket = computeAngleBucket(tmpVec);
      }

      // projX and projY receive the sprite index and overlap kind for this ball, both derived from
      // the same bucket and shade.
      projX[face] = spriteIndex(bucket, shade);
      projY[face] = overlapKind(bucket, shade);
   }

   private static void randomizeFaces() {
      for(int face = 0; face < GameState.ballCount; ++face) {
         // Each component is a random integer from GameState.random(0, 10) in 16.16, and the
         // vector is then normalized to unit length.
         faceRotations[face][0] = 65536 * GameState.random(0, 10);
         faceRotations[face][1] = 65536 * GameState.random(0, 10);
         faceRotations[face][2] = 65536 * GameState.random(0, 10);
         VectorMath.normalize(faceRotations[face], faceRotations[face]);
      }

   }

   // Builds a basis from the camera towards the position and expresses the local vector in it.
   private void transformVertex(int[] out, int[] position, int[] local) {
      // delta is the unit vector from currentFrame[3] to the position; it becomes the third basis
      // axis.
      this.delta[0] = position[0] - currentFrame[3][0];
      this.delta[1] = position[1] - currentFrame[3][1];
      this.delta[2] = position[2] - currentFrame[3][2];
      VectorMath.normalize(this.delta, this.delta);
      // transformed = currentFrame[1] × delta gives the first axis, perpendicular to the frame's
      // row 1 and to delta.
      this.transformed[0] = (((currentFrame[1][1] ^ this.delta[2]) & 134217728) != 0?-((int)((long)(-currentFrame[1][1]) * (long)this.delta[2] >> 16)):(int)((long)currentFrame[1][1] * (long)this.delta[2] >> 16)) - (((currentFrame[1][2] ^ this.delta[1]) & 134217728) != 0?-((int)((long)(-currentFrame[1][2]) * (long)this.delta[1] >> 16)):(int)((long)currentFrame[1][2] * (long)this.delta[1] >> 16));
      this.transformed[1] = (((currentFrame[1][2] ^ this.delta[0]) & 134217728) != 0?-((int)((long)(-currentFrame[1][2]) * (long)this.delta[0] >> 16)):(int)((long)currentFrame[1][2] * (long)this.delta[0] >> 16)) - (((currentFrame[1][0] ^ this.delta[2]) & 134217728) != 0?-((int)((long)(-currentFrame[1][0]) * (long)this.delta[2] >> 16)):(int)((long)currentFrame[1][0] * (long)this.delta[2] >> 16));
      this.transformed[2] = (((currentFrame[1][0] ^ this.delta[1]) & 134217728) != 0?-((int)((long)(-currentFrame[1][0]) * (long)this.delta[1] >> 16)):(int)((long)currentFrame[1][0] * (long)this.delta[1] >> 16)) - (((currentFrame[1][1] ^ this.delta[0]) & 134217728) != 0?-((int)((long)(-currentFrame[1][1]) * (long)this.delta[0] >> 16)):(int)((long)currentFrame[1][1] * (long)this.delta[0] >> 16));
      // rotated = delta × transformed gives the second axis, completing the basis.
      this.rotated[0] = (((this.delta[1] ^ this.transformed[2]) & 134217728) != 0?-((int)((long)(-this.delta[1]) * (long)this.transformed[2] >> 16)):(int)((long)this.delta[1] * (long)this.transformed[2] >> 16)) - (((this.delta[2] ^ this.transformed[1]) & 134217728) != 0?-((int)((long)(-this.delta[2]) * (long)this.transformed[1] >> 16)):(int)((long)this.delta[2] * (long)this.transformed[1] >> 16));
      this.rotated[1] = (((this.delta[2] ^ this.transformed[0]) & 134217728) != 0?-((int)((long)(-this.delta[2]) * (long)this.transformed[0] >> 16)):(int)((long)this.delta[2] * (long)this.transformed[0] >> 16)) - (((this.delta[0] ^ this.transformed[2]) & 134217728) != 0?-((int)((long)(-this.delta[0]) * (long)this.transformed[2] >> 16)):(int)((long)this.delta[0] * (long)this.transformed[2] >> 16));
      this.rotated[2] = (((this.delta[0] ^ this.transformed[1]) & 134217728) != 0?-((int)((long)(-this.delta[0]) * (long)this.transformed[1] >> 16)):(int)((long)this.delta[0] * (long)this.transformed[1] >> 16)) - (((this.delta[1] ^ this.transformed[0]) & 134217728) != 0?-((int)((long)(-this.delta[1]) * (long)this.transformed[0] >> 16)):(int)((long)this.delta[1] * (long)this.transformed[0] >> 16));
      // out is local[0]*transformed + local[1]*rotated + local[2]*delta, each product in 16.16.
      out[0] = (((local[0] ^ this.transformed[0]) & 134217728) != 0?-((int)((long)(-local[0]) * (long)this.transformed[0] >> 16)):(int)((long)local[0] * (long)this.transformed[0] >> 16)) + (((local[1] ^ this.rotated[0]) & 134217728) != 0?-((int)((long)(-local[1]) * (long)this.rotated[0] >> 16)):(int)((long)local[1] * (long)this.rotated[0] >> 16)) + (((local[2] ^ this.delta[0]) & 134217728) != 0?-((int)((long)(-local[2]) * (long)this.delta[0] >> 16)):(int)((long)local[2] * (long)this.delta[0] >> 16));
      out[1] = (((local[0] ^ this.transformed[1]) & 134217728) != 0?-((int)((long)(-local[0]) * (long)this.transformed[1] >> 16)):(int)((long)local[0] * (long)this.transformed[1] >> 16)) + (((local[1] ^ this.rotated[1]) & 134217728) != 0?-((int)((long)(-local[1]) * (long)this.rotated[1] >> 16)):(int)((long)local[1] * (long)this.rotated[1] >> 16)) + (((local[2] ^ this.delta[1]) & 134217728) != 0?-((int)((long)(-local[2]) * (long)this.delta[1] >> 16)):(int)((long)local[2] * (long)this.delta[1] >> 16));
      out[2] = (((local[0] ^ this.transformed[2]) & 134217728) != 0?-((int)((long)(-local[0]) * (long)this.transformed[2] >> 16)):(int)((long)local[0] * (long)this.transformed[2] >> 16)) + (((local[1] ^ this.rotated[2]) & 134217728) != 0?-((int)((long)(-local[1]) * (long)this.rotated[2] >> 16)):(int)((long)local[1] * (long)this.rotated[2] >> 16)) + (((local[2] ^ this.delta[2]) & 134217728) != 0?-((int)((long)(-local[2]) * (long)this.delta[2] >> 16)):(int)((long)local[2] * (long)this.delta[2] >> 16));
   }

   // Picks a shade 0..3 when the vector leans towards axisB by more than 45 degrees (46341 = cos 45 in 16.16), else 4..7.
   private static int computeShade(int[] vec) {
      // Only the x and y of the vector are used, normalized to unit length in that plane.
      VectorMath.normalizeXy(projected2, vec);
      int dotA = ((projected2[0] ^ axisA[0]) & 134217728) != 0?-((int)((long)(-projected2[0]) * (long)axisA[0] >> 16)):(int)((long)projected2[0] * (long)axisA[0] >> 16);
      dotA += ((projected2[1] ^ axisA[1]) & 134217728) != 0?-((int)((long)(-projected2[1]) * (long)axisA[1] >> 16)):(int)((long)projected2[1] * (long)axisA[1] >> 16);
      // The absolute values are taken, so a vector and its opposite get the same shade.
      dotA = dotA < 0?-dotA:dotA;
      int dotB = ((projected2[0] ^ axisB[0]) & 134217728) != 0?-((int)((long)(-projected2[0]) * (long)axisB[0] >> 16)):(int)((long)projected2[0] * (long)axisB[0] >> 16);
      dotB += ((projected2[1] ^ axisB[1]) & 134217728) != 0?-((int)((long)(-projected2[1]) * (long)axisB[1] >> 16)):(int)((long)projected2[1] * (long)axisB[1] >> 16);
      dotB = dotB < 0?-dotB:dotB;
      if(dotB > 46341) {
         // Example: dotA = 49152 (0.75) gives (65536 - 49152) * 4 = 65536, and 65536 >> 16 = shade
         // 1. The clamp keeps the result in 0..3.
         int shade = (65536 - dotA) * 4;
         shade = shade < 0?-(-shade >> 16):shade >> 16;
         shade = shade < 0?0:(shade > 3?3:shade);
         return shade;
      } else {
         // Example: dotA = 32768 (0.5) gives 131072, and 131072 >> 16 = 2, so the shade is 6. The
         // clamp keeps the result in 4..7.
         int shade = dotA * 4;
         shade = 4 + (shade < 0?-(-shade >> 16):shade >> 16);
         shade = shade < 4?4:(shade > 7?7:shade);
         return shade;
      }
   }
}
