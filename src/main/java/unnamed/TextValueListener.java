package unnamed;

public final class TextValueListener implements ValueChangeListener, FloatValueListener {
    public TextValueListener(TextSettingsPopup tsp, int type) {
        this.binding = tsp;
        this.kind = type;
    }

    @Override
    public void onValueChanged(float value) {
        // Progress moves in steps of 0.05 from 0.5: a spacing of 1.0 gives progress 10.
        binding.lineSpacingSeekBar.setProgress(Math.round((value - 0.5F) * 20));
        binding.host.setLineSpacing(value);
    }

    @Override
    public void onValueChanged(int value) {
        // Kind 0 is text size, 1 is opacity, and any other kind is border width.
        switch (this.kind) {
            case 0:
                // Bars start at 0 and values at 1, so value 1 gives progress 0.
                binding.sizeSeekBar.setProgress(value - 1);
                // The preview is drawn at twice the chosen size.
                binding.preview.setSize(value * 2.0F);
                binding.host.setTextSize(value);
                break;
            case 1:
                binding.opacitySeekBar.setProgress(value - 1);
                binding.preview.setOpacity(value);
                binding.host.setTextOpacity(value);
                break;
            default:
                binding.borderSeekBar.setProgress(value - 1);
                // The preview border changes only when the border is enabled; the tool always
                // gets the width.
                binding.host.setTextBorderWidth(value);
                binding.refreshPreview();
        }
    }

    public final int kind;
    public final TextSettingsPopup binding;
}
