package unnamed;

public final class RenderResult {
   public String title;
   public String key;
   public String keySignature;
   /**
    * id and tempo start at -1. pageCount is set to 0 explicitly, and keyInfo gets a fresh KeyInfo per
    * instance.
    */
   public int id = -1;
   public int tempo = -1;
   public String book;
   public String composer;
   public String source;
   public String meter;
   public String group;
   public float leftMargin;
   public float topMargin;
   public String[] files;
   public float rightMargin;
   public float bottomMargin;
   public KeyInfo keyInfo;
   public int pageCount;
   public int pageWidth;
   public int pageHeight;

   public RenderResult() {
      this.pageCount = 0;
      this.keyInfo = new KeyInfo(-1, 0, false);
   }
}
