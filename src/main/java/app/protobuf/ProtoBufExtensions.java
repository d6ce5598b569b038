/*
 * Defines twelve static descriptors that attach extra values to Kotlin metadata protobuf messages,
 * each pairing a ProtoBuf message type with a value type: an Integer on Package, one
 * Annotation.Argument.Value on Property, and lists of ProtoBuf.Annotation on the rest. Each
 * descriptor is built once, when the class initializes, from the message class's accessor, a
 * number and a WireFormat type. registerExtensions hands all twelve to the registry passed in, in
 * declaration order.
 */
package app.protobuf;

import java.util.List;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;
import kotlin.reflect.jvm.internal.impl.protobuf.WireFormat;
import kotlin.reflect.jvm.internal.impl.protobuf.f_2;

public final class ProtoBufExtensions {

    /**
     * Built with k, as its value is a single Integer rather than a list; the 0, INT32 and
     * Integer.class arguments all agree on that numeric type.
     */
    public static final GeneratedMessageLite.f_2<ProtoBuf.Package, Integer> packageExtension =
            GeneratedMessageLite.k(
                    ProtoBuf.Package.G(),
                    0,
                    null,
                    null,
                    151,
                    WireFormat.FieldType.INT32,
                    Integer.class);

    /**
     * List descriptors are built with j, passing ProtoBuf.Annotation.v() and
     * ProtoBuf.Annotation.class for the elements and MESSAGE as the wire type; between them only
     * the message type, the accessor and the number change.
     */
    public static final GeneratedMessageLite.f_2<ProtoBuf.Class, List<ProtoBuf.Annotation>> classAnnotation =
                    GeneratedMessageLite.j(
                            ProtoBuf.Class.h0(),
                            ProtoBuf.Annotation.v(),
                            null,
                            150,
                            WireFormat.FieldType.MESSAGE, false,
                            ProtoBuf.Annotation.class);

    /**
     * Shares number 150 with the other annotation lists without clashing, because every one of
     * those attaches to a different message type.
     */
    public static final GeneratedMessageLite.f_2<ProtoBuf.Constructor, List<ProtoBuf.Annotation>> constructorAnnotation =
                    GeneratedMessageLite.j(
                            ProtoBuf.Constructor.D(),
                            ProtoBuf.Annotation.v(),
                            null,
                            150,
                            WireFormat.FieldType.MESSAGE,
                            false,
                            ProtoBuf.Annotation.class);

    public static final GeneratedMessageLite.f_2<ProtoBuf.Function, List<ProtoBuf.Annotation>> functionAnnotation =
                    GeneratedMessageLite.j(
                            ProtoBuf.Function.O(),
                            ProtoBuf.Annotation.v(),
                            null,
                            150,
                            WireFormat.FieldType.MESSAGE, false,
                            ProtoBuf.Annotation.class);

    /**
     * Property carries four descriptors, numbered 150, 151, 152 and 153; a further Property
     * descriptor needs a number not among them.
     */
    public static final GeneratedMessageLite.f_2<ProtoBuf.Property, List<ProtoBuf.Annotation>> propertyAnnotation =
                    GeneratedMessageLite.j(
                            ProtoBuf.Property.M(),
                            ProtoBuf.Annotation.v(),
                            null,
                            150,
                            WireFormat.FieldType.MESSAGE, false,
                            ProtoBuf.Annotation.class);

    /**
     * Same shape as propertyAnnotation; only the number, 152, separates getter annotations from
     * the property's own.
     */
    public static final GeneratedMessageLite.f_2<ProtoBuf.Property, List<ProtoBuf.Annotation>> propertyGetterAnnotation =
                    GeneratedMessageLite.j(
                            ProtoBuf.Property.M(),
                            ProtoBuf.Annotation.v(),
                            null,
                            152,
                            WireFormat.FieldType.MESSAGE,
                            false,
                            ProtoBuf.Annotation.class);

    /**
     * Number 153 keeps setter annotations apart from the getter's 152 and the property's 150.
     */
    public static final GeneratedMessageLite.f_2<ProtoBuf.Property, List<ProtoBuf.Annotation>> propertySetterAnnotation =
                    GeneratedMessageLite.j(
                            ProtoBuf.Property.M(),
                            ProtoBuf.Annotation.v(),
                            null,
                            153,
                            WireFormat.FieldType.MESSAGE, false,
                            ProtoBuf.Annotation.class);

    /**
     * Built with k like packageExtension but holding one message: Value.H() fills the two slots
     * where packageExtension passes 0 and null, and the wire type is MESSAGE.
     */
    public static final GeneratedMessageLite.f_2<ProtoBuf.Property, ProtoBuf.Annotation.Argument.Value> propertyValueAnnotation =
            GeneratedMessageLite.k(
                            ProtoBuf.Property.M(),
                            ProtoBuf.Annotation.Argument.Value.H(),
                            ProtoBuf.Annotation.Argument.Value.H(),
                            null,
                            151, WireFormat.FieldType.MESSAGE,
                            ProtoBuf.Annotation.Argument.Value.class);

    public static final GeneratedMessageLite.f_2<ProtoBuf.EnumEntry, List<ProtoBuf.Annotation>> enumEntryAnnotation =
                    GeneratedMessageLite.j(
                            ProtoBuf.EnumEntry.z(),
                            ProtoBuf.Annotation.v(),
                            null,
                            150,
                            WireFormat.FieldType.MESSAGE,
                            false,
                            ProtoBuf.Annotation.class);

    public static final GeneratedMessageLite.f_2<ProtoBuf.ValueParameter, List<ProtoBuf.Annotation>> parameterAnnotation =
                    GeneratedMessageLite.j(
                            ProtoBuf.ValueParameter.E(),
                            ProtoBuf.Annotation.v(),
                            null,
                            150, WireFormat.FieldType.MESSAGE,
                            false,
                            ProtoBuf.Annotation.class);

    public static final GeneratedMessageLite.f_2<ProtoBuf.Type, List<ProtoBuf.Annotation>> typeAnnotation =
                    GeneratedMessageLite.j(
                            ProtoBuf.Type.T(),
                            ProtoBuf.Annotation.v(),
                            null,
                            150,
                            WireFormat.FieldType.MESSAGE, false,
                            ProtoBuf.Annotation.class);

    public static final GeneratedMessageLite.f_2<ProtoBuf.TypeParameter, List<ProtoBuf.Annotation>> typeParameterAnnotation =
                    GeneratedMessageLite.j(
                        ProtoBuf.TypeParameter.G(),
                        ProtoBuf.Annotation.v(),
                        null,
                        150,
                        WireFormat.FieldType.MESSAGE,
                        false,
                        ProtoBuf.Annotation.class);

    /**
     * Passes each descriptor above to registry.a with one call apiece; a descriptor added to this
     * class is not registered unless a line is added here too. Being static, the first call
     * triggers class initialization, so all fields are built before they are passed.
     */
    public static void registerExtensions(f_2 registry) {
        registry.a(packageExtension);
        registry.a(classAnnotation);
        registry.a(constructorAnnotation);
        registry.a(functionAnnotation);
        registry.a(propertyAnnotation);
        registry.a(propertyGetterAnnotation);
        registry.a(propertySetterAnnotation);
        registry.a(propertyValueAnnotation);
        registry.a(enumEntryAnnotation);
        registry.a(parameterAnnotation);
        registry.a(typeAnnotation);
        registry.a(typeParameterAnnotation);
    }
}
