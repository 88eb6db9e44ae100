/*
 * Catalogs the Swift attributes that code insight knows about. Each one is a
 * SwiftAttributeDescription holding a name, a descriptor for its arguments and, for some, a Swift
 * version. Private helper functions build the descriptions. They are grouped into a
 * SwiftAttributeDescriptionSet for each place an attribute can appear, and the plus operator
 * merges these into larger sets. validAttributes returns the set for a given SwiftAttributeKind,
 * while findAttribute and contains look names up in the union of all sets. Every set is built
 * once, while the object initializes, in declaration order.
 */
package fleet.com.jetbrains.swift.codeinsight.attributes

import fleet.com.intellij.openapi.util.NlsSafe
import fleet.com.intellij.openapi.util.Version
import fleet.com.jetbrains.swift.codeinsight.availability.SwiftAvailabilityPlatforms
import org.jetbrains.annotations.NonNls

object SwiftBuiltInAttributes {
  @NlsSafe const val OBJC: String = "objc"
  @NlsSafe const val OBJC_MEMBERS: String = "objcMembers"
  @NlsSafe const val NONOBJC: String = "nonobjc"
  @NlsSafe const val ESCAPING: String = "escaping"
  @NlsSafe const val AUTOCLOSURE: String = "autoclosure"
  @NonNls const val IMPLICIT_NOESCAPE: String = "noescape"
  @NlsSafe const val TESTABLE: String = "testable"
  @NlsSafe const val EXPORTED: String = "_exported"
  @NlsSafe const val FUNCTION_BUILDER: String = "_functionBuilder"
  @NlsSafe const val RESULT_BUILDER: String = "resultBuilder"
  @NlsSafe const val PROPERTY_WRAPPER: String = "propertyWrapper"
  @NlsSafe const val GLOBAL_ACTOR: String = "globalActor"
  @NlsSafe const val DYNAMIC_MEMBER_LOOKUP: String = "dynamicMemberLookup"
  @NlsSafe const val DYNAMIC_CALLABLE: String = "dynamicCallable"
  @NlsSafe const val SPI: String = "_spi"
  @JvmField
  val IBACTION: String = "IBAction"
  @JvmField
  val IBOUTLET: String = "IBOutlet"
  @JvmField
  val NSMANAGED: String = "NSManaged"
  @JvmField
  val GKINSPECTABLE: String = "GKInspectable"
  @JvmField
  val IBINSPECTABLE: String = "IBInspectable"

  /**
   * Passes no argument descriptor at all, so the description holds only the name.
   */
  private fun noArgs(@NlsSafe attribute: String): SwiftAttributeDescription {
    return SwiftAttributeDescription(attribute)
  }

  /**
   * Passes null as the argument descriptor and the Version as the third constructor argument, e.g.
   * noArgs("unchecked", Version(5, 5, 0)).
   */
  private fun noArgs(@NlsSafe attribute: String, swiftVersion: Version): SwiftAttributeDescription {
    return SwiftAttributeDescription(attribute, null, swiftVersion)
  }

  /**
   * anyOrNoParams and anyArgs differ only in the flag given to SwiftAttributeArgumentAny: true
   * here, false in anyArgs.
   */
  private fun anyOrNoParams(@NlsSafe attribute: String): SwiftAttributeDescription {
    return SwiftAttributeDescription(attribute, SwiftAttributeArgumentAny(true))
  }

  private fun anyArgs(@NlsSafe attribute: String): SwiftAttributeDescription {
    return SwiftAttributeDescription(attribute, SwiftAttributeArgumentAny(false))
  }

  private fun withStringParam(@NlsSafe attribute: String): SwiftAttributeDescription {
    return SwiftAttributeDescription(attribute, SwiftAttributeArgumentString())
  }

  private fun withIntParam(@NlsSafe attribute: String): SwiftAttributeDescription {
    return SwiftAttributeDescription(attribute, SwiftAttributeArgumentInt())
  }

  /**
   * The varargs are the literal words accepted as arguments, such as "swift", "block", "c" and
   * "thin" for convention. The leading false is the same flag value that every literal descriptor
   * in this object uses.
   */
  private fun withParams(@NlsSafe attribute: String, @NlsSafe vararg args: String): SwiftAttributeDescription {
    return SwiftAttributeDescription(attribute, SwiftAttributeArgumentLiteral(false, *args))
  }

  /**
   * The accepted words are every platform name from SwiftAvailabilityPlatforms, legacy spellings
   * included, plus the fixed keywords listed. The plus builds a single Set, so a keyword that
   * matched a platform name would appear only once.
   */
  private val available = SwiftAttributeDescription("available", SwiftAttributeArgumentLiteral(
    false,
    SwiftAvailabilityPlatforms.getAllWithLegacyNames() +
    setOf(
      "unavailable",
      "introduced",
      "deprecated",
      "obsoleted",
      "message",
      "renamed",
      "swift",
      "_PackageDescription"
    )))
  /**
   * These descriptions are reused by several sets below, so every set that lists one refers to the
   * same instance.
   */
  private val objc = anyOrNoParams(OBJC)
  private val nonObjc = noArgs(NONOBJC)
  private val implementationOnly = noArgs("_implementationOnly")
  private val semantics = withStringParam("_semantics")
  private val spi = anyArgs(SPI)

  /**
   * Public, and unlike the private sets it holds plain name strings rather than descriptions. It
   * includes both resultBuilder and _functionBuilder.
   */
  val metaAttributeMarkers: Set<String> = setOf(PROPERTY_WRAPPER, RESULT_BUILDER, FUNCTION_BUILDER, GLOBAL_ACTOR)

  private val IMPORT_ATTRIBUTES = SwiftAttributeDescriptionSet(
    spi,
    noArgs(TESTABLE),
    implementationOnly,
    noArgs(EXPORTED),
    anyArgs("_private"),
  )

  private val REFERENCE_TYPE_ATTRIBUTES = SwiftAttributeDescriptionSet(
    noArgs("unchecked", Version(5, 5, 0))
  )

  private val CLOSURE_TYPE_ATTRIBUTES = SwiftAttributeDescriptionSet(
    withParams("convention", "swift", "block", "c", "thin")
  )

  /**
   * Relies on CLOSURE_TYPE_ATTRIBUTES already being built. Object properties initialize top to
   * bottom, so moving this above that set would read it before its initializer has run. The same
   * ordering rule applies to every set below that is built with the plus operator.
   */
  private val CLOSURE_PARAMETER_TYPE_ATTRIBUTES: SwiftAttributeDescriptionSet = CLOSURE_TYPE_ATTRIBUTES + SwiftAttributeDescriptionSet(
    noArgs(AUTOCLOSURE),
    noArgs(ESCAPING),
    noArgs("Sendable", Version(5, 5, 0)),
  )

  /**
   * Base set shared by class, struct, enum and protocol declarations. Each of those sets adds its
   * own entries on top, e.g. the struct set adds _alignment with an integer argument, frozen and
   * main.
   */
  private val TYPE_DECLARATION_ATTRIBUTES: SwiftAttributeDescriptionSet = SwiftAttributeDescriptionSet(
    available,
    objc,
    semantics,
    spi,
    noArgs(OBJC_MEMBERS),
    noArgs(DYNAMIC_MEMBER_LOOKUP),
    noArgs(DYNAMIC_CALLABLE, Version(5, 0, 0)),
    noArgs("IBDesignable"),
    noArgs("UIApplicationMain"),
    noArgs("NSApplicationMain"),
    noArgs("objc_non_lazy_realization"),

    noArgs("propertyWrapper", Version(5, 1, 0)),
    noArgs("_propertyWrapper", Version(5, 1, 0)),
    noArgs("_functionBuilder", Version(5, 1, 0)),
    noArgs(RESULT_BUILDER, Version(5, 4, 0)),
    noArgs("requires_stored_property_inits"),
    noArgs("usableFromInline"),

    noArgs("_fixed_layout"),
    noArgs("_alwaysEmitIntoClient"),
    noArgs("_hasMissingDesignatedInitializers"),
    noArgs("_inheritsConvenienceInitializers"),
    noArgs("globalActor", Version(5, 4, 0))
  )

  private val PROTOCOL_DECLARATION_ATTRIBUTES: SwiftAttributeDescriptionSet = TYPE_DECLARATION_ATTRIBUTES + SwiftAttributeDescriptionSet(
    noArgs("_show_in_interface"),
    noArgs("unsafe_no_objc_tagged_pointer"),
    noArgs("_marker"),
    noArgs("_typeEraser"),
    noArgs("rethrows")
  )

  /**
   * validAttributes also returns this set for actor declarations.
   */
  private val CLASS_DECLARATION_ATTRIBUTES: SwiftAttributeDescriptionSet =
    TYPE_DECLARATION_ATTRIBUTES + SwiftAttributeDescriptionSet(
      noArgs("main", Version(5, 3, 0))
    )

  private val STRUCT_DECLARATION_ATTRIBUTES: SwiftAttributeDescriptionSet =
    TYPE_DECLARATION_ATTRIBUTES + SwiftAttributeDescriptionSet(
      withIntParam("_alignment"),
      noArgs("frozen", Version(5, 1, 0)),
      noArgs("main", Version(5, 3, 0)),
    )

  private val ENUM_DECLARATION_ATTRIBUTES: SwiftAttributeDescriptionSet = TYPE_DECLARATION_ATTRIBUTES + SwiftAttributeDescriptionSet(
    noArgs("_frozen"),
    noArgs("frozen", Version(5, 1, 0)),
    noArgs("main", Version(5, 3, 0)),
  )

  private val MEMBER_DECLARATION_ATTRIBUTES = SwiftAttributeDescriptionSet(
    spi,
    anyArgs("_dynamicReplacement"),
  )

  private val VARIABLE_DECLARATION_ATTRIBUTES: SwiftAttributeDescriptionSet = SwiftAttributeDescriptionSet(
    spi,
    semantics,
    noArgs("_borrowed")
  )

  /**
   * Combines the variable set, the member set and property-only names. spi is present in both
   * source sets as the same shared instance.
   */
  private val PROPERTY_DECLARATION_ATTRIBUTES: SwiftAttributeDescriptionSet =
    VARIABLE_DECLARATION_ATTRIBUTES + MEMBER_DECLARATION_ATTRIBUTES + SwiftAttributeDescriptionSet(
      available,
      objc,
      nonObjc,
      implementationOnly,
      noArgs(GKINSPECTABLE),
      noArgs(IBINSPECTABLE),
      noArgs(NSMANAGED),
      noArgs("NSCopying"),
      noArgs(IBOUTLET),
      noArgs("_versioned")
    )

  /**
   * Shared base for free functions and for methods. FUNCTION_DECLARATION_ATTRIBUTES and
   * METHOD_DECLARATION_ATTRIBUTES each add their own entries on top of it.
   */
  private val CALLABLE_DECLARATION_ATTRIBUTES: SwiftAttributeDescriptionSet = SwiftAttributeDescriptionSet(
    spi,
    available,
    implementationOnly,
    semantics,
    noArgs("discardableResult"),
    withParams("inline", "__always", "never"),
    withStringParam("_semantics"),
    anyOrNoParams("_specialize"),
    noArgs("_versioned"),
    noArgs("inlinable", Version(4, 2, 0)),
    noArgs("usableFromInline", Version(4, 2, 0)),
    anyArgs("_specialize"),
  )

  private val FUNCTION_DECLARATION_ATTRIBUTES: SwiftAttributeDescriptionSet =
    CALLABLE_DECLARATION_ATTRIBUTES + SwiftAttributeDescriptionSet(
      withStringParam("_cdecl"),
      withStringParam("_silgen_name"),
      noArgs("_transparent"),
      noArgs("_inlineable"),
      noArgs("asyncHandler", Version(5, 4, 0)),
      anyArgs("_implements"),
    )

  /**
   * Methods get the callable set, plus the member set with spi and _dynamicReplacement, plus
   * Objective-C and Interface Builder entries. Free functions instead get _cdecl, _silgen_name and
   * the other function-only names.
   */
  private val METHOD_DECLARATION_ATTRIBUTES = CALLABLE_DECLARATION_ATTRIBUTES + MEMBER_DECLARATION_ATTRIBUTES +
                                              SwiftAttributeDescriptionSet(
                                                objc,
                                                nonObjc,
                                                noArgs("warn_unqualified_access"),
                                                noArgs(NSMANAGED),
                                                noArgs(IBACTION),
                                                noArgs("IBSegueAction", Version(4, 2, 0)),
                                                noArgs("warn_unqualified_access"),
                                                noArgs("actorIndependent", Version(5, 4, 0)),
                                              )

  private val SWITCH_CASE_ATTRIBUTES: SwiftAttributeDescriptionSet = SwiftAttributeDescriptionSet(
    noArgs("unknown", Version(4, 2, 0))
  )

  /**
   * Union of every set, read only by findAttribute and contains. Unlike otherAttributes it also
   * covers the reference-type, closure-parameter-type (and through it closure-type) and
   * switch-case sets.
   */
  private val ALL = IMPORT_ATTRIBUTES +
                    REFERENCE_TYPE_ATTRIBUTES +
                    CLOSURE_PARAMETER_TYPE_ATTRIBUTES +
                    CLASS_DECLARATION_ATTRIBUTES +
                    PROTOCOL_DECLARATION_ATTRIBUTES +
                    STRUCT_DECLARATION_ATTRIBUTES +
                    ENUM_DECLARATION_ATTRIBUTES +
                    PROPERTY_DECLARATION_ATTRIBUTES +
                    FUNCTION_DECLARATION_ATTRIBUTES +
                    METHOD_DECLARATION_ATTRIBUTES +
                    SWITCH_CASE_ATTRIBUTES

  /**
   * Actors share the class set, PARAMETER yields an empty list, and TYPE offers only convention.
   */
  @JvmStatic
  fun validAttributes(kind: SwiftAttributeKind): Collection<SwiftAttributeDescription> {
    // This when is an expression over the enum, so adding a SwiftAttributeKind constant fails to
    // compile until it gets a branch here.
    return when (kind) {
      SwiftAttributeKind.PROPERTY_DECL -> PROPERTY_DECLARATION_ATTRIBUTES.attributes.values
      SwiftAttributeKind.SUPER_TYPE -> REFERENCE_TYPE_ATTRIBUTES.attributes.values
      SwiftAttributeKind.TYPE -> CLOSURE_TYPE_ATTRIBUTES.attributes.values
      SwiftAttributeKind.PARAMETER -> emptyList()
      SwiftAttributeKind.PARAMETER_TYPE -> CLOSURE_PARAMETER_TYPE_ATTRIBUTES.attributes.values
      SwiftAttributeKind.METHOD_DECL -> METHOD_DECLARATION_ATTRIBUTES.attributes.values
      SwiftAttributeKind.FUNCTION_DECL -> FUNCTION_DECLARATION_ATTRIBUTES.attributes.values
      SwiftAttributeKind.CLASS_DECL -> CLASS_DECLARATION_ATTRIBUTES.attributes.values
      SwiftAttributeKind.ACTOR_DECL -> CLASS_DECLARATION_ATTRIBUTES.attributes.values
      SwiftAttributeKind.STRUCT_DECL -> STRUCT_DECLARATION_ATTRIBUTES.attributes.values
      SwiftAttributeKind.ENUM_DECL -> ENUM_DECLARATION_ATTRIBUTES.attributes.values
      SwiftAttributeKind.PROTOCOL_DECL -> PROTOCOL_DECLARATION_ATTRIBUTES.attributes.values
      SwiftAttributeKind.IMPORT -> IMPORT_ATTRIBUTES.attributes.values
      SwiftAttributeKind.SWITCH -> SWITCH_CASE_ATTRIBUTES.attributes.values
      SwiftAttributeKind.OTHER -> otherAttributes
    }
  }

  /**
   * Declared after validAttributes, but it is only read when that function runs, which happens
   * after the object has finished initializing. Unlike ALL, it leaves out the reference-type,
   * closure-parameter-type and switch-case sets.
   */
  private val otherAttributes = (IMPORT_ATTRIBUTES + CLASS_DECLARATION_ATTRIBUTES + PROTOCOL_DECLARATION_ATTRIBUTES + STRUCT_DECLARATION_ATTRIBUTES + ENUM_DECLARATION_ATTRIBUTES + PROPERTY_DECLARATION_ATTRIBUTES + FUNCTION_DECLARATION_ATTRIBUTES + METHOD_DECLARATION_ATTRIBUTES).attributes.values

  /**
   * Looks the name up through the set's get operator, and returns null for an unknown name. For
   * example, findAttribute("escaping") finds the entry that came from the closure parameter type
   * set.
   */
  @JvmStatic fun findAttribute(name: String): SwiftAttributeDescription? {
    return ALL[name]
  }

  /**
   * Checks membership in the same ALL set that findAttribute reads.
   */
  @JvmStatic fun contains(name: String): Boolean = ALL.contains(name)
}
