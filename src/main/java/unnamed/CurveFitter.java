package unnamed;

/**
 * Least-squares cubic Bezier approximation of polylines.
 */
public final class CurveFitter {

    /**
     * Buffers that fitCubic reads without allocating (curve, tangentA/B, basisA/B, matrix, sums,
     * derivA/B and the point vectors) must be sized by the caller; only work and params grow on
     * demand.
     */
    public float[] reserveBuffer;
    public float[] spareBuffer;
    public float[] work;
    public float[] curve;
    public float[] params;
    public float[] basisA;
    public float[] basisB;
    public float[][] matrix;
    public float[] sums;              // Right-hand side
    public float[] tangentA;
    public float[] tangentB;
    public int splitIndex;
    public float[] output;

    // Scratch buffers for the Newton-Raphson reparameterization
    public float[] derivA;            // Control points of the first derivative
    public float[] derivB;            // Control points of the second derivative
    public float[] curvePoint;
    public float[] firstDeriv;
    public float[] secondDeriv;

    /**
     * Writes the point at param on a Bezier of the given degree into result[0..1]; controlPoints
     * holds degree + 1 interleaved (x,y) pairs and is not modified.
     */
    public final void evaluate(float param, int degree, float[] controlPoints, float[] result) {
        // Grow scratch buffer as needed
        int workLength = work.length;
        // Two floats per control point, so a cubic needs 8 and the derivative curves need 6 and 4.
        int neededLength = (degree + 1) * 2;
        if (workLength < neededLength) {
            work = new float[neededLength];
        }

        // Seed scratch buffer with control points
        for (int i = 0; i <= degree; i += 1) {
            int pointIndex = i * 2;
            work[pointIndex] = controlPoints[pointIndex];
            work[pointIndex + 1] = controlPoints[pointIndex + 1];
        }

        // Repeatedly interpolate starting with the control
        // points to evaluate a point on the Bezier curve (De Casteljau)
        for (int level = 1; level <= degree; level += 1) {
            // Each level shrinks the live points by one and overwrites in place, so after degree
            // levels the answer sits in work[0..1].
            for (int i = 0; i <= degree - level; i += 1) {
                int currentIndex = i * 2;
                int nextIndex = currentIndex + 2;
                float inverse = 1f - param;
                work[currentIndex] = inverse * work[currentIndex] + param * work[nextIndex];
                work[currentIndex + 1] = inverse * work[currentIndex + 1] + param * work[nextIndex + 1];
            }
        }

        result[0] = work[0];
        result[1] = work[1];
    }

    public static void add(float[] left, float[] right, float[] sum) {
        sum[0] = left[0] + right[0];
        sum[1] = left[1] + right[1];
    }

    public static void subtract(float leftX, float leftY, float rightX, float rightY, float[] difference) {
        difference[0] = leftX - rightX;
        difference[1] = leftY - rightY;
    }

    public static void addOffset(float originX, float originY, float[] offset, float[] point) {
        point[0] = originX + offset[0];
        point[1] = originY + offset[1];
    }

    /**
     * Rescales vector to length amount; a zero vector leaves scaled untouched, so callers see
     * whatever it held before.
     */
    public static void scale(float[] vector, float amount, float[] scaled) {
        float length = (float) Math.sqrt((double) (vector[0] * vector[0] + vector[1] * vector[1]));
        if (length != 0f) {
            // Multiplying before dividing keeps the sign of amount, so a negative amount flips the
            // direction.
            scaled[0] = vector[0] * amount / length;
            scaled[1] = vector[1] * amount / length;
        }
    }

    /**
     * A zero-length input leaves normalized unchanged rather than writing NaN.
     */
    public static void normalize(float x, float y, float[] normalized) {
        float length = (float) Math.sqrt((double) (x * x + y * y));
        if (length != 0f) {
            normalized[0] = x / length;
            normalized[1] = y / length;
        }
    }

    public static float dot(float[] left, float[] right) {
        return left[0] * right[0] + left[1] * right[1];
    }

    /**
     * Fits a polyline with a set of cubic Bezier curves.
     *
     * @param points A polyline coded pairwise ((x,y) pairs)
     * @param startIndex Beginning of subpath to fit
     * @param endIndex End of subpath to fit, inclusive
     * @param error Squared distance threshold
     * @param outputIndex Index into {@link #output} at which to store the fit.
     * @param startTangent Slope of the start of the curve
     * @param endTangent Slope of the end of the curve
     *
     * @return The count of floats written into {@link #output} starting at outputIndex
     */
    public final int fitCubic(float[] points, int startIndex, int endIndex, float error, int outputIndex, float[] startTangent, float[] endTangent) {
        // With error below 1 this keeps error itself, since error squared would be smaller; with
        // error 4 the bound is 16.
        float maxError = Math.max(error, error * error);
        // Alias of curve; the accepted fit is copied from here after curve has been filled.
        float[] linearScratch = curve;
        float[] tangentScratchA = tangentA;
        float[] tangentScratchB = tangentB;

        int pointCount = endIndex - startIndex + 1;

        // Handle corner case of only two points remaining.
        if (startIndex >= endIndex) {
            return 0;
        } else if (pointCount == 2) {
            // Points are interleaved, so point k lives at points[2k] and points[2k + 1].
            int startOffset = startIndex * 2;
            int endOffset = endIndex * 2;
            // Handles sit a third of the chord away along each tangent; a chord of 9 gives handles
            // of length 3.
            float distance = GeometryUtils.distance(
                    points[startOffset], points[startOffset + 1], points[endOffset], points[endOffset + 1]) / 3f;
            int writeIndex = outputIndex;

            // The start point is written only at index 2 or right after a Float.MAX_VALUE marker;
            // otherwise it equals the previous curve's end point and is shared.
            if (outputIndex == 2 || output[outputIndex - 1] == Float.MAX_VALUE) {
                output[writeIndex] = points[startOffset];
                output[writeIndex + 1] = points[startOffset + 1];
                writeIndex += 2;
            }

            scale(startTangent, distance, tangentScratchA);
            addOffset(points[startOffset], points[startOffset + 1], tangentScratchA, tangentScratchB);
            output[writeIndex] = tangentScratchB[0];
            output[writeIndex + 1] = tangentScratchB[1];

            scale(endTangent, distance, tangentScratchA);
            addOffset(points[endOffset], points[endOffset + 1], tangentScratchA, tangentScratchB);
            output[writeIndex + 2] = tangentScratchB[0];
            output[writeIndex + 3] = tangentScratchB[1];
            output[writeIndex + 4] = points[endOffset];
            output[writeIndex + 5] = points[endOffset + 1];
            // Returns 6 floats when the start point was shared and 8 when it was written.
            return writeIndex + 6 - outputIndex;
        }

        if (params.length < pointCount) {
            params = new float[pointCount];
        }

        // Chord-length parameterization
        params[0] = 0f;

        for (int i = startIndex + 1; i <= endIndex; i += 1) {
            int pointOffset = i * 2;
            int previousOffset = (i - 1) * 2;
            // Cumulative polyline length up to each point, relative to startIndex.
            params[i - startIndex] = params[i - startIndex - 1]
                    + GeometryUtils.distance(points[pointOffset], points[pointOffset + 1], points[previousOffset], points[previousOffset + 1]);
        }

        // Normalize timings to a 0-1 range
        for (int i = 1; i <= endIndex - startIndex; i += 1) {
            // Divides by the total length so the last parameter becomes 1; coincident points give
            // a zero total and NaN parameters.
            params[i] /= params[endIndex - startIndex];
        }

        int iteration = 0;
        float maxDistance = 0f;
        boolean monotonic = true;

        // At most four reparameterization passes before splitting.
        while (iteration < 4) {
            float[] parameters = params;
            float[] scratchA = basisA;
            float[] scratchB = basisB;
            float[][] rows = matrix;
            rows[0][0] = 0f;
            rows[0][1] = 0f;
            rows[1][0] = 0f;
            rows[1][1] = 0f;
            sums[0] = 0f;
            sums[1] = 0f;

            for (int i = 0; i < pointCount; i += 1) {
                // Fill a matrix of the basis values at the current estimated
                // cubic Bezier timing offset
                float t = parameters[i];
                // Basis terms for the two inner control points: 3t(1-t)^2 along the start tangent
                // and 3t^2(1-t) along the end tangent.
                scale(startTangent, (1f - t) * (1f - t) * (t * 3f), scratchA);
                scale(endTangent, t * 3f * t * (1f - t), scratchB);

                rows[0][0] += dot(scratchA, scratchA);
                rows[0][1] += dot(scratchA, scratchB);
                // The normal matrix is symmetric, so the off-diagonal is mirrored rather than
                // summed twice.
                rows[1][0] = rows[0][1];
                rows[1][1] += dot(scratchB, scratchB);

                // Create the RHS vector with the difference between polyline
                // points and curve points
                int tailOffset = endIndex * 2;
                int headOffset = startIndex * 2;
                float endWeight = t * t * t;
                tangentScratchA[0] = points[tailOffset] * endWeight;
                tangentScratchA[1] = points[tailOffset + 1] * endWeight;
                float innerEndWeight = t * 3f * t * (1f - t);
                tangentScratchB[0] = points[tailOffset] * innerEndWeight;
                tangentScratchB[1] = points[tailOffset + 1] * innerEndWeight;
                add(tangentScratchA, tangentScratchB, tangentScratchA);
                float innerStartWeight = (1f - t) * (1f - t) * (t * 3f);
                tangentScratchB[0] = points[headOffset] * innerStartWeight;
                tangentScratchB[1] = points[headOffset + 1] * innerStartWeight;
                add(tangentScratchA, tangentScratchB, tangentScratchA);
                float startWeight = (1f - t) * (1f - t) * (1f - t);
                tangentScratchB[0] = points[headOffset] * startWeight;
                tangentScratchB[1] = points[headOffset + 1] * startWeight;
                add(tangentScratchA, tangentScratchB, tangentScratchA);

                // Residual between the sample and that handle-less curve, projected onto each
                // basis vector for the right-hand side.
                subtract(points[(startIndex + i) * 2], points[(startIndex + i) * 2 + 1], tangentScratchA[0], tangentScratchA[1], tangentScratchB);
                sums[0] += dot(scratchA, tangentScratchB);
                sums[1] += dot(scratchB, tangentScratchB);
            }

            // Solve with Cramer's rule
            float determinant = rows[0][0] * rows[1][1] - rows[1][0] * rows[0][1];
            float startScale;
            float endScale;

            // A near-singular system, for example parallel tangents, falls back to one shared
            // scale from the row sums, or to 0.
            if (Math.abs(determinant) > 1e-12) {
                startScale = (sums[0] * rows[1][1] - sums[1] * rows[0][1]) / determinant;
                endScale = (rows[0][0] * sums[1] - rows[1][0] * sums[0]) / determinant;
            } else {
                float rowSumA = rows[0][0] + rows[0][1];
                float rowSumB = rows[1][0] + rows[1][1];
                startScale = Math.abs(rowSumA) > 1e-12 ? sums[0] / rowSumA : Math.abs(rowSumB) > 1e-12 ? sums[1] / rowSumB : 0f;
                endScale = startScale;
            }

            // If any values are (near) zero or negative, fall back to heuristic tangent
            // placement
            int endOffset = endIndex * 2;
            int startOffset = startIndex * 2;
            float length = GeometryUtils.distance(points[endOffset], points[endOffset + 1], points[startOffset], points[startOffset + 1]);
            float scaleThreshold = 1e-12f * length;

            // Handle lengths below a tiny fraction of the chord, including negative ones, are
            // replaced by a third of the chord.
            if (startScale < scaleThreshold || endScale < scaleThreshold) {
                startScale = length / 3f;
                scale(startTangent, startScale, tangentScratchA);
                scale(endTangent, startScale, tangentScratchB);
            } else {
                subtract(points[endOffset], points[endOffset + 1], points[startOffset], points[startOffset + 1], tangentScratchA);
                float chordX = tangentScratchA[0];
                float chordY = tangentScratchA[1];
                scale(startTangent, startScale, tangentScratchA);
                scale(endTangent, endScale, tangentScratchB);

                // If the handles' combined reach along the chord exceeds the squared chord length,
                // the handles are reset to a third of the chord.
                if (tangentScratchA[0] * chordX + tangentScratchA[1] * chordY - (tangentScratchB[0] * chordX + tangentScratchB[1] * chordY) > length * length) {
                    startScale = length / 3f;
                    scale(startTangent, startScale, tangentScratchA);
                    scale(endTangent, startScale, tangentScratchB);
                }
            }

            // Fill the best-fit curve into the scratch buffer
            float startXValue = curve[0] = points[startOffset];
            float startYValue = curve[1] = points[startOffset + 1];

            curve[6] = points[endOffset];
            curve[7] = points[endOffset + 1];

            // Control points 1 and 2 are the endpoints shifted by the handle vectors; control
            // points 0 and 3 are the endpoints themselves.
            addOffset(startXValue, startYValue, tangentScratchA, tangentScratchA);
            curve[2] = tangentScratchA[0];
            curve[3] = tangentScratchA[1];
            addOffset(curve[6], curve[7], tangentScratchB, tangentScratchB);
            curve[4] = tangentScratchB[0];
            curve[5] = tangentScratchB[1];

            parameters = params;
            // Default split point for when no interior sample exists.
            splitIndex = pointCount / 2;
            maxDistance = 0f;

            // Find the largest deviation between our best-fit curve and the polyline.
            for (int i = startIndex + 1; i < endIndex; i += 1) {
                evaluate(parameters[i - startIndex], 3, curve, tangentScratchA);
                subtract(tangentScratchA[0], tangentScratchA[1], points[i * 2], points[i * 2 + 1], tangentScratchB);
                float distanceSquared = tangentScratchB[0] * tangentScratchB[0] + tangentScratchB[1] * tangentScratchB[1];

                // Using >= picks the last sample among equal maxima.
                if (distanceSquared >= maxDistance) {
                    maxDistance = distanceSquared;
                    this.splitIndex = i; // The index of the curve with the worst error
                }
            }

            // Did we match the polyline within squared threshold?
            if (maxDistance < error && monotonic) {
                // Write the best-fit curve into the output buffer, skipping the start point
                // unless this starts a new sub-path.
                boolean includeStart = outputIndex == 2 || output[outputIndex - 1] == Float.MAX_VALUE;
                int writeIndex = outputIndex;

                for (int i = 0; i < 8; i += 1) {
                    // Skip the first point of the first curve unless this is the start of a 'fresh'
                    // sub-path
                    if (includeStart || i >= 2) {
                        output[writeIndex] = linearScratch[i];
                        writeIndex += 1;
                    }
                }

                return writeIndex - outputIndex;
            }
            // Stops refining once the error is at least the bound, which after the first pass is
            // the previous pass's error, so a pass that does not improve ends the loop.
            if (maxDistance >= maxError) {
                break;
            }

            // Re-parameterize using the previous timings as a seed (Newton-Raphson step)
            if (params.length < pointCount) {
                params = new float[pointCount];
            }

            for (int i = startIndex; i <= endIndex; i += 1) {
                parameters = params;
                int parameterIndex = i - startIndex;
                float pointX = points[i * 2];
                float pointY = points[i * 2 + 1];
                float t = parameters[parameterIndex];
                // One Newton step per sample: t moves by f/f', where f is (C(t) - P) dotted with
                // C'(t).
                evaluate(t, 3, curve, curvePoint);

                for (int j = 0; j <= 2; j += 1) {
                    int currentIndex = j * 2;
                    int nextIndex = (j + 1) * 2;
                    // Hodograph: control points of the first derivative are 3 times the
                    // differences of neighbouring cubic control points.
                    derivA[currentIndex] = (curve[nextIndex] - curve[currentIndex]) * 3f;
                    derivA[currentIndex + 1] = (curve[nextIndex + 1] - curve[currentIndex + 1]) * 3f;
                }

                for (int j = 0; j <= 1; j += 1) {
                    int currentIndex = j * 2;
                    int nextIndex = (j + 1) * 2;
                    // Second derivative control points are 2 times the differences of the
                    // first-derivative control points.
                    derivB[currentIndex] = (derivA[nextIndex] - derivA[currentIndex]) * 2f;
                    derivB[currentIndex + 1] = (derivA[nextIndex + 1] - derivA[currentIndex + 1]) * 2f;
                }

                evaluate(t, 2, derivA, firstDeriv);
                evaluate(t, 1, derivB, secondDeriv);

                float dx = curvePoint[0] - pointX;
                float dy = curvePoint[1] - pointY;
                float numerator = dy * firstDeriv[1] + dx * firstDeriv[0];
                float denominator = dy * secondDeriv[1]
                        + (dx * secondDeriv[0] + (firstDeriv[1] * firstDeriv[1] + firstDeriv[0] * firstDeriv[0]));

                // A near-zero derivative would make the step blow up, so t is kept as it was.
                if (!(denominator >= -1.12e-16 && denominator <= 1.12e-16)) {
                    t -= numerator / denominator;
                }

                parameters[parameterIndex] = t;
            }

            boolean allIncreasing = true;

            for (int i = 1; i < pointCount; i += 1) {
                parameters = params;
                if (parameters[i] <= parameters[i - 1]) {
                    allIncreasing = false;
                    break;
                }
            }

            monotonic = allIncreasing;
            iteration += 1;
            maxError = maxDistance;
        }

        // Fallback: split the piecewise polyline and recurse
        int splitIndex = this.splitIndex;
        // Allocated fresh because it is passed down into the recursion, which overwrites the
        // shared scratch fields.
        float[] tangentFirst = new float[2];

        // Both differences point backwards along the polyline, from later to earlier points.
        subtract(points[(splitIndex - 1) * 2], points[(splitIndex - 1) * 2 + 1], points[splitIndex * 2], points[splitIndex * 2 + 1], tangentScratchA);
        subtract(points[splitIndex * 2], points[splitIndex * 2 + 1], points[(splitIndex + 1) * 2], points[(splitIndex + 1) * 2 + 1], tangentScratchB);

        // Average the two adjacent tangent vectors and normalize
        tangentFirst[0] = (tangentScratchA[0] + tangentScratchB[0]) / 2f;
        tangentFirst[1] = (tangentScratchA[1] + tangentScratchB[1]) / 2f;
        normalize(tangentFirst[0], tangentFirst[1], tangentFirst);

        // Fit both halves recursively
        int written = fitCubic(points, startIndex, splitIndex, error, outputIndex, startTangent, tangentFirst);
        // The second half starts at the split point, so the shared tangent is negated for its
        // start.
        tangentFirst[0] = -tangentFirst[0];
        tangentFirst[1] = -tangentFirst[1];

        // The second half begins where the first ended, so its start point is shared rather than
        // written again.
        written += fitCubic(points, splitIndex, endIndex, error, outputIndex + written, tangentFirst, endTangent);
        return written;
    }

    // The start and end tangents the annotation editor passes to fitCubic for a whole stroke.
    public final float[] scratch = new float[2];
    public final float[] scratch2 = new float[2];
}
