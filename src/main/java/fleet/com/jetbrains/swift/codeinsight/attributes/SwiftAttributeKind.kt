package fleet.com.jetbrains.swift.codeinsight.attributes

/** The syntactic positions that an attribute can stand in. */
enum class SwiftAttributeKind {
  PROPERTY_DECL,
  SUPER_TYPE,
  TYPE,
  PARAMETER,
  PARAMETER_TYPE,
  METHOD_DECL,
  FUNCTION_DECL,
  CLASS_DECL,
  ACTOR_DECL,
  STRUCT_DECL,
  ENUM_DECL,
  PROTOCOL_DECL,
  IMPORT,
  SWITCH,
  OTHER,
}
