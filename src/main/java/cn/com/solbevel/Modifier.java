/*
 * Lists the modifier flags a symbol can carry, as passed to the variadic contains, add and
 * removeModifiers of ModifiableElement; the set goes beyond Java's own keywords.
 */
package cn.com.solbevel;

public enum Modifier {

    ABSTRACT,

    ANDROID, 

    ANNOTATION, 

    CONST,

    DYNAMIC, 

    ENUM,

    ENVIRONMENT, 

    EVENT,

    EXTERN,

    FINAL,

  
    INFERRED,

    INLINE,

    INTERFACE,

    LIBRARY,

    MAP_REST_PARAM, 

    MODULE, 

    NATIVE,

    PRIVATE,

    PROPERTY, 

    PROTECTED,

    PUBLIC,

    REST_PARAM,

    SERIALIZABLE,

    STATIC,

    STRICTFP,

    SYNCHRONIZED,

    SYNTHETIC,

    TRANSIENT,

    UNION, 

    VIRTUAL, 

    VOLATILE,

    WEBSERVICE; 
}
