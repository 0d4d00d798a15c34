package unnamed;

public final class RenderResult {
   public String title;
   public String description;
   public String category;
   /**
    * index and order start at -1. flags is set to 0 explicitly, and style gets a fresh KeyInfo per
    * instance.
    */
   public int index = -1;
   public int order = -1;
   public String subtitle;
   public String summary;
   public String source;
   public String status;
   public String label;
   public float scaleX;
   public float scaleY;
   public String[] tags;
   public float alpha;
   public float rotation;
   public KeyInfo style;
   public int flags;
   public int width;
   public int height;

   public RenderResult() {
      this.flags = 0;
      this.style = new KeyInfo(-1, 0, false);
   }
}
