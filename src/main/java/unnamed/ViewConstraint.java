/*
 * Bundles the layout, motion, transform and visibility settings for one view, identified by
 * viewId, together with a map of custom properties. The constructor fills each group with
 * defaults. applyTo copies the layout group onto a ConstraintLayoutParams and then validates it.
 * clone builds a fresh instance and copies most of the settings into it. applyTo reads only the
 * layout group. All fields are public, so callers change them directly between construction and
 * applyTo or clone.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;

public final class ViewConstraint {
    /**
     * The constructor does not set it, so it starts at 0; clone carries it over.
     */
    public int viewId;
    public final ViewProperties propertySet;
    public final MotionValues motion;
    public final LayoutValues layout;
    public final TransformValues transform;
    /**
     * Starts as an empty HashMap; clone does not copy its entries, so each clone begins with an
     * empty map of its own.
     */
    public HashMap customProperties;

    /**
     * Defaults follow a few patterns. Reference ids and several index-like values start at -1.
     * Several float values, such as progress, motionStagger, pathRotate and the pivots, start at
     * NaN. Gone margins start at Integer.MIN_VALUE, ordinary margins at 0, biases at 0.5, and
     * percents and scales at 1.0. Code that checks for a NaN default must use Float.isNaN, because
     * NaN never equals itself.
     */
    public ViewConstraint() {
        ViewProperties properties = new ViewProperties();
        properties.visibility = 0;
        properties.visibilityMode = 0;
        properties.alpha = 1.0f;
        properties.progress = Float.NaN;
        this.propertySet = properties;
        MotionValues motionValues = new MotionValues();
        motionValues.animateRelativeTo = -1;
        motionValues.animateCircleAngleTo = 0;
        motionValues.pathMotionArc = -1;
        motionValues.motionStagger = Float.NaN;
        motionValues.pathRotate = Float.NaN;
        motionValues.quantizeMotionPhase = Float.NaN;
        motionValues.quantizeMotionSteps = -1;
        motionValues.quantizeInterpolatorString = null;
        motionValues.quantizeInterpolatorId = -1;
        this.motion = motionValues;
        LayoutValues layoutValues = new LayoutValues();
        layoutValues.isGuideline = false;
        layoutValues.guideBegin = -1;
        layoutValues.guideEnd = -1;
        layoutValues.guidePercent = -1.0f;
        layoutValues.guidelineUseRtl = true;
        layoutValues.leftToLeft = -1;
        layoutValues.leftToRight = -1;
        layoutValues.rightToLeft = -1;
        layoutValues.rightToRight = -1;
        layoutValues.topToTop = -1;
        layoutValues.topToBottom = -1;
        layoutValues.bottomToTop = -1;
        layoutValues.bottomToBottom = -1;
        layoutValues.baselineToBaseline = -1;
        layoutValues.baselineToTop = -1;
        layoutValues.baselineToBottom = -1;
        layoutValues.startToEnd = -1;
        layoutValues.startToStart = -1;
        layoutValues.endToStart = -1;
        layoutValues.endToEnd = -1;
        // Both biases start at 0.5, midway between 0 and 1.
        layoutValues.horizontalBias = 0.5f;
        layoutValues.verticalBias = 0.5f;
        layoutValues.dimensionRatio = null;
        layoutValues.circleConstraint = -1;
        layoutValues.circleRadius = 0;
        layoutValues.circleAngle = 0.0f;
        layoutValues.editorAbsoluteX = -1;
        layoutValues.editorAbsoluteY = -1;
        layoutValues.orientation = -1;
        layoutValues.leftMargin = 0;
        layoutValues.rightMargin = 0;
        layoutValues.topMargin = 0;
        layoutValues.bottomMargin = 0;
        layoutValues.endMargin = 0;
        layoutValues.startMargin = 0;
        layoutValues.baselineMargin = 0;
        // Integer.MIN_VALUE keeps each gone-margin default apart from any ordinary margin value,
        // including 0 and small negatives.
        layoutValues.goneLeftMargin = Integer.MIN_VALUE;
        layoutValues.goneTopMargin = Integer.MIN_VALUE;
        layoutValues.goneRightMargin = Integer.MIN_VALUE;
        layoutValues.goneBottomMargin = Integer.MIN_VALUE;
        layoutValues.goneEndMargin = Integer.MIN_VALUE;
        layoutValues.goneStartMargin = Integer.MIN_VALUE;
        layoutValues.goneBaselineMargin = Integer.MIN_VALUE;
        layoutValues.verticalWeight = -1.0f;
        layoutValues.horizontalWeight = -1.0f;
        layoutValues.horizontalChainStyle = 0;
        layoutValues.verticalChainStyle = 0;
        layoutValues.widthDefault = 0;
        layoutValues.heightDefault = 0;
        layoutValues.widthMax = 0;
        layoutValues.heightMax = 0;
        layoutValues.widthMin = 0;
        layoutValues.heightMin = 0;
        // Percent sizes default to 1.0f, while the min, max and default size settings above start
        // at 0.
        layoutValues.widthPercent = 1.0f;
        layoutValues.heightPercent = 1.0f;
        layoutValues.barrierDirection = -1;
        layoutValues.barrierMargin = 0;
        layoutValues.helperType = -1;
        layoutValues.constrainedWidth = false;
        layoutValues.constrainedHeight = false;
        // barrierAllowsGoneWidgets and guidelineUseRtl are the only booleans the constructor sets
        // to true.
        layoutValues.barrierAllowsGoneWidgets = true;
        layoutValues.wrapBehavior = 0;
        this.layout = layoutValues;
        TransformValues transformValues = new TransformValues();
        transformValues.rotation = 0.0f;
        transformValues.rotationX = 0.0f;
        transformValues.rotationY = 0.0f;
        // Scales start at 1.0 and rotations, translations and elevation at 0; the pivots are NaN
        // and transformPivotTarget is -1.
        transformValues.scaleX = 1.0f;
        transformValues.scaleY = 1.0f;
        transformValues.transformPivotX = Float.NaN;
        transformValues.transformPivotY = Float.NaN;
        transformValues.transformPivotTarget = -1;
        transformValues.translationX = 0.0f;
        transformValues.translationY = 0.0f;
        transformValues.translationZ = 0.0f;
        transformValues.applyElevation = false;
        transformValues.elevation = 0.0f;
        this.transform = transformValues;
        this.customProperties = new HashMap();
    }

    /**
     * Copies the layout group onto params field by field. The width and height default, min, max
     * and percent values go to the matchConstraint-prefixed fields. These layout values are not
     * copied: baselineMargin, goneLeftMargin, goneRightMargin, goneBaselineMargin, isGuideline,
     * guidelineUseRtl, the barrier settings, helperType and the reference ids. Example: a fresh
     * ViewConstraint gives params a horizontalBias of 0.5 and a matchConstraintPercentWidth of
     * 1.0.
     */
    public final void applyTo(ConstraintLayoutParams params) {
        LayoutValues layoutValues = this.layout;
        params.leftToLeft = layoutValues.leftToLeft;
        params.leftToRight = layoutValues.leftToRight;
        params.rightToLeft = layoutValues.rightToLeft;
        params.rightToRight = layoutValues.rightToRight;
        params.topToTop = layoutValues.topToTop;
        params.topToBottom = layoutValues.topToBottom;
        params.bottomToTop = layoutValues.bottomToTop;
        params.bottomToBottom = layoutValues.bottomToBottom;
        params.baselineToBaseline = layoutValues.baselineToBaseline;
        params.baselineToTop = layoutValues.baselineToTop;
        params.baselineToBottom = layoutValues.baselineToBottom;
        params.startToEnd = layoutValues.startToEnd;
        params.startToStart = layoutValues.startToStart;
        params.endToStart = layoutValues.endToStart;
        params.endToEnd = layoutValues.endToEnd;
        params.leftMargin = layoutValues.leftMargin;
        params.rightMargin = layoutValues.rightMargin;
        params.topMargin = layoutValues.topMargin;
        params.bottomMargin = layoutValues.bottomMargin;
        params.goneStartMargin = layoutValues.goneStartMargin;
        params.goneEndMargin = layoutValues.goneEndMargin;
        params.goneTopMargin = layoutValues.goneTopMargin;
        params.goneBottomMargin = layoutValues.goneBottomMargin;
        params.horizontalBias = layoutValues.horizontalBias;
        params.verticalBias = layoutValues.verticalBias;
        params.circleConstraint = layoutValues.circleConstraint;
        params.circleRadius = layoutValues.circleRadius;
        params.circleAngle = layoutValues.circleAngle;
        // dimensionRatio is copied even when null, unlike constraintTag below, so a null ratio
        // replaces any ratio params already had.
        params.dimensionRatio = layoutValues.dimensionRatio;
        params.editorAbsoluteX = layoutValues.editorAbsoluteX;
        params.editorAbsoluteY = layoutValues.editorAbsoluteY;
        params.verticalWeight = layoutValues.verticalWeight;
        params.horizontalWeight = layoutValues.horizontalWeight;
        params.verticalChainStyle = layoutValues.verticalChainStyle;
        params.horizontalChainStyle = layoutValues.horizontalChainStyle;
        params.constrainedWidth = layoutValues.constrainedWidth;
        params.constrainedHeight = layoutValues.constrainedHeight;
        params.matchConstraintDefaultWidth = layoutValues.widthDefault;
        params.matchConstraintDefaultHeight = layoutValues.heightDefault;
        params.matchConstraintMaxWidth = layoutValues.widthMax;
        params.matchConstraintMaxHeight = layoutValues.heightMax;
        params.matchConstraintMinWidth = layoutValues.widthMin;
        params.matchConstraintMinHeight = layoutValues.heightMin;
        params.matchConstraintPercentWidth = layoutValues.widthPercent;
        params.matchConstraintPercentHeight = layoutValues.heightPercent;
        params.orientation = layoutValues.orientation;
        params.guidePercent = layoutValues.guidePercent;
        params.guideBegin = layoutValues.guideBegin;
        params.guideEnd = layoutValues.guideEnd;
        // The constructor never sets width and height, so they carry LayoutValues' own defaults
        // unless a caller assigns them.
        params.width = layoutValues.width;
        params.height = layoutValues.height;
        String constraintTag = layoutValues.constraintTag;
        // A null tag leaves whatever tag params already has instead of clearing it.
        if (constraintTag != null) {
            params.constraintTag = constraintTag;
        }
        params.wrapBehaviorInParent = layoutValues.wrapBehavior;
        // Start and end margins go through the setters rather than plain fields, after leftMargin
        // and rightMargin have been set directly.
        params.setMarginStart(layoutValues.startMargin);
        params.setMarginEnd(this.layout.endMargin);
        // validate runs last, so it sees every copied value.
        params.validate();
    }

    @Override // java.lang.Object
    public final Object clone() {
        ViewConstraint viewConstraint = new ViewConstraint();
        LayoutValues target = viewConstraint.layout;
        LayoutValues source = this.layout;
        target.isGuideline = source.isGuideline;
        target.width = source.width;
        target.height = source.height;
        target.guideBegin = source.guideBegin;
        target.guideEnd = source.guideEnd;
        target.guidePercent = source.guidePercent;
        target.guidelineUseRtl = source.guidelineUseRtl;
        target.leftToLeft = source.leftToLeft;
        target.leftToRight = source.leftToRight;
        target.rightToLeft = source.rightToLeft;
        target.rightToRight = source.rightToRight;
        target.topToTop = source.topToTop;
        target.topToBottom = source.topToBottom;
        target.bottomToTop = source.bottomToTop;
        target.bottomToBottom = source.bottomToBottom;
        target.baselineToBaseline = source.baselineToBaseline;
        target.baselineToTop = source.baselineToTop;
        target.baselineToBottom = source.baselineToBottom;
        target.startToEnd = source.startToEnd;
        target.startToStart = source.startToStart;
        target.endToStart = source.endToStart;
        target.endToEnd = source.endToEnd;
        target.horizontalBias = source.horizontalBias;
        target.verticalBias = source.verticalBias;
        target.dimensionRatio = source.dimensionRatio;
        target.circleConstraint = source.circleConstraint;
        target.circleRadius = source.circleRadius;
        target.circleAngle = source.circleAngle;
        target.editorAbsoluteX = source.editorAbsoluteX;
        target.editorAbsoluteY = source.editorAbsoluteY;
        target.orientation = source.orientation;
        target.leftMargin = source.leftMargin;
        target.rightMargin = source.rightMargin;
        target.topMargin = source.topMargin;
        target.bottomMargin = source.bottomMargin;
        target.endMargin = source.endMargin;
        target.startMargin = source.startMargin;
        target.baselineMargin = source.baselineMargin;
        target.goneLeftMargin = source.goneLeftMargin;
        target.goneTopMargin = source.goneTopMargin;
        target.goneRightMargin = source.goneRightMargin;
        target.goneBottomMargin = source.goneBottomMargin;
        target.goneEndMargin = source.goneEndMargin;
        target.goneStartMargin = source.goneStartMargin;
        target.goneBaselineMargin = source.goneBaselineMargin;
        target.verticalWeight = source.verticalWeight;
        target.horizontalWeight = source.horizontalWeight;
        target.horizontalChainStyle = source.horizontalChainStyle;
        target.verticalChainStyle = source.verticalChainStyle;
        target.widthDefault = source.widthDefault;
        target.heightDefault = source.heightDefault;
        target.widthMax = source.widthMax;
        target.heightMax = source.heightMax;
        target.widthMin = source.widthMin;
        target.heightMin = source.heightMin;
        target.widthPercent = source.widthPercent;
        target.heightPercent = source.heightPercent;
        target.barrierDirection = source.barrierDirection;
        target.barrierMargin = source.barrierMargin;
        target.helperType = source.helperType;
        target.constraintTag = source.constraintTag;
        int[] referenceIds = source.referenceIds;
        // The id array is only copied when no id string is set.
        if (referenceIds != null && source.referenceIdString == null) {
            // Arrays.copyOf gives the clone its own array, so changing an id in one instance
            // leaves the other unchanged. Example: ids {3, 4} with no string produce a new {3, 4}
            // in the clone.
            target.referenceIds = Arrays.copyOf(referenceIds, referenceIds.length);
        } else {
            // When an id string is present, the clone gets null ids and keeps only the string,
            // which is copied next.
            target.referenceIds = null;
        }
        target.referenceIdString = source.referenceIdString;
        target.constrainedWidth = source.constrainedWidth;
        target.constrainedHeight = source.constrainedHeight;
        target.barrierAllowsGoneWidgets = source.barrierAllowsGoneWidgets;
        target.wrapBehavior = source.wrapBehavior;
        MotionValues motionTarget = viewConstraint.motion;
        MotionValues motionSource = this.motion;
        motionTarget.animateRelativeTo = motionSource.animateRelativeTo;
        motionTarget.pathMotionArc = motionSource.pathMotionArc;
        motionTarget.pathRotate = motionSource.pathRotate;
        motionTarget.motionStagger = motionSource.motionStagger;
        ViewProperties propertiesTarget = viewConstraint.propertySet;
        ViewProperties propertiesSource = this.propertySet;
        propertiesTarget.visibility = propertiesSource.visibility;
        propertiesTarget.alpha = propertiesSource.alpha;
        propertiesTarget.progress = propertiesSource.progress;
        propertiesTarget.visibilityMode = propertiesSource.visibilityMode;
        TransformValues transformTarget = viewConstraint.transform;
        TransformValues transformSource = this.transform;
        transformTarget.rotation = transformSource.rotation;
        transformTarget.rotationX = transformSource.rotationX;
        transformTarget.rotationY = transformSource.rotationY;
        transformTarget.scaleX = transformSource.scaleX;
        transformTarget.scaleY = transformSource.scaleY;
        transformTarget.transformPivotX = transformSource.transformPivotX;
        transformTarget.transformPivotY = transformSource.transformPivotY;
        transformTarget.transformPivotTarget = transformSource.transformPivotTarget;
        transformTarget.translationX = transformSource.translationX;
        transformTarget.translationY = transformSource.translationY;
        transformTarget.translationZ = transformSource.translationZ;
        transformTarget.applyElevation = transformSource.applyElevation;
        transformTarget.elevation = transformSource.elevation;
        // Returned as Object, so callers cast it back to ViewConstraint.
        viewConstraint.viewId = this.viewId;
        return viewConstraint;
    }
}
