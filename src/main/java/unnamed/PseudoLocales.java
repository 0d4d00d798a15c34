package unnamed;

import java.util.Locale;

public abstract class PseudoLocales {
 public static final int DEFAULT = 0;

 // The pseudo-locale instances are created but not kept.
 static {
  new Locale("en", "XA");
  new Locale("ar", "XB");
 }
}
