/*
 * Layout run for one axis of a constraint widget in a dependency graph, where start, end and
 * dimension nodes resolve to positions and a size. The static helpers find the node that an
 * anchor's target maps to and wire nodes both ways, pairing each target entry with a dependency
 * entry on the other side. resolveDimensionBetween takes two resolved anchor targets, fixes the
 * size from the match-constraint mode when needed, then places start and end using margins and
 * bias.
 */
package unnamed;

public abstract class WidgetRun implements Dependency {
    /**
     * Dimension of the widget
     */
    public final DimensionDependency dimension = new DimensionDependency(this);
    public int dependencyCount = 0;
    public ConstraintWidget widget;
    public DimensionBehaviour dimensionBehaviour;

    /**
     * Indicate that a run is resolved
     */
    public boolean resolved = false;

    /**
     * Start and end dependency nodes
     */
    public final DependencyNode start = new DependencyNode(this);
    public final DependencyNode end = new DependencyNode(this);
    public Anchor2 runType = Anchor2.NONE;

    /**
     * Read by resolveDimensionBetween as the match-constraint mode, 0 to 3, not as an axis; there
     * the axis is the parameter of the same name.
     */
    public int orientation;

    public RunGroup runGroup;

    public WidgetRun(ConstraintWidget widget) {
        this.widget = widget;
    }

    public abstract void applyToWidget();

    public abstract void addToSolver();

    public abstract void clear();

    /**
     * Start records end as a target and takes the margin, and end records start as a dependency; a
     * later call on the same start replaces its margin.
     */
    public static void connect(DependencyNode start, DependencyNode end, int margin) {
        start.targets.add(end);
        start.margin = margin;
        end.dependencies.add(start);
    }

    public abstract boolean supportsWrapComputation();

    public static DependencyNode getTargetNode(ConstraintAnchor anchor) {
        ConstraintAnchor target = anchor.target;
        if (target == null) {
            return null;
        }
        ConstraintWidget widget = target.owner;
        AnchorType side = target.type;
        int ordinal = side.ordinal();
        // Ordinals 1 and 3 map to the horizontal run's start and end, 2 and 4 to the vertical
        // run's start and end, and 5 to the vertical baseline; any other ordinal gives null.
        switch (ordinal) {
            case 1:
                return widget.horizontalRun.start;
            case 3:
                return widget.horizontalRun.end;
            case 2:
                return widget.verticalRun.start;
            case 5:
                return widget.verticalRun.baseline;
            case 4:
                return widget.verticalRun.end;
        }
        return null;
    }

    public static DependencyNode getTargetNodeForOrientation(ConstraintAnchor anchor, int orientation) {
        WidgetRun run;
        ConstraintAnchor target = anchor.target;
        if (target == null) {
            return null;
        }
        ConstraintWidget widget = target.owner;
        // Unlike getTargetNode, the run comes from the orientation, so ordinals 2 and 4 also map
        // to its start and end, and ordinal 5 yields null.
        if (orientation == 0) {
            run = widget.horizontalRun;
        } else {
            run = widget.verticalRun;
        }
        AnchorType side = target.type;
        int ordinal = side.ordinal();
        switch (ordinal) {
            case 1:
                return run.start;
            case 3:
                return run.end;
            case 2:
                return run.start;
            case 4:
                return run.end;
        }
        return null;
    }

    public long getDimensionValue() {
        DimensionDependency dimension = this.dimension;
        if (dimension.resolved) {
            return dimension.value;
        }
        return 0L;
    }

    /**
     * Raises the value to the minimum, then lowers it to the maximum only when the maximum is
     * positive: with min 50 and max 200, 300 gives 200 and 20 gives 50; a max of 0 leaves no upper
     * bound.
     */
    public final int clampDimension(int dimensionValue, int runOrientation) {
        int clampedDimensionValue;
        int maximumDimension;
        if (runOrientation == 0) {
            maximumDimension = this.widget.matchConstraintMaxWidth;
            clampedDimensionValue = Math.max(this.widget.matchConstraintMinWidth, dimensionValue);
        } else {
            maximumDimension = this.widget.matchConstraintMaxHeight;
            clampedDimensionValue = Math.max(this.widget.matchConstraintMinHeight, dimensionValue);
        }
        if (maximumDimension > 0) {
            clampedDimensionValue = Math.min(maximumDimension, clampedDimensionValue);
        }
        if (clampedDimensionValue != dimensionValue) {
            return clampedDimensionValue;
        }
        return dimensionValue;
    }

    public final void addDependency(DependencyNode node, DependencyNode target, int multiplier, DimensionDependency dependency) {
        node.targets.add(target);
        // The node also targets this run's dimension, and both target and dependency list it among
        // their dependencies.
        node.targets.add(this.dimension);
        node.marginFactor = multiplier;
        node.marginDependency = dependency;
        target.dependencies.add(node);
        dependency.dependencies.add(node);
    }

    public final void resolveDimensionBetween(ConstraintAnchor startOne, ConstraintAnchor startTwo, int orientation) {
        DependencyNode start1;
        DependencyNode start2;
        int endValue;
        start1 = getTargetNode(startOne);
        start2 = getTargetNode(startTwo);

        // Expects both anchors to be connected, since a missing target gives null here; nothing
        // happens until both targets are resolved.
        if (start1.resolved && start2.resolved) {
            int startSide = start1.value + startOne.getMargin();
            int endSide = start2.value - startTwo.getMargin();
            // Example: targets at 0 and 300 with margins of 8 give sides 8 and 292 and 284 units
            // of space.
            int balanceDelta = endSide - startSide;
            if (!this.dimension.resolved && dimensionBehaviour == DimensionBehaviour.MATCH_CONSTRAINT) {
                switch (this.orientation) {
                    // Fills the space, clamped: 284 with max 200 becomes 200.
                    case 0:
                        this.dimension.resolve(clampDimension(balanceDelta, orientation));
                        break;
                    case 1:
                        // Uses the wrap size, clamped, but never more than the space.
                        this.dimension.resolve(Math.min(clampDimension(this.dimension.wrapValue, orientation), balanceDelta));
                        break;
                    // Percent of the resolved parent size, rounded: 400 at 0.5 gives 200; with no
                    // parent, or an unresolved parent size, the dimension stays unresolved.
                    case 2:
                        ConstraintWidget parent = this.widget.parent;
                        if (parent != null) {
                            DependencyNode run = orientation == 0 ? parent.horizontalRun.dimension : parent.verticalRun.dimension;
                            if (run.resolved) {
                                float ratio = orientation == 0 ? this.widget.matchConstraintPercentWidth : this.widget.matchConstraintPercentHeight;
                                endValue = (int) (run.value * ratio + 0.5f);
                                this.dimension.resolve(clampDimension(endValue, orientation));
                            }
                        }
                        break;
                    case 3:
                        ConstraintWidget parent2 = this.widget;
                        WidgetRun horizontal = parent2.horizontalRun;
                        WidgetRun vertical = parent2.verticalRun;
                        boolean horizontalWrapContent = horizontal.dimensionBehaviour == DimensionBehaviour.MATCH_CONSTRAINT && horizontal.orientation == 3;
                        boolean verticalWrapContent = vertical.dimensionBehaviour == DimensionBehaviour.MATCH_CONSTRAINT && vertical.orientation == 3;
                        // Ratio against the other axis of the same widget, skipped when both axes
                        // use ratio mode: ratio 2 turns height 100 into width 200, and width 200
                        // into height 100.
                        if (!(horizontalWrapContent && verticalWrapContent)) {
                            DependencyNode target = orientation == 0 ? vertical.dimension : horizontal.dimension;
                            if (target.resolved) {
                                float ratio = this.widget.dimensionRatio;
                                endValue = orientation == 1 ? (int) (target.value / ratio + 0.5f) : (int) (ratio * target.value + 0.5f);
                                this.dimension.resolve(endValue);
                            }
                        }
                        break;
                }
            }
            if (this.dimension.resolved) {
                int dimension = this.dimension.value;
                // An exact fit places start and end right on the margin-adjusted sides.
                if (dimension == balanceDelta) {
                    this.start.resolve(startSide);
                    this.end.resolve(endSide);
                    return;
                }
                float bias = orientation == 0 ? this.widget.horizontalBiasPercent : this.widget.verticalBiasPercent;
                // Both anchors on one node: margins are dropped and the size is centered on it, so
                // node 100 and size 40 give start 80.
                if (start1 == start2) {
                    startSide = start1.value;
                    endSide = start2.value;
                    bias = 0.5f;
                }
                // Leftover space is split by bias: sides 8 and 292, size 200 and bias 0.5 give 84
                // * 0.5 + 8.5, so start 50 and end 250.
                this.start.resolve((int) ((endSide - startSide - dimension) * bias + (startSide + 0.5f)));
                this.end.resolve(this.start.value + this.dimension.value);
            }
        }
    }
}
