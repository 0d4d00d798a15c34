/*
 * Writes a session into a RecordWriter as twelve named fields, using FieldKeys built once when the
 * class loads and shared through INSTANCE. encode writes each SessionRecord field in turn. It uses
 * typed calls for the long start time, the boolean crash flag and the int generator type, and
 * writeObject for the rest.
 */
package unnamed;

public final class SessionEncoder implements RecordEncoder {
    public static final FieldKey APP_KEY;
    public static final SessionEncoder INSTANCE;
    public static final FieldKey CRASHED_KEY;
    public static final FieldKey DEVICE_KEY;
    public static final FieldKey ENDED_AT_KEY;
    public static final FieldKey EVENTS_KEY;
    public static final FieldKey GENERATOR_KEY;
    public static final FieldKey GENERATOR_TYPE_KEY;
    public static final FieldKey IDENTIFIER_KEY;
    public static final FieldKey OS_KEY;
    public static final FieldKey SESSION_ID_KEY;
    public static final FieldKey STARTED_AT_KEY;
    public static final FieldKey USER_KEY;

    static {
        INSTANCE = new SessionEncoder();
        // Each key is built from its field name string, so changing a string changes the key
        // handed to the writer.
        GENERATOR_KEY = FieldKey.of("generator");
        IDENTIFIER_KEY = FieldKey.of("identifier");
        SESSION_ID_KEY = FieldKey.of("appQualitySessionId");
        STARTED_AT_KEY = FieldKey.of("startedAt");
        ENDED_AT_KEY = FieldKey.of("endedAt");
        CRASHED_KEY = FieldKey.of("crashed");
        APP_KEY = FieldKey.of("app");
        USER_KEY = FieldKey.of("user");
        OS_KEY = FieldKey.of("os");
        DEVICE_KEY = FieldKey.of("device");
        EVENTS_KEY = FieldKey.of("events");
        GENERATOR_TYPE_KEY = FieldKey.of("generatorType");
    }

    @Override
    public final void encode(Object value, Object context) {
        // The value must be a SessionRecord, or the casts below throw ClassCastException.
        Session session = (Session)value;
        RecordWriter writer = (RecordWriter)context;
        writer.writeObject(SessionEncoder.GENERATOR_KEY, ((SessionRecord)session).generator);
        // The identifier is written as bytes in TextEncoding.CHARSET rather than as a string, and
        // it must be non-null for getBytes.
        writer.writeObject(SessionEncoder.IDENTIFIER_KEY, ((SessionRecord)session).identifier.getBytes(TextEncoding.CHARSET));
        writer.writeObject(SessionEncoder.SESSION_ID_KEY, ((SessionRecord)session).appQualitySessionId);
        writer.writeLong(SessionEncoder.STARTED_AT_KEY, ((SessionRecord)session).startedAt);
        // endedAt goes through writeObject, unlike startedAt, which uses writeLong.
        writer.writeObject(SessionEncoder.ENDED_AT_KEY, ((SessionRecord)session).endedAt);
        writer.writeBoolean(SessionEncoder.CRASHED_KEY, ((SessionRecord)session).crashed);
        writer.writeObject(SessionEncoder.APP_KEY, ((SessionRecord)session).app);
        writer.writeObject(SessionEncoder.USER_KEY, ((SessionRecord)session).user);
        writer.writeObject(SessionEncoder.OS_KEY, ((SessionRecord)session).os);
        writer.writeObject(SessionEncoder.DEVICE_KEY, ((SessionRecord)session).device);
        writer.writeObject(SessionEncoder.EVENTS_KEY, ((SessionRecord)session).events);
        writer.writeInt(SessionEncoder.GENERATOR_TYPE_KEY, ((SessionRecord)session).generatorType);
    }
}
