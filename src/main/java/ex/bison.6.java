package ex;

public final class bison extends greenFrog implements narrowWingedMantis {
	public static spiderMonkey simulation;

	public static boolean enabled = false;
	public static int sizeIndex = 0;
	public static boolean paused = false;
	public static int angle = 64;
	public static int forceOffset = 0;
	public static int forceMode = 0;
	public static int forceScale = 32768;
	public static boolean visible;
	public static hognoseSnake snake;

	public static int[] pathStart;
	public static int[] MAN_X;
	public static int[] pathEnd;
	public static int[] targetStart;
	public static int[] targetMid;
	public static int[] targetEnd;

	private static int[] savedPosition;
	private static int[] savedOldPosition;
	private static int lastHitIndex;

	public static boolean previewComputed;

	public static final int[] RADIUS;
	public static final int[] REACH;

	private static int[] scratchValues;
	public static int[] direction;
	private static int[] spareValues;


	/**
	 * Runs node 0 ahead inside swapped buffers to fill the preview path and target arrays, then
	 * restores node 0's position and old position so the live state is left as it was.
	 */
	private static void computePreview() {
		// The angle is shifted into the sine's input range; adding 4194304 shifts the phase to
		// give the second component.
		direction[0] = -alaskaJingle.sin(angle << 8);
		direction[1] = alaskaJingle.sin((angle << 8) + 4194304);

		// Keep the current state of node 0 so it can be restored afterwards.
		savedPosition[0] = spiderMonkey.positions[0][0];
		savedPosition[1] = spiderMonkey.positions[0][1];
		savedOldPosition[0] = spiderMonkey.oldPositions[0][0];
		savedOldPosition[1] = spiderMonkey.oldPositions[0][1];

		bison.simulation.swapBuffers();
		boolean throttled;

		// Only frames where the low four bits of frameFlags are zero compute the full preview; all
		// other frames fall through to the flat branch below.
		if (!(throttled = (greenFrog.frameFlags & 0xf) != 0)) {
			previewComputed = true;
		}

		bison.simulation.applyForce(direction, forceScale, forceOffset, forceMode);

		// Node 0 is stepped once here in both branches, so pathStart is the position after this
		// step.
		int hitIndex = bison.simulation.stepNode(0, throttled);
		int index = 0;

		pathStart[0] = spiderMonkey.positions[0][0];
		pathStart[1] = spiderMonkey.positions[0][1];

		if (!throttled) {
			int size = bison.sizeIndex;
			int radius = RADIUS[size];
			int firstHit;

			// A result of -3 means the step has to be repeated.
			while ((firstHit = bison.simulation.stepNode(0, false)) == -3) {}

			MAN_X[0] = spiderMonkey.positions[0][0] - pathStart[0];
			MAN_X[1] = spiderMonkey.positions[0][1] - pathStart[1];

			int headLength;

			if ((headLength = capePetrel.length(MAN_X)) > radius) {
				capePetrel.normalize(MAN_X, MAN_X);

				// Rescales the unit vector to radius in 16.16 fixed point; when the signs differ
				// the product is formed on the negated operand so the shift rounds toward zero,
				// keeping both signs symmetric.
				MAN_X[0] = pathStart[0] + (((MAN_X[0] ^ radius) & 0x8000000) != 0 ? -(int) ((long) -MAN_X[0] * radius >> 16)
						: (int) ((long) MAN_X[0] * radius >> 16));
				MAN_X[1] = pathStart[1] + (((MAN_X[1] ^ radius) & 0x8000000) != 0 ? -(int) ((long) -MAN_X[1] * radius >> 16)
						: (int) ((long) MAN_X[1] * radius >> 16));

				pathEnd[0] = MAN_X[0];
				pathEnd[1] = MAN_X[1];
			} else {
				// An earlier hit from the first step takes priority; the second step's hit is kept
				// only when the first found none.
				if (firstHit != -1 && hitIndex == -1) {
					hitIndex = firstHit;
				}

				MAN_X[0] = spiderMonkey.positions[0][0];
				MAN_X[1] = spiderMonkey.positions[0][1];

				int stepResult;

				while ((stepResult = bison.simulation.stepNode(0, true)) == -3) {}

				pathEnd[0] = spiderMonkey.positions[0][0] - MAN_X[0];
				pathEnd[1] = spiderMonkey.positions[0][1] - MAN_X[1];

				int tailLength;

				// A tail shorter than half the radius is drawn to the node's actual end point
				// rather than stretched to radius / 2.
				if ((tailLength = capePetrel.length(pathEnd)) < radius / 2) {
					pathEnd[0] = spiderMonkey.positions[0][0];
					pathEnd[1] = spiderMonkey.positions[0][1];
				} else {
					capePetrel.normalize(pathEnd, pathEnd);

					pathEnd[0] = MAN_X[0] + (((pathEnd[0] ^ radius / 2) & 0x8000000) != 0 ? -(int) ((long) -pathEnd[0] * (radius / 2) >> 16)
							: (int) ((long) pathEnd[0] * (radius / 2) >> 16));
					pathEnd[1] = MAN_X[1] + (((pathEnd[1] ^ radius / 2) & 0x8000000) != 0 ? -(int) ((long) -pathEnd[1] * (radius / 2) >> 16)
							: (int) ((long) pathEnd[1] * (radius / 2) >> 16));
				}
			}

			// Index 0 is the node being previewed, so only other nodes count as targets.
			if (hitIndex > 0) {
				targetStart[0] = spiderMonkey.positions[hitIndex][0];
				targetStart[1] = spiderMonkey.positions[hitIndex][1];

				int distance = alaskaJingle.sqrt((int) ((long) (savedPosition[0] - targetStart[0]) * (savedPosition[0] - targetStart[0]) >> 16)
						+ (int) ((long) (savedPosition[1] - targetStart[1]) * (savedPosition[1] - targetStart[1]) >> 16));
				int reach;
				// Clamp the remaining reach to 9.0 .. 30.0 (16.16 fixed point).
				int limit = (reach = REACH[size] - distance) < 589824 ? 589824 : reach > 1966080 ? 1966080 : reach;
				int stepResult;

				while ((stepResult = bison.simulation.stepNode(hitIndex, false)) == -3) {}

				targetMid[0] = spiderMonkey.positions[hitIndex][0] - targetStart[0];
				targetMid[1] = spiderMonkey.positions[hitIndex][1] - targetStart[1];

				int targetLength;

				if ((targetLength = capePetrel.length(targetMid)) > limit) {
					capePetrel.normalize(targetMid, targetMid);

					targetMid[0] = targetStart[0] + (((targetMid[0] ^ limit) & 0x8000000) != 0 ? -(int) ((long) -targetMid[0] * limit >> 16)
							: (int) ((long) targetMid[0] * limit >> 16));
					targetMid[1] = targetStart[1] + (((targetMid[1] ^ limit) & 0x8000000) != 0 ? -(int) ((long) -targetMid[1] * limit >> 16)
							: (int) ((long) targetMid[1] * limit >> 16));

					targetEnd[0] = targetMid[0];
					targetEnd[1] = targetMid[1];
				} else {
					targetMid[0] = spiderMonkey.positions[hitIndex][0];
					targetMid[1] = spiderMonkey.positions[hitIndex][1];

					int secondStepResult;

					while ((secondStepResult = bison.simulation.stepNode(hitIndex, true)) == -3) {}

					targetEnd[0] = spiderMonkey.positions[hitIndex][0] - targetMid[0];
					targetEnd[1] = spiderMonkey.positions[hitIndex][1] - targetMid[1];

					int secondTargetLength;

					if ((secondTargetLength = capePetrel.length(targetEnd)) < limit / 2) {
						targetEnd[0] = spiderMonkey.positions[hitIndex][0];
						targetEnd[1] = spiderMonkey.positions[hitIndex][1];
					} else {
						capePetrel.normalize(targetEnd, targetEnd);

						targetEnd[0] = targetMid[0] + (((targetEnd[0] ^ limit / 2) & 0x8000000) != 0
								? -(int) ((long) -targetEnd[0] * (limit / 2) >> 16) : (int) ((long) targetEnd[0] * (limit / 2) >> 16));
						targetEnd[1] = targetMid[1] + (((targetEnd[1] ^ limit / 2) & 0x8000000) != 0
								? -(int) ((long) -targetEnd[1] * (limit / 2) >> 16) : (int) ((long) targetEnd[1] * (limit / 2) >> 16));
					}
				}

				// The hit node is put back to where it was before its preview steps; only its x
				// and y are restored here.
				spiderMonkey.positions[hitIndex][0] = targetStart[0];
				spiderMonkey.positions[hitIndex][1] = targetStart[1];
			}
		} else {
			// Throttled frames collapse every preview point onto its start, so stale segments from
			// earlier frames are not drawn.
			if (hitIndex > 0) {
				targetStart[0] = spiderMonkey.positions[hitIndex][0];
				targetStart[1] = spiderMonkey.positions[hitIndex][1];
				targetMid[0] = spiderMonkey.positions[hitIndex][0];
				targetMid[1] = spiderMonkey.positions[hitIndex][1];
				targetEnd[0] = spiderMonkey.positions[hitIndex][0];
				targetEnd[1] = spiderMonkey.positions[hitIndex][1];
			}

			MAN_X[0] = pathStart[0];
			MAN_X[1] = pathStart[1];
			pathEnd[0] = pathStart[0];
			pathEnd[1] = pathStart[1];
		}

		// Must pair with the swap above; node 0 is restored only after switching back so the
		// restore writes the live arrays.
		bison.simulation.swapBuffers();

		spiderMonkey.positions[0][0] = savedPosition[0];
		spiderMonkey.positions[0][1] = savedPosition[1];
		spiderMonkey.oldPositions[0][0] = savedOldPosition[0];
		spiderMonkey.oldPositions[0][1] = savedOldPosition[1];

		// Recorded even when it is negative, so it also shows that this pass found no hit.
		lastHitIndex = hitIndex;
	}

	/**
	 * Out-of-range indexes, negative ones included, get the default colour.
	 */
	private static int lightColor(int i) {
		switch (i) {
			case 0:
				return 14939352;
			case 1:
				return 16772669;
			case 2:
				return 24064;
			case 3:
				return 8272128;
			case 4:
				return 17630;
			case 5:
				return 16751268;
			case 6:
				return 789516;
			default:
				return 14811136;
		}
	}

	private static int darkColor(int i) {
		switch (i) {
			case 0:
				return 10344080;
			case 1:
				return 9169187;
			case 2:
				return 33536;
			case 3:
				return 6321920;
			case 4:
				return 1404827;
			case 5:
				return 11058274;
			case 6:
				return 2723599;
			default:
				return 8358410;
		}
	}
}
