/*
 * Encodes a ClientInfo by handing three named property descriptors, numbered 3, 4 and 5, to the
 * destination writer in a fixed order, with one shared INSTANCE.
 */
package unnamed;

public final class ClientInfoEncoder implements l44 {
  public static final ClientInfoEncoder INSTANCE = new ClientInfoEncoder();

  public static final zr1 languageOptionProperty =
    new zr1("languageOption",
      MapUtils.unmodifiableCopy(MapBuilder.of(wu6.class, new mu6(3, uu6.DEFAULT))));
  public static final zr1 isUsingLegacyApiProperty =
    new zr1("isUsingLegacyApi",
      MapUtils.unmodifiableCopy(MapBuilder.of(wu6.class, new mu6(4, uu6.DEFAULT))));
  public static final zr1 sdkVersionProperty =
    new zr1("sdkVersion",
      MapUtils.unmodifiableCopy(MapBuilder.of(wu6.class, new mu6(5, uu6.DEFAULT))));

  @Override
  public final void a(Object value, Object dest) {
    ClientInfo clientInfo = (ClientInfo) value;
    m44 encodeWriter = ((m44) dest);
    // Only the language option is read from the ClientInfo. The legacy-API and SDK-version
    // properties are always written with null, so their descriptors are passed but carry no data.
    encodeWriter.f(languageOptionProperty, clientInfo.languageOption);
    encodeWriter.f(isUsingLegacyApiProperty, null);
    encodeWriter.f(sdkVersionProperty, null);
  }
}
