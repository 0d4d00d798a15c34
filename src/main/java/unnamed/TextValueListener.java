package unnamed;

public final class TextValueListener implements ValueListener, ProgressListener {
    public TextValueListener(TextSettingsPopup tsp, int type) {
        this.binding = tsp;
        this.kind = type;
    }

    @Override
    public void onFloatChanged(float value) {
        // Progress moves in steps of 0.05 from 0.5: a spacing of 1.0 gives progress 10.
        binding.lineSpacingBar.setProgress((int)((value - 0.5F) * 20));
        binding.target.setLineSpacing(value);
    }

    @Override
    public void onIntChanged(int value) {
        // Kind 0 is text size, 1 is opacity, and any other kind is line width.
        switch (this.kind) {
            case 0:
                // Bars start at 0 and values at 1, so value 1 gives progress 0.
                binding.sizeBar.setProgress(value - 1);
                // The preview is drawn at twice the chosen size.
                binding.preview.setSize(value * 2.0F);
                binding.target.setTextSize2(value);
                break;
            case 1:
                binding.opacityBar.setProgress(value - 1);
                binding.preview.setOpacity(value);
                binding.target.setTextOpacity(value);
                break;
            default:
                binding.lineWidthBar.setProgress(value - 1);
                var tool = binding.target.textTool;
                // The preview line changes only when the line is enabled; the target always gets
                // the width.
                if (tool.lineEnabled) {
                    binding.preview.setLine(value, tool.lineColor);
                }
                binding.target.setLineWidth(value);
        }
    }

    public final int kind;
    public final TextSettingsPopup binding;
}
