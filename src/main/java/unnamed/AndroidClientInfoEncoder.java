/*
 * Writes a client event as two named fields, clientType and then androidClientInfo, through the
 * writer it is handed; INSTANCE is the one shared encoder.
 */
package unnamed;

public final class AndroidClientInfoEncoder implements Encoder
{

    public static final AndroidClientInfoEncoder INSTANCE = new AndroidClientInfoEncoder();
    public static final FieldDescriptor CLIENT_TYPE_KEY = FieldDescriptor.of("clientType");
    public static final FieldDescriptor ANDROID_CLIENT_INFO_KEY = FieldDescriptor.of("androidClientInfo");

    @Override
    public final void encode(Object obj, Object obj1)
    {
        // Both arguments arrive untyped, and the event must be a ClientInfoImpl, or the casts
        // below throw ClassCastException.
        ClientEvent clientevent = (ClientEvent)obj;
        EncodeWriter writer = (EncodeWriter)obj1;
        ClientTypeValue clienttypevalue = ((ClientInfoImpl)clientevent).clientType;
        writer.add(CLIENT_TYPE_KEY, clienttypevalue);
        AndroidClientInfo androidclientinfo = ((ClientInfoImpl)clientevent).androidClientInfo;
        writer.add(ANDROID_CLIENT_INFO_KEY, androidclientinfo);
    }

}
