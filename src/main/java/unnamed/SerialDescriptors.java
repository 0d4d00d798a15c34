/*
 * Builds a SerialClassDescriptor for a non-blank serial name and a kind other than
 * ClassKind.CLASS, sizing it by the names in an ElementNames made from that name; each rejected
 * case goes to Require.fail.
 */
package unnamed;

public abstract class SerialDescriptors {
    public static SerialClassDescriptor createDescriptor(String serialName, BaseTimeZone kind, SerialElement[] typeParams) {
        if (!StringUtil.isBlank(serialName)) {
            if (!kind.equals(ClassKind.CLASS)) {
                ElementNames ec = new ElementNames(serialName);
                return new SerialClassDescriptor(serialName, kind, ec.names.size(), CollectionsUtil.asList(typeParams), ec);
            }
            Require.fail("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
            return null;
        }
        Require.fail("Blank serial names are prohibited");
        return null;
    }
}
