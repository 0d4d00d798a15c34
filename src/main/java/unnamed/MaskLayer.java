/*
 * A graphic element marked as not rendered, with node name "mask", two nullable flags and two
 * length ranges.
 */
package unnamed;

public final class MaskLayer extends GraphicElement implements NonRenderedElement {
   public Boolean enabledFlag;
   public Boolean invertedFlag;
   public LengthValue topRange;
   public LengthValue bottomRange;

   @Override
   public final String getNodeName() {
      return "mask";
   }
}
